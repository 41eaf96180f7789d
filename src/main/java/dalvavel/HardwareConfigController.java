/*
 * Builds the hardware setup screen. It lists each detected serial port by its COM name in every
 * port menu, preloads the device menus from the values ConfigManager holds, and shows or hides
 * controls as choices change. Dispenser tests run on a worker thread, and the acceptor test waits
 * for a library event; on success each writes its device to ConfigManager at once and removes its
 * port from the other port menus. The loading dialog is one shared Stage field: showBlockingDialog
 * replaces it and closeBlockingDialog closes it. Saving converts the chosen COM names back with
 * comToTTY, writes the printer, dispenser, acceptor, recycler and scanner settings, ends
 * background services and moves to the next page.
 */
package dalvavel;

import com.fazecast.jSerialComm.SerialPort;
import com.meiglobal.ebds.api.Acceptor;
import com.meiglobal.ebds.api.event.ConnectedEvent;
import com.meiglobal.ebds.api.pub.AcceptorException;
import com.meiglobal.ebds.api.pub.PowerUp;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import kiosklogic.ElementLogic;
import kiosklogic.TRAdminLogic;

import utilities.ConfigManager;
import utilities.DiddyServiceManager;
import utilities.EnvoyUtil;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.WindowProperties;
import utilities.dispensers.F53Dispenser;
import utilities.dispensers.TwinF53Dispenser;

/**
 * Controller for the Hardware Config Page. This screen lets the user configure
 * devices like dispenser, acceptor, recycler, printer, and scanner by setting
 * their model type and port details. Upon saving, it writes changes to the
 * ConfigManager.
 *
 */

public class HardwareConfigController extends Controller {
    /**
     * Menu labels for the two paper widths. initialize maps a stored width to one of them and the
     * save handler maps the chosen label back, so the text must match on both sides.
     */
    private static final String PAPER_58 = "2 1/4 in (58mm)";
    private static final String PAPER_80 = "3 1/8 in (80mm)";

    @FXML
    private Button saveButton;
    @FXML
    private Button dispenserTestButton;
    @FXML
    private Button dispenserTestButton2;
    @FXML
    private Button acceptorTestButton;
    @FXML
    private Button scannerTestButton;

    @FXML
    private RadioButton twinF53Radio;

    @FXML
    private ComboBox dispenserTypeMenu;
    @FXML
    private ComboBox dispenserPortMenu;
    @FXML
    private ComboBox dispenserPortMenu2;
    @FXML
    private ComboBox acceptorTypeMenu;
    @FXML
    private ComboBox acceptorPortMenu;
    @FXML
    private ComboBox recyclerTypeMenu;
    @FXML
    private ComboBox scannerTypeMenu;
    @FXML
    private ComboBox scannerPortMenu;
    @FXML
    private ComboBox paperSizeMenu;

    @FXML
    private ImageView dispenserImageView;
    @FXML
    private ImageView dispenserImageView2;
    @FXML
    private ImageView acceptorImageView;
    @FXML
    private ImageView scannerImageView;

    /**
     * Loading dialog Stage. showBlockingDialog swaps in a new Stage on each call, and
     * closeBlockingDialog closes whichever Stage the field holds when its queued task runs.
     */
    private Stage dialogStage;
    private Acceptor acceptor;
    /**
     * Built in initialize against a server connection on localhost port 8000;
     * setInventoryToSixCassettes reads and writes the dispenser inventory through it.
     */
    private TRAdminLogic trAdminLogic;

