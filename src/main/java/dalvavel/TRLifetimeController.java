/*
 * Shows lifetime payout totals by adding up per-period figures. initialize starts the inactivity
 * monitor with 5, enables the return button and launches updatePeriod on a new thread.
 * updatePeriod requests periods 0, 1, 2 and so on until it reaches one whose End Date is
 * "Current". It stops early on a missing, failed or unreadable period. The summed total, the count
 * and the average are then posted to the labels on the FX thread.
 */
package dalvavel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import javax.json.JsonObject;

import kiosklogic.TRPeriodLogic;

import utilities.ConfigManager;
import utilities.FileHandler;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.WindowProperties;

public class TRLifetimeController extends Controller
{   

    @FXML
    private Label sdLbl;
    
    @FXML
    private Label edLbl;
    
    @FXML
    private Label tpLbl;
    
    @FXML
    private Label apLbl;
    
    @FXML
    private Label npLbl;
    
    @FXML
    private Label sgkLabel;
 
    /**
     * Index of the next period to request; it is reset to 0 on each initialize and advanced by the
     * loop.
     */
    private int displayedPeriod = 0;
    
    private TRPeriodLogic trPeriodLogic;
    
    public TRLifetimeController(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        super(pageID, wp, new ServerConnection("localhost", 8000), kn);
        // Period requests use the passed connection, not the one given to the base class.
        trPeriodLogic = new TRPeriodLogic(sc);
    }
    
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) 
    {
        super.initialize(url, resourceBundle);
        startInactivityMonitor(5);
        enableReturnBtn();
        setHomepage(FileHandler.getCurrentSession().getMainPage());
        if (ConfigManager.isStrongDebrand())
            sgkLabel.setVisible(false);
        displayedPeriod = 0;
        new Thread(updatePeriod).start();
    }

    private final Runnable updatePeriod = () ->  
    {
        MultiLogger.log(MultiLoggerLevel.INFO, "Making lifetime calculations");
        JsonObject period = null;
        double totalTotalPayouts = 0;
        double totalNumberOfPayouts = 0;
        MultiLogger.log(MultiLoggerLevel.INFO, "Before while");
        do
        {
            MultiLogger.log(MultiLoggerLevel.INFO, "Inside while");
            period = trPeriodLogic.requestPeriodEvents(displayedPeriod);
            try
            {
                // The check comes before the sums, so a failed period adds nothing and the totals
                // gathered so far are still displayed.
                if(period == null || period.getString("Status").equals("Failure"))
                {
                    MultiLogger.log(MultiLoggerLevel.INFO, "Null period");
                    break;
                }
            }
            catch(Exception e)
            {
                MultiLogger.logException(MultiLoggerLevel.INFO, "failed to check period status", e);
                break;
            }

            totalTotalPayouts += period.getJsonNumber("Total Payouts").doubleValue();
            totalNumberOfPayouts += period.getJsonNumber("Number of Payouts").doubleValue();

            MultiLogger.log(MultiLoggerLevel.INFO, "After totalNumberOfPayouts");

            displayedPeriod++;
            MultiLogger.log(MultiLoggerLevel.INFO, "Finished calculating period");
        }
        while(!period.getString("End Date").equalsIgnoreCase("Current"));
        // Zero payouts give an average of 0 rather than dividing by zero, e.g. 1500 over 30
        // payouts gives 50.
        double totalAveragePayouts = totalNumberOfPayouts == 0 ? 0 : totalTotalPayouts/totalNumberOfPayouts;
        final double totalPayouts = totalTotalPayouts, numberOfPayouts = totalNumberOfPayouts;
        Platform.runLater(() ->
        {
            // Totals show no cents, with grouping, e.g. 12345.6 shows as $12,346; the average
            // keeps two decimals.
            tpLbl.setText(String.format("$%,.0f", totalPayouts));
            apLbl.setText(String.format("$%,.2f", totalAveragePayouts));
            npLbl.setText(String.format("%.0f", numberOfPayouts));
        });
    }; 
}
