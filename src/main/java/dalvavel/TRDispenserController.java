/*
 * Runs one cash payout for the current session's validated ticket value. initialize reads that
 * value into fiatValueToDispense, shows it on the label, and builds the admin, scan and dispenser
 * logic objects. It then schedules the dispense runnable one second later on dispenserFeed.
 * dispense picks a bill allocation, dispenses it, writes the per-cassette reduction back to
 * inventory and adds rejected bills to the TMS totals. It then either registers a partial
 * redemption with an error popup or logs each code as paid. After the attempt, successful or not,
 * returnToLanding is scheduled six seconds later on autoReturn; it hides any popup held in dialog
 * before leaving for the session's main page.
 */
package dalvavel;

import com.arca.envoy.api.iface.APICommandException;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

import kiosklogic.TRAdminLogic;
import kiosklogic.TRDispenserLogic;
import kiosklogic.TRQRScanLogic;

import utilities.ConfigManager;
import utilities.FileHandler;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.TMS;
import utilities.ValidationResult;
import utilities.WindowProperties;
import utilities.dispensers.DispenseResult;
import utilities.requests.RegisterPartialRedemptionRequest;

public class TRDispenserController extends Controller {

    //UI Elements
    @FXML
    private Label redemptionLbl;
    @FXML
    private Label sgkLabel;

    private kiosklogic.TRAdminLogic trAdminLogic;
    private kiosklogic.TRDispenserLogic trDispenserLogic = null;
    private kiosklogic.TRQRScanLogic trqrScanLogic; 

    private ScheduledExecutorService autoReturn;
    private ScheduledExecutorService dispenserFeed;

    /**
     * Value owed to the customer, copied from the session's validation result in initialize before
     * dispense is scheduled. dispense unboxes it, so it must be set by then.
     */
    private Integer fiatValueToDispense = null;
    
    @FXML
    private ProgressIndicator progressSpinner;
    
    @FXML
    private Button continueButton;
    
    @FXML
    private Label instructionLbl;
    
    /**
     * Set by the partial-redemption popup on the FX thread and read by returnToLanding, so the
     * popup can be closed when the page times out.
     */
    Dialog<String> dialog;

     /**
      * Runs on the autoReturn thread, so hiding the dialog is posted to the FX thread rather than
      * done here.
      */
     private Runnable returnToLanding = () ->
    {        
        if (dialog != null)
        {
            Platform.runLater(() ->{dialog.hide();});
        }
        
        setDestination(FileHandler.getCurrentSession().getMainPage());
    };

    public TRDispenserController(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        // The passed sc is not used; the base class receives a fresh connection to localhost port
        // 8000, the same endpoint initialize connects to.
        super(pageID, wp, new ServerConnection("localhost", 8000), kn);   
    }
    
    //Just to manage UI work
    private void updateRedemptionLabel(int dollars)
    {
        // Rounds down to a multiple of 5 for display only, e.g. 23 becomes 20. fiatValueToDispense
        // itself is unchanged, so dispense still allocates 23.
        if(FileHandler.getCurrentSession().payoutRounding)
            dollars = (dollars / 5) * 5;  
        
        final int finalDollars = dollars;
        // Label text must be set on the FX thread, and this is called from initialize, so the
        // update is posted with runLater.
        Platform.runLater(() -> 
        {
            redemptionLbl.setText("Collect your $" + finalDollars);
        });
    }
    
