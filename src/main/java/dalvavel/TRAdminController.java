/*
 * Builds the kiosk admin panel. On initialize it picks a dispenser component FXML from the
 * configured dispensers and embeds it, wires the navigation, keypad and denomination buttons, and
 * starts a check that updates the online indicator every four seconds. Keypad and denomination
 * presses go to the embedded DispenserComponent controller, so they need a component to have been
 * loaded. Navigation handlers cancel the scheduled connection check before changing destination.
 * When admin tiers are on, the denomination buttons stay hidden until Ctrl+C, Ctrl+V or Enter is
 * pressed in the scene.
 */
package dalvavel;

import dalvavel.component.dispenser.DispenserComponent;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import kiosklogic.ElementLogic;
import kiosklogic.KeypadLogic;
import kiosklogic.TRAdminLogic;
import kiosklogic.TRPeriodLogic;
import kiosklogic.TRQRScanLogic;

import utilities.ConfigManager;
import utilities.FileHandler;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.WebcamUtil;
import utilities.WifiUtil;
import utilities.WindowProperties;

public class TRAdminController extends Controller {
  @FXML private Circle onlineCircle;
  @FXML private Label midLbl, versionLbl, onlineLbl;
  @FXML
  private Label tierLabel;
  @FXML private Label denomLabel;
  @FXML private GridPane cassettePane;
  @FXML private Button PairBtn, pvBtn, diSubmit, dBtn1, dBtn5, dBtn10, dBtn20, dBtn50, dBtn100;
  @FXML private Button elBtn, returnBtn, settingsBtn, zcBtn, wifiButton;
  @FXML private GridPane diKeypad, denGP;
  @FXML private GridPane masterGrid;
  @FXML private Pane singleDispenserContainer;
  @FXML private Pane twinDispenserContainer;

  private ElementLogic elementLogic;
  private KeypadLogic keypadLogic;
  private TRAdminLogic trAdminLogic;
  private TRQRScanLogic trQRScanLogic;
  private TRPeriodLogic trPeriodLogic;
  /**
   * Root node of whichever dispenser FXML was loaded; its controller is held in
   * dispenserController, and both stay null when the dispenser config is null.
   */
  private Node dispenserComponent;
  private DispenserComponent dispenserController;
  /**
   * Handle to the fixed-rate status task; the return, pairing, period, settings and log handlers
   * cancel it with interruption before leaving the page.
   */
  private ScheduledFuture<?> connectionChecker;

  public TRAdminController(
      String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn) {
    super(pageID, wp, new ServerConnection("localhost", 8000), kn);
    elementLogic = new ElementLogic();
    homepage = FileHandler.getCurrentSession().getMainPage();
  }

