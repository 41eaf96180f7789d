/*
 * Formats each message as a timestamp, the level in brackets and the text, prints it, then appends
 * it to kiosk.log in the kiosk home.
 */
package utilities;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

/** Writes each log line to stdout and to the kiosk's log file. */
public class MultiLogger
{
    public static synchronized void log(MultiLoggerLevel level, String text)
    {
        String line = LocalDateTime.now() + " [" + level + "] " + text;
        System.out.println(line);
        // The file is reopened in append mode on each call. Because the method is synchronized,
        // lines from different threads don't interleave. If the file write fails, the line has
        // still reached stdout.
        try (FileWriter out = new FileWriter(FileHandler.KIOSK_HOME + "/kiosk.log", true))
        {
            out.write(line + System.lineSeparator());
        }
        catch (IOException e)
        {
            System.out.println("Cannot write the log file: " + e.getMessage());
        }
    }

    public static void logException(MultiLoggerLevel level, String text, Throwable t)
    {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        log(level, text + System.lineSeparator() + trace);
    }
}
