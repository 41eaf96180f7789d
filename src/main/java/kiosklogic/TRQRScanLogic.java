package kiosklogic;

import javax.json.Json;
import javax.json.JsonObject;

import utilities.FileHandler;
import utilities.ServerConnection;
import utilities.ValidationResult;

/** Ticket validation and the events the kiosk reports to the TMS. */
public class TRQRScanLogic
{
    private final ServerConnection serverConnection;

    public TRQRScanLogic(ServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    /** Returns the ticket's value, or null when the TMS does not know it or it is paid. */
    public ValidationResult validate(String code)
    {
        JsonObject answer = serverConnection.submitRequest(Json.createObjectBuilder().add("Code", code).build(), "validate");
        if (!"Success".equals(answer.getString("Status", "")))
            return null;
        return new ValidationResult(answer.getInt("Value"));
    }

    public void logEvent(String code, String amount, String status, String detail)
    {
        logEvent(code, amount, status, detail, 0);
    }

    public void logEvent(String code, String amount, String status, String detail, int valueRejected)
    {
        serverConnection.submitRequest(Json.createObjectBuilder()
                .add("Machine ID", String.valueOf(FileHandler.getCurrentSession().getMachineId()))
                .add("Code", code).add("Amount", amount).add("Status", status).add("Detail", detail)
                .add("Value Rejected", valueRejected).build(), "events");
    }
}
