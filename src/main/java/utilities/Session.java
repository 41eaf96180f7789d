/*
 * Holds one customer visit's state: the redemption codes and amounts scanned, the latest
 * validation result and a dispenser error code. FileHandler keeps one current Session and swaps in
 * a fresh one for each visit.
 */
package utilities;

import java.util.ArrayList;
import java.util.List;

/** One customer's visit: the tickets scanned, their value and the dispenser's error, if any. */
public class Session
{
    /**
     * Both preferences are read from ConfigManager when the session is created, so a config change
     * reaches only sessions started after it.
     */
    public boolean payoutRounding = ConfigManager.isPayoutRounding();
    public boolean smallBillsPreference = ConfigManager.isSmallBillsPreference();

    private final List<String> redemptionCodes = new ArrayList<>();
    private final List<Integer> redemptionAmounts = new ArrayList<>();
    private ValidationResult validationResult;
    private String dispenserErrorCode = "";

    public String getMainPage()
    {
        // The landing page depends on whether crypto is enabled.
        return ConfigManager.isCryptoEnabled() ? "Landing" : "TRLanding";
    }

    public String getMachineId()
    {
        // Returns null when the environment variable is not set.
        return System.getenv("ATM_MACHINE_ID");
    }

    public List<String> getRedemptionCodes()
    {
        // Returns the live list, and callers add to it directly; the amounts list works the same
        // way.
        return redemptionCodes;
    }

    public List<Integer> getRedemptionAmounts()
    {
        return redemptionAmounts;
    }

    public ValidationResult getValidationResult()
    {
        return validationResult;
    }

    public void setValidationResult(ValidationResult validationResult)
    {
        this.validationResult = validationResult;
    }

    public String getDispenserErrorCode()
    {
        return dispenserErrorCode;
    }

    public void setDispenserErrorCode(String dispenserErrorCode)
    {
        this.dispenserErrorCode = dispenserErrorCode;
    }
}
