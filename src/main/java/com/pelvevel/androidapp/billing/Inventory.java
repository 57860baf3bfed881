/*
 * Maps each SKU to its purchase; the billing package fills it, and callers look SKUs up.
 */
package com.pelvevel.androidapp.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases owned by the user, by SKU.
 */
public class Inventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the purchase of the given SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
