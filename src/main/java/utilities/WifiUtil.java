package utilities;

import java.io.File;

/** The kiosk's Wi-Fi, managed by iwd where it is installed. */
public class WifiUtil
{
    public boolean isIwdInstalled()
    {
        return new File("/usr/bin/iwctl").exists() || new File("/usr/libexec/iwd").exists();
    }
}
