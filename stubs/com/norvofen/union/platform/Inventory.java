// Stand-in for the Google Play billing helper's inventory (see IabHelper).
package com.norvofen.union.platform;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    /**
     * A list, so one sku can appear twice, whereas Google's inventory keys purchases by sku.
     */
    final List<Purchase> purchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