    /**
     * Passes the page id, window properties, server connection and kiosk node straight to
     * Controller; all widget setup waits for initialize, which runs after FXML injection.
     */
    public HardwareConfigController(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn) {
        super(pageID, wp, sc, kn);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The base setup runs first, before any injected control here is touched.
        super.initialize(url, rb);

        ElementLogic elementLogic = new ElementLogic();
        trAdminLogic = new TRAdminLogic(new ServerConnection("localhost", 8000));

        // add shadows
        dispenserTestButton = (Button) elementLogic.addShadow(dispenserTestButton);
        // addShadow's return value is cast back to Button and stored, so each button field refers
        // to the node addShadow hands back.
        acceptorTestButton = (Button) elementLogic.addShadow(acceptorTestButton);
        scannerTestButton = (Button) elementLogic.addShadow(scannerTestButton);
        dispenserTestButton2 = (Button) elementLogic.addShadow(dispenserTestButton2);
        saveButton = (Button) elementLogic.addShadow(saveButton);

        dialogStage = new Stage();

        // 1) Populate all port-menus
        for (SerialPort p : SerialPort.getCommPorts()) {
            String tty = p.getSystemPortPath(); // /dev/ttyUSB0 → “/dev/ttyUSB0”
            String com = ConfigManager.ttyToCOM(tty); // “COM1”, “COM2”…
            // Every detected port goes into all four port menus under the same COM name, so each
            // menu starts with the same list; successful device tests later remove a claimed port
            // from the other menus.
            dispenserPortMenu.getItems().add(com);
            dispenserPortMenu2.getItems().add(com);
            acceptorPortMenu.getItems().add(com);
            scannerPortMenu.getItems().add(com);
        }

        // larger font for all menus
        for (ComboBox<?> c : List.of(dispenserTypeMenu, dispenserPortMenu, dispenserPortMenu2, acceptorTypeMenu,
                acceptorPortMenu, scannerTypeMenu, scannerPortMenu, paperSizeMenu, recyclerTypeMenu)) {
            // Inline style takes precedence over stylesheet rules, so these nine menus get this
            // font size whatever the scene's CSS says.
            c.setStyle("-fx-font-size: 24px;");
        }

        // Initialize double-dispenser components
        twinF53Radio.setVisible(false);
        // The twin-dispenser controls start hidden. The radio appears only when the stored first
        // dispenser has model "f53" or after a single-dispenser test succeeds, never just from
        // picking a type in the menu.
        dispenserPortMenu2.setVisible(false);
        dispenserTestButton2.setVisible(false);

        // Hide scanner serial port inputs until a serial scanner is selected
        scannerPortMenu.setVisible(false);
        scannerTestButton.setVisible(false);

        // ---------- dispenser ----------
        // -- dispenser models --
        dispenserTypeMenu.getItems().addAll("Fujitsu F53", "Puloon LCDM", "Genmega");
        // With no stored dispensers (null or empty), both dispenser menus stay unselected, and
        // Save then records null dispensers because the type value is null.
        List<ConfigManager.Dispenser> dispensers = ConfigManager.getDispensers();
        if (dispensers != null && !dispensers.isEmpty()) {
            // Only the first entry picks the model; a second entry is read only for "f53" and only
            // when the list has exactly two entries.
            ConfigManager.Dispenser d0 = dispensers.get(0);
            String port = ConfigManager.ttyToCOM(d0.getPort());

            switch (d0.getModel()) {
                case "f53" -> {
                    dispenserTypeMenu.setValue("Fujitsu F53");
                    dispenserPortMenu.setValue(port);
                    twinF53Radio.setVisible(true);
                    // Example: two stored "f53" entries select the twin radio, reveal the second
                    // port menu and its test button, and set that menu to the COM name ttyToCOM
                    // gives for the second entry's path.
                    if (dispensers.size() == 2) {
                        twinF53Radio.setSelected(true);
                        dispenserPortMenu2.setVisible(true);
                        dispenserTestButton2.setVisible(true);
                        dispenserPortMenu2.setValue(ConfigManager.ttyToCOM(dispensers.get(1).getPort()));
                    }
                }
                case "puloon_lcdm" -> {
                    dispenserTypeMenu.setValue("Puloon LCDM");
                    dispenserPortMenu.setValue(port);
                }
                // Both stored keys map to the same menu entry; which key is written back is
                // decided on Save by DiddyServiceManager.isDiddywareFolderPresent.
                case "genmega_devd", "genmega_diddyware" -> {
                    dispenserTypeMenu.setValue("Genmega");
                    dispenserPortMenu.setValue(port);
                }
                // An unknown model leaves the type and port menus unselected, so a later Save
                // writes null dispensers.
                default -> {
                }
            }
        }

        // ---------- acceptor ----------
        // -- acceptor models --
        acceptorTypeMenu.getItems().addAll("None", "MEI SC Advance");
        ConfigManager.Acceptor cfgAcc = ConfigManager.getAcceptor();
        if (cfgAcc != null) {
            // A stored acceptor with any other model leaves the type menu unselected while still
            // preloading its port.
            if ("mei_sc".equals(cfgAcc.getModel())) {
                acceptorTypeMenu.setValue("MEI SC Advance");
            }
            // preload the acceptor‐port menu
            String accPort = ConfigManager.ttyToCOM(cfgAcc.getPort());
            // The port is set only if its COM name is among the detected ports; otherwise the menu
            // stays empty, and Save, which needs both a type and a port, clears the acceptor.
            if (accPort != null && acceptorPortMenu.getItems().contains(accPort)) {
                acceptorPortMenu.setValue(accPort);
            }
        } else {
            // With no stored acceptor, the port menu is hidden and the test button disabled until
            // a type-menu action changes them.
            acceptorTypeMenu.setValue("None");
            acceptorPortMenu.getSelectionModel().clearSelection();
            acceptorPortMenu.setVisible(false);
            acceptorTestButton.setDisable(true);
            acceptorTypeMenu.setOnAction(e -> acceptorTestButton.setDisable(false));
        }

        // ---------- bill recycler ----------
        recyclerTypeMenu.getItems().addAll("None", "NV200 Spectral");
        // Only a null recycler or the model "spectral" selects an entry; any other stored model
        // leaves the menu blank, and Save then clears the recycler because the value is null.
        if (ConfigManager.getRecycler() == null)
            recyclerTypeMenu.setValue("None");
        else if (ConfigManager.getRecycler().getModel().equals("spectral"))
            recyclerTypeMenu.setValue("NV200 Spectral");

        // ---------- scanner ----------
        // -- scanner models --
        scannerTypeMenu.getItems().addAll("Generic USB", "Genmega");
        // Model "usb" keeps the serial port menu hidden; every other stored model, including null,
        // selects the second entry and shows the port menu.
        if ("usb".equals(ConfigManager.getScanner().getModel())) {
            scannerTypeMenu.getSelectionModel().select("Generic USB");
        } else {
            scannerTypeMenu.getSelectionModel().select("Genmega");
            scannerPortMenu.setVisible(true);
        }
        // preload the scanner‐port menu
        String scanPort = ConfigManager.ttyToCOM(ConfigManager.getScanner().getPort());
        // Same rule as the acceptor: a stored port that was not detected leaves the menu empty.
        if (scannerPortMenu.getItems().contains(scanPort)) {
            scannerPortMenu.setValue(scanPort);
        }

        // ---------- paper size ----------
        paperSizeMenu.getItems().addAll(PAPER_58, PAPER_80);
        int w = ConfigManager.getPrinter().getPaperWidthMM(); // 58 or 80
        // Example: 58 shows PAPER_58, while 80, or any other width such as 76, shows PAPER_80.
        paperSizeMenu.setValue(w == 58 ? PAPER_58 : PAPER_80);

        // Listen for changes to scannerTypeMenu to show/hide scannerPortMenu
        scannerTypeMenu.setOnAction(ev -> {
            // Runs on every type change, so the port menu and test button follow the current
            // choice; the chosen port is kept while hidden and is still converted on Save.
            boolean genmega = "Genmega".equals(scannerTypeMenu.getValue());
            scannerPortMenu.setVisible(genmega);
            scannerTestButton.setVisible(genmega);
        });

        // Set up event handlers
        dispenserTestButton.setOnAction(ev -> {
            // Only the F53 entry is tested; for the other dispenser types this button does
            // nothing. The COM name is turned back into a tty path before the test.
            if ("Fujitsu F53".equals(dispenserTypeMenu.getValue())) {
                tryPortEnvoy(ConfigManager.comToTTY((String) dispenserPortMenu.getValue()));
            }
        });

        dispenserTestButton2.setOnAction(ev -> {
            // The twin test reads and converts both port menus itself.
            tryDoubleDispenserPortEnvoy();
        });

        acceptorTestButton.setOnAction(ev -> {
            // The port menu's COM value is converted to a path here; the type menu is not
            // consulted, since tryAcceptorPort always opens an acceptor from the acceptor library.
            tryAcceptorPort(ConfigManager.comToTTY((String) acceptorPortMenu.getValue()));
        });

        // visibility for double dispenser radio
        twinF53Radio.setOnAction(ev -> {
            boolean twin = twinF53Radio.isSelected();
            dispenserPortMenu2.setVisible(twin);
            dispenserTestButton2.setVisible(twin);
        });

        // Choosing the acceptor entry shows the port menu and test button and enables the button;
        // "None" hides both and leaves the enabled state as it was.
        acceptorTypeMenu.setOnAction(event -> {
            if ("MEI SC Advance".equals(acceptorTypeMenu.getValue())) {
                acceptorPortMenu.setVisible(true);
                acceptorTestButton.setVisible(true);
                acceptorTestButton.setDisable(false);
            } else {
                acceptorPortMenu.setVisible(false);
                acceptorTestButton.setVisible(false);
            }
        });

        // “Save” button onAction:
        saveButton.setOnAction(ev -> {
            // Disabling the button first keeps a second press from writing the config again while
            // this handler runs; the handler never re-enables it and ends by setting a destination
            // page.
            saveButton.setDisable(true);

            // 1) Printer paper size
            ConfigManager.setPrinter(new ConfigManager.Printer(
                    PAPER_58.equals(paperSizeMenu.getValue()) ? 58 : 80));

            // 2) Dispenser
            String selType = (String) dispenserTypeMenu.getValue();
            // A null type (nothing chosen, or an unknown stored model at load time) writes null
            // dispensers.
            if (selType == null) {
                ConfigManager.setDispensers(null);
            } else
                switch (selType) {
                    case "Fujitsu F53" -> {
                        // Twin mode writes two "f53" entries in port order, first menu then
                        // second; initialize expects exactly this two-entry shape to restore the
                        // twin radio.
                        if (twinF53Radio.isSelected()) { // Double‐dispenser
                            String p1 = ConfigManager.comToTTY((String) dispenserPortMenu.getValue());
                            String p2 = ConfigManager.comToTTY((String) dispenserPortMenu2.getValue());
                            ConfigManager.setDispensers(List.of(
                                    new ConfigManager.Dispenser("f53", p1, 3),
                                    new ConfigManager.Dispenser("f53", p2, 3)));
                        } else { // Single‐dispenser on port1
                            String p1 = ConfigManager.comToTTY((String) dispenserPortMenu.getValue());
                            ConfigManager.setDispensers(List.of(
                                    new ConfigManager.Dispenser("f53", p1, 3)));
                        }
                    }
                    case "Puloon LCDM" -> {
                        String p1 = ConfigManager.comToTTY((String) dispenserPortMenu.getValue());
                        // This model's third Dispenser argument is 4, where every other dispenser
                        // entry written here uses 3.
                        ConfigManager.setDispensers(List.of(
                                new ConfigManager.Dispenser("puloon_lcdm", p1, 4)));
                    }
                    case "Genmega" -> {
                        String p1 = ConfigManager.comToTTY((String) dispenserPortMenu.getValue());
                        // final decision → store model in Config
                        if (DiddyServiceManager.isDiddywareFolderPresent()) {
                            ConfigManager.setDispensers(List.of(
                                    new ConfigManager.Dispenser("genmega_diddyware", p1, 3)));
                            // If it was running before, now we restart so that it picks up the new Port
                            if (DiddyServiceManager.isDiddywareEnabled()
                                    && DiddyServiceManager.isDiddywareRunning()) {
                                DiddyServiceManager.restartDiddyware();
                            } else {
                                // Any other state, such as enabled but stopped, goes through
                                // enableAndStartDiddyware instead of a restart.
                                DiddyServiceManager.enableAndStartDiddyware();
                            }

                        } else {
                            ConfigManager.setDispensers(List.of(
                                    new ConfigManager.Dispenser("genmega_devd", p1, 3)));
                        }
                    }
                    default -> { /* leave unchanged if unknown */ }
                }

            // 3) Acceptor
            String accType = (String) acceptorTypeMenu.getValue();
            String accPortSel = (String) acceptorPortMenu.getValue();
            // An acceptor needs both a type and a port; for example, the acceptor entry with no
            // port chosen still clears the acceptor config.
            if (accType == null || accPortSel == null || accType.equals("None")) {
                ConfigManager.setAcceptor(null);
            } else {
                String ttyPort = ConfigManager.comToTTY(accPortSel);
                switch (accType) {
                    case "MEI SC Advance" -> ConfigManager.setAcceptor(new ConfigManager.Acceptor("mei_sc", ttyPort));
                    default -> ConfigManager.setAcceptor(null);
                }
            }

            // 4) Bill-Recycler
            String recType = (String) recyclerTypeMenu.getValue();
            // "None" or no value clears the recycler. The other entry stores model "spectral" on
            // port "usb", and any further value would leave the stored recycler unchanged.
            if (recType == null || recType.equals("None")) {
                ConfigManager.setRecycler(null);
            } else if (recType.equals("NV200 Spectral")) {
                ConfigManager.setRecycler(new ConfigManager.Recycler("spectral", "usb"));
            }

            // 5) Scanner
            String scannerType = scannerTypeMenu.getValue().toString().equals("Genmega") ? "genmega_jna"
                    : "usb";
            // The second scanner entry stores "genmega_jna" and anything else stores "usb". The
            // port is converted and stored even for the USB choice, whose port menu is hidden.
            // getValue needs no null check because initialize always selects an entry.
            ConfigManager.setScanner(new ConfigManager.ScannerDevice(
                    scannerType,
                    ConfigManager.comToTTY((String) scannerPortMenu.getValue())));

            // Tear down kiosk services
            endBackgroundServices();

            // First Time configuration
            if (ConfigManager.isFirstBoot()) {
                // Clearing the first-boot flag before navigating sends the first save to TRLanding
                // and every later save to TRSettings.
                ConfigManager.setFirstBoot(false);
                setDestination("TRLanding");
            } else {
                setDestination("TRSettings");
            }
        });
    }

