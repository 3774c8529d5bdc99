/*
 * Resolves the sample's launcher intent through the package manager, starts whatever activity it
 * names, and checks the main screen just after start. No ARG extra is given, so the screen is
 * expected to still be loading: five themes in the spinner, all three buttons visible but
 * disabled, and the loading block shown.
 */
package ru.nortezo.ag.sample.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.nortezo.ag.sample.R;

/** Starts the sample as a launcher would and checks its main screen. */
@RunWith(RobolectricTestRunner.class)
public class SampleLaunchTest {

    @Test
    public void launcherIntentStartsTheMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ru.nortezo.ag.sample");
        // A null result means no activity in the package declares MAIN with the LAUNCHER category.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertNotNull(info);
        Class<? extends Activity> activityClass =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Created and started but not resumed, and the main looper is not idled, so no loading
        // result has reached the screen yet.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).create().start().get();

        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(5, spinner.getCount());
        for (int id : new int[] {R.id.btn_albums, R.id.btn_albums_with_category, R.id.btn_single_album}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            // The buttons are shown but stay disabled until the gallery has loaded.
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_block).getVisibility());
    }
}
