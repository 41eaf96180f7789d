package kiosklogic;

import javax.json.Json;
import javax.json.JsonObject;

import utilities.ServerConnection;

/** Reads the payout periods the TMS keeps; period 0 is the first. */
public class TRPeriodLogic
{
    private final ServerConnection serverConnection;

    public TRPeriodLogic(ServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    public JsonObject requestPeriodEvents(int n)
    {
        return serverConnection.submitRequest(Json.createObjectBuilder().add("Period", n).build(), "period");
    }
}
