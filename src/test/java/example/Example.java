package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mediation.sdk.core.internal.util.IntListSorter;

/** The host app: calls each part's main job and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        List<Integer> prices = new ArrayList<>(Arrays.asList(300, 120, 250));
        IntListSorter.sort(prices);
        System.out.println("price list sorted: " + prices);
    }
}