    /** Tests an F53 dispenser on the given port by restarting Envoy with it. */
    private void tryPortEnvoy(String port) {
        // The port passed in is already a tty path and is used unchanged in the dialog text and
        // the saved config.
        MultiLogger.log(MultiLoggerLevel.INFO, "Attempting F53 connection on port " + port);
        // 1) Show a blocking loading dialog on the JavaFX thread
        Platform.runLater(() -> showBlockingDialog("Connecting to F53 dispenser on port " + port));
        try {
            // The calling thread pauses 200 ms before the worker starts; the dialog itself is only
            // queued on the JavaFX thread above.
            Thread.sleep(200);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        // 2) Kick off off-UI thread to do the dispenser attempt
        new Thread(() -> {
            try {
                // Envoy is pointed at the single port and restarted, then the worker waits 3 s
                // before constructing the dispenser.
                EnvoyUtil.setF53Ports(port);
                EnvoyUtil.restartEnvoy();
                Thread.sleep(3000);
                // constructing the dispenser fails if it cannot be reached
                new F53Dispenser();
                // A successful test writes a one-entry "f53" config immediately, independent of
                // Save, which later overwrites it with the menu choices.
                ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", port, 3)));

                // closeBlockingDialog only queues its close; showAndWait in showSuccessDialog
                // keeps processing queued events while it waits, so that close still runs.
                Platform.runLater(() -> {
                    closeBlockingDialog();
                    showSuccessDialog("Fujitsu F53", port);
                    dispenserImageView.setImage(new Image("/images/green_check.png"));
                });

                // The menu edits are queued on the JavaFX thread like the dialogs. The tested
                // port's COM name leaves the other three menus but stays in the first dispenser
                // menu, and the twin radio becomes visible.
                Platform.runLater(() -> {
                    // remove selected port in all menus
                    dispenserPortMenu2.getItems().remove(ConfigManager.ttyToCOM(port));
                    acceptorPortMenu.getItems().remove(ConfigManager.ttyToCOM(port));
                    scannerPortMenu.getItems().remove(ConfigManager.ttyToCOM(port));

                    twinF53Radio.setVisible(true); // show the option
                });

            } catch (Exception e) {
                // Any exception lands here, whether from the restart, the interrupted wait or the
                // dispenser constructor; the dialog is closed and the failure dialog names the tty
                // port.
                MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error testing F53 connection", e);
                Platform.runLater(() -> {
                    closeBlockingDialog();
                    showFailureDialog(port);
                });

            }
        }).start();
    }

    /** Tests a pair of F53 dispensers on the two selected ports by restarting Envoy with them. */
    private void tryDoubleDispenserPortEnvoy() {
        // p1 comes from the first dispenser menu and p2 from the second; the dialogs and menu
        // removals below mention only p2.
        String p1 = ConfigManager.comToTTY((String) dispenserPortMenu.getValue());
        String p2 = ConfigManager.comToTTY((String) dispenserPortMenu2.getValue());
        MultiLogger.log(MultiLoggerLevel.INFO, "Attempting twin F53 connection on ports " + p1 + " and " + p2);

        // 1) Show a blocking loading dialog on the JavaFX thread
        Platform.runLater(() -> showBlockingDialog("Connecting to F53 dispenser on port " + p2));
        try {
            Thread.sleep(200);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        // 2) Kick off off-UI thread to do the dispenser attempt
        new Thread(() -> {
            try {
                // Envoy gets both ports in order before the restart, and TwinF53Dispenser is built
                // after the same 3 s wait.
                EnvoyUtil.setF53Ports(p1, p2);
                EnvoyUtil.restartEnvoy();
                Thread.sleep(3000);
                // constructing the dispenser fails if it cannot be reached
                new TwinF53Dispenser();
                // Success writes the two-entry "f53" config at once, in the same shape Save writes
                // in twin mode.
                ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", p1, 3),
                        new ConfigManager.Dispenser("f53", p2, 3)));
                Platform.runLater(() -> {
                    closeBlockingDialog();
                    showSuccessDialog("Fujitsu F53", p2);
                    dispenserImageView2.setImage(new Image("/images/green_check.png"));
                });
                // remove selected port in all menus
                dispenserPortMenu.getItems().remove(ConfigManager.ttyToCOM(p2));
                // p2's COM name leaves the first dispenser, acceptor and scanner menus, so it
                // cannot be chosen for another device.
                acceptorPortMenu.getItems().remove(ConfigManager.ttyToCOM(p2));
                scannerPortMenu.getItems().remove(ConfigManager.ttyToCOM(p2));
            } catch (Exception e) {
                MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error testing F53 connection", e);
                Platform.runLater(() -> {
                    closeBlockingDialog();
                    showFailureDialog(p2);
                });
            }
        }).start();
    }