    /**
     * Reports the shortfall to TMS synchronously, then queues a task that posts the error popup to
     * the FX thread. The task returns as soon as the popup is posted, so the closing log line does
     * not wait for the customer to acknowledge it.
     */
    public void registerPartialRedemption(List<String> codes, int amountRemaining, int initial, int valueRejected)
    {
        sendPartialToTMS(codes, amountRemaining, initial, valueRejected);
        
        MultiLogger.log(MultiLoggerLevel.WARNING, "Starting Popup Partial Redemption");
        
        Task<Integer> task = new Task<Integer>() 
        {
            @Override
            protected Integer call() 
            {            
                MultiLogger.log(MultiLoggerLevel.DEBUG, "in popup TASK,");       
                MultiLogger.log(MultiLoggerLevel.DEBUG, "Application Thread? " + Platform.isFxApplicationThread());
                
                Platform.runLater(() ->  
                {
                    MultiLogger.log(MultiLoggerLevel.DEBUG, "in popup runLater,");
                    MultiLogger.log(MultiLoggerLevel.DEBUG, "Application Thread? " + Platform.isFxApplicationThread());
                    ButtonType understandButtonType = new ButtonType("I UNDERSTAND", ButtonBar.ButtonData.OK_DONE);
                    dialog = new Dialog<>();
                    dialog.setHeaderText("ERROR - PLEASE KEEP TICKET AND TRY AGAIN");
                    // The dispenser error text is appended to the message only when the session
                    // holds a non-empty one.
                    String errs = "";
                    if (!FileHandler.getCurrentSession().getDispenserErrorCode().isEmpty())
                    {
                        errs = FileHandler.getCurrentSession().getDispenserErrorCode();
                    }
                    dialog.setContentText("An error was encountered while redeeming your ticket. Please try again. If error keeps happening, keep ticket and come back later. \n" + errs);

                    dialog.getDialogPane().getButtonTypes().add(understandButtonType);
                    
                    dialog.getDialogPane().setStyle("-fx-border-style: solid; -fx-border-width: 3;");
               
                    dialog.getDialogPane().lookupButton(understandButtonType).setDisable(false);

                    dialog.showAndWait();
                });
            
                return 1;
            }
        }; 

        // This is called from within dispense, which already occupies one dispenserFeed thread;
        // the pool has two threads, so this task can still run.
        dispenserFeed.schedule(task, 0, TimeUnit.SECONDS);
        MultiLogger.log(MultiLoggerLevel.WARNING, "Finished Popup Partial Redemption");
    }
    
    /**
     * A single code is sent with the single-code request form, and anything else, including an
     * empty list, with the list form. Each code gets a PARTIAL event whose detail is dispensed
     * over owed, e.g. initial 60 and remaining 20 give "$40/$60".
     */
    private void sendPartialToTMS(List<String> codes, int amountRemaining, int initial, int valueRejected)
    {
        RegisterPartialRedemptionRequest req;
        if(codes.size() == 1)
        {
            req = new RegisterPartialRedemptionRequest(codes.get(0), amountRemaining);  
            trqrScanLogic.logEvent(codes.get(0), "$" + initial, "PARTIAL", "$" + (initial - amountRemaining) + "/$"+ initial, valueRejected);
        }
        else
        {
            req = new RegisterPartialRedemptionRequest(codes, amountRemaining);
            for(String code : codes)
            {
                trqrScanLogic.logEvent(code, "$" + initial, "PARTIAL", "$" + (initial - amountRemaining) + "/$"+ initial, valueRejected);
            }
        }
        // Replaces the shared serverConnection field with a new connection before submitting.
        serverConnection = new ServerConnection("localhost", 8000);
        serverConnection.submitRequest(req.compileRequest(), req.getEndpointString());
    }

