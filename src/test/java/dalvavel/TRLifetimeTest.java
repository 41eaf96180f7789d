/*
 * Checks the sums on the lifetime payouts page, what it shows with the server down, and that a
 * slow server does not hold up the page. Each test waits for npLbl to be non-empty before reading
 * labels, and counts a lookup that throws as not ready yet.
 */
package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import javafx.scene.control.Label;

import kiosklogic.TRQRScanLogic;

import org.junit.jupiter.api.Test;

import utilities.ServerConnection;

class TRLifetimeTest
{
    @Test
    void showsTheSumOfEveryPeriodsPayouts() throws Exception
    {
        Kiosk.reset();
        new TRQRScanLogic(new ServerConnection()).logEvent("100060", "$60", "PAID", "Success");
        Kiosk.open("TRLifetime");
        Kiosk.waitFor(() -> { try { return !Kiosk.<Label>node("npLbl").getText().isEmpty(); } catch (Exception e) { return false; } }, 5);
        // These figures mean $200 in five payouts came before the logged $60 one. $260 over 6
        // payouts averages 43.333, which shows as $43.33.
        assertEquals("$260", Kiosk.<Label>node("tpLbl").getText());
        assertEquals("$43.33", Kiosk.<Label>node("apLbl").getText());
        assertEquals("6", Kiosk.<Label>node("npLbl").getText());
    }

    @Test
    void showsNoAverageWhenTheTmsHasNoPeriodsToGive() throws Exception
    {
        Kiosk.reset();
        Kiosk.server.stop();
        Kiosk.open("TRLifetime");
        Kiosk.waitFor(() -> { try { return !Kiosk.<Label>node("npLbl").getText().isEmpty(); } catch (Exception e) { return false; } }, 15);
        // With the server stopped, the page still fills in and the average reads $0.00.
        assertEquals("$0.00", Kiosk.<Label>node("apLbl").getText());
    }

    @Test
    void pageAnswersWhileTheTmsIsSlow() throws Exception
    {
        Kiosk.reset();
        // Port 0 binds any free port. Connections to it complete but get no reply, so the page's
        // request hangs. Kiosk.fx running an empty task in under 2 seconds means its thread is not
        // blocked.
        try (ServerSocket silentTms = new ServerSocket(0))
        {
            Kiosk.open("TRLifetime", new ServerConnection("localhost", silentTms.getLocalPort()));
            Thread.sleep(500);
            long start = System.nanoTime();
            Kiosk.fx(() -> null);
            assertTrue(System.nanoTime() - start < 2_000_000_000L);
        }
    }
}
