/*
 * Checks how the kiosk picks its first page and how it moves between pages, calling Main and Kiosk
 * directly. Each test starts from Kiosk.reset(). The first-page checks also depend on the
 * first-boot flag and on the config file.
 */
package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utilities.ConfigManager;

class NavigationTest
{
    @BeforeEach
    void setUp() throws Exception
    {
        Kiosk.reset();
    }

    @Test
    void firstPageIsTheArgumentElseHardwareConfigOnFirstBootElseLanding()
    {
        // After the reset the first-boot flag is set, so with no argument the hardware setup page
        // comes first. Clearing the flag gives TRLanding, and a named page wins over both.
        assertEquals("HardwareConfig", Main.firstPage(List.of()));
        ConfigManager.setFirstBoot(false);
        assertEquals("TRLanding", Main.firstPage(List.of()));
        assertEquals("TRLifetime", Main.firstPage(List.of("TRLifetime")));
    }

    @Test
    void aFirstPageOutsideThisProgramOpensTRLanding() throws Exception
    {
        Files.writeString(ConfigManager.CONFIG_FILE.toPath(), "{\"first_boot\": false, \"crypto_enabled\": true}");
        // Main.firstPage names Landing for this config, but firstController still opens TRLanding
        // for it.
        assertEquals("Landing", Main.firstPage(List.of()));
        assertEquals("TRLanding", Main.firstController(List.of(), null, null, null).pageID);
    }

    @Test
    void navigationRecordsThePageLeftAndRefusesUnknownPages() throws Exception
    {
        Controller lifetime = Kiosk.open("TRLifetime");
        lifetime.setDestination("TRPeriod");
        assertTrue(Kiosk.kioskNode.getPreviousPages().isEmpty());
        // TRPeriod is refused: it adds no entry to the previous pages, and createController gives
        // null for it.
        assertNull(Main.createController("TRPeriod", null, null, null));

        lifetime.setDestination("TRLanding");
        Kiosk.waitFor(() -> Kiosk.kioskNode.getPreviousPages().contains("TRLifetime"), 5);
        Kiosk.waitFor(() -> Kiosk.shows("TRLanding"), 10);
    }
}
