/*
 * Drives MainTaskActivity in both of its modes and checks the intents its three buttons send to
 * AGGalleryActivity. With no ARG extra the gallery comes from gallery_config.xml, loaded in the
 * background; with ARG = 1 it is built from arrays and is ready once the activity has been set up.
 * The click helper presses a button, takes the next started intent and checks its target class.
 */
package ru.nortezo.ag.sample.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.nortezo.ag.agallery.AGGallery;
import ru.nortezo.ag.agallery.AGGalleryTest;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.sample.R;

@RunWith(RobolectricTestRunner.class)
public class MainTaskActivityTest {

    /**
     * BUTTONS and KEYS are parallel: the button at index i must put the extra KEYS[i] into its
     * intent.
     */
    private static final int[] BUTTONS = {R.id.btn_albums, R.id.btn_albums_with_category, R.id.btn_single_album};
    private static final String[] KEYS = {"AG_TAG_ALBUMS", "AG_TAG_ALBUMS_BY_CATEGORY", "AG_TAG_SINGLE_ALBUM"};

    /** In file mode the buttons come on once gallery_config.xml has loaded, and open that gallery. */
    @Test
    public void fileModeEnablesButtonsWithTheLoadedGallery() throws Exception {
        // No ARG extra, so the activity runs in file mode; it is created and started but not
        // resumed.
        ActivityController<MainTaskActivity> controller =
                Robolectric.buildActivity(MainTaskActivity.class, new Intent()).create().start();
        Activity activity = controller.get();
        // The config loads in the background, so the loop idles the main looper every 20 ms until
        // the first button is enabled or 5 s pass; on timeout the asserts below fail.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.findViewById(R.id.btn_albums).isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int id : BUTTONS) { assertTrue(activity.findViewById(id).isEnabled()); }
        assertEquals(View.GONE, activity.findViewById(R.id.loading_block).getVisibility());
        AGGallery gallery = click(activity, 0).getParcelableExtra("AG_TAG_ALBUMS");
        // The category order here has Other before Uncategorized, unlike in the programmatic test.
        assertEquals("Cats:Domestic,Wild,;Nature:Winter,Autumn,Spring,Animal,;Other:Images,Videos,;Uncategorized:Animal 2,;",
                AGGalleryTest.categories(gallery));
        assertEquals(9, gallery.getAlbums().size());
    }

    /** With ARG = 1 the gallery is built from the arrays, videos told from images by extension. */
    @Test
    public void programmaticModeBuildsTheGalleryFromArrays() {
        // ARG = 1 selects the arrays; the loading block is already gone after setup.
        Activity activity = start(1);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_block).getVisibility());
        AGGallery gallery = click(activity, 1).getParcelableExtra("AG_TAG_ALBUMS_BY_CATEGORY");
        assertEquals("Cats:Domestic,Wild,;Nature:Winter,Autumn,Spring,Animal,;Uncategorized:Animal 2,;Other:Images,Videos,;",
                AGGalleryTest.categories(gallery));
        assertEquals(9, gallery.getAlbums().size());
        StringBuilder kinds = new StringBuilder();
        for (AGAlbum album : gallery.getAlbums()) {
            for (AGItem item : album.getItems()) { kinds.append(item instanceof AGVideo ? 'V' : item instanceof AGImage ? 'I' : '?'); }
            kinds.append(',');
        }
        assertEquals("II,II,I,II,I,III,II,III,VV,", kinds.toString());
        // Ninth album, the one whose two items are videos.
        AGItem mov = gallery.getAlbums().get(8).getItems().get(0);
        // A .mov path makes this item a video, with its thumbnail taken from assets.
        assertEquals("http://www.wowza.com/_h264/BigBuckBunny_115k.mov", mov.getPath());
        assertEquals("assets://example/bbb-splash.jpg", mov.getThumbnailPath());
    }

    /** The theme picked in the spinner reaches the gallery screen as AG_TAG_THEME. */
    @Test
    public void pickedThemeReachesTheGallery() {
        Activity activity = start(1);
        Spinner spinner = activity.findViewById(R.id.spinner);
        // Styles indexed by spinner position, 0 to 4.
        int[] styles = {R.style.AG_Modern_Dark, R.style.AG_Card_Light, R.style.AG_Classic_Dark, R.style.AG_Modern_Indigo,
                R.style.AG_Card_Pink};
        // Positions are visited out of order, so each selection is a real change and a theme left
        // over from the last pick would fail.
        for (int position : new int[] {4, 1, 2, 3, 0}) {
            spinner.setSelection(position);
            // Lets the spinner's selection callback run before the button is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(styles[position], click(activity, 0).getIntExtra("AG_TAG_THEME", -1));
        }
    }

    /** Each button opens AGGalleryActivity with its own key and the theme. */
    @Test
    public void eachButtonOpensTheGalleryWithItsKey() {
        Activity activity = start(1);
        for (int i = 0; i < BUTTONS.length; i++) {
            Intent intent = click(activity, i);
            // TreeSet sorts the key names, so the check asks for exactly the button's key plus
            // AG_TAG_THEME, in any order.
            assertEquals("[" + KEYS[i] + ", AG_TAG_THEME]", new TreeSet<>(intent.getExtras().keySet()).toString());
        }
        // The single-album button is expected to send the album named Domestic.
        AGAlbum album = click(activity, 2).getParcelableExtra("AG_TAG_SINGLE_ALBUM");
        assertEquals("Domestic", album.getName());
    }

    /**
     * setup() runs the activity through create, start and resume; mode is passed as the ARG extra.
     */
    private static Activity start(int mode) {
        return Robolectric.buildActivity(MainTaskActivity.class, new Intent().putExtra("ARG", mode)).setup().get();
    }

    private static Intent click(Activity activity, int button) {
        activity.findViewById(BUTTONS[button]).performClick();
        // Takes the intent of the next activity the click started; null means the button started
        // nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("ru.nortezo.ag.agallery.AGGalleryActivity", intent.getComponent().getClassName());
        return intent;
    }
}