    /**
     * Tests a bill acceptor connection. On the JavaFX thread, pop up a “connecting”
     * blocking dialog and start timer. Register for a ConnectedEvent; if we get it,
     * save to ConfigManager. On failure or timeout, close loading dialog and show
     * fail or success.
     */
    private void tryAcceptorPort(String port) {
        // The port is a tty path; it is converted back to a COM name only for the menu removals on
        // success.
        MultiLogger.log(MultiLoggerLevel.INFO, "Testing acceptor connection on " + port);

        // 1) Show a blocking loading dialog on the JavaFX thread
        Platform.runLater(() -> showBlockingDialog("Connecting to Bill Acceptor on port " + port));

        // A new Acceptor is made for every test; the field holds the latest one, and the timeout
        // and the listener close this test's own instance.
        final Acceptor acceptor = this.acceptor = new Acceptor();

        // 2) Define a one‐shot timer: if no ConnectedEvent within 5 seconds, treat as
        // fail.
        PauseTransition timeout = new PauseTransition(Duration.seconds(5));
        // PauseTransition runs this on the JavaFX thread after 5 s with no ConnectedEvent. It
        // closes this test's acceptor, then queues the dialog close and, 300 ms later, the failure
        // dialog, so the spinner is gone before the error appears.
        timeout.setOnFinished(e -> {
            MultiLogger.log(MultiLoggerLevel.INFO, "Timeout waiting for ConnectedEvent");
            acceptor.close();
            Platform.runLater(() -> {
                closeBlockingDialog();
                PauseTransition pause = new PauseTransition(Duration.millis(300));
                pause.setOnFinished(event -> {
                    showFailureDialog(port);
                });
                pause.play();
            });
        });

        // 3) Listen for the ConnectedEvent
        acceptor.addAcceptorEventListener(acceptorEvent -> {
            // log every event
            MultiLogger.log(MultiLoggerLevel.INFO,
                    "ACCEPTOR EVENT: " + acceptorEvent.getDescription());

            // Every event is logged, but only a ConnectedEvent counts; other events leave the
            // timer running, so the 5 s timeout still decides failure.
            if (acceptorEvent instanceof ConnectedEvent) {
                // Stopping the timer first keeps its failure path from firing after a success.
                timeout.stop(); // cancel the timer
                // success: store in ConfigManager
                ConfigManager.setAcceptor(new ConfigManager.Acceptor("mei_sc", port));
                acceptor.close();
                // close the loading dialog on the JavaFX thread
                closeBlockingDialog();
                Platform.runLater(() -> acceptorImageView.setImage(new Image("/images/green_check.png")));
                Platform.runLater(() -> showSuccessDialog("MEI SC Advance", port));

                // remove selected port in all menus
                dispenserPortMenu.getItems().remove(ConfigManager.ttyToCOM(port));
                // The port's COM name leaves both dispenser menus and the scanner menu but stays
                // in the acceptor menu.
                dispenserPortMenu2.getItems().remove(ConfigManager.ttyToCOM(port));
                scannerPortMenu.getItems().remove(ConfigManager.ttyToCOM(port));
            }
        });

        // 4) Attempt to open the acceptor IMMEDIATELY in same thread
        try {
            // open takes the tty path and the second PowerUp constant in declaration order; the
            // timeout starts only if open returns without throwing.
            acceptor.open(port, PowerUp.values()[1]);
            MultiLogger.log(MultiLoggerLevel.INFO, "Got to here");
            timeout.play();
        } catch (AcceptorException e) {
            MultiLogger.log(MultiLoggerLevel.INFO, "OH sHIT, error");

            // Queue order when called from a button on the JavaFX thread: the dialog build, this
            // close task, then the nested task. The build queues the show, the close task queues
            // the real close, and the nested task queues the failure dialog. They therefore run as
            // show, close, failure, and the error never sits under the spinner.
            Platform.runLater(this::closeBlockingDialog);
            Platform.runLater(() -> {
                Platform.runLater(() -> {
                    showFailureDialog(port);
                });
            });
        }
    }

