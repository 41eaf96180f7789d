/*
 * Cassette editor for the admin panel. initialize reads the inventory once and fills parallel
 * denoms and counts arrays in the pane's child order, so child i is cassette i + 1 and must be a
 * Button. Keypad and denomination buttons outside this class call the two public setters. Both do
 * nothing until a cassette is selected. save sends every cassette with an absolute count, so the
 * typed numbers replace the stored ones.
 */
package dalvavel.component.dispenser;

import dalvavel.Controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;

import kiosklogic.TRAdminLogic;

import utilities.ServerConnection;

/**
 * The admin panel's cassette editor, for any of the dispenser views: each button in cassettePane
 * is a cassette. A touch selects one, keypad digits type its new count, a denomination button
 * sets its bill, and Save writes every cassette to the TMS.
 */
public class DispenserComponent implements Initializable
{
    @FXML
    private Pane cassettePane;

    @FXML
    private Button saveBtn;

    private Controller parentController;
    /**
     * This component uses its own logic over a new default connection, not the parent
     * controller's.
     */
    private final TRAdminLogic trAdminLogic = new TRAdminLogic(new ServerConnection());
    private List<Node> cassettes;
    private int[] denoms;
    private int[] counts;
    /**
     * -1 means nothing is selected; keypad and denomination calls are ignored until select sets an
     * index.
     */
    private int selected = -1;
    /**
     * Digits typed since the last selection. Selecting resets it, so the first digit replaces the
     * old count instead of appending to it.
     */
    private String typed = "";

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    {
        cassettes = cassettePane.getChildren();
        denoms = new int[cassettes.size()];
        counts = new int[cassettes.size()];
        TRAdminLogic.Inventory inventory = trAdminLogic.getDispenserInventory();
        for (int i = 0; i < cassettes.size(); i++)
        {
            final int cassette = i;
            // A cassette the TMS does not report gives denomination and count 0, which show
            // displays as "empty".
            denoms[i] = inventory.getDenomOfCassette(i + 1);
            counts[i] = inventory.getQuantityInCassette(i + 1);
            ((Button) cassettes.get(i)).setOnAction(event -> select(cassette));
            show(i);
        }
        saveBtn.setOnAction(event -> save());
    }

    public void setParentController(Controller parentController)
    {
        this.parentController = parentController;
    }

    private void select(int cassette)
    {
        selected = cassette;
        typed = "";
        for (int i = 0; i < cassettes.size(); i++)
            cassettes.get(i).setStyle(i == cassette ? "-fx-border-color: #0a84ff; -fx-border-width: 4;" : "");
    }

    public void appendToSelectedQuantity(String digit)
    {
        // The four-digit cap keeps a count at or below 9999. Example: typing 1, 2, 0 sets the
        // count to 1, then 12, then 120.
        if (selected < 0 || typed.length() >= 4)
            return;
        typed += digit;
        // The typed text replaces the count rather than adding to it; digit must be a decimal
        // digit string, or parseInt throws.
        counts[selected] = Integer.parseInt(typed);
        show(selected);
    }

    public void setSelectedDenomination(int denom)
    {
        if (selected < 0)
            return;
        denoms[selected] = denom;
        show(selected);
    }

    private void show(int i)
    {
        ((Button) cassettes.get(i)).setText("Cassette " + (i + 1) + "\n"
                + (denoms[i] == 0 ? "empty" : "$" + denoms[i] + " x " + counts[i]));
    }

    private void save()
    {
        int[][] rows = new int[cassettes.size()][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new int[] {denoms[i], -9999, counts[i]};
        trAdminLogic.setDispenserInventory(rows);
    }
}