    /**
     * Runs once on a dispenserFeed thread. Failures of any Exception type are logged, and the
     * auto-return is still scheduled afterwards.
     */
    private Runnable dispense = () ->
   {
        try
        {
         //getting inventory and then allocating bills to be disp
            TRAdminLogic.Inventory inventory = trAdminLogic.getDispenserInventory();
            
            // The small-bills allocation is always computed, but it is used only when the session
            // prefers small bills and it can cover the full value; otherwise the general
            // allocation is used.
            TRDispenserLogic.Allocation smallBillsAlloc = TRDispenserLogic.allocateSmallBillsOnly(inventory, fiatValueToDispense);
            TRDispenserLogic.Allocation allocation;
            
            //If we prefer to use smallbills and they're dispensable, we use them - if not, we go normal road
            if (FileHandler.getCurrentSession().smallBillsPreference && smallBillsAlloc.fullValueIsDispensable())
            {
                allocation = smallBillsAlloc;
            }
            else
            {
                allocation = TRDispenserLogic.allocateBillsToDispense(inventory, fiatValueToDispense);
            }
            
            //actually dispensing the bills
            List<DispenseResult> dispenseResults = trDispenserLogic.dispenseBills(allocation.getBills(), redemptionLbl, continueButton, instructionLbl, progressSpinner);
            // retrieving the results of the dispense
            int valueDispensed = 0;
            int valueRejected = 0;
            // One row per dispense result, matched to cassette i + 1. Column 0 holds the
            // denomination, column 1 the quantity change, and column 2 a second count that is
            // filled only on pick errors. rejectedBills keeps the rejected count per cassette for
            // TMS.
            int[][] inventory_reduction = new int[dispenseResults.size()][3];
            int rejectedBills[] = new int[dispenseResults.size()];
            int i = 0;
            for (DispenseResult d : dispenseResults) 
            {
                 MultiLogger.log(MultiLoggerLevel.DEBUG, "Dispense Result " + d.toString());
                
                inventory_reduction[i][0] = inventory.getDenomOfCassette(i + 1);
                // On a pick error, column 1 is set to -9999 and column 2 to the cassette's count
                // less the bills that left it, e.g. 100 held, 3 dispensed and 1 rejected gives 96.
                if (d.getStatus().equals(DispenseResult.Status.ERROR) && d.isPickError())
                {
                       inventory_reduction[i][1] = -9999;
                       inventory_reduction[i][2] = inventory.getQuantityInCassette(i + 1) - (d.getBillsDispensed() + d.getBillsRejected());
                }
                else
                {
                   // Otherwise the change is minus every bill that left the cassette, dispensed or
                   // rejected, e.g. 3 dispensed and 1 rejected give -4.
                   inventory_reduction[i][1] = (-(d.getBillsDispensed() + d.getBillsRejected()));
                   inventory_reduction[i][2] = 0;
                }
                rejectedBills[i] = d.getBillsRejected();
                
                // Only dispensed bills count toward the payout; rejected ones are valued
                // separately, e.g. a $20 cassette with 3 dispensed and 1 rejected adds 60 and 20.
                valueDispensed += (inventory.getDenomOfCassette(i + 1) * d.getBillsDispensed());
                valueRejected += (inventory.getDenomOfCassette(i + 1) * d.getBillsRejected());
                i++;
            }
            
            // Positive when the customer is still owed money, e.g. 100 owed and 60 dispensed
            // leaves 40 and takes the partial path. Zero or less takes the paid path.
            int amountRemaining = fiatValueToDispense - valueDispensed;
            MultiLogger.log(MultiLoggerLevel.DEBUG, "Inventory reduction" + Arrays.deepToString(inventory_reduction));
            MultiLogger.log(MultiLoggerLevel.DEBUG, "Rejected bills: "+ Arrays.toString(rejectedBills));
            // Inventory is written back before any TMS reporting, so a failure in the reporting
            // steps below does not skip it.
            trAdminLogic.setDispenserInventory(inventory_reduction);
            
            //Checking to see if theirs a partial dispense, sends the correct info to TMS
            registerRejectedBills(rejectedBills);
            // The partial report carries every code of the session with the remaining amount and
            // the full original value.
            if(amountRemaining > 0)
                registerPartialRedemption(FileHandler.getCurrentSession().getRedemptionCodes(), amountRemaining, fiatValueToDispense, valueRejected);
            else
            {                
                
                // Logs a PAID event per code with that code's own amount. getRedemptionAmounts is
                // read at the same index, so it needs an entry for every code index in the same
                // order.
                for(int j = 0; j < FileHandler.getCurrentSession().getRedemptionCodes().size(); j++)
                {
                    
                    trqrScanLogic.logEvent(FileHandler.getCurrentSession().getRedemptionCodes().get(j), "$" + FileHandler.getCurrentSession().getRedemptionAmounts().get(j), "PAID", "Success", valueRejected);
                }
            }
            
        } catch (APICommandException ex) 
        {
            //It will just log.
            MultiLogger.logException(MultiLoggerLevel.WARNING, "Error - Cannot Connect to dispenser!", ex);
        } 
        catch(Exception ex) 
        {
            MultiLogger.logException(MultiLoggerLevel.WARNING, "Error during dispense", ex);
        }
        
        // Scheduled after the try block, so the page leaves six seconds after the attempt ends
        // even when a caught exception cut the dispense short.
        autoReturn.schedule(returnToLanding, 6, TimeUnit.SECONDS);
    };

