package utilities;

/** A ticket the TMS accepted, with the dollars it is worth. */
public class ValidationResult
{
    private final int value;

    public ValidationResult(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
