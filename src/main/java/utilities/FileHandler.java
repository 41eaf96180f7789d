/*
 * Keeps process-wide state for the kiosk: a home directory, created when the class loads, and one
 * current Session that callers replace between customers. runCommand runs external programs for
 * the other utilities and logs failures through MultiLogger. getAppVersion reads the build's
 * version resource, and UpdateService compares that value with the version the TMS offers.
 */
package utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Holds the kiosk's files, the build's version and the current customer session. */
public class FileHandler
{
    /**
     * Setting -Dkiosk.home moves every file the utilities write under it, including kiosk.log and
     * the update folder.
     */
    public static final String KIOSK_HOME = System.getProperty("kiosk.home", "/home/kioskuser");

    private static Session currentSession;

    static
    {
        new File(KIOSK_HOME).mkdirs();
    }

    public static synchronized Session getCurrentSession()
    {
        // The session is created lazily, so a caller never gets null before the first
        // startNewSession.
        if (currentSession == null)
            currentSession = new Session();
        return currentSession;
    }

    public static synchronized void startNewSession()
    {
        currentSession = new Session();
    }

    /** Runs a system command; true when it exits with 0. Failures are logged. */
    static boolean runCommand(String... command)
    {
        try
        {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The output is read to its end before waitFor, so a child that writes a lot cannot
            // stall on a full pipe. Because stderr is merged in, the warning also carries the
            // error text.
            String output = new String(process.getInputStream().readAllBytes()).trim();
            int code = process.waitFor();
            if (code != 0)
                MultiLogger.log(MultiLoggerLevel.WARNING, String.join(" ", command) + " failed (" + code + "): " + output);
            return code == 0;
        }
        catch (IOException | InterruptedException e)
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, String.join(" ", command) + " failed: " + e);
            return false;
        }
    }

    public static String getAppVersion()
    {
        Properties properties = new Properties();
        try (InputStream in = FileHandler.class.getResourceAsStream("/version.properties"))
        {
            // When the resource is absent the stream is null and load throws NullPointerException,
            // which is caught here; the method then returns "unknown".
            properties.load(in);
        }
        catch (IOException | NullPointerException e)
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, "No version.properties in the build");
        }
        return properties.getProperty("version", "unknown");
    }
}
