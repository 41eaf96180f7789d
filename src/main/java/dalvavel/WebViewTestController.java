/*
 * Loads one of two local web apps into the WebView and exposes the shared JavaConnector to its
 * scripts. The base URL is chosen by the static setters, and the path comes from the connector's
 * nextUrl, or "/" when that is null. After each successful load the connector is set on window as
 * javaConnector.
 */
package dalvavel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import utilities.JavaConnector;
import utilities.KioskNode;
import utilities.ServerConnection;
import utilities.WindowProperties;

/** Shows the kiosk's web apps and gives each page they load the bridge, window.javaConnector. */
public class WebViewTestController extends Controller
{
    private static final String RIVER_APP = "http://localhost:3001";
    private static final String PIN_APP = "http://localhost:80";
    /**
     * Static, so a setter call applies to every instance and takes effect at the next initialize,
     * not on a page already loaded.
     */
    private static String baseUrl = RIVER_APP;

    @FXML
    public WebView mywebview;

    public WebViewTestController(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        super(pageID, wp, sc, kn);
    }

    public static void setRiverApp()
    {
        baseUrl = RIVER_APP;
    }

    public static void setPinApp()
    {
        baseUrl = PIN_APP;
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    {
        super.initialize(url, resourceBundle);
        // Pointing the shared connector at this page lets calls from page scripts reach the
        // current controller.
        JavaConnector.jc.parentController = this;
        WebEngine engine = mywebview.getEngine();
        engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) ->
        {
            // The member is set again on every SUCCEEDED, since a newly loaded document's window
            // does not keep members set on the previous one.
            if (newState == Worker.State.SUCCEEDED)
                ((JSObject) engine.executeScript("window")).setMember("javaConnector", JavaConnector.jc);
        });
        engine.load(baseUrl + (JavaConnector.jc.nextUrl == null ? "/" : JavaConnector.jc.nextUrl));
    }
}
