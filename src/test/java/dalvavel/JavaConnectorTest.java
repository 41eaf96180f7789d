/*
 * Exercises JavaConnector's cash-in, cash-out and WebView navigation, using a plain file in the
 * kiosk home as the device port. The tests read back what the drivers wrote to that file and what
 * the TMS recorded. Each test resets the kiosk first, then creates the port file in the emptied
 * home.
 */
package dalvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import utilities.ConfigManager;
import utilities.EnvoyUtil;
import utilities.FileHandler;
import utilities.JavaConnector;

class JavaConnectorTest
{
    private Path port;

    @BeforeEach
    void setUp() throws Exception
    {
        Kiosk.reset();
        port = Files.createFile(Path.of(FileHandler.KIOSK_HOME, "port"));
    }

    @Test
    void cashInTakesTheBillFromTheAcceptorAndStacksIt() throws Exception
    {
        JavaConnector jc = JavaConnector.jc;
        // Before any acceptor is configured, acceptBill is expected to return -1.
        assertEquals(-1, jc.acceptBill());
        ConfigManager.setAcceptor(new ConfigManager.Acceptor("mei_sc", port.toString()));
        assertTrue(jc.enableAcceptor());
        // acceptBill blocks, so it runs on another thread while the test appends a bill to the
        // port file half a second later.
        CompletableFuture<Integer> bill = CompletableFuture.supplyAsync(jc::acceptBill);
        Thread.sleep(500);
        Files.writeString(port, "20\n", StandardOpenOption.APPEND);
        // The 20 written to the port is expected back as the accepted bill's value within 10
        // seconds.
        assertEquals(20, bill.get(10, TimeUnit.SECONDS));
        assertTrue(jc.billInEscrow());
        assertTrue(jc.stackBill());
        jc.closeAcceptor();
        // After stacking, the port file is expected to hold the written line followed by the
        // driver's STACKED 20 line.
        assertEquals("20\nSTACKED 20\n", Files.readString(port));
    }

    @Test
    void cashOutDispensesFromTheCassettesAndTellsTheTms() throws Exception
    {
        ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", port.toString(), 3)));
        // Envoy is given the same file as unit 1's port, so the F53 commands are expected to
        // appear in it.
        EnvoyUtil.setF53Ports(port.toString());
        JavaConnector jc = JavaConnector.jc;
        assertTrue(jc.connectToDispenser());
        // A request for 25 is expected to be paid in full with one bill each from cassettes 1 and
        // 3. A request for 3 is expected to pay nothing and write nothing.
        assertEquals(25, jc.dispense(25));
        assertEquals(0, jc.dispense(3));
        assertEquals("DISPENSE 1 1\nDISPENSE 3 1\n", Files.readString(port));
        JsonArray cassettes = Kiosk.server.state.getAsJsonArray("cassettes");
        // Afterwards, the TMS's cassette quantities are expected to read 49, 50 and 49.
        for (int i = 0; i < 3; i++)
            assertEquals(List.of(49, 50, 49).get(i), cassettes.get(i).getAsJsonObject().get("Quantity").getAsInt());
        JsonArray periods = Kiosk.server.state.getAsJsonArray("periods");
        JsonArray events = periods.get(periods.size() - 1).getAsJsonObject().getAsJsonArray("Events");
        // The latest period is expected to hold a single WITHDRAWN event for $25; the zero
        // dispense adds no event.
        assertEquals(1, events.size());
        assertEquals("WITHDRAWN", events.get(0).getAsJsonObject().get("Status").getAsString());
        assertEquals("$25", events.get(0).getAsJsonObject().get("Amount").getAsString());
    }

    @Test
    void cashOutThatTheDispenserFailsIsLoggedAsPartial() throws Exception
    {
        // A directory used as the port is expected to let the connection succeed while the
        // dispense pays nothing.
        Path deadPort = Files.createDirectory(Path.of(FileHandler.KIOSK_HOME, "dead"));
        ConfigManager.setDispensers(List.of(new ConfigManager.Dispenser("f53", deadPort.toString(), 3)));
        EnvoyUtil.setF53Ports(deadPort.toString());
        assertTrue(JavaConnector.jc.connectToDispenser());
        assertEquals(0, JavaConnector.jc.dispense(25));
        JsonArray periods = Kiosk.server.state.getAsJsonArray("periods");
        JsonObject event = periods.get(periods.size() - 1).getAsJsonObject().getAsJsonArray("Events").get(0).getAsJsonObject();
        assertEquals("PARTIAL", event.get("Status").getAsString());
        // The detail reads amount paid over amount requested, here $0/$25.
        assertEquals("$0/$25", event.get("Detail").getAsString());
    }

    @Test
    void goBackReturnsToThePageBeforeTheWebViewSkippingWebViewEntries() throws Exception
    {
        // The history is oldest first: TRLifetime, then a WebView entry.
        Kiosk.kioskNode.getPreviousPages().addAll(List.of("TRLifetime", "WebViewTest"));
        goBackFromWebView();
        Kiosk.waitFor(() -> Kiosk.shows("TRLifetime"), 10);
        // The first goBack is expected to land on TRLifetime and leave only the WebViewTest entry.
        assertEquals(List.of("WebViewTest"), Kiosk.kioskNode.getPreviousPages());
        goBackFromWebView();
        // With only a WebView entry left, the next goBack is expected to fall through to
        // TRLanding.
        Kiosk.waitFor(() -> Kiosk.shows("TRLanding"), 10);
    }

    private static void goBackFromWebView() throws Exception
    {
        Kiosk.open("WebViewTest");
        // goBack is called on the FX thread, where the shown page changes.
        Kiosk.fx(() ->
        {
            JavaConnector.jc.goBack();
            return null;
        });
    }
}
