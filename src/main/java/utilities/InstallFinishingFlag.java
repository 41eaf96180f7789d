package utilities;

import java.io.File;

/** A flag file that says the kiosk's install is still finishing. */
public class InstallFinishingFlag
{
    public static boolean doesInstallFinishingExist()
    {
        return new File(FileHandler.KIOSK_HOME, "install_finishing").exists();
    }
}
