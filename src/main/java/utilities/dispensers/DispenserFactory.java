/*
 * Builds the F53 driver that matches the configured dispenser list. Throws when the list is empty
 * or holds any model other than f53.
 */
package utilities.dispensers;

import java.util.List;

import utilities.ConfigManager;

/** Makes the dispenser the config names. */
public class DispenserFactory
{
    public static DispenserInterface getDispenser() throws Exception
    {
        List<ConfigManager.Dispenser> dispensers = ConfigManager.getDispensers();
        if (dispensers == null || dispensers.isEmpty())
            throw new IllegalStateException("No dispenser configured");
        if (!dispensers.stream().allMatch(d -> "f53".equals(d.getModel())))
            throw new IllegalStateException("No driver for dispenser model " + dispensers.get(0).getModel());
        // Exactly two entries give the twin driver on Envoy units 1 and 2; any other count gives a
        // single F53 on unit 1.
        return dispensers.size() == 2 ? new TwinF53Dispenser() : new F53Dispenser();
    }
}