    /**
     * Adds this payout's rejected counts to the totals held by TMS element by element, e.g.
     * [1,0,2] plus [0,1,0] gives [1,1,2]. When the lengths differ, the new counts replace the old
     * array instead.
     */
    private void registerRejectedBills(int rejectedBills[])
    {
        TMS tms = TMS.getInstance();
        int [] oldBills = tms.getRejectedBills();
        if(oldBills.length != rejectedBills.length)
            tms.setRejectedBills(rejectedBills);
        else
            tms.setRejectedBills(IntStream.range(0, rejectedBills.length).map(i->rejectedBills[i]+oldBills[i]).toArray());
    }
    
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) 
    {
        super.initialize(url, resourceBundle);
        setHomepage(FileHandler.getCurrentSession().getMainPage());
        // initialize creates its own connection and shares it with the admin and scan logic, and
        // with the dispenser logic when that is created below.
        serverConnection = new ServerConnection("localhost", 8000);
        trAdminLogic = new kiosklogic.TRAdminLogic(serverConnection);
        trqrScanLogic = new kiosklogic.TRQRScanLogic(serverConnection);
        continueButton.setVisible(false);
        instructionLbl.setVisible(false);
        progressSpinner.setVisible(false);
        
        if (ConfigManager.isStrongDebrand())
            sgkLabel.setVisible(false);
        
        //Assigns the new values from the scanning/two page process to the global variables - then updates redemption label
        ValidationResult validationResult = FileHandler.getCurrentSession().getValidationResult();
        fiatValueToDispense = validationResult.getValue();
        updateRedemptionLabel(fiatValueToDispense);
        

        
        //creates dispenser object 
        if(trDispenserLogic == null)
        {
            MultiLogger.log(MultiLoggerLevel.DEBUG, "CREATING NEW TrDispLogic");
            try
            {
                // If this constructor throws, the method shows an alert and returns before any
                // executor is created, so no dispense is scheduled.
                trDispenserLogic = new kiosklogic.TRDispenserLogic(serverConnection);
            }
            catch(Exception e)
            {
                MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Cannot create Dispenser Object. Displaying popup", e);

                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setHeaderText("No Dispenser Found");
                alert.setContentText("Unable to connect to bill dispenser. Please double check that the power and data cables are fully inserted");
                alert.getDialogPane().setStyle("-fx-border-style: solid; -fx-border-width: 3;");
                alert.setOnCloseRequest(new EventHandler<DialogEvent>() 
                {
                    @Override
                    public void handle(DialogEvent event) 
                    {
                        if(ConfigManager.isCryptoEnabled())
                        {
                            setDestination("Landing");
                        }
                        else
                        {
                            setDestination("TRLanding");
                        }
                    }
                });

                // Nothing was dispensed, so the full value is reported as remaining with no
                // rejects, which logs each code as "$0/$value".
                sendPartialToTMS(FileHandler.getCurrentSession().getRedemptionCodes(), validationResult.getValue(), validationResult.getValue(), 0);

                // Blocks until the customer closes the alert; the main-page destination below is
                // set only after the close handler has run.
                alert.showAndWait();

                setDestination(FileHandler.getCurrentSession().getMainPage());
                return;
            }
        }
        else
        {   
            MultiLogger.log(MultiLoggerLevel.DEBUG, "TrDispLogic Exists already!");
        }
        // Two threads: one for dispense and one for the popup task it queues. Both executors are
        // added to the executorServices list held by the base class.
        dispenserFeed = Executors.newScheduledThreadPool(2);
        autoReturn = Executors.newSingleThreadScheduledExecutor();
        executorServices.add(dispenserFeed);
        executorServices.add(autoReturn);

        dispenserFeed.schedule(dispense, 1, TimeUnit.SECONDS);
    }
}
