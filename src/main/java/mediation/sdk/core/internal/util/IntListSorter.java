/*
 * Sorts an Integer list ascending in place: copies it into an int array, insertion-sorts that
 * array, then refills the list from it.
 */
package mediation.sdk.core.internal.util;

import java.util.List;

/**
 * 整数列表排序器 - 使用插入排序算法对整数列表进行升序排序
 */
public class IntListSorter {

    public static void sort(List<Integer> list) {
        if (list == null || list.size() <= 1) {
            return;
        }
        int[] priceList = new int[list.size()];
        for (int i = 0; i < priceList.length; i++) {
            // A null element throws NullPointerException on unboxing here, before the list is
            // changed.
            priceList[i] = list.get(i);
        }
        // 插入排序：从第二个元素开始，将其插入前面已排好序的部分
        for (int i = 1; i < priceList.length; i++) {
            int key = priceList[i];
            int j = i;
            // Strict > stops at equal values; e.g. [3,1,2] becomes [1,3,2], then [1,2,3].
            while (j > 0 && priceList[j - 1] > key) {
                priceList[j] = priceList[j - 1];
                j--;
            }
            priceList[j] = key;
        }
        list.clear();
        for (int price : priceList) {
            list.add(price);
        }
    }
}
