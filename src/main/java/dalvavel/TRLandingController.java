/*
 * Landing page that opens a fresh session and offers redemption, the online game and hidden admin
 * controls. initialize starts a new session, shows the app version and the last five characters of
 * the machine id, and schedules one update check on landingPageFeed. The redemption button pings
 * TMS and moves to the scan page only on success. The online game button sets the web view's start
 * URL and mode, stops background services and navigates. A corner button shows an image for two
 * seconds on every third click, and keyboard shortcuts are attached once the page's scene exists.
 */
package dalvavel;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import kiosklogic.ElementLogic;

import utilities.ConfigManager;
import utilities.FileHandler;
import utilities.JavaConnector;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.OnlineGameUtil;
import utilities.ServerConnection;
import utilities.TMS;
import utilities.UpdateService;
import utilities.WindowProperties;

public class TRLandingController extends Controller 
{
    @FXML
    private Button redemptionStartBtn;
    
    @FXML
    private Button monkeyCorner;
    
    @FXML
    private Button onlineGameButton;
    
    @FXML
    private Label sgkLabel;
    
    @FXML
    private Label versionLbl;
    
    @FXML
    private Label idLabel;
    
    /**
     * Counts clicks on the corner button since the last reveal; it is incremented on the FX thread
     * and reset to 0 when the image is shown.
     */
    private int monkeyClicked = 0;

    @FXML
    private ImageView imageView;
    
    private ScheduledExecutorService landingPageFeed;
    private kiosklogic.ElementLogic elementLogic;
    private int refreshPollRate;

    public TRLandingController(String pageID, WindowProperties wp, ServerConnection sc, ServerConnection asc, KioskNode kn, int refreshPollRate, int cameraPollRate) {
        // The base class gets a new connection to localhost port 8000 instead of either passed
        // connection. Of the two poll rates, only refreshPollRate is stored.
        super(pageID, wp, new ServerConnection("localhost", 8000), kn);
        elementLogic = new ElementLogic();
        this.refreshPollRate = refreshPollRate;

    }


