/*
 * Checks that AMPVideoView builds its controller from the default class, or from the class named
 * in the controlLayoutBehavior attribute, and adds that controller's view as its own child.
 */
package ru.nortezo.ag.agallery.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.video.control.AMPDefaultController;

@RunWith(RobolectricTestRunner.class)
public class AMPVideoViewTest {

    /**
     * A distinct subclass, so the test can tell which controller class the view built from the
     * attribute.
     */
    public static class CustomController extends AMPDefaultController {
        /**
         * Has the (Context, View) signature that the view is expected to call for the class named
         * in the attribute.
         */
        public CustomController(Context context, View controllerView) {
            super(context, controllerView);
        }
    }

    /** The view uses the default controller, or the one named by controlLayoutBehavior, and shows its view. */
    @Test
    public void controllerIsDefaultOrNamedByAttribute() {
        Context context = RuntimeEnvironment.getApplication();
        AMPVideoView plain = new AMPVideoView(context);
        AMPVideoView custom = new AMPVideoView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.controlLayoutBehavior, CustomController.class.getName()).build());
        assertEquals(AMPDefaultController.class, plain.getController().getClass());
        assertEquals(CustomController.class, custom.getController().getClass());
        for (AMPVideoView view : new AMPVideoView[] {plain, custom}) {
            // The view itself must be the direct parent of the controller's view.
            assertSame(view, view.getController().getControllerView().getParent());
            // Released at the end of the test so neither view keeps its player.
            view.release();
        }
    }
}
