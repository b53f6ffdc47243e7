/*
 * Builds the launcher activity through Robolectric's full start-up and prints a plain-text picture
 * of its title, drawer entries and version label for inspection. It then checks that the drawer
 * has eight entries running from browse to delete and that the version reads "1.0". Last, it
 * checks that recreating the activity leaves exactly one fragment.
 */
package com.valneno.android.app.advertentiechecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the launcher activity as the app does and prints what its home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void homeScreenShowsDrawerAndVersion() {
        // setup() runs create, start and resume; idling the main looper next runs work those steps
        // posted, so the views read below are already filled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String version = ((TextView) activity.findViewById(R.id.applicationVersionNumber)).getText().toString();
        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n");
        // Every drawer item is added, including any hidden ones, so the printout matches
        // drawer.size() in the first assertion.
        for (int i = 0; i < drawer.size(); i++) {
            screen.append("  [").append(drawer.getItem(i).getTitle()).append("]\n");
        }
        screen.append("  version: ").append(version);
        System.out.println(screen);

        assertEquals(8, drawer.size());
        assertEquals(activity.getString(R.string.navBrowse), drawer.getItem(0).getTitle().toString());
        assertEquals(activity.getString(R.string.navDelete), drawer.getItem(7).getTitle().toString());
        assertEquals("1.0", version);

        // recreate() destroys the activity and rebuilds it from saved state; two fragments here
        // would mean the home fragment was added again on top of the restored one.
        controller.recreate(); // a rotation keeps one home fragment
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