  @Override
  public void initialize(URL url, ResourceBundle resourceBundle) {
    super.initialize(url, resourceBundle);
    homepage = FileHandler.getCurrentSession().getMainPage();
    keypadLogic = new KeypadLogic();
    trAdminLogic = new TRAdminLogic(serverConnection);
    trQRScanLogic = new TRQRScanLogic(serverConnection);

    // Two dispensers select the twin layout; otherwise the first dispenser's cassette count picks
    // Puloon2 (2) or Puloon4 (4); an empty list or any other count falls through to F53, and only
    // a null config loads nothing.
    List<ConfigManager.Dispenser> dispensers = ConfigManager.getDispensers();
    if (dispensers != null) {
      if (dispensers.size() == 2) {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/fxml/component/TwinDispenserComponent.fxml"));
        try {
          dispenserComponent = loader.load();
        } catch (IOException e) {
          MultiLogger.logException(
              MultiLoggerLevel.EXCEPTION, "error loading dispenser component", e);
          // A load failure is logged and rethrown unchecked, which aborts the rest of initialize,
          // so no buttons get wired.
          throw new RuntimeException(e);
        }
        dispenserController = loader.getController();
        dispenserController.setParentController(this);
        twinDispenserContainer.getChildren().add(dispenserComponent);
        // The twin layout splits rows 1 and 2 as 32% and 38%, while the single layout in
        // loadDispenserComponentInMiddle uses 1% and 69%.
        masterGrid.getRowConstraints().get(1).setPercentHeight(32);
        masterGrid.getRowConstraints().get(2).setPercentHeight(38);
        // With pick-on-bounds off, clicks on transparent areas of the component and its container
        // reach the nodes beneath instead of being swallowed.
        dispenserComponent.setPickOnBounds(false);
        twinDispenserContainer.setPickOnBounds(false);
        dispenserComponent.setFocusTraversable(true);
        dispenserComponent.setDisable(false);
        twinDispenserContainer.setDisable(false);
        dispenserComponent.toFront();
      } else if (!ConfigManager.getDispensers().isEmpty()
          && ConfigManager.getDispensers().get(0).getN_casettes() == 2) {
        FXMLLoader loader =
            new FXMLLoader(
                getClass().getResource("/fxml/component/Puloon2DispenserComponent.fxml"));
        loadDispenserComponentInMiddle(loader);
      } else if (!ConfigManager.getDispensers().isEmpty()
          && ConfigManager.getDispensers().get(0).getN_casettes() == 4) {
        FXMLLoader loader =
            new FXMLLoader(
                getClass().getResource("/fxml/component/Puloon4DispenserComponent.fxml"));
        loadDispenserComponentInMiddle(loader);
      } else {
        // Default to F53 for any other configuration
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/fxml/component/F53DispenserComponent.fxml"));
        loadDispenserComponentInMiddle(loader);
      }
    } else {
      MultiLogger.log(
          MultiLoggerLevel.WARNING,
          "No dispenser component found because config for dispensers is null / unset.");
    }
    // Cancelling first stops the pinger from posting label updates after this page is replaced.
    PairBtn.setOnAction(
        event -> {
          connectionChecker.cancel(true);
          setDestination("TRPairing");
        });
    pvBtn.setOnAction(
        event -> {
          connectionChecker.cancel(true);
          setDestination("TRPeriod");
        });
    settingsBtn.setOnAction(
        (event) -> {
          connectionChecker.cancel(true);
          setDestination("TRSettings");
        });
    // Setup keypad event handling
    for (Node keypadChild : diKeypad.getChildren()) {
      ((Button) keypadChild).setOnAction(this::processKeypadEntry);
    }
    // Setup denomination buttons
    for (Node denOp : denGP.getChildren().subList(1, denGP.getChildren().size())) {
      // The first child of denGP is skipped by the subList; a child that is not a Button throws
      // ClassCastException here, which is logged and the loop moves on to the next node.
      try {
        ((Button) denOp).setOnAction(this::processDenominationEntry);
      } catch (Exception ex) {
        MultiLogger.logException(
            MultiLoggerLevel.WARNING,
            "Invalid denomination entry. Probably a 'normal' error",
            ex);
      }
    }

    // Add drop shadows to the keypad buttons
    ObservableList<Node> keypadButtons = diKeypad.getChildren();
    for (Node node : keypadButtons) {
      try {
        // Any failure adding a shadow is logged at INFO and leaves that button unchanged.
        node = elementLogic.addShadow(node);
      } catch (Exception ex) {
        MultiLogger.logException(MultiLoggerLevel.INFO, "Sun Broke, No Shadow", ex);
      }
    }

    // Show/hide wifi button depending on whether iwd is installed
    WifiUtil util = new WifiUtil();
    // The wifi button is shown and wired only when iwd is installed; its handler does not cancel
    // connectionChecker.
    if (util.isIwdInstalled()) {
      wifiButton.setVisible(true);
      wifiButton.setOnAction(event -> setDestination("WifiSettings"));
    } else {
      wifiButton.setVisible(false);
    }

    // Set up view error log button
    elBtn.setOnAction(actionEvent -> viewLog());
    elBtn.setFocusTraversable(false);
    // Set up return button
    returnBtn.setOnAction(
        actionEvent -> {
          connectionChecker.cancel(true);
          // Online-game-only kiosks return to the web view, configured by setRiverApp before
          // navigating; others return to the session's main page.
          if (ConfigManager.isOnlineGameOnly()) {
            WebViewTestController.setRiverApp();
            setDestination("WebViewTest");
          } else {
            setDestination(FileHandler.getCurrentSession().getMainPage());
          }
        });
    returnBtn.setFocusTraversable(false);
    // set middle label
    Platform.runLater(
        () ->
            midLbl.setText(
                "Machine ID: \n"
                    + FileHandler.getCurrentSession().getMachineId().substring(10)));
    // Set via runLater like the machine ID label, which needs a machine ID of at least ten
    // characters, since substring(10) drops the first ten and throws on a shorter one.
    Platform.runLater(() -> versionLbl.setText("Version " + FileHandler.getAppVersion()));
    // start up the online/offline indicator
    ScheduledExecutorService pinger = Executors.newScheduledThreadPool(2);
    // The first check runs immediately and then every 4 seconds; the executor is added to
    // executorServices inherited from Controller.
    connectionChecker = pinger.scheduleAtFixedRate(checkConnection, 0, 4L, TimeUnit.SECONDS);
    executorServices.add(pinger);
    // Runs after the denomination handlers are attached, so hiding the buttons keeps their
    // handlers for when they are shown again.
    nerfAdminPanelIfNecessary();
    // The webcam status report runs on its own thread, keeping the FX thread free during
    // initialize.
    new Thread(
            () -> {
              WebcamUtil wcu = new WebcamUtil();
              wcu.reportWebcamStatus();
            })
        .start();
    
    // Disable focus for all admin panel nodes to prevent arrow key navigation
    returnBtn.sceneProperty().addListener((observable, oldScene, newScene) -> {
      // The scene is not yet attached during initialize, so focus clearing and the key listener
      // wait until returnBtn joins a scene; a later removal gives null and is ignored.
      if (newScene != null) {
        Platform.runLater(() -> {
          // Request focus to the scene root
          newScene.getRoot().requestFocus();
        });
        
        // Disable focus traversal for all nodes
        disableFocusEverywhere(newScene.getRoot());
        setupKeyboardListener(newScene);
      }
    });
  }
  
