// Stand-in for the Android host's part under Robolectric: the stub servers on loopback, the store's
// billing service, starting the services that the app asked for, and running the main thread
// until something has happened.
package standin;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final int ENTRIES_PORT = 18090;
    public static final int TWITTER_PORT = 18091;
    public static final File STUBS = new File("stubs/host");

    public FileServer entries;
    public TwitterApiServer twitter;

    /** Starts the servers with the sample data and installs the billing service. */
    public Host() throws Exception {
        entries = new FileServer(ENTRIES_PORT, STUBS);
        twitter = new TwitterApiServer(TWITTER_PORT, new File(STUBS, "tweets.json"));
        BillingService.install(RuntimeEnvironment.getApplication());
    }

    public void stop() {
        entries.stop();
        twitter.stop();
    }

    /**
     * Starts each service that the app asked for since the last call, as Android would: the
     * app's service that the intent resolves to is created and handed the intent.
     */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
            // Each intent gets a fresh service instance with start id 1, where Android reuses a
            // running service and raises the id.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main thread until the condition holds, for ten seconds at most. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        return run(condition, 500);
    }

    /** Runs the main thread for a moment, so that the work in flight lands. */
    public static void settle() throws InterruptedException {
        run(() -> false, 15);
    }

    /**
     * The main looper runs only within these rounds, not steadily as on Android; each round sleeps
     * 20 ms, so 500 rounds sleep 10 s.
     */
    private static boolean run(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
