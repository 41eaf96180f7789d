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
        new TRQRScanLogic(new ServerConnection()).logEvent("100045", "$45", "PAID", "Success");
        Kiosk.open("TRLifetime");
        Kiosk.waitFor(() -> { try { return !Kiosk.<Label>node("npLbl").getText().isEmpty(); } catch (Exception e) { return false; } }, 5);
        assertEquals("$225", Kiosk.<Label>node("tpLbl").getText());
        assertEquals("$45.00", Kiosk.<Label>node("apLbl").getText());
        assertEquals("5", Kiosk.<Label>node("npLbl").getText());
    }
}
