/*
 * Robolectric tests that open AGGalleryActivity the way the sample does, with a Bundle holding a
 * theme under "AG_TAG_THEME" and one parcelable under a key that picks the screen, and then drive
 * it through clicks, recreation and lifecycle steps. The helpers build the data, start the
 * activity and find fragments and views by container and id. After every action idle() runs the
 * main Looper so that posted work and fragment transactions have finished before anything is
 * asserted. Analytics and ad output is checked through ShadowLog, and the static flags of AGAdMob
 * and AGGoogleAnalytics are reset after each test.
 */
package ru.nortezo.ag.agallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.nortezo.ag.agallery.admob.AGAdMob;
import ru.nortezo.ag.agallery.analytics.AGGoogleAnalytics;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.fragment.grid.AGFragmentGrid;
import ru.nortezo.ag.agallery.fragment.grid.AGFragmentGridCategories;
import ru.nortezo.ag.agallery.fragment.slider.AGFragmentSlider;

/** Opens AGGalleryActivity as the sample does and works it through its views. */
@RunWith(RobolectricTestRunner.class)
public class AGGalleryActivityTest {

    /**
     * Extras key that opens the gallery as one grid of all its albums; the category and
     * single-album keys are written out where they are used.
     */
    private static final String ALBUMS = "AG_TAG_ALBUMS";

