/*
 * Keeps the kiosk's device and feature settings in config.json under KIOSK_HOME, serialized with
 * Gson. Nothing is cached: every getter parses the whole file through load. Every setter goes
 * through save, which reloads, applies one change and writes the whole object back. Both are
 * synchronized on the class, so one save's read, change and write is not interleaved with another
 * call in this JVM. A missing, empty or unreadable file reads as a new Config with its field
 * defaults. The two static helpers convert serial port names between the tty and COM forms.
 */
package utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/** The kiosk's hardware and feature settings, kept in one JSON file. Every setter saves. */
public class ConfigManager
{
    public static final File CONFIG_FILE = new File(FileHandler.KIOSK_HOME, "config.json");
    /**
     * Output is written indented over several lines.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson maps these field names to the JSON keys, so renaming a field changes the file format
     * and loses stored values.
     */
    private static class Config
    {
        List<Dispenser> dispensers;
        Acceptor acceptor;
        Recycler recycler;
        ScannerDevice scanner = new ScannerDevice("usb", null);
        Printer printer = new Printer(80);
        String webcam = "/dev/video0";
        /**
         * True by default, so a kiosk without a config file starts on HardwareConfig, as
         * Main.firstPage shows.
         */
        boolean first_boot = true;
        boolean online_game_only;
        boolean crypto_enabled;
        boolean strong_debrand;
        boolean admin_tiers_on;
        boolean payout_rounding;
        boolean small_bills_preference;
    }

    public static class Dispenser
    {
        private final String model;
        private final String port;
        /**
         * The name stands as written, since it is also the JSON key.
         */
        private final int n_casettes;

        public Dispenser(String model, String port, int n_casettes)
        {
            this.model = model;
            this.port = port;
            this.n_casettes = n_casettes;
        }

        public String getModel() { return model; }
        public String getPort() { return port; }
        public int getN_casettes() { return n_casettes; }
    }

    public static class Acceptor
    {
        private final String model;
        private final String port;

        public Acceptor(String model, String port)
        {
            this.model = model;
            this.port = port;
        }

        public String getModel() { return model; }
        public String getPort() { return port; }
    }

    public static class Recycler
    {
        private final String model;
        private final String port;
        /**
         * Not set by the constructor, so it is null until the setter runs or the file supplies it.
         */
        private List<Integer> max_bills_per_denom;

        public Recycler(String model, String port)
        {
            this.model = model;
            this.port = port;
        }

        public String getModel() { return model; }
        public String getPort() { return port; }
        public List<Integer> getMax_bills_per_denom() { return max_bills_per_denom; }

        public void setMax_bills_per_denom(List<Integer> max_bills_per_denom)
        {
            this.max_bills_per_denom = max_bills_per_denom;
            // Saves this whole recycler, replacing the stored one. Other Recycler changes persist
            // only through setRecycler.
            setRecycler(this);
        }
    }

    public static class ScannerDevice
    {
        private final String model;
        private final String port;

        public ScannerDevice(String model, String port)
        {
            this.model = model;
            this.port = port;
        }

        public String getModel() { return model; }
        public String getPort() { return port; }
    }

    public static class Printer
    {
        private final int paperWidthMM;

        public Printer(int paperWidthMM)
        {
            this.paperWidthMM = paperWidthMM;
        }

        public int getPaperWidthMM() { return paperWidthMM; }
    }

    private static synchronized Config load()
    {
        if (!CONFIG_FILE.exists())
            return new Config();
        try
        {
            Config config = GSON.fromJson(Files.readString(CONFIG_FILE.toPath()), Config.class);
            // Gson returns null for empty content, which falls back to defaults.
            return config == null ? new Config() : config;
        }
        catch (Exception e)
        {
            // Any parse or read error gives defaults. The kiosk then reads as first boot with no
            // devices, and the next save writes those defaults plus its one change over the file.
            MultiLogger.logException(MultiLoggerLevel.SEVERE, "Cannot read " + CONFIG_FILE, e);
            return new Config();
        }
    }

    private static synchronized void save(Consumer<Config> change)
    {
        // Fields the change does not touch are written back as read from the file.
        Config config = load();
        change.accept(config);
        try
        {
            // Creates the folder if needed; a write failure is only logged, so the caller sees no
            // error.
            CONFIG_FILE.getParentFile().mkdirs();
            Files.writeString(CONFIG_FILE.toPath(), GSON.toJson(config), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            MultiLogger.logException(MultiLoggerLevel.SEVERE, "Cannot write " + CONFIG_FILE, e);
        }
    }

    /**
     * Each call reads the file again, so successive getters can see different values if the file
     * changes between them.
     */
    public static List<Dispenser> getDispensers() { return load().dispensers; }
    public static void setDispensers(List<Dispenser> dispensers) { save(c -> c.dispensers = dispensers); }
    public static Acceptor getAcceptor() { return load().acceptor; }
    public static void setAcceptor(Acceptor acceptor) { save(c -> c.acceptor = acceptor); }
    public static Recycler getRecycler() { return load().recycler; }
    public static void setRecycler(Recycler recycler) { save(c -> c.recycler = recycler); }
    public static ScannerDevice getScanner() { return load().scanner; }
    public static void setScanner(ScannerDevice scanner) { save(c -> c.scanner = scanner); }
    public static Printer getPrinter() { return load().printer; }
    public static void setPrinter(Printer printer) { save(c -> c.printer = printer); }
    /**
     * This value and the crypto, debrand, rounding and small-bills flags have no setter here.
     */
    public static String getWebcam() { return load().webcam; }

    public static boolean isFirstBoot() { return load().first_boot; }
    public static void setFirstBoot(boolean firstBoot) { save(c -> c.first_boot = firstBoot); }
    public static boolean isOnlineGameOnly() { return load().online_game_only; }
    public static void setOnlineGameOnly(boolean onlineGameOnly) { save(c -> c.online_game_only = onlineGameOnly); }
    public static boolean isCryptoEnabled() { return load().crypto_enabled; }
    public static boolean isStrongDebrand() { return load().strong_debrand; }
    public static boolean isAdminTiersOn() { return load().admin_tiers_on; }
    public static void setAdminTiersOn(boolean adminTiersOn) { save(c -> c.admin_tiers_on = adminTiersOn); }
    public static boolean isPayoutRounding() { return load().payout_rounding; }
    public static boolean isSmallBillsPreference() { return load().small_bills_preference; }

    /** /dev/ttyUSB&lt;n&gt; becomes COM&lt;n+1&gt;; anything else is kept. */
    public static String ttyToCOM(String tty)
    {
        if (tty != null && tty.matches("/dev/ttyUSB\\d+"))
            return "COM" + (Integer.parseInt(tty.substring("/dev/ttyUSB".length())) + 1);
        return tty;
    }

    /** COM&lt;n&gt; becomes /dev/ttyUSB&lt;n-1&gt;; anything else is kept. */
    public static String comToTTY(String com)
    {
        // Example: "COM3" becomes "/dev/ttyUSB2". "COM0" does not match [1-9], so it stays as is.
        if (com != null && com.matches("COM[1-9]\\d*"))
            return "/dev/ttyUSB" + (Integer.parseInt(com.substring(3)) - 1);
        return com;
    }
}
