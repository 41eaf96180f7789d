/*
 * Drives the HardwareConfig page through its controls on the JavaFX thread and checks what the
 * page stores in ConfigManager. One test saves a full twin-F53 setup, checks the stored device
 * models, ports and paper width, then reopens the page to see the picks restored. The other test
 * runs the acceptor test against a file that exists and against one that does not, reading the
 * message dialog each run opens. Each test starts from Kiosk.reset, so the kiosk home and the TMS
 * are fresh.
 */
package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utilities.ConfigManager;
import utilities.FileHandler;

class HardwareConfigTest
{
    @BeforeEach
    void setUp() throws Exception
    {
        Kiosk.reset();
    }

    @Test
    void saveWritesWhatTheReopenedPageShows() throws Exception
    {
        // A LinkedHashMap keeps the picks in insertion order, so they are applied and later
        // checked in the order listed.
        Map<String, String> picks = new LinkedHashMap<>();
        picks.put("dispenserTypeMenu", "Fujitsu F53");
        picks.put("dispenserPortMenu", "COM3");
        picks.put("dispenserPortMenu2", "COM4");
        picks.put("acceptorTypeMenu", "MEI SC Advance");
        picks.put("recyclerTypeMenu", "NV200 Spectral");
        picks.put("scannerTypeMenu", "Genmega");
        picks.put("paperSizeMenu", "2 1/4 in (58mm)");
        Kiosk.open("HardwareConfig");
        Kiosk.fx(() ->
        {
            picks.forEach(HardwareConfigTest::pick);
            // These two ports are set outside the map, so the reopened page is not checked for
            // them.
            pick("acceptorPortMenu", "COM4");
            pick("scannerPortMenu", "COM3");
            ((RadioButton) at("twinF53Radio")).setSelected(true);
            ((Button) at("saveButton")).fire();
            return null;
        });
        // Saving is expected to end on the landing page, and the test waits up to 10 seconds for
        // it.
        Kiosk.waitFor(() -> Kiosk.shows("TRLanding"), 10);

        // The test expects COM3 to be stored as /dev/ttyUSB2 and COM4 as /dev/ttyUSB3, with each
        // F53 holding 3 cassettes.
        assertEquals(List.of("f53 /dev/ttyUSB2 3", "f53 /dev/ttyUSB3 3"), ConfigManager.getDispensers().stream()
                .map(d -> d.getModel() + " " + d.getPort() + " " + d.getN_casettes()).toList());
        // The recycler's port is expected to be usb, and the 58mm paper choice is expected to be
        // stored as a width of 58.
        assertEquals("mei_sc /dev/ttyUSB3 spectral usb genmega_jna /dev/ttyUSB2 58", String.join(" ",
                ConfigManager.getAcceptor().getModel(), ConfigManager.getAcceptor().getPort(),
                ConfigManager.getRecycler().getModel(), ConfigManager.getRecycler().getPort(),
                ConfigManager.getScanner().getModel(), ConfigManager.getScanner().getPort(),
                "" + ConfigManager.getPrinter().getPaperWidthMM()));
        // Saving is expected to clear the first-boot flag.
        assertFalse(ConfigManager.isFirstBoot());

        Kiosk.open("HardwareConfig");
        for (Map.Entry<String, String> pick : picks.entrySet())
            assertEquals(pick.getValue(), Kiosk.fx(() -> ((ComboBox<?>) at(pick.getKey())).getValue()), pick.getKey());
        assertTrue(Kiosk.fx(() -> ((RadioButton) at("twinF53Radio")).isSelected()));
    }

    @Test
    void acceptorTestSavesAnExistingPortAndFailsOnAMissingOne() throws Exception
    {
        // An existing file in the kiosk home serves as the acceptor port. createNewFile returns
        // true because reset emptied the home.
        File port = new File(FileHandler.KIOSK_HOME, "acceptor");
        assertTrue(port.createNewFile());
        String missing = port + "-missing";
        Kiosk.open("HardwareConfig");

        assertEquals("Successfully found device 'MEI SC Advance' on port " + port, testAcceptor(port.getPath()));
        assertEquals("mei_sc " + port, ConfigManager.getAcceptor().getModel() + " " + ConfigManager.getAcceptor().getPort());

        // A failed test is expected to leave the port saved earlier in place.
        assertEquals("Device not found on port " + missing, testAcceptor(missing));
        assertEquals(port.getPath(), ConfigManager.getAcceptor().getPort());
    }

    /** Kiosk.node for use on the FX thread. */
    private static Node at(String id)
    {
        // Calling Kiosk.node here would post work to the FX thread and then block that same thread
        // waiting for it, until fx's 30-second timeout. Lambdas already on the FX thread therefore
        // look nodes up directly.
        return Kiosk.stage.getScene().lookup("#" + id);
    }

    @SuppressWarnings("unchecked")
    private static void pick(String id, String value)
    {
        ((ComboBox<String>) at(id)).setValue(value);
    }

    /** Runs the acceptor test on the port; returns the text of the dialog it ends with, once closed. */
    private static String testAcceptor(String port) throws Exception
    {
        Kiosk.fx(() ->
        {
            pick("acceptorTypeMenu", "MEI SC Advance");
            pick("acceptorPortMenu", port);
            ((Button) at("acceptorTestButton")).fire();
            return null;
        });
        // Polls up to 200 times with a 50 ms sleep after each miss, about 10 seconds in all, until
        // a dialog window appears.
        for (int tries = 0; tries < 200; tries++, Thread.sleep(50))
        {
            String text = Kiosk.fx(() ->
            {
                // The kiosk window is excluded, so any other window whose root is a DialogPane is
                // taken as the result dialog.
                List<Window> others = Window.getWindows().stream().filter(w -> w != Kiosk.stage).toList();
                for (Window w : others)
                    if (w.getScene().getRoot() instanceof DialogPane pane)
                    {
                        // Only one extra window is allowed, so a second window open at the same
                        // time fails the test.
                        assertEquals(1, others.size(), "other windows");
                        ((Button) pane.lookupButton(ButtonType.OK)).fire();
                        // OK is fired first to close the dialog, and the text is then read from
                        // the pane.
                        return pane.getContentText();
                    }
                return null;
            });
            if (text != null)
                return text;
        }
        throw new AssertionError("No dialog after the acceptor test on " + port);
    }
}
