package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        assertEquals("$260", Kiosk.<Label>node("tpLbl").getText());
        assertEquals("$43.33", Kiosk.<Label>node("apLbl").getText());
        assertEquals("6", Kiosk.<Label>node("npLbl").getText());
    }
}
