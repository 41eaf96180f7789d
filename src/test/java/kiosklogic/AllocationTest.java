package kiosklogic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks how TRDispenserLogic splits a dollar value into bills across cassettes, with and without
 * an exact mix. getBills gives one count per cassette, in cassette order.
 */
class AllocationTest
{
    /**
     * Reads the arguments as denomination and count pairs and numbers the cassettes from 1. For
     * example, cassettes(20, 50, 10, 50) is 50 twenties in cassette 1 and 50 tens in cassette 2.
     * Each count is passed as both the third and the fourth argument of set.
     */
    private static TRAdminLogic.Inventory cassettes(int... denomAndCount)
    {
        TRAdminLogic.Inventory inventory = new TRAdminLogic.Inventory();
        for (int i = 0; i < denomAndCount.length; i += 2)
            inventory.set(i / 2 + 1, denomAndCount[i], denomAndCount[i + 1], denomAndCount[i + 1]);
        return inventory;
    }

    @Test
    void exactMixWithLargerBillsFirstFromWhatIsInStock()
    {
        assertArrayEquals(new int[] {2, 0, 1}, TRDispenserLogic.allocateBillsToDispense(cassettes(20, 50, 10, 50, 5, 50), 45).getBills());
        // With one twenty in stock, 45 becomes 20 + 2 × 10 + 5.
        assertArrayEquals(new int[] {1, 2, 1}, TRDispenserLogic.allocateBillsToDispense(cassettes(20, 1, 10, 50, 5, 50), 45).getBills());
        TRDispenserLogic.Allocation sixty = TRDispenserLogic.allocateBillsToDispense(cassettes(50, 5, 20, 5), 60);
        // Taking a 50 first would leave 10, which twenties cannot make, so three twenties are
        // expected.
        assertArrayEquals(new int[] {0, 3}, sixty.getBills());
        assertTrue(sixty.fullValueIsDispensable());
    }

    @Test
    void smallBillsOnlyLeavesTwentiesAndUpAlone()
    {
        TRDispenserLogic.Allocation small = TRDispenserLogic.allocateSmallBillsOnly(cassettes(20, 50, 10, 50, 5, 50), 45);
        // Without the twenties, 45 is four tens and a five. With one ten and one five, only 15 can
        // be reached.
        assertArrayEquals(new int[] {0, 4, 1}, small.getBills());
        assertTrue(small.fullValueIsDispensable());
        assertFalse(TRDispenserLogic.allocateSmallBillsOnly(cassettes(20, 50, 10, 1, 5, 1), 45).fullValueIsDispensable());
    }

    @Test
    void withoutAnExactMixTheMostUnderTheValueIsAllocated()
    {
        TRDispenserLogic.Allocation allocation = TRDispenserLogic.allocateBillsToDispense(cassettes(20, 2, 10, 1, 5, 1), 57);
        // All 55 in stock is under 57, so every bill is taken. For 7, a single five is the most
        // that stays under the value.
        assertArrayEquals(new int[] {2, 1, 1}, allocation.getBills());
        assertFalse(allocation.fullValueIsDispensable());
        assertArrayEquals(new int[] {0, 0, 1}, TRDispenserLogic.allocateBillsToDispense(cassettes(20, 5, 10, 5, 5, 5), 7).getBills());
    }
}
