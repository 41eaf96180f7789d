/*
 * Runs a ticket redemption from end to end and checks the ticket and cassette counts that
 * Kiosk.server holds. A code is scanned on the scan page and paid out through the F53 port. That
 * port is an ordinary file under KIOSK_HOME, so each DISPENSE line written to it can be read back.
 * setUp registers the file as the F53 port with a three-cassette dispenser on it, and clears first
 * boot.
 */
package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utilities.ConfigManager;
import utilities.EnvoyUtil;
import utilities.FileHandler;

class RedemptionTest
{
    private final File port = new File(FileHandler.KIOSK_HOME, "ttyF53");

    @BeforeEach
    void setUp() throws Exception
    {
        Kiosk.reset();
        port.createNewFile();
        EnvoyUtil.setF53Ports(port.getPath());
        ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", port.getPath(), 3)));
        ConfigManager.setFirstBoot(false);
    }

    private void scan(String code) throws Exception
    {
        Kiosk.open("TRLanding");
        Kiosk.fx(() -> { ((Button) Kiosk.stage.getScene().lookup("#redemptionStartBtn")).fire(); return null; });
        Kiosk.waitFor(() -> Kiosk.shows("TRQRBCScan"), 5);
        // Firing an ActionEvent at the field runs its onAction handler, as pressing Enter would.
        Kiosk.fx(() ->
        {
            TextField field = (TextField) Kiosk.stage.getScene().lookup("#codeField");
            field.setText(code);
            field.fireEvent(new javafx.event.ActionEvent());
            return null;
        });
    }

    private static int cassette(int i)
    {
        // Locks the same object as any other code that holds this lock, so a count is not read in
        // the middle of an update. i is the cassette number, so cassette(1) reads array element 0.
        synchronized (Kiosk.server.state)
        {
            return Kiosk.server.state.getAsJsonArray("cassettes").get(i - 1).getAsJsonObject().get("Quantity").getAsInt();
        }
    }

    private static JsonObject ticket(String code)
    {
        synchronized (Kiosk.server.state)
        {
            for (var t : Kiosk.server.state.getAsJsonArray("tickets"))
                if (t.getAsJsonObject().get("Code").getAsString().equals(code))
                    return t.getAsJsonObject().deepCopy();
        }
        return null;
    }

    @Test
    void aScannedTicketIsPaidInBillsAndTheTmsRecordsIt() throws Exception
    {
        scan("100045");
        Kiosk.waitFor(() -> Kiosk.shows("TRDispenser"), 5);
        assertEquals("Collect your $45", Kiosk.<Label>node("redemptionLbl").getText());
        Kiosk.waitFor(() -> ticket("100045").get("Paid").getAsBoolean(), 10);
        assertEquals(List.of("DISPENSE 1 2", "DISPENSE 3 1"), Files.readAllLines(port.toPath()));
        // Two bills came from cassette 1 and one from cassette 3. Counts of 48 and 49 mean each
        // cassette held 50 before the scan.
        assertEquals(48, cassette(1));
        assertEquals(50, cassette(2));
        assertEquals(49, cassette(3));
        Kiosk.waitFor(() -> Kiosk.shows("TRLanding"), 10);

        scan("100045");
        // The pause gives the page time to move away, before the check that it stayed on the scan
        // page with a message and refused the paid ticket.
        Thread.sleep(500);
        assertTrue(Kiosk.shows("TRQRBCScan"));
        assertFalse(Kiosk.<Label>node("messageLbl").getText().isEmpty());
    }

    @Test
    void whatTheCassettesCannotPayStaysOnTheTicket() throws Exception
    {
        scan("105000");
        Kiosk.waitFor(() -> ticket("105000").get("Value").getAsInt() != 5000, 10);
        // 5000 - 50 * 35 = 3250: the value less a full load of 50 bills from cassettes whose
        // denominations add up to $35. The zero total below shows that all of those bills were
        // paid.
        assertEquals(5000 - 50 * 35, ticket("105000").get("Value").getAsInt());
        assertFalse(ticket("105000").get("Paid").getAsBoolean());
        assertEquals(0, cassette(1) + cassette(2) + cassette(3));
    }
}