    /**
     * Tests that call AGAdMob.init or AGGoogleAnalytics.init would otherwise leave these statics
     * set for the tests that run after them.
     */
    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(AGAdMob.class, "initialized", false);
        ReflectionHelpers.setStaticField(AGGoogleAnalytics.class, "initialized", false);
        // The analytics instance is cleared as well as its flag.
        ReflectionHelpers.setStaticField(AGGoogleAnalytics.class, "instance", null);
    }

    private static AGAlbum album(String name, String... files) {
        ArrayList<AGItem> items = new ArrayList<>();
        for (String f : files) { items.add(new AGImage("assets://example/" + f + ".jpg")); }
        return new AGAlbum(name, null, null, items);
    }

    /** Cats: Domestic (2 images), Wild (1); Nature: Winter (3). */
    private static AGGallery gallery() {
        // The two category names differ, so both categories are kept, and getAlbums() holds
        // Domestic, Wild and Winter in that order. That order is why grid positions 1 and 2 are
        // Wild and Winter in the tests below.
        AGGallery g = new AGGallery(RuntimeEnvironment.getApplication());
        g.addCategory(new AGCategory("Cats", new ArrayList<>(Arrays.asList(
                album("Domestic", "domestic_1", "domestic_2"), album("Wild", "wild_1")))));
        g.addCategory(new AGCategory("Nature", new ArrayList<>(Arrays.asList(
                album("Winter", "winter_1", "autumn_1", "spring_1")))));
        return g;
    }

    private static ActivityController<AGGalleryActivity> open(String key, Parcelable data, int theme) {
        Bundle b = new Bundle();
        b.putInt("AG_TAG_THEME", theme);
        b.putParcelable(key, data);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AGGalleryActivity.class).putExtras(b);
        // setup() takes the activity through create, start and resume before the Looper is idled.
        ActivityController<AGGalleryActivity> c = Robolectric.buildActivity(AGGalleryActivity.class, i).setup();
        idle();
        return c;
    }

    private static ActivityController<AGGalleryActivity> open(String key, Parcelable data) {
        return open(key, data, R.style.AG_Modern_Dark);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static Fragment in(AGGalleryActivity a, int container) {
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    private static RecyclerView rv(Fragment f) { return f.getView().findViewById(R.id.ag_recyclerView); }

    private static ViewPager pager(Fragment f) { return f.getView().findViewById(R.id.ag_viewPager); }

    private static void click(AGGalleryActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Grid child index equals album position only while the first visible cell is album 0, which
     * holds right after opening.
     */
    private static void tapAlbum(AGGalleryActivity a, int position) {
        rv(in(a, R.id.ag_framelayout)).getChildAt(position).performClick();
        idle();
    }

    /**
     * Reads the view of the fragment the slider's adapter returns for the current item.
     */
    private static View currentPage(AGGalleryActivity a) {
        ViewPager p = pager(in(a, R.id.ag_framelayout_slider));
        return ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
    }

    private static String title(AGGalleryActivity a) {
        return ((TextView) a.findViewById(R.id.ag_title)).getText().toString();
    }

    private static int visibility(AGGalleryActivity a, int id) { return a.findViewById(id).getVisibility(); }

    /** Toolbar and thumbnail strip are both shown (true) or both gone (false). */
    private static void assertUi(AGGalleryActivity a, boolean shown) {
        // The toolbar and the slider's thumbnail RecyclerView are expected to change together.
        int v = shown ? View.VISIBLE : View.GONE;
        assertEquals(v, visibility(a, R.id.ag_actionbar));
        assertEquals(v, rv(in(a, R.id.ag_framelayout_slider)).getVisibility());
    }

    /** Each extras key opens its own screen: album grid, category tabs or a single album's slider. */
    @Test
    public void eachExtrasKeyOpensItsScreen() {
        AGGalleryActivity a = open(ALBUMS, gallery()).get();
        assertTrue(in(a, R.id.ag_framelayout) instanceof AGFragmentGrid);
        // One grid cell per album of getAlbums(), so three.
        assertEquals(3, rv(in(a, R.id.ag_framelayout)).getAdapter().getItemCount());
        assertEquals("Gallery", title(a));

        a = open("AG_TAG_ALBUMS_BY_CATEGORY", gallery()).get();
        Fragment categories = in(a, R.id.ag_framelayout);
        assertTrue(categories instanceof AGFragmentGridCategories);
        TabLayout tabs = categories.getView().findViewById(R.id.ag_tabLayout);
        // One tab per category, in the order the categories were added.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Cats", tabs.getTabAt(0).getText());
        assertEquals("Nature", tabs.getTabAt(1).getText());

        a = open("AG_TAG_SINGLE_ALBUM", album("Wild", "wild_1", "winter_1")).get();
        assertTrue(in(a, R.id.ag_framelayout_slider) instanceof AGFragmentSlider);
        // Two items give two pages, and with no grid on this screen the right button stays
        // invisible.
        assertEquals(2, pager(in(a, R.id.ag_framelayout_slider)).getAdapter().getCount());
        assertEquals("Wild", title(a));
        assertEquals(View.INVISIBLE, visibility(a, R.id.ag_button_right));
    }

    /** A tapped album opens in the slider under its name; the right button then toggles the grid. */
    @Test
    public void tappingAnAlbumOpensItsSliderAndTheRightButtonTogglesTheGrid() {
        AGGalleryActivity a = open(ALBUMS, gallery()).get();
        assertEquals(View.INVISIBLE, visibility(a, R.id.ag_button_right));
        // Position 2 is Winter, the album with three images, hence the title and the three pages.
        tapAlbum(a, 2);
        Fragment grid = in(a, R.id.ag_framelayout);
        assertEquals("Winter", title(a));
        assertEquals(View.VISIBLE, visibility(a, R.id.ag_button_right));
        assertTrue(grid.isHidden());
        assertEquals(3, pager(in(a, R.id.ag_framelayout_slider)).getAdapter().getCount());
        // Each press of the right button flips the grid between shown and hidden.
        click(a, R.id.ag_button_right);
        assertFalse(grid.isHidden());
        click(a, R.id.ag_button_right);
        assertTrue(grid.isHidden());
    }

    /** The left toolbar button closes the screen. */
    @Test
    public void leftButtonFinishesTheScreen() {
        AGGalleryActivity a = open(ALBUMS, gallery()).get();
        click(a, R.id.ag_button_left);
        assertTrue(a.isFinishing());
    }

    /** A tap on an image page hides toolbar and thumbnail strip, the next one shows them. */
    @Test
    public void tappingAnImagePageTogglesToolbarAndThumbnails() {
        AGGalleryActivity a = open("AG_TAG_SINGLE_ALBUM", album("Domestic", "domestic_1", "domestic_2")).get();
        assertUi(a, true);
        // The page is fetched again after each click rather than reused.
        currentPage(a).performClick();
        assertUi(a, false);
        currentPage(a).performClick();
        assertUi(a, true);
    }

    /** A thumbnail tap moves the pager to that item. */
    @Test
    public void thumbnailTapMovesThePager() {
        AGGalleryActivity a = open("AG_TAG_SINGLE_ALBUM", album("Winter", "winter_1", "autumn_1", "spring_1")).get();
        Fragment slider = in(a, R.id.ag_framelayout_slider);
        // The thumbnail's image view takes the click, not the cell itself; child 2 moves the pager
        // to item 2.
        rv(slider).getChildAt(2).findViewById(R.id.ag_imageView).performClick();
        idle();
        assertEquals(2, pager(slider).getCurrentItem());
    }

    /** Recreation keeps the title, the open album, the hidden grid and the hidden toolbar. */
    @Test
    public void recreationKeepsTitleAlbumAndHiddenUi() {
        ActivityController<AGGalleryActivity> c = open(ALBUMS, gallery());
        tapAlbum(c.get(), 2);
        // Hides the toolbar and thumbnails before recreation, so the restored state can be checked
        // in assertUi(a, false).
        currentPage(c.get()).performClick();
        c.recreate();
        idle();
        AGGalleryActivity a = c.get();
        assertEquals("Winter", title(a));
        assertEquals(View.VISIBLE, visibility(a, R.id.ag_button_right));
        assertTrue(in(a, R.id.ag_framelayout).isHidden());
        assertEquals(3, pager(in(a, R.id.ag_framelayout_slider)).getAdapter().getCount());
        assertUi(a, false);
    }

    /** With no extras, or extras holding no known key, the screen opens empty instead of crashing. */
    @Test
    public void startsWithoutExtrasOrWithoutAKnownKey() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AGGalleryActivity.class);
        // Without extras no fragment is put into the main container.
        assertEquals(null, in(Robolectric.buildActivity(AGGalleryActivity.class, i).setup().get(), R.id.ag_framelayout));
        i.putExtra("AG_TAG_THEME", R.style.AG_Card_Pink);
        // A theme alone is still no known key, so the container stays empty.
        assertEquals(null, in(Robolectric.buildActivity(AGGalleryActivity.class, i).setup().get(), R.id.ag_framelayout));
    }

    /** The slider adds its listeners once per resume and keeps its page while it has no view. */
    @Test
    public void sliderListenersAndPageSurviveResumeAndLosingItsView() {
        ActivityController<AGGalleryActivity> c = open("AG_TAG_SINGLE_ALBUM", album("Winter", "winter_1", "autumn_1", "spring_1"));
        Fragment slider = in(c.get(), R.id.ag_framelayout_slider);
        // The listener list of this pager object is held and compared by size, so a pause and
        // resume that added its listeners again would make it grow.
        List<?> listeners = ReflectionHelpers.getField(pager(slider), "mOnPageChangeListeners");
        int count = listeners.size();
        c.pause().resume();
        assertEquals(count, listeners.size());
        pager(slider).setCurrentItem(2, false);
        // Detaching destroys the slider's view after the page was moved to 2; recreating and
        // attaching it again must bring back page 2.
        c.get().getSupportFragmentManager().beginTransaction().detach(slider).commitNow();
        c.recreate();
        idle();
        slider = in(c.get(), R.id.ag_framelayout_slider);
        c.get().getSupportFragmentManager().beginTransaction().attach(slider).commitNow();
        assertEquals(2, pager(slider).getCurrentItem());
    }

    /** A page whose image fails to load hides its progress bar. */
    @Test
    public void failedImageHidesItsProgressBar() throws InterruptedException {
        View bar = currentPage(open("AG_TAG_SINGLE_ALBUM", album("Gone", "missing")).get()).findViewById(R.id.ag_progressbar);
        // The image load finishes off the main Looper, so this polls every 20 ms, idling the
        // Looper each time, until the bar leaves VISIBLE or 5000 ms pass.
        for (long end = System.currentTimeMillis() + 5000;
                bar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Every theme opens the grid; Card themes put the title beside the cover, the others over it. */
    @Test
    public void everyThemeOpensTheGridWithItsTitlePlacement() {
        // Kept parallel to themes; each name serves as the assertion message and decides which
        // placement is expected.
        String[] names = {"AG_Modern_Dark", "AG_Classic_Dark", "AG_Modern_Indigo", "AG_Card_Light", "AG_Card_Pink"};
        int[] themes = {R.style.AG_Modern_Dark, R.style.AG_Classic_Dark, R.style.AG_Modern_Indigo,
                R.style.AG_Card_Light, R.style.AG_Card_Pink};
        for (int t = 0; t < themes.length; t++) {
            AGGalleryActivity a = open(ALBUMS, gallery(), themes[t]).get();
            View cell = rv(in(a, R.id.ag_framelayout)).getChildAt(0);
            TextView name = cell.findViewById(R.id.ag_textview_album_name);
            assertEquals(names[t], "Domestic", name.getText().toString());
            // The album name must sit directly inside a CardView exactly when the theme name does
            // not start with "AG_Card".
            assertEquals(names[t], !names[t].startsWith("AG_Card"), name.getParent() instanceof CardView);
        }
    }

    private static int edge(ViewPager p, String field) {
        // The ViewPager's edge effects live in private fields, which AGEdgeEffect colours by
        // reflection, so they are read the same way.
        return ((EdgeEffect) ReflectionHelpers.getField(p, field)).getColor();
    }

    private static int edge(RecyclerView rv) {
        // The protected createEdgeEffect is called through the installed factory to make a fresh
        // EdgeEffect, which shows the colour the factory gives to every glow it creates.
        EdgeEffect e = ReflectionHelpers.callInstanceMethod(RecyclerView.EdgeEffectFactory.class,
                rv.getEdgeEffectFactory(), "createEdgeEffect", ClassParameter.from(RecyclerView.class, rv),
                ClassParameter.from(int.class, RecyclerView.EdgeEffectFactory.DIRECTION_TOP));
        return e.getColor();
    }

    private static void assertEdges(int color, RecyclerView rv, ViewPager p) {
        // A null RecyclerView skips the grid check, for screens that have only a pager.
        if (rv != null) { assertEquals(color, edge(rv)); }
        assertEquals(color, edge(p, "mLeftEdge"));
        assertEquals(color, edge(p, "mRightEdge"));
    }

    /** Grid, slider and category tabs take the theme's edge effect colour. */
    @Test
    public void gridSliderAndTabsTakeTheThemesEdgeColour() {
        // Colour expected for every edge effect under AG_Classic_Dark.
        int color = 0xFF607D8B;
        AGGalleryActivity a = open(ALBUMS, gallery(), R.style.AG_Classic_Dark).get();
        assertEquals(color, edge(rv(in(a, R.id.ag_framelayout))));
        tapAlbum(a, 0);
        Fragment slider = in(a, R.id.ag_framelayout_slider);
        assertEdges(color, rv(slider), pager(slider));

        a = open("AG_TAG_ALBUMS_BY_CATEGORY", gallery(), R.style.AG_Classic_Dark).get();
        Fragment categories = in(a, R.id.ag_framelayout);
        TabLayout tabs = categories.getView().findViewById(R.id.ag_tabLayout);
        // The tab strip's left and right glow colours are read through the HorizontalScrollView
        // getters.
        assertEquals(color, tabs.getLeftEdgeEffectColor());
        assertEquals(color, tabs.getRightEdgeEffectColor());
        // The category screen's pager must take the same colour on both edges.
        assertEdges(color, null, pager(categories));
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) { out.add(item.msg); }
        return out;
    }

    /** With analytics on, opening logs the screen view and an album tap logs its name. */
    @Test
    public void analyticsLogsTheScreenAndTheTappedAlbum() {
        // Analytics is turned on before opening, so the screen view hit is logged when the screen
        // opens.
        AGGoogleAnalytics.init(RuntimeEnvironment.getApplication(), new AGGoogleAnalytics.Target(R.string.ag_ga_activity));
        AGGalleryActivity a = open(ALBUMS, gallery()).get();
        List<String> hits = logs("Tracker");
        // Opening alone yields exactly one Tracker log line, the screen view with screen name
        // Gallery.
        assertEquals(1, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("&cd=Gallery") && hits.get(0).contains("&t=screenview"));
        tapAlbum(a, 1);
        hits = logs("Tracker");
        assertEquals(2, hits.size());
        // Position 1 is Wild, so the second hit carries that album name as its event label.
        assertTrue(hits.get(1), hits.get(1).contains("&ea=Grid item press") && hits.get(1).contains("&el=Wild"));
    }

    /** With AdMob on, the grid carries a banner at its bottom that follows its pause, resume and destroy. */
    @Test
    public void adMobBannerSitsAtTheGridBottomAndFollowsItsLifecycle() {
        AGAdMob.init(RuntimeEnvironment.getApplication(), "app-id");
        ActivityController<AGGalleryActivity> c = open(ALBUMS, gallery());
        ViewGroup root = (ViewGroup) in(c.get(), R.id.ag_framelayout).getView();
        assertTrue(root instanceof RelativeLayout);
        // The banner is taken as the last child of the grid's root RelativeLayout and must be
        // aligned to the parent's bottom.
        View ad = root.getChildAt(root.getChildCount() - 1);
        assertTrue(ad instanceof AdView);
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Logs are cleared so only the lifecycle calls after opening are counted; stop adds no
        // banner call, which gives four entries for five steps.
        ShadowLog.clear();
        c.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), logs("AdView"));
    }

    /** A grid's banner goes with its view, and a grid restored without a view is destroyed cleanly. */
    @Test
    public void gridBannerGoesWithItsView() {
        AGAdMob.init(RuntimeEnvironment.getApplication(), "app-id");
        ActivityController<AGGalleryActivity> c = open(ALBUMS, gallery());
        ShadowLog.clear();
        // Detaching the grid destroys its view, and its banner is paused and then destroyed with
        // it.
        c.get().getSupportFragmentManager().beginTransaction().detach(in(c.get(), R.id.ag_framelayout)).commitNow();
        assertEquals(Arrays.asList("pause", "destroy"), logs("AdView"));
        // The grid comes back detached and without a view; the later pause, stop and destroy must
        // pass without a banner to act on.
        c.recreate();
        idle();
        c.pause().stop().destroy();
    }
}
