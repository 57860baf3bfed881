/*
 * Exercises the main screen once the first load is done. The drawer swaps fragments kept under
 * their position as tag, position 3 opens settings, and a "position" extra in a new intent selects
 * a fragment. The history tests store two entries through Utils.parseResponse and read the
 * adapter's rows, including the distance from a shadowed last known location and the effect of the
 * unit setting. The map test reads the map fragment's text for the map type and one marker per
 * entry.
 */
package com.pelvevel.androidapp;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevel.androidapp.activity.MainActivity;
import com.pelvevel.androidapp.activity.PreferenceActivity;
import com.pelvevel.androidapp.fragment.HistoryFragment;
import com.pelvevel.androidapp.fragment.MapFragment;
import com.pelvevel.androidapp.fragment.NavigationDrawerFragment;
import com.pelvevel.androidapp.fragment.TwitterFragment;
import com.pelvevel.androidapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: drawer, settings, history list and map. */
public class MainScreenTest extends AppTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Two entries: one at the given time and one 400 days earlier, at distinct coordinates.
     */
    private void storeEntries(long date) throws Exception {
        Utils.parseResponse(app, "{\"as_of\": \"now\", \"entries\": ["
                + entry(date, "Union Station", "Washington", "DC", 38.8973, -77.0063) + ","
                + entry(date - 400 * DAY, "Fenway Park", "Boston", "MA", 42.3467, -71.0972) + "]}");
    }

    /**
     * Builds one entry object with every key of the document; only the date, place, city, state
     * and position are checked by these tests.
     */
    private static String entry(long date, String place, String city, String state, double lat, double lng) {
        return "{\"date\": " + date + ", \"url\": \"\", \"place\": \"" + place + "\", \"street\": \"\", \"city\": \""
                + city + "\", \"state\": \"" + state + "\", \"country\": \"USA\", \"person\": \"\", \"latitude\": "
                + lat + ", \"longitude\": " + lng + ", \"picurl\": \"\", \"champ\": 0, \"period\": 0}";
    }

    private static NavigationDrawerFragment drawer(MainActivity main) {
        return (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private static Fragment select(MainActivity main, int position) throws InterruptedException {
        // settle lets the fragment transaction commit before the container is looked up.
        drawer(main).selectItem(position);
        Host.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerSwapsFragmentsByTagAndOpensSettings() throws Exception {
        MainActivity main = launchMain().get();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment history = fm.findFragmentById(R.id.container);
        assertTrue(history instanceof HistoryFragment);
        assertEquals(history, fm.findFragmentByTag("0"));
        assertTrue(select(main, 1) instanceof MapFragment);
        // Switching detaches the old fragment rather than removing it, so selecting position 0
        // brings the same instance back, attached again.
        assertTrue(history.isDetached());
        assertTrue(select(main, 2) instanceof TwitterFragment);
        assertEquals(history, select(main, 0));
        assertFalse(history.isDetached());

        select(main, 3);
        assertEquals(PreferenceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The "position" extra selects the map fragment, tagged "1", as if chosen in the drawer.
        main.onNewIntent(new Intent().putExtra("position", 1));
        Host.settle();
        assertEquals(fm.findFragmentByTag("1"), fm.findFragmentById(R.id.container));
    }

    @Test
    public void settingsListAndStoreEachPreference() {
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        String[][] values = {{"distance", "1"}, {"icon", "4"}, {"map", "2"}};
        for (String[] value : values) {
            ListPreference preference = (ListPreference) settings.findPreference(value[0]);
            preference.setValue(value[1]);
            // Each ListPreference stores its value in the default preferences under its key, read
            // back at once.
            assertEquals(value[1], prefs.getString(value[0], null));
        }
        assertEquals(5, ((ListPreference) settings.findPreference("icon")).getEntryValues().length);
    }

    @Test
    public void historyRowsShowDistanceDateIconAndLastUpdate() throws Exception {
        storeEntries(System.currentTimeMillis() - 3 * DAY);
        prefs.edit().putString("icon", "3").commit();
        // Child 0 is the "Last updated" header, so a count of 3 is that header plus the two
        // entries; entry rows start at position 1.
        ListView list = ((HistoryFragment) launchMain().get().getSupportFragmentManager().findFragmentByTag("0")).getListView();
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Last updated "));
        assertEquals(3, list.getCount());

        TextView[] row = row(list, 1);
        // No location is known yet, so the distance field shows the GPS-off text.
        assertEquals(app.getString(R.string.gps_is_off), row[0].getText().toString());
        // An entry stored three days before now ends its date with " (3 days)".
        assertTrue(row[1].getText().toString().endsWith(" (3 days)"));
        assertEquals("Union Station", row[2].getText().toString());
        assertEquals("Washington, DC", row[3].getText().toString());
        ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icon);
        // With the icon setting at "3", the row's bitmap comes from redtabcell.
        assertEquals(R.drawable.redtabcell, shadowOf(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.8973);
        // 0.01° of longitude west of Union Station: 0.01 × 111.32 km × cos 38.9° ≈ 0.866 km ≈ 0.54
        // miles, the value checked below.
        here.setLongitude(-77.0163);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals("0.54 Miles", row(list, 1)[0].getText().toString());
        prefs.edit().putString("distance", "1").commit();
        // The distance setting "1" switches rows to meters; row 2 is the Boston entry.
        assertTrue(row(list, 2)[0].getText().toString().endsWith(" Meters"));
    }

    private static TextView[] row(ListView list, int position) {
        android.view.View view = list.getAdapter().getView(position, null, list);
        return new TextView[] {view.findViewById(R.id.text1), view.findViewById(R.id.text2),
                view.findViewById(R.id.text3), view.findViewById(R.id.text4)};
    }

    @Test
    public void mapShowsMarkerPerEntryWithSettingType() throws Exception {
        storeEntries(System.currentTimeMillis());
        // The map setting "1" must appear as "Map type 4" in the fragment's text.
        prefs.edit().putString("map", "1").commit();
        String map = ((TextView) select(launchMain().get(), 1).getView()).getText().toString();
        assertTrue(map, map.startsWith("Map type 4\n"));
        assertTrue(map, map.contains("Union Station at 38.8973, -77.0063"));
        assertTrue(map, map.contains("Fenway Park at 42.3467, -71.0972"));
    }
}