    /**
     * Shows a modal (WINDOW_MODAL) ALERT-style dialog with a spinner, centered.
     */
    private void showBlockingDialog(String message) {

        MultiLogger.log(MultiLoggerLevel.DEBUG, "Showing Loading Dialog in thread " +
                Thread.currentThread().getName());

        // A fresh Stage on every call; the field is replaced before the new Stage is shown, so an
        // earlier dialog still open can no longer be closed through closeBlockingDialog.
        dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initStyle(StageStyle.UNDECORATED);

        ProgressIndicator progressIndicator = new ProgressIndicator();
        progressIndicator.setMinSize(100, 100);

        Label messageLabel = new Label(message);
        messageLabel.setStyle("-fx-font-size: 24px; -fx-font-weight: bold;");

        VBox root = new VBox(20);
        root.setAlignment(Pos.CENTER);
        root.setStyle("-fx-background-color: white; -fx-padding: 20px; -fx-border-color: #CCCCCC; -fx-border-width: 2px;");
        root.getChildren().addAll(messageLabel, progressIndicator);
        root.setMinWidth(400);
        root.setMinHeight(300);

        Scene scene = new Scene(root);
        dialogStage.setScene(scene);
        // The Stage is built on the calling thread, while showing and focusing are queued to the
        // JavaFX thread.
        dialogStage.centerOnScreen();

        // Run on JavaFX thread
        Platform.runLater(() -> {
            dialogStage.show();
            root.requestFocus();
        });

    }

