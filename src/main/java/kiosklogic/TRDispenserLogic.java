/*
 * Plans and performs cash payouts. The static allocate methods search an Inventory for a bill mix,
 * and dispenseBills pays a mix out through the dispenser from DispenserFactory. Cassettes are
 * sorted by denomination, largest first. fill then searches depth first, trying the most bills of
 * each cassette first, so the first mix found uses as many large bills as possible. Failed (depth,
 * remainder) pairs are remembered to cut repeats. When no exact mix exists, allocate lowers the
 * target by one until a mix works, and Allocation records whether the full value was met.
 */
package kiosklogic;

import com.arca.envoy.api.iface.APICommandException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

import utilities.FileHandler;
import utilities.MultiLogger;
import utilities.MultiLoggerLevel;
import utilities.ServerConnection;
import utilities.dispensers.DispenseResult;
import utilities.dispensers.DispenserFactory;
import utilities.dispensers.DispenserInterface;

/** Splits a value into bills from the cassettes and has the dispenser pay them out. */
public class TRDispenserLogic
{
    private final DispenserInterface dispenser;

    public TRDispenserLogic(ServerConnection serverConnection) throws Exception
    {
        // The concrete dispenser comes from the factory, and whatever the factory throws leaves
        // the constructor.
        dispenser = DispenserFactory.getDispenser();
    }

    /** Bills per cassette (index = cassette - 1) and the value they make. */
    public static class Allocation
    {
        private final int[] bills;
        private final int value;
        /**
         * Kept beside value so fullValueIsDispensable can tell when the target had to be lowered.
         */
        private final int requested;

        Allocation(int[] bills, int value, int requested)
        {
            this.bills = bills;
            this.value = value;
            this.requested = requested;
        }

        public int[] getBills()
        {
            return bills;
        }

        public boolean fullValueIsDispensable()
        {
            return value == requested;
        }
    }

    public static Allocation allocateBillsToDispense(TRAdminLogic.Inventory inventory, int value)
    {
        // Integer.MAX_VALUE as the limit excludes no denomination.
        return allocate(inventory, value, Integer.MAX_VALUE);
    }

    /** Uses only the cassettes of bills under $20. */
    public static Allocation allocateSmallBillsOnly(TRAdminLogic.Inventory inventory, int value)
    {
        // The limit is exclusive: fill gives 0 bills to any cassette of $20 or more.
        return allocate(inventory, value, 20);
    }

    /**
     * The exact value from what is in stock, as many large bills as possible; where no exact mix
     * exists, the largest value under it that a mix makes.
     */
    private static Allocation allocate(TRAdminLogic.Inventory inventory, int value, int billLimit)
    {
        int n = inventory.getCassetteCount();
        // Boxed so Arrays.sort can take a comparator.
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++)
            order[i] = i + 1;
        // Largest denomination first; the order decides which mix is found first.
        Arrays.sort(order, (a, b) -> inventory.getDenomOfCassette(b) - inventory.getDenomOfCassette(a));
        // A failed (k, remaining) pair fails for every target, because whether cassettes k onward
        // can pay a remainder does not depend on the target. The set is therefore shared across
        // the whole loop.
        Set<Long> impossible = new HashSet<>();
        // Example: $20 x 1 and $5 x 3 with value 47. Targets 47 down to 36 have no mix; 35 gives
        // bills {1, 3}, and fullValueIsDispensable is false. A value of 0 or less returns all
        // zeros.
        for (int target = Math.max(value, 0); target > 0; target--)
        {
            int[] bills = new int[n];
            if (fill(inventory, order, 0, target, billLimit, bills, impossible))
                return new Allocation(bills, target, value);
        }
        return new Allocation(new int[n], 0, value);
    }

    private static boolean fill(TRAdminLogic.Inventory inventory, Integer[] order, int k, int remaining, int billLimit,
            int[] bills, Set<Long> impossible)
    {
        if (remaining == 0)
            return true;
        // k goes in the high 32 bits and the positive remainder in the low 32, so distinct pairs
        // give distinct keys.
        if (k == order.length || impossible.contains(((long) k << 32) | remaining))
            return false;
        int cassette = order[k];
        int denom = inventory.getDenomOfCassette(cassette);
        // A cassette of denomination 0 or less, or at or above the limit, gets no bills. Otherwise
        // its bills are capped by both stock and how many fit in the remainder.
        int most = denom <= 0 || denom >= billLimit ? 0 : Math.min(inventory.getQuantityInCassette(cassette), remaining / denom);
        for (int count = most; count >= 0; count--)
        {
            // Example: remaining 60 with $20 x 5 and $10 x 2 tries three twenties first, which
            // succeeds with {3, 0}.
            bills[cassette - 1] = count;
            if (fill(inventory, order, k + 1, remaining - count * denom, billLimit, bills, impossible))
                return true;
        }
        // Resetting keeps a failed branch from leaving a stale count in bills.
        bills[cassette - 1] = 0;
        impossible.add(((long) k << 32) | remaining);
        return false;
    }

    /** Dispenses cassette by cassette; a failed cassette gives an ERROR result and the session's error code. */
    public List<DispenseResult> dispenseBills(int[] bills, Label redemptionLbl, Button continueButton, Label instructionLbl,
            ProgressIndicator progressSpinner) throws APICommandException
    {
        // UI changes are posted to the JavaFX thread, so this method can run on a worker thread
        // while dispenser calls block.
        Platform.runLater(() ->
        {
            progressSpinner.setVisible(true);
            instructionLbl.setText("Dispensing, please wait...");
            instructionLbl.setVisible(true);
        });
        // Results are one per cassette, at the same index as bills.
        List<DispenseResult> results = new ArrayList<>(bills.length);
        for (int i = 0; i < bills.length; i++)
        {
            if (bills[i] == 0)
            {
                // A skipped cassette still adds a NO_OP result, keeping indices aligned.
                results.add(new DispenseResult(0, 0, DispenseResult.Status.NO_OP));
                continue;
            }
            try
            {
                results.add(dispenser.dispense(i + 1, bills[i]));
            }
            catch (IOException e)
            {
                // An IOException fails only its cassette and the loop goes on. An
                // APICommandException leaves the method, skipping the rest and the closing UI
                // update.
                MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Error dispensing cassette " + (i + 1), e);
                // Each failure overwrites the session's code, so the last failing cassette's
                // message remains.
                FileHandler.getCurrentSession().setDispenserErrorCode("Cassette " + (i + 1) + ": " + e.getMessage());
                results.add(new DispenseResult(0, 0, DispenseResult.Status.ERROR));
            }
        }
        Platform.runLater(() ->
        {
            progressSpinner.setVisible(false);
            instructionLbl.setText("Please take your cash");
        });
        return results;
    }
}
