/*
 * Reads and writes the dispenser's cassette inventory on the TMS with two requests.
 * getDispenserInventory parses the "Cassettes" array of the "inventory/get" answer into an
 * Inventory keyed by cassette number. setDispenserInventory fetches the current inventory first,
 * so each row's previous quantity and any relative change start from the TMS's counts. It then
 * sends the whole list to "inventory/set". Nothing is kept between calls.
 */
package kiosklogic;

import java.util.Arrays;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonValue;

import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;

/** The dispenser's cassette inventory, which the TMS holds. */
public class TRAdminLogic
{
    private final ServerConnection serverConnection;

    public TRAdminLogic(ServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    public Inventory getDispenserInventory()
    {
        Inventory inventory = new Inventory();
        JsonObject answer = serverConnection.submitRequest(JsonValue.EMPTY_JSON_OBJECT, "inventory/get");
        // An answer without "Cassettes" yields an empty inventory: count 0 and every getter 0.
        if (!answer.containsKey("Cassettes"))
        {
            MultiLogger.log(MultiLoggerLevel.WARNING, "No inventory from the TMS: " + answer);
            return inventory;
        }
        for (JsonValue value : answer.getJsonArray("Cassettes"))
        {
            JsonObject c = value.asJsonObject();
            // Entries may come in any order; set grows the table to the highest cassette number
            // seen.
            int i = c.getInt("Cassette");
            inventory.set(i, c.getInt("Denomination"), c.getInt("Quantity"), c.getInt("Previous Quantity"));
        }
        return inventory;
    }

    /** Row i is cassette i + 1: {denom, change, newCount}; a change of -9999 sets the count to newCount. */
    public void setDispenserInventory(int[][] rows)
    {
        Inventory current = getDispenserInventory();
        JsonArrayBuilder cassettes = Json.createArrayBuilder();
        for (int i = 0; i < rows.length; i++)
        {
            // Example: with 50 stored, row {20, 10, x} sends 60, and row {20, -9999, 30} sends 30.
            // Both send 50 as the previous quantity.
            int before = current.getQuantityInCassette(i + 1);
            int after = rows[i][1] == -9999 ? rows[i][2] : before + rows[i][1];
            // Cassettes are numbered by row position from 1, and only rows.length cassettes are
            // sent.
            cassettes.add(Json.createObjectBuilder().add("Cassette", i + 1).add("Denomination", rows[i][0])
                    .add("Quantity", after).add("Previous Quantity", before));
        }
        serverConnection.submitRequest(Json.createObjectBuilder().add("Cassettes", cassettes).build(), "inventory/set");
    }

    /** Cassettes are numbered from 1; one the TMS does not hold has denomination and count 0. */
    public static class Inventory
    {
        /**
         * Row c - 1 holds cassette c as {denom, quantity, prevQuantity}; numbers never set stay
         * null.
         */
        private int[][] cassettes = new int[0][];

        void set(int cassette, int denom, int quantity, int prevQuantity)
        {
            // Cassette numbers start at 1. Example: setting cassette 3 on an empty table grows it
            // to length 3, leaving rows 0 and 1 null.
            if (cassette > cassettes.length)
                cassettes = Arrays.copyOf(cassettes, cassette);
            cassettes[cassette - 1] = new int[] {denom, quantity, prevQuantity};
        }

        private int get(int cassette, int field)
        {
            // Numbers out of range and gaps both read as 0.
            if (cassette < 1 || cassette > cassettes.length || cassettes[cassette - 1] == null)
                return 0;
            return cassettes[cassette - 1][field];
        }

        /**
         * This is the highest cassette number set, gaps included, not the number of cassettes
         * reported.
         */
        public int getCassetteCount() { return cassettes.length; }
        public int getDenomOfCassette(int cassette) { return get(cassette, 0); }
        public int getQuantityInCassette(int cassette) { return get(cassette, 1); }
        public int getPrevQuantityInCassette(int cassette) { return get(cassette, 2); }
    }
}