  /**
   * Walks the node tree depth first, turning off focus traversal on every node so arrow keys do
   * not move focus between controls.
   */
  private void disableFocusEverywhere(javafx.scene.Node node) {
    node.setFocusTraversable(false);
    if (node instanceof javafx.scene.Parent) {
      ((javafx.scene.Parent) node).getChildrenUnmodifiable().forEach(this::disableFocusEverywhere);
    }
  }

  /**
   * Shared path for the single-dispenser layouts; it fails the same way as the twin branch and
   * gives the middle container a minimum width of 360.
   */
  private void loadDispenserComponentInMiddle(FXMLLoader loader) {
    try {
      dispenserComponent = loader.load();
    } catch (IOException e) {
      MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "error loading dispenser component", e);
      throw new RuntimeException(e);
    }
    dispenserController = loader.getController();
    dispenserController.setParentController(this);
    singleDispenserContainer.getChildren().add(dispenserComponent);
    singleDispenserContainer.setMinWidth(360);
    masterGrid.getRowConstraints().get(1).setPercentHeight(1);
    masterGrid.getRowConstraints().get(2).setPercentHeight(69);
  }

  // Append the pressed digit to the selected dispenser quantity
  private void processKeypadEntry(ActionEvent actionEvent) {
    // The button's visible label is the digit, for example "7", which the dispenser controller
    // appends to its selected quantity.
    String digit = ((Button) actionEvent.getSource()).getText();
    dispenserController.appendToSelectedQuantity(digit);
  }

  private void processDenominationEntry(ActionEvent actionEvent) {
    // The amount comes from the button's accessible text, so "20" becomes 20; text that is not an
    // integer throws NumberFormatException.
    String denom = ((Button) actionEvent.getSource()).getAccessibleText();
    dispenserController.setSelectedDenomination(Integer.parseInt(denom));
  }

  private final Runnable checkConnection =
      () -> {
        // Runs on the pinger thread, so every UI change is posted through Platform.runLater rather
        // than applied directly.
        boolean ping = false; // try to ping the server
        ServerConnection temp = new ServerConnection();
        ping = temp.isServerReachable();
        if (ping) {
          // A reachable server with ATM_MACHINE_ID matching one of three fixed IDs, ignoring case,
          // shows Unregistered in yellow; any other ID shows Online in green.
          if ("88888-001-8-00000".equalsIgnoreCase(System.getenv("ATM_MACHINE_ID"))
              || "88888-000-8-00000".equalsIgnoreCase(System.getenv("ATM_MACHINE_ID"))
              || "88888-000-8-00376".equalsIgnoreCase(System.getenv("ATM_MACHINE_ID"))) {
            Platform.runLater(() -> onlineLbl.setText("Unregistered"));
            Platform.runLater(() -> onlineCircle.setFill(Color.YELLOW));
          } else {
            Platform.runLater(() -> onlineLbl.setText("Online"));
            Platform.runLater(
                () ->
                    onlineCircle.setFill(
                        new Color(0.02 /* r */, 0.83 /* g */, 0.01 /* b */, 1.0 /* opacity */)));
          }
        } else {
          Platform.runLater(() -> onlineLbl.setText("Offline"));
          Platform.runLater(() -> onlineCircle.setFill(Color.RED));
        }
      };

  // Ping the server to view the log if button is pressed
  private void viewLog() {
    // Any exception while pinging is logged as SEVERE and leaves ping false, so the log page opens
    // only when the ping succeeds and nothing is shown otherwise.
    boolean ping = false;
    try {
      ServerConnection temp = new ServerConnection("localhost", 8000);
      ping = temp.pingTMS();
    } catch (Exception ex) {
      MultiLogger.logException(MultiLoggerLevel.SEVERE, "Unable to ping server for logs", ex);
    }
    if (ping) {
      MultiLogger.log(MultiLoggerLevel.DEBUG, "Viewing log...");
      connectionChecker.cancel(true);
      setDestination("TRLog");
    }
  }
  private void nerfAdminPanelIfNecessary() {
    // With admin tiers on, the denomination buttons start hidden and the label tells the operator
    // how to unlock them.
    if (ConfigManager.isAdminTiersOn()) {
      setBillsVisible(false);
      denomLabel.setText("Denominations Locked! Press button inside kiosk to unlock.");
    }
  }
  
  /**
   * Setup keyboard event listener for Ctrl+C, Ctrl+V, or ENTER to unlock denominations
   */
  private void setupKeyboardListener(javafx.scene.Scene scene) {
    // CONTROL_DOWN means the Control key must be held together with C or V for a match.
    javafx.scene.input.KeyCombination ctrlC = 
        new javafx.scene.input.KeyCodeCombination(
            javafx.scene.input.KeyCode.C, 
            javafx.scene.input.KeyCombination.CONTROL_DOWN);
    javafx.scene.input.KeyCombination ctrlV = 
        new javafx.scene.input.KeyCodeCombination(
            javafx.scene.input.KeyCode.V, 
            javafx.scene.input.KeyCombination.CONTROL_DOWN);
    
    // The handler sits on the scene, so it sees key presses wherever focus lies, including the
    // focused root.
    scene.addEventHandler(
        javafx.scene.input.KeyEvent.KEY_PRESSED, 
        event -> {
          MultiLogger.log(MultiLoggerLevel.DEBUG, "Keypress Event - " + event.toString());
          // Unlocking repeats harmlessly on later presses, and consuming the event stops other
          // handlers from also reacting to it.
          if (ctrlC.match(event) || ctrlV.match(event) ||
            event.getCode() == javafx.scene.input.KeyCode.ENTER) {
            setBillsVisible(true);
            event.consume();
            denomLabel.setText("Tap to set Denomination");
          }
        });
  }
  
  /**
   * Set visibility of all denomination buttons
   */
  private void setBillsVisible(boolean visible) {
    // Only Button children are toggled, so the grid's other nodes stay; setManaged(false) also
    // drops hidden buttons from layout, so they leave no empty cells. Each child is logged at
    // DEBUG.
    for (Node n : denGP.getChildren()) {
      MultiLogger.log(MultiLoggerLevel.DEBUG, n.toString());
      if (n instanceof Button) {
        n.setVisible(visible);
        n.setManaged(visible);
      }
    }
  }
}
