// Part of the stand-in host: Android's own rule for implicit service intents, which it allows for
// apps that target API 20 or lower. Robolectric's ShadowContextImpl refuses them for every target.
package standin;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            throw new IllegalArgumentException("Service Intent must be explicit: " + service);
        }
    }
}
