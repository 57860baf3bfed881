// Stand-in for the store's in-app billing service (version 3). It answers unpaid: no purchases,
// unless a test's own call to addPurchase puts one in. install() is the host's part: it registers
// the service as the store's, as an installed store app would be.
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class BillingService extends Service {
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final ArrayList<String> sPurchaseData = new ArrayList<>();
    private static final ArrayList<String> sSignatures = new ArrayList<>();

    /** For tests only: the store then reports this purchase as owned. */
    public static void addPurchase(String purchaseData, String signature) {
        sPurchaseData.add(purchaseData);
        sSignatures.add(signature);
    }

    /** Registers a new store with no purchases as the billing service that apps bind. */
    public static void install(Application app) {
        sPurchaseData.clear();
        sSignatures.clear();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = STORE_PACKAGE;
        info.serviceInfo.name = BillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        IBinder binder = Robolectric.buildService(BillingService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(STORE_PACKAGE, BillingService.class.getName()), binder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Only version 3 with "inapp" gets 0 (supported); anything else gets 3, "subs"
                // included, although the store's version 3 also supports subscriptions.
                return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // The version, package, type and token are ignored, and the bundle lacks the
                // INAPP_PURCHASE_ITEM_LIST that the store's answer carries.
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(sPurchaseData));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(sSignatures));
                return owned;
            }
        };
    }
}
