/*
 * Checks ConfigManager's mapping of serial port names, and its settings' defaults and round trip
 * through CONFIG_FILE.
 */
package utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigManagerTest
{
    @Test
    void portNamesRoundTrip()
    {
        // /dev/ttyUSB<n> maps to COM<n+1> and back, so ttyUSB11 is COM12. Other names pass through
        // unchanged both ways, and null gives null.
        assertEquals("COM1", ConfigManager.ttyToCOM("/dev/ttyUSB0"));
        assertEquals("COM12", ConfigManager.ttyToCOM("/dev/ttyUSB11"));
        assertEquals("/dev/ttyUSB11", ConfigManager.comToTTY("COM12"));
        assertEquals("/dev/ttyS0", ConfigManager.ttyToCOM("/dev/ttyS0"));
        assertEquals("/dev/ttyS0", ConfigManager.comToTTY("/dev/ttyS0"));
        assertNull(ConfigManager.ttyToCOM(null));
        assertNull(ConfigManager.comToTTY(null));
    }

    @Test
    void defaultsThenSavedValuesAreReadBack()
    {
        // Deleting the file should bring back the defaults: first boot, no dispensers or acceptor,
        // a usb scanner and 80 mm paper.
        ConfigManager.CONFIG_FILE.delete();
        assertTrue(ConfigManager.isFirstBoot());
        assertNull(ConfigManager.getDispensers());
        assertNull(ConfigManager.getAcceptor());
        assertEquals("usb", ConfigManager.getScanner().getModel());
        assertEquals(80, ConfigManager.getPrinter().getPaperWidthMM());
        assertFalse(ConfigManager.isOnlineGameOnly());

        ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", "/dev/ttyUSB0", 3)));
        ConfigManager.setRecycler(new ConfigManager.Recycler("spectral", "usb"));
        // The list is set on the recycler returned here. A later getRecycler call is expected to
        // return it.
        ConfigManager.getRecycler().setMax_bills_per_denom(List.of(1, 2, 3, 4, 5, 6));
        ConfigManager.setFirstBoot(false);

        assertEquals("/dev/ttyUSB0", ConfigManager.getDispensers().get(0).getPort());
        assertEquals(3, ConfigManager.getDispensers().get(0).getN_casettes());
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ConfigManager.getRecycler().getMax_bills_per_denom());
        assertFalse(ConfigManager.isFirstBoot());
    }
}
