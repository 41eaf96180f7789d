/*
 * Checks and controls one systemd service through FileHandler.runCommand, and whether its folder
 * exists under KIOSK_HOME. The two checks return runCommand's boolean as is, and the restart and
 * enable calls discard it.
 */
package utilities;

import java.io.File;

/** The Genmega Diddyware folder and its systemd service. */
public class DiddyServiceManager
{
    public static final File DIDDYWARE_FOLDER = new File(FileHandler.KIOSK_HOME, "diddyware");
    /**
     * The unit name every systemctl call uses.
     */
    private static final String SERVICE = "diddyware";

    public static boolean isDiddywareFolderPresent()
    {
        return DIDDYWARE_FOLDER.isDirectory();
    }

    public static boolean isDiddywareEnabled()
    {
        // systemctl is-enabled and is-active report their answer through the exit status.
        return FileHandler.runCommand("systemctl", "is-enabled", SERVICE);
    }

    public static boolean isDiddywareRunning()
    {
        return FileHandler.runCommand("systemctl", "is-active", SERVICE);
    }

    public static void restartDiddyware()
    {
        FileHandler.runCommand("systemctl", "restart", SERVICE);
    }

    public static void enableAndStartDiddyware()
    {
        // --now makes the service start at boot and also starts it immediately.
        FileHandler.runCommand("systemctl", "enable", "--now", SERVICE);
    }
}
