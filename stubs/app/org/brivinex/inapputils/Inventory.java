/*
 * Stand-in for the in-app billing helper's inventory (not served by any registry here): the
 * purchases the billing service reported, which for this stand-in are none.
 */
package org.brivinex.inapputils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
