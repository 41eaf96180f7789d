package dalvavel;

import java.io.IOException;
import java.util.List;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import utilities.ConfigManager;
import utilities.FileHandler;
import utilities.JavaConnector;
import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.WindowProperties;

/** Starts the kiosk: its one window, the web bridge, and the first page. */
public class Main extends Application
{
    public static void main(String[] args)
    {
        launch(args);
    }

    @Override
    public void start(Stage stage)
    {
        JavaConnector.jc = new JavaConnector();
        WindowProperties wp = new WindowProperties(stage);
        KioskNode kn = new KioskNode();
        ServerConnection sc = new ServerConnection();
        stage.setTitle("Kiosk");
        show(firstController(getParameters().getRaw(), wp, sc, kn), wp);
        stage.show();
    }

    /** The first page's controller; a first page outside this program is logged and TRLanding opens. */
    static Controller firstController(List<String> args, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        String page = firstPage(args);
        Controller first = createController(page, wp, sc, kn);
        if (first == null)
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, "Page " + page + " is not part of this program");
            first = createController("TRLanding", wp, sc, kn);
        }
        return first;
    }

    /** A page id given as first argument; else Hardware config on first boot; else the session's main page. */
    static String firstPage(List<String> args)
    {
        if (!args.isEmpty())
            return args.get(0);
        return ConfigManager.isFirstBoot() ? "HardwareConfig" : FileHandler.getCurrentSession().getMainPage();
    }

    /** The page table: each page id this program holds, with its controller; null for any other. */
    static Controller createController(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        return switch (pageID)
        {
            case "TRLanding" -> new TRLandingController(pageID, wp, sc, sc, kn, 5, 5);
            case "TRAdmin" -> new TRAdminController(pageID, wp, sc, kn);
            case "HardwareConfig" -> new HardwareConfigController(pageID, wp, sc, kn);
            case "TRDispenser" -> new TRDispenserController(pageID, wp, sc, kn);
            case "TRLifetime" -> new TRLifetimeController(pageID, wp, sc, kn);
            case "WebViewTest" -> new WebViewTestController(pageID, wp, sc, kn);
            case "TRQRBCScan" -> new TRQRBCScanController(pageID, wp, sc, kn);
            default -> null;
        };
    }

    /** Shows the page's view, /fxml/&lt;PageID&gt;.fxml, in the window. */
    static void show(Controller controller, WindowProperties wp)
    {
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/" + controller.pageID + ".fxml"));
        loader.setController(controller);
        try
        {
            Parent root = loader.load();
            wp.getStage().setScene(new Scene(root));
        }
        catch (IOException e)
        {
            MultiLogger.logException(MultiLoggerLevel.SEVERE, "Cannot open page " + controller.pageID, e);
        }
    }
}
