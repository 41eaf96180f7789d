/*
 * Base class of every kiosk page. Main's page table builds a subclass with the page id, window,
 * server connection and kiosk node, and FXMLLoader calls initialize once the page's view has
 * loaded. Navigation goes through setDestination. It builds the next controller, stops every
 * executor registered in executorServices, records this page in the kiosk node's previous pages,
 * and shows the new page on the JavaFX thread. Subclasses set homepage before the return button or
 * the inactivity monitor can fire, because both lead there.
 */
package dalvavel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.input.InputEvent;

import utilities.KioskNode;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.WindowProperties;

/** A page of the kiosk: its view's controller, its background services and the way to other pages. */
public abstract class Controller implements Initializable
{
    protected final String pageID;
    protected final WindowProperties windowProperties;
    protected ServerConnection serverConnection;
    protected final KioskNode kioskNode;
    protected String homepage;
    protected String destination;
    /**
     * Each executor a page starts must be added here. Otherwise endBackgroundServices does not
     * stop it when the page is left, and its tasks keep running against the old page.
     */
    protected final List<ExecutorService> executorServices = new ArrayList<>();

    @FXML
    protected Button returnBtn;

    public Controller(String pageID, WindowProperties wp, ServerConnection sc, KioskNode kn)
    {
        this.pageID = pageID;
        this.windowProperties = wp;
        this.serverConnection = sc;
        this.kioskNode = kn;
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle)
    {
        MultiLogger.log(MultiLoggerLevel.INFO, "Opening page " + pageID);
    }

    /** Leaves this page for another; a page outside this program is logged and this page stays. */
    public void setDestination(String page)
    {
        // The next controller is built first, so an unknown page id leaves destination, services
        // and history untouched; createController returns null for any id outside its table.
        Controller next = Main.createController(page, windowProperties, serverConnection, kioskNode);
        if (next == null)
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, "Page " + page + " is not part of this program; staying on " + pageID);
            return;
        }
        destination = page;
        // shutdownNow interrupts running tasks, including the inactivity monitor, whose own task
        // may be the caller here.
        endBackgroundServices();
        kioskNode.getPreviousPages().add(pageID);
        // This method can run on the monitor's thread, so the scene change is posted to the JavaFX
        // thread.
        Platform.runLater(() -> Main.show(next, windowProperties));
    }

    public void endBackgroundServices()
    {
        executorServices.forEach(ExecutorService::shutdownNow);
    }

    public KioskNode getKioskNode()
    {
        return kioskNode;
    }

    protected void setHomepage(String homepage)
    {
        this.homepage = homepage;
    }

    /** Goes to the homepage after the given minutes without key, mouse or touch input on this page. */
    protected void startInactivityMonitor(int minutes)
    {
        // nanoTime is used because it is monotonic. The AtomicLong is written by the event filter
        // on the JavaFX thread and read on the monitor thread.
        AtomicLong lastInput = new AtomicLong(System.nanoTime());
        ScheduledExecutorService monitor = Executors.newSingleThreadScheduledExecutor();
        executorServices.add(monitor);
        // Main.show calls initialize while the view loads, before it sets the new scene. Deferring
        // the call makes getScene return this page's own scene rather than the previous one.
        Platform.runLater(() -> windowProperties.getStage().getScene()
                .addEventFilter(InputEvent.ANY, event -> lastInput.set(System.nanoTime())));
        monitor.scheduleAtFixedRate(() ->
        {
            // With minutes = 5 the limit is 300,000,000,000 ns. Because the check runs each
            // second, the jump comes within about a second of five idle minutes. If homepage is
            // not in the page table, the page stays and the check repeats every second.
            if (System.nanoTime() - lastInput.get() >= TimeUnit.MINUTES.toNanos(minutes))
            {
                MultiLogger.log(MultiLoggerLevel.INFO, "No input for " + minutes + " minutes on " + pageID);
                setDestination(homepage);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    protected void enableReturnBtn()
    {
        // returnBtn is injected by FXML, so this must be called from initialize or later, not from
        // the constructor.
        returnBtn.setOnAction(event -> setDestination(homepage));
    }
}
