/*
 * The scan page validates ticket codes that a scanner types into a field followed by Enter. scan
 * trims and clears the field, then asks TRQRScanLogic to validate the code over this page's own
 * connection. On success it records code, value and result in the current session and moves to
 * TRDispenser; on refusal or an empty code it only shows a message.
 */
package dalvavel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import kiosklogic.TRQRScanLogic;

import utilities.FileHandler;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.Session;
import utilities.ValidationResult;
import utilities.WindowProperties;

/** The scan page: a barcode scanner types the ticket's code and Enter; a valid ticket goes on to the dispenser. */
public class TRQRBCScanController extends Controller
{
    @FXML
    private TextField codeField;

    @FXML
    private Label messageLbl;

    private TRQRScanLogic trqrScanLogic;

    public TRQRBCScanController(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        // The given connection is not passed on. serverConnection is a new one to localhost on
        // port 8000, which trqrScanLogic uses and setDestination hands to the next page.
        super(pageID, wp, new ServerConnection("localhost", 8000), kn);
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    {
        super.initialize(url, resourceBundle);
        // The session's main page is where both the return button and the five-minute idle jump
        // lead.
        setHomepage(FileHandler.getCurrentSession().getMainPage());
        enableReturnBtn();
        startInactivityMonitor(5);
        trqrScanLogic = new TRQRScanLogic(serverConnection);
        // Trimming keeps whitespace the scanner sends around the code out of the lookup.
        codeField.setOnAction(event -> scan(codeField.getText().trim()));
        // Focus is requested after the scene is shown, so the scanner's keystrokes land in the
        // field.
        Platform.runLater(codeField::requestFocus);
    }

    private void scan(String code)
    {
        // The field is cleared before any outcome, ready for the next scan.
        codeField.clear();
        if (code.isEmpty())
        {
            messageLbl.setText("Please scan your ticket");
            return;
        }
        ValidationResult result = trqrScanLogic.validate(code);
        if (result == null)
        {
            MultiLogger.log(MultiLoggerLevel.INFO, "Ticket " + code + " refused");
            messageLbl.setText("This ticket is not valid or has already been paid");
            return;
        }
        Session session = FileHandler.getCurrentSession();
        // Code and amount are appended at the same step, which keeps them at the same index in
        // their two lists.
        session.getRedemptionCodes().add(code);
        session.getRedemptionAmounts().add(result.getValue());
        session.setValidationResult(result);
        setDestination("TRDispenser");
    }
}
