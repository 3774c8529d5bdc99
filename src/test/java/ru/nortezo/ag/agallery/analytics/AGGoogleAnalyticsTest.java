/*
 * Checks that AGGoogleAnalytics.get throws IllegalArgumentException for targets other than APP,
 * and for APP when its Target was built over resource id 0. resetStatics clears the static
 * initialized and instance fields by reflection after each test, so every init starts fresh.
 */
package ru.nortezo.ag.agallery.analytics;

import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.nortezo.ag.agallery.R;

@RunWith(RobolectricTestRunner.class)
public class AGGoogleAnalyticsTest {

    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(AGGoogleAnalytics.class, "initialized", false);
        ReflectionHelpers.setStaticField(AGGoogleAnalytics.class, "instance", null);
    }

    /** get rejects a target it doesn't know and one whose resource id is 0. */
    @Test
    public void getRejectsUnknownTargetsAndZeroResourceIds() {
        // With a Target over a real string resource, APP resolves while the number 3, GLOBAL and
        // COMMERCE are all rejected.
        AGGoogleAnalytics.init(RuntimeEnvironment.getApplication(), new AGGoogleAnalytics.Target(R.string.ag_ga_activity));
        final AGGoogleAnalytics ga = AGGoogleAnalytics.getInstance();
        ga.get(AGGoogleAnalytics.Target.APP);
        assertThrows(IllegalArgumentException.class, () -> ga.get(3));
        assertThrows(IllegalArgumentException.class, () -> ga.get(AGGoogleAnalytics.Target.GLOBAL));
        assertThrows(IllegalArgumentException.class, () -> ga.get(AGGoogleAnalytics.Target.COMMERCE));
        // Initialising again with a Target over id 0 makes the same APP lookup throw.
        AGGoogleAnalytics.init(RuntimeEnvironment.getApplication(), new AGGoogleAnalytics.Target(0));
        assertThrows(IllegalArgumentException.class, () -> AGGoogleAnalytics.getInstance().get(AGGoogleAnalytics.Target.APP));
    }
}
