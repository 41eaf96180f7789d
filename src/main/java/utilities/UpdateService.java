/*
 * Asks the TMS's version endpoint which version it offers and compares that with the build's
 * version. The download of the offered jar runs on a background thread and lands in the update
 * folder. Each of the two public methods queries the version on its own.
 */
package utilities;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Looks for a new kiosk version at the TMS and downloads it into the kiosk's update folder. */
public class UpdateService
{
    public static final File UPDATE_FOLDER = new File(FileHandler.KIOSK_HOME, "update");

    private static String offeredVersion()
    {
        // Returns null when the reply has no Version key; this includes the failure object
        // returned when a request fails.
        return ServerConnection.sendGet(new ServerConnection().getBaseUrl() + "version").getString("Version", null);
    }

    public static boolean updateAvailableAutomatic()
    {
        String version = offeredVersion();
        // Example: an offer of "1.4" against a build that reads "unknown" gives true; a null offer
        // gives false.
        return version != null && !version.equals(FileHandler.getAppVersion());
    }

    public static void startNonBlockingUpdateProcess()
    {
        // Returns at once; the result of the download appears only in the log.
        new Thread(() ->
        {
            String version = offeredVersion();
            File target = new File(UPDATE_FOLDER, "kiosk-" + version + ".jar");
            try (InputStream in = new URL(new ServerConnection().getBaseUrl() + "update").openStream())
            {
                UPDATE_FOLDER.mkdirs();
                // REPLACE_EXISTING lets a repeated download of the same version overwrite the
                // earlier file.
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                MultiLogger.log(MultiLoggerLevel.INFO, "Update " + version + " downloaded to " + target);
            }
            catch (Exception e)
            {
                MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Update download failed", e);
            }
        }, "update").start();
    }
}
