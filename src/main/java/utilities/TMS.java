package utilities;

/** The kiosk's local view of its TMS: bills the dispenser rejected, and the admin denomination lock. */
public class TMS
{
    private static final TMS INSTANCE = new TMS();

    private int[] rejectedBills = new int[0];

    public static TMS getInstance()
    {
        return INSTANCE;
    }

    public synchronized int[] getRejectedBills()
    {
        return rejectedBills;
    }

    public synchronized void setRejectedBills(int[] rejectedBills)
    {
        this.rejectedBills = rejectedBills;
    }

    public void disableDenomLock()
    {
        MultiLogger.log(MultiLoggerLevel.INFO, "Denomination lock off");
        ConfigManager.setAdminTiersOn(false);
    }
}
