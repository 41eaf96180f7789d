package utilities.dispensers;

import java.io.IOException;

/** A bill dispenser; cassettes are numbered from 1. */
public interface DispenserInterface
{
    DispenseResult dispense(int cassette, int count) throws IOException;
}
