package utilities.dispensers;

/** What one cassette paid out. */
public class DispenseResult
{
    public enum Status
    {
        SUCCESS, NO_OP, ERROR
    }

    private final int billsDispensed;
    private final int billsRejected;
    private final Status status;

    public DispenseResult(int billsDispensed, int billsRejected, Status status)
    {
        this.billsDispensed = billsDispensed;
        this.billsRejected = billsRejected;
        this.status = status;
    }

    public Status getStatus() { return status; }
    public int getBillsDispensed() { return billsDispensed; }
    public int getBillsRejected() { return billsRejected; }

    /** The cassette failed after it had picked bills, so its count is no longer known from the request. */
    public boolean isPickError()
    {
        return status == Status.ERROR && billsDispensed + billsRejected > 0;
    }

    @Override
    public String toString()
    {
        return status + " dispensed=" + billsDispensed + " rejected=" + billsRejected;
    }
}
