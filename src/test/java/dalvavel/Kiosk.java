/*
 * Holds shared test state in static fields, which reset rebuilds before each test: the TMS server,
 * the one FX window, the connector, the session and the navigation history. Pages are made through
 * Main's controller factory and shown in that window. fx runs work on the FX thread and blocks for
 * its result, while waitFor and shows let tests wait for a page change. ServerConnection's default
 * of localhost:8000 reaches the server started here.
 */
package dalvavel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.Window;

import standin.StandInServer;
import utilities.FileHandler;
import utilities.JavaConnector;
import utilities.KioskNode;
import utilities.ServerConnection;
import utilities.WindowProperties;

/** Test support: a fresh kiosk home, the stand-in TMS, and pages opened as the program opens them. */
final class Kiosk
{
    static StandInServer server;
    static Stage stage;
    static KioskNode kioskNode;
    /**
     * Platform.startup throws if it is called twice, so this flag remembers the first start across
     * tests.
     */
    private static boolean fxStarted;

    /** Starts JavaFX once, empties the kiosk home and starts a freshly seeded TMS on 8000. */
    static void reset() throws Exception
    {
        if (!fxStarted)
        {
            Platform.startup(() -> { });
            // Keeps the toolkit alive when reset closes every window.
            Platform.setImplicitExit(false);
            fxStarted = true;
        }
        if (server != null)
            server.stop();
        Path home = Path.of(FileHandler.KIOSK_HOME);
        if (Files.exists(home))
            try (Stream<Path> files = Files.walk(home))
            {
                // Reverse order visits children before their directories, so each directory is
                // already empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        Files.createDirectories(home);
        server = new StandInServer(Path.of("stubs/standin/seed.json"));
        server.start(8000);
        FileHandler.startNewSession();
        JavaConnector.jc = new JavaConnector();
        kioskNode = new KioskNode();
        fx(() ->
        {
            // The loop walks a copy because closing a stage removes it from Window.getWindows.
            for (Window window : List.copyOf(Window.getWindows()))
                ((Stage) window).close();
            stage = new Stage();
            return null;
        });
    }

    /** Opens a page through the page table, in the test window, and returns its controller. */
    static Controller open(String page) throws Exception
    {
        return open(page, new ServerConnection());
    }

    static Controller open(String page, ServerConnection tms) throws Exception
    {
        WindowProperties wp = new WindowProperties(stage);
        // The controller is built on the calling thread and only shown on the FX thread.
        Controller controller = Main.createController(page, wp, tms, kioskNode);
        fx(() ->
        {
            Main.show(controller, wp);
            stage.show();
            return null;
        });
        return controller;
    }

    static <T> T fx(Callable<T> work) throws Exception
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() ->
        {
            try
            {
                result.complete(work.call());
            }
            catch (Throwable t)
            {
                result.completeExceptionally(t);
            }
        });
        // An exception thrown by the work comes back wrapped in an ExecutionException, and after
        // 30 seconds a TimeoutException is thrown. Called from the FX thread, this blocks that
        // thread until the timeout, because the posted work cannot run.
        return result.get(30, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws Exception
    {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean())
        {
            // Example: waitFor(c, 10) checks c about every 50 ms, some 200 times, before it fails.
            if (System.nanoTime() > end)
                throw new AssertionError("Timed out waiting");
            Thread.sleep(50);
        }
    }

    /** The node of the shown page with this fx:id. */
    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String id) throws Exception
    {
        return fx(() -> (T) stage.getScene().lookup("#" + id));
    }

    /** Whether the window shows this page, told by a node only that page's view holds. */
    static boolean shows(String page)
    {
        String id = switch (page)
        {
            case "TRLanding" -> "redemptionStartBtn";
            case "TRAdmin" -> "masterGrid";
            case "HardwareConfig" -> "saveButton";
            case "TRDispenser" -> "redemptionLbl";
            case "TRLifetime" -> "tpLbl";
            case "WebViewTest" -> "mywebview";
            // Any other page name is recognised by a codeField node.
            default -> "codeField";
        };
        try
        {
            return fx(() -> stage.getScene() != null && stage.getScene().lookup("#" + id) != null);
        }
        catch (Exception e)
        {
            // A failed or timed-out check counts as not shown, so waitFor keeps polling.
            return false;
        }
    }
}
