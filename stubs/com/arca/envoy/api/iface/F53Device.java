/*
 * Stand-in for the Arca Envoy SDK's F53 dispenser unit (the SDK, the Envoy service and the
 * dispenser are not on these machines). A unit is there when the port Envoy's settings give it
 * exists; a dispense writes "DISPENSE <cassette> <count>" on that port and pays out every bill.
 */
package com.arca.envoy.api.iface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class F53Device
{
    /** Envoy's settings: f53.port.1, f53.port.2, ... */
    public static File settingsFile()
    {
        return new File(System.getProperty("kiosk.home", "/home/kioskuser"), "envoy/envoy.properties");
    }

    private final String port;

    private F53Device(String port)
    {
        this.port = port;
    }

    public static F53Device connect(int unit) throws APICommandException
    {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(settingsFile()))
        {
            settings.load(in);
        }
        catch (IOException e)
        {
            throw new APICommandException("Envoy has no settings: " + e.getMessage());
        }
        String port = settings.getProperty("f53.port." + unit);
        if (port == null || !new File(port).exists())
            throw new APICommandException("No F53 unit " + unit + " on port " + port);
        return new F53Device(port);
    }

    /** Returns {bills dispensed, bills rejected}. */
    public int[] dispense(int cassette, int count) throws APICommandException
    {
        try (FileOutputStream out = new FileOutputStream(port, true))
        {
            out.write(("DISPENSE " + cassette + " " + count + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        catch (IOException e)
        {
            throw new APICommandException("F53 on " + port + " does not answer: " + e.getMessage());
        }
        return new int[] {count, 0};
    }
}
