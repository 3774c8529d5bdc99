/*
 * Opens AGGalleryActivity on a one-album gallery holding a single AGVideo, passed as the
 * AG_TAG_SINGLE_ALBUM intent extra. It then drives the video page by firing the fake surface's
 * callbacks and pumping the main looper. open() checks the loading state, creates the surface and
 * waits for the play button. The tests then check the seek bar and the gallery chrome's
 * visibility. tearDown shuts the activity down and clears AGFragmentSlider's static mediaPlayer
 * field so no player carries into the next test.
 */
package ru.nortezo.ag.agallery.fragment.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import ru.nortezo.ag.agallery.AGGalleryActivity;
import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;

@RunWith(RobolectricTestRunner.class)
public class AGFragmentSliderVideoTest {

    private ActivityController<AGGalleryActivity> controller;
    private Activity activity;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // mediaPlayer is static, so it is set through a null instance.
        Field player = AGFragmentSlider.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(null, null);
    }

    /** A video page loads its clip once visible with a surface, and shows the ready controls. */
    @Test
    public void videoPageGoesFromLoadingToReady() throws Exception {
        open("assets://example/clip.mp4");
        // An enabled seek bar marks the ready state.
        assertTrue(view(R.id.amp_seekBar).isEnabled());
    }

    /** The play button plays and hides the gallery UI; pausing shows it again. */
    @Test
    public void playHidesAndPauseShowsTheGalleryUi() throws Exception {
        open("assets://example/clip.mp4");
        view(R.id.amp_imageButton_play).performClick();
        assertEquals(View.GONE, view(R.id.ag_actionbar).getVisibility());
        assertEquals(View.GONE, view(R.id.ag_recyclerView).getVisibility());
        ((View) view(R.id.ag_aspectRatioLayout).getParent()).performClick();
        view(R.id.amp_imageButton_play).performClick();
        assertEquals(View.VISIBLE, view(R.id.ag_actionbar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ag_recyclerView).getVisibility());
    }

    /** A clip that can't be read ends in the controller's error state. */
    @Test
    public void unreadableClipEndsInError() throws Exception {
        open("assets://example/missing.mp4");
        // Even for a missing clip open() sees the play button appear, but the seek bar stays
        // disabled.
        assertFalse(view(R.id.amp_seekBar).isEnabled());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Opens a single-album gallery with one video, creates its surface and waits for the player. */
    private void open(String path) throws InterruptedException {
        AGAlbum album = new AGAlbum("Clips", null);
        album.addItem(new AGVideo(path));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AGGalleryActivity.class)
                .putExtra("AG_TAG_SINGLE_ALBUM", album);
        controller = Robolectric.buildActivity(AGGalleryActivity.class, intent).setup();
        activity = controller.get();
        // Runs the posted setup work so the page is in its loading state: progress bar shown, play
        // button gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.amp_progressBar).getVisibility());
        assertEquals(View.GONE, view(R.id.amp_imageButton_play).getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) view(R.id.ag_surfaceView)).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so calling surfaceCreated on every
        // registered callback is what hands the page its surface and starts loading.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Polls up to 5 seconds, sleeping and idling the main looper, until the play button shows.
        long end = System.currentTimeMillis() + 5000;
        while (view(R.id.amp_imageButton_play).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view(R.id.amp_imageButton_play).getVisibility());
        assertEquals(View.GONE, view(R.id.amp_progressBar).getVisibility());
    }
}