    /** Closes the currently open blocking dialog. */
    private void closeBlockingDialog() {
        MultiLogger.log(MultiLoggerLevel.DEBUG, "Closing loading dialog");

        // The close is queued, so it acts on whatever Stage the field holds when the task runs,
        // not when this method is called.
        Platform.runLater(() -> dialogStage.close());
    }

    /**
     * Displays a styled success dialog naming the device and port it was found on.
     */
    private void showSuccessDialog(String device, String port) {
        // showAndWait at the end blocks the caller until OK is pressed.
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Success");
        alert.setHeaderText(null); // no header
        alert.setContentText("Successfully found device '" + device + "' on port " + port);

        // Style the DialogPane for bigger text and white background
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.setStyle("-fx-background-color: white; -fx-font-size: 16px; -fx-border-color: black; -fx-border-width: 2px;");

        // Make the content text bigger via a Label lookup:
        Label contentLabel = (Label) dialogPane.lookup(".content");
        // lookup returns null when no node matches ".content"; the check then skips the larger
        // text instead of failing.
        if (contentLabel != null) {
            contentLabel.setStyle("-fx-font-size: 20px; -fx-font-weight: bold;");
            contentLabel.setWrapText(true);
        }

        // Optionally adjust button size/shape:
        dialogPane.lookupButton(ButtonType.OK).setStyle("-fx-font-size: 16px; -fx-padding: 8px 24px;");

        // Let the dialog resize to its content
        alert.setResizable(true);

        alert.showAndWait();
    }

