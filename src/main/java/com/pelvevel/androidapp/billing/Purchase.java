/*
 * Keeps only the SKU, read from the "productId" field of the purchase JSON.
 */
package com.pelvevel.androidapp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A verified in-app purchase, from the JSON data that the store signed.
 */
public class Purchase {
    private String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        // Malformed JSON or a missing productId throws JSONException to the caller.
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
