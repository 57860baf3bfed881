/*
 * Wraps the store's in-app billing service. startSetup binds it and reports whether version-3
 * in-app billing is supported. queryInventoryAsync then pages through the owned items on a worker
 * thread, keeps only those whose signature verifies against the app's public key, and posts the
 * result to the caller's thread. The binding in mService is the shared state, so a query needs a
 * completed, successful setup first. Results and failures both arrive as IabResult codes, which
 * are either the store's own codes or the negative helper codes.
 */
package com.pelvevel.androidapp.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3): binds it, checks that in-app items are
 * supported and lists the owned items whose signature verifies with the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are produced only here, for local failures that have no store response
     * code.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context is kept, so the helper holds no reference to an activity.
     */
    private Context mContext;
    private String mSignatureBase64;
    /**
     * Null until the service connects, and null again after it disconnects; queries call it
     * directly, so they must wait for setup to succeed.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    public interface OnIabSetupFinishedListener {
        public void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * @param base64PublicKey the app's public key from the store, which signs its purchases
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service. The listener hears of success or failure on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // This check is the result of setup: any code other than 0, such as 3 when
                    // billing is unavailable, reaches the listener as a failed IabResult.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is attempted only if some installed service answers the intent. If none does, or
        // if binding is refused, the listener hears code 3 at once and onServiceConnected never
        // runs.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned in-app items off the main thread and reports on the calling (main) thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The Handler is created on the calling thread, so this method must be called on a thread
        // with a Looper, normally the main one, and the listener runs there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A RemoteException or JSONException ends the whole query; items verified
                    // before it stay in the inventory handed to the listener.
                    result = queryPurchases(inv);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // A final copy is needed because the posted Runnable may only capture final
                // locals.
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills inv page by page: each getPurchases call returns one page and a continuation token,
     * which is passed back until it is empty or null. A non-zero response code on any page returns
     * that code at once, and the items from earlier pages stay in inv.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read in step, so item i is verified with signature
            // i.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item.");
                }
            }
            // An absent token gives null, which TextUtils.isEmpty treats like an empty token, so
            // the loop ends.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * True only when the signature is the store's SHA1withRSA signature of the data under the
     * app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and built again for every purchase checked.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
