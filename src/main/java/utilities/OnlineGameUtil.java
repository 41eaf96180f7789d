/*
 * Reads a properties file and reports its river.valid flag. A missing or unreadable file counts as
 * not valid.
 */
package utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** The online game's River login, kept in the file JavaConnector writes. */
public class OnlineGameUtil
{
    public static boolean riverLoginValid()
    {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("/home/kioskuser/river/shop.properties"))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            return false;
        }
        // parseBoolean accepts only "true", in any case; any other value or a missing key gives
        // false.
        return Boolean.parseBoolean(properties.getProperty("river.valid", "false"));
    }
}