     @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);
                
        if (ConfigManager.isStrongDebrand())
            sgkLabel.setVisible(false);

        // addShadow returns the styled node, which is cast back and stored in the field.
        redemptionStartBtn = (Button) elementLogic.addShadow(redemptionStartBtn);
        onlineGameButton = (Button)  elementLogic.addShadow(onlineGameButton);
        onlineGameButton.setFocusTraversable(false);
        
        // The online game button stays hidden unless the login check passes.
        if (!OnlineGameUtil.riverLoginValid())
            onlineGameButton.setVisible(false);
      
        redemptionStartBtn.setOnAction((ActionEvent event) -> 
        {
            processAcceptance();
        });
        redemptionStartBtn.setFocusTraversable(false);
        
        // Must run before the machine id is read below, so the id comes from the new session.
        FileHandler.startNewSession();

        // Three threads, used here for the update check and for the timer that hides the corner
        // image. The pool is registered in the base class's executorServices list.
        landingPageFeed = Executors.newScheduledThreadPool(3);

        executorServices.add(landingPageFeed);
        
        Platform.runLater(() -> versionLbl.setText("v" + FileHandler.getAppVersion()));

        //Update check
        landingPageFeed.schedule(checkForUpdate, 1, TimeUnit.SECONDS);

        imageView.setVisible(false);
        imageView.setFocusTraversable(false);
        monkeyCorner.setFocusTraversable(false);
        
        monkeyCorner.setOnAction(event -> 
        {
            MultiLogger.log(MultiLoggerLevel.DEBUG, "Monkey Click!");
            monkeyClicked++;
            if(monkeyClicked == 3)
            {
                Platform.runLater(() -> 
                {
                    imageView.setVisible(true);
                    monkeyClicked = 0; 
                });
                // Hides the image two seconds after the third click; the hide itself is posted to
                // the FX thread.
                landingPageFeed.schedule(() -> 
                {
                    Platform.runLater(() -> imageView.setVisible(false));
                }, 2, TimeUnit.SECONDS);
            }   
        });
        String mid = FileHandler.getCurrentSession().getMachineId();
        // The id must have at least five characters, or substring throws inside this FX task.
        Platform.runLater(() -> idLabel.setText(mid.substring(mid.length() - 5)));

        // Register key listener
        monkeyCorner.sceneProperty().addListener((observable, oldScene, newScene) -> 
        {
            if (newScene != null) 
            {
                setupKeyboardListener(newScene);
            }
        });
        onlineGameButton.setOnAction(event ->
        {
            // The start URL and mode are set before services stop and the page changes, so the web
            // view opens at the online game's root path.
            JavaConnector.jc.nextUrl = "/";
            WebViewTestController.setRiverApp(); // Ensure correct mode
            endBackgroundServices();
            setDestination("WebViewTest");
        });
    }

      /**
     * Sets up keyboard shortcuts: Ctrl+A opens admin, Ctrl+U disables the denom lock,
     * Ctrl+H stops background services
     */
    private void setupKeyboardListener(Scene scene) 
    {
        // Create key combination for Ctrl+A
        KeyCombination ctrlA = new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN);

        KeyCombination ctrlU = new KeyCodeCombination(KeyCode.U, KeyCombination.CONTROL_DOWN);

        KeyCombination ctrlH = new KeyCodeCombination(KeyCode.H, KeyCombination.CONTROL_DOWN);

        // Add event handler to the scene
        scene.addEventHandler(KeyEvent.KEY_PRESSED, event ->
        {
            if (ctrlA.match(event)) 
            {
                // Prevent event from propagating to child controls
                event.consume();

                // Stop all background services
                endBackgroundServices();

                // Navigate to admin dashboard
                setDestination("TRAdmin");
            }
            else if (ctrlU.match(event))
            { 
                // Prevent event from propagating to child controls
                event.consume();

                // disable denom lock
                TMS.getInstance().disableDenomLock();
            }
            else if (ctrlH.match(event))
            { 
                // Prevent event from propagating to child controls
                event.consume();

                endBackgroundServices();
            }
        });
    }

    /**
     * Pings TMS through a temporary connection. If the ping fails or throws, ping stays false and
     * the page does not change.
     */
    private void processAcceptance() 
    {
        // Check connection to the TMS server
        boolean ping = false;
        try
        {
            ServerConnection temp = new ServerConnection("localhost", 8000);
            ping = temp.pingTMS();
        }
        catch(Exception ex)
        {
            MultiLogger.logException(MultiLoggerLevel.SEVERE, "Unable to ping server for acceptance", ex);
        }
        
        
        if(ping)
        {
            MultiLogger.log(MultiLoggerLevel.DEBUG, "Processing acceptance...");
            setDestination("TRQRBCScan");
            MultiLogger.log(MultiLoggerLevel.DEBUG, "Destination set from acceptance: " + destination);
        }
    }
    
    /**
     * Runs once, one second after initialize. An available update is started without blocking this
     * thread, and any error is only logged.
     */
    private final Runnable checkForUpdate = () -> 
    {
        MultiLogger.log(MultiLoggerLevel.INFO, "In Landing page, checking for update...");
        try 
        {
            if (UpdateService.updateAvailableAutomatic()) 
            {
                MultiLogger.log(MultiLoggerLevel.INFO, "Update available, downloading...");
                UpdateService.startNonBlockingUpdateProcess();
            }
        } 
        catch (Exception e) 
        {
            MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error checking for update", e);
        }
    };
    
    /**
     * Only delegates to the base class; it is called by the shortcuts and by the online game
     * button before the page is left or paused.
     */
    @Override
    public void endBackgroundServices() 
    {
        super.endBackgroundServices();
    }
}