    /**
     * Displays a styled error dialog if the device is not found.
     */
    private void showFailureDialog(String port) {

        MultiLogger.log(MultiLoggerLevel.DEBUG,
                "Showing failure dialog on thread " + Thread.currentThread().getName());
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Device Not Found");
        alert.setHeaderText(null);
        alert.setContentText("Device not found on port " + port);

        // Style the dialog pane similarly
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.setStyle(
                "-fx-background-color: white; -fx-font-size: 16px; -fx-border-color: black; -fx-border-width: 2px;");

        Label contentLabel = (Label) dialogPane.lookup(".content");
        if (contentLabel != null) {
            contentLabel.setStyle("-fx-font-size: 20px; -fx-font-weight: bold;");
            contentLabel.setWrapText(true);
        }

        dialogPane.lookupButton(ButtonType.OK).setStyle("-fx-font-size: 16px; -fx-padding: 8px 24px;");
        alert.setResizable(true);
        // show returns at once, so unlike the success dialog this one never blocks the caller.
        alert.show();

    }

    /**
     * Rewrites the dispenser inventory as six cassettes. The first three rows copy cassettes 1 to
     * 3 as they are, and the last three are new cassettes with denomination 20 and zero counts.
     */
    private void setInventoryToSixCassettes() {
        TRAdminLogic.Inventory inv = trAdminLogic.getDispenserInventory();
        // Each row is {denomination, quantity, previous quantity}; e.g. cassette 2 holding 50
        // notes of 10 with a previous count of 60 becomes {10, 50, 60}.
        trAdminLogic.setDispenserInventory(new int[][]{
                {inv.getDenomOfCassette(1), inv.getQuantityInCassette(1), inv.getPrevQuantityInCassette(1)},
                {inv.getDenomOfCassette(2), inv.getQuantityInCassette(2), inv.getPrevQuantityInCassette(2)},
                {inv.getDenomOfCassette(3), inv.getQuantityInCassette(3), inv.getPrevQuantityInCassette(3)},
                {20, 0, 0}, {20, 0, 0}, {20, 0, 0},});
    }

}
