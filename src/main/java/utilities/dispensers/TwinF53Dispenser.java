/*
 * Routes each dispense to one of two F53 units by cassette number.
 */
package utilities.dispensers;

import com.arca.envoy.api.iface.APICommandException;

import java.io.IOException;

/** Two F53 units: cassettes 1-3 on the first, 4-6 on the second. */
public class TwinF53Dispenser implements DispenserInterface
{
    private final F53Dispenser first;
    private final F53Dispenser second;

    public TwinF53Dispenser() throws APICommandException
    {
        first = new F53Dispenser(1);
        second = new F53Dispenser(2);
    }

    @Override
    public DispenseResult dispense(int cassette, int count) throws IOException
    {
        // Example: cassette 5 goes to the second unit as its cassette 2, while any number up to 3,
        // even 0, goes to the first unit unchanged.
        return cassette <= 3 ? first.dispense(cassette, count) : second.dispense(cassette - 3, count);
    }
}
