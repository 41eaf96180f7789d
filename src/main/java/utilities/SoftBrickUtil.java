package utilities;

import java.io.File;

/** The licence check's flag file: while it is there the kiosk must not serve customers. */
public class SoftBrickUtil
{
    public static boolean isSoftBrick()
    {
        return new File("/home/kioskuser/soft_brick").exists();
    }
}
