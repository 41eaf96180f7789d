/*
 * Builds the JSON body and the endpoint name for a partial-redemption report, which
 * ServerConnection.submitRequest then posts.
 */
package utilities.requests;

import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;

/** Tells the TMS the value still owed on tickets that were paid in part. */
public class RegisterPartialRedemptionRequest
{
    private final List<String> codes;
    private final int amountRemaining;

    public RegisterPartialRedemptionRequest(String code, int amountRemaining)
    {
        // List.of throws NullPointerException on a null code.
        this(List.of(code), amountRemaining);
    }

    public RegisterPartialRedemptionRequest(List<String> codes, int amountRemaining)
    {
        this.codes = codes;
        this.amountRemaining = amountRemaining;
    }

    public JsonObject compileRequest()
    {
        // Example: codes ["A1","B2"] with 15 remaining give {"Codes":["A1","B2"],"Amount
        // Remaining":15}.
        return Json.createObjectBuilder().add("Codes", Json.createArrayBuilder(codes))
                .add("Amount Remaining", amountRemaining).build();
    }

    public String getEndpointString()
    {
        return "partial";
    }
}
