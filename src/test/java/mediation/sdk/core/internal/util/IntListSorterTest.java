/*
 * Checks that IntListSorter.sort reorders the given list itself into ascending order and keeps
 * duplicates: 300, 120, 250, 120 becomes 120, 120, 250, 300.
 */
package mediation.sdk.core.internal.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IntListSorterTest {
    @Test
    public void sortsInPlaceAscending() {
        List<Integer> prices = new ArrayList<>(Arrays.asList(300, 120, 250, 120));
        IntListSorter.sort(prices);
        assertEquals(Arrays.asList(120, 120, 250, 300), prices);
    }
}
