/*
 * Drives the cassette admin page through its buttons and keys. It checks what reaches the server
 * state and what the page shows.
 */
package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utilities.ConfigManager;

class TRAdminTest
{
    @BeforeEach
    void setUp() throws Exception
    {
        Kiosk.reset();
    }

    /** The button with this text in the pane with this fx:id. */
    private static Button button(String pane, String text) throws Exception
    {
        // getChildrenUnmodifiable lists direct children only. orElseThrow throws
        // NoSuchElementException when no button there has this text.
        Parent parent = Kiosk.node(pane);
        return (Button) parent.getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Button && text.equals(((Button) n).getText())).findFirst().orElseThrow();
    }

    @Test
    void editedCassetteIsSavedToTheTms() throws Exception
    {
        ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", "/dev/ttyUSB0", 3)));
        Kiosk.open("TRAdmin");
        Parent cassettes = Kiosk.node("cassettePane");
        Button second = (Button) cassettes.getChildrenUnmodifiable().get(1);
        // The buttons are pressed in this order: pick cassette 2 (index 1), key in 1, 2, 0 for a
        // quantity of 120, pick $50, then save.
        List<Button> presses = List.of(second, button("diKeypad", "1"), button("diKeypad", "2"),
                button("diKeypad", "0"), button("denGP", "$50"), Kiosk.node("saveBtn"));
        Kiosk.fx(() ->
        {
            presses.forEach(Button::fire);
            return null;
        });

        // Element 1 of the cassettes array is expected to be cassette 2, holding the values just
        // entered.
        JsonObject cassette2 = Kiosk.server.state.getAsJsonArray("cassettes").get(1).getAsJsonObject();
        assertEquals(2, cassette2.get("Cassette").getAsInt());
        assertEquals(50, cassette2.get("Denomination").getAsInt());
        assertEquals(120, cassette2.get("Quantity").getAsInt());
        Kiosk.open("TRAdmin");
        Parent reopened = Kiosk.node("cassettePane");
        // On a reopened page, the second button's text shows the saved denomination and quantity.
        assertTrue(((Button) reopened.getChildrenUnmodifiable().get(1)).getText().endsWith("$50 x 120"));
    }

    @Test
    void adminTiersLockTheDenominationsUntilEnter() throws Exception
    {
        ConfigManager.setAdminTiersOn(true);
        Kiosk.open("TRAdmin");
        Button fifty = button("denGP", "$50");
        Label label = Kiosk.node("denomLabel");
        // With tiers on, the page opens with the denomination buttons hidden and the label reading
        // Locked.
        assertFalse(fifty.isVisible());
        assertTrue(label.getText().contains("Locked"));

        Kiosk.fx(() ->
        {
            // An ENTER press with no text and no modifiers is dispatched to the scene root. After
            // it, the $50 button shows and Locked is gone.
            Event.fireEvent(Kiosk.stage.getScene().getRoot(),
                    new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        assertTrue(fifty.isVisible());
        assertFalse(label.getText().contains("Locked"));
    }
}
