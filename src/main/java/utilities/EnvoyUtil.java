package utilities;

import com.arca.envoy.api.iface.F53Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** The Envoy service that reaches the F53 dispensers: its ports and its restart. */
public class EnvoyUtil
{
    /** Writes the F53 ports, in order, as Envoy's units 1, 2, ... */
    public static void setF53Ports(String... ports) throws IOException
    {
        Properties settings = new Properties();
        for (int i = 0; i < ports.length; i++)
            settings.setProperty("f53.port." + (i + 1), ports[i]);
        File file = F53Device.settingsFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            settings.store(out, "F53 units");
        }
    }

    public static void restartEnvoy()
    {
        FileHandler.runCommand("systemctl", "restart", "envoy");
    }
}
