package utilities.dispensers;

import com.arca.envoy.api.iface.APICommandException;
import com.arca.envoy.api.iface.F53Device;

import java.io.IOException;

/** A Fujitsu F53 reached through the Envoy service, on the port EnvoyUtil gave Envoy. */
public class F53Dispenser implements DispenserInterface
{
    private final F53Device device;

    public F53Dispenser() throws APICommandException
    {
        this(1);
    }

    /** The Envoy unit, numbered from 1 in the order of EnvoyUtil.setF53Ports. */
    F53Dispenser(int unit) throws APICommandException
    {
        device = F53Device.connect(unit);
    }

    @Override
    public DispenseResult dispense(int cassette, int count) throws IOException
    {
        try
        {
            int[] picked = device.dispense(cassette, count);
            return new DispenseResult(picked[0], picked[1], DispenseResult.Status.SUCCESS);
        }
        catch (APICommandException e)
        {
            throw new IOException("F53 dispense failed", e);
        }
    }
}
