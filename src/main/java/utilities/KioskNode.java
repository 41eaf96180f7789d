package utilities;

import java.util.Vector;

/** This kiosk's navigation history: the pages left, oldest first. */
public class KioskNode
{
    private final Vector<String> previousPages = new Vector<>();

    public Vector<String> getPreviousPages()
    {
        return previousPages;
    }
}
