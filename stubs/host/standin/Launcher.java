// Stand-in for Android's launcher: starts the app's launcher activity on a fresh install, with the
// stub servers on loopback and the store's billing service, follows the first run through to the
// main screen and prints the texts that the screen shows. Run it as a JUnit class (see README).
package standin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevel.androidapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Host host = new Host();
        try {
            Activity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            System.out.println("Started " + activity.getClass().getSimpleName());
            while (!(activity instanceof MainActivity) || activity.isFinishing()) {
                final Activity current = activity;
                assertTrue("the app stopped on " + current.getClass().getSimpleName(),
                        Host.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null));
                // The current activity is left resumed, where Android would pause it before the
                // next one resumes.
                activity = start(shadowOf(current).getNextStartedActivity());
                System.out.println("Started " + activity.getClass().getSimpleName());
            }
            Host.settle();
            System.out.println("The screen shows:");
            print(activity.getWindow().getDecorView());
        } finally {
            host.stop();
        }
    }

    /** Creates the intent's activity; one that finishes in onCreate goes no further, as on Android. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
