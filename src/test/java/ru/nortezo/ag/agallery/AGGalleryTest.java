/*
 * Drives AGGallery.init against asset, file, http and in-memory text sources under Robolectric,
 * and checks each result through compact string renderings of categories, albums and items. Every
 * init gets a fresh listener() that clears the shared loaded and failed fields and then records
 * whichever callback fires. await() then pumps the main looper until one of the two is set. load()
 * expects success and fail() expects a failure code. The http test runs a loopback HttpServer
 * whose handler can cut a response short, and switches the shadow ConnectivityManager's active
 * network to reach the cached and offline paths.
 */
package ru.nortezo.ag.agallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;

@RunWith(RobolectricTestRunner.class)
public class AGGalleryTest {

    /**
     * JSON has one category, Cats, holding album Wild (an image with a thumbnail and a video
     * without one), plus a top-level album Solo. JSON_CATS is its categories() rendering, where
     * Solo shows up under the null category, named Uncategorized.
     */
    private static final String JSON = "{\"gallery\": {\"category\": [{\"name\": \"Cats\", \"album\": [{\"name\": \"Wild\","
            + " \"data\": [{\"image\": {\"path\": \"a.jpg\", \"thumbnail\": \"t.jpg\"}}, {\"video\": {\"path\": \"v.mp4\"}}]}]}],"
            + " \"album\": [{\"name\": \"Solo\", \"data\": [{\"image\": {\"path\": \"b.png\"}}]}]}}";
    private static final String JSON_CATS = "Cats:Wild,;Uncategorized:Solo,;";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * loaded and failed are written by the listener callbacks and polled by await(); a null in
     * both means no result yet.
     */
    private AGGallery loaded;
    private Integer failed;
    private HttpServer server;
    /**
     * Volatile because it is set on the test thread and read on the HttpServer's handler thread.
     */
    private volatile boolean dropMidway;

    @After
    public void tearDown() {
        // stop(0) releases the port without waiting for open exchanges; the http test stops its
        // own server and nulls the field so this is skipped.
        if (server != null) { server.stop(0); }
    }

    /** Loads from the XML file in assets, the listener called on the calling thread. */
    @Test
    public void loadsXmlFromAssets() {
        AGGallery gallery = load("assets://gallery_config.xml");
        assertEquals("Gallery", gallery.getTitle());
        // Four categories, the last being the null category, which holds album Animal 2.
        assertEquals("Cats:Domestic,Wild,;Nature:Winter,Autumn,Spring,Animal,;Other:Images,Videos,;Uncategorized:Animal 2,;",
                categories(gallery));
        assertEquals(9, gallery.getAlbums().size());
        // For these asset items the image thumbnails read back equal to their own paths, while the
        // video's thumbnail is a separate splash image.
        assertEquals("I assets://example/animal_1.jpg|assets://example/animal_1.jpg I assets://example/domestic_2.jpg|"
                + "assets://example/domestic_2.jpg V assets://example/clip.mp4|assets://example/bbb-splash.jpg ",
                items(gallery.getAlbums().get(8)));
    }

    /** Loads from a JSON file on disk. */
    @Test
    public void loadsJsonFromFile() throws Exception {
        // The upper-case .JSON extension still selects the JSON parser.
        AGGallery gallery = load("file://" + write("g.JSON", JSON));
        assertEquals(JSON_CATS, categories(gallery));
        // An item without a thumbnail in JSON reports null, which items() prints literally.
        assertEquals("I a.jpg|t.jpg V v.mp4|null ", items(gallery.getAlbums().get(0)));
        assertEquals("I b.png|null ", items(gallery.getAlbums().get(1)));
    }

    /** Loads over http and caches it; a dropped download keeps the cache, offline it reads the cache,
     *  and without a cache fails with 0. */
    @Test
    public void loadsHttpAndReadsTheCacheOffline() throws Exception {
        // The cache file sits in the app data directory, named after the last URL segment
        // including its query string.
        File dataDir = new File(context.getApplicationInfo().dataDir);
        assertTrue(dataDir.isDirectory());
        // Removing any cache left from a previous run makes the first offline call fail with 0
        // instead of reading the cache.
        new File(dataDir, "remote.json?v=1").delete();
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dir/remote.json", exchange -> {
            byte[] body = JSON.getBytes(StandardCharsets.UTF_8);
            if (dropMidway) {
                // A length of 0 means a chunked body, so half the bytes followed by the thrown
                // exception gives the client a truncated stream.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dir/remote.json?v=1";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network and no cache file, init fails with code 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, fail(url));
        shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED));
        // Online, the download succeeds and writes the cache file checked on the next line.
        assertEquals(JSON_CATS, categories(load(url)));
        assertTrue(new File(dataDir, "remote.json?v=1").isFile());
        dropMidway = true;
        // The cut-off download fails with 3, and the cache from the previous load survives, which
        // the final load proves.
        assertEquals(3, fail(url));
        server.stop(0);
        server = null;
        // Server gone and network disconnected, so the only way to succeed is the cached copy.
        shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.State.DISCONNECTED));
        assertEquals(JSON_CATS, categories(load(url)));
    }

    /** A missing file gives 1, an unknown extension or protocol 3, malformed XML 2. */
    @Test
    public void failuresGiveTheirCodes() throws Exception {
        assertEquals(1, fail("file://" + context.getCacheDir() + "/missing.xml"));
        assertEquals(3, fail("file://" + write("g.txt", "<gallery/>")));
        assertEquals(3, fail("ftp://host/g.xml"));
        assertEquals(2, fail("file://" + write("bad.xml", "<gallery><album name=\"a\"></gallery>")));
    }

    /** Loads from text in a given format; an unknown format gives 3. */
    @Test
    public void loadsFromText() {
        // The int overload picks the format: 1 parses the text as XML. The non-ASCII category name
        // checks that text survives unchanged.
        AGGallery.init(context, 1, "<gallery><category name=\"\u00c4\"><album name=\"x\"><video path=\"v\"/></album></category></gallery>",
                listener());
        await();
        assertEquals("\u00c4:x,;", categories(loaded));
        assertEquals("V v|null ", items(loaded.getAlbums().get(0)));
        loaded = null;
        // An unknown format number fails with 3 without loading anything.
        AGGallery.init(context, 7, JSON, listener());
        assertEquals(3, (int) await());
    }

    /** Same-name categories merge, every album joins getAlbums(), lone albums go to the null category. */
    @Test
    public void addCategoryAndAddAlbumRules() {
        AGGallery gallery = new AGGallery(context);
        // Trace: A goes into Cats, lone B creates the null category, C merges into the existing
        // Cats, and D opens Nature after it. Lone E joins B, giving Cats:A,C; Uncategorized:B,E;
        // Nature:D, while getAlbums keeps insertion order ABCDE.
        gallery.addCategory(category("Cats", "A"));
        gallery.addAlbum(new AGAlbum("B", null));
        gallery.addCategory(category("Cats", "C"));
        gallery.addCategory(category("Nature", "D"));
        gallery.addAlbum(new AGAlbum("E", null));
        assertEquals("Cats:A,C,;Uncategorized:B,E,;Nature:D,;", categories(gallery));
        StringBuilder names = new StringBuilder();
        for (AGAlbum album : gallery.getAlbums()) { names.append(album.getName()); }
        assertEquals("ABCDE", names.toString());
    }

    /** A parcel keeps title, categories, albums and item kinds, and the null category's name. */
    @Test
    public void parcelRoundTrip() {
        AGGallery gallery = load("assets://gallery_config.xml");
        Parcel parcel = Parcel.obtain();
        gallery.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        AGGallery copy = AGGallery.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(gallery.getTitle(), copy.getTitle());
        assertEquals(categories(gallery), categories(copy));
        // all() covers both the flat album list and each category's albums, so either view coming
        // back wrong fails the test.
        assertEquals(all(gallery), all(copy));
        copy.addAlbum(new AGAlbum("New", null));
        // The new lone album lands next to Animal 2 rather than in a new category, so the copy's
        // null category still acts as the null category.
        assertEquals(categories(gallery).replace("Animal 2,", "Animal 2,New,"), categories(copy));
    }

    private AGGallery load(String path) {
        AGGallery.init(context, path, listener());
        // A null failure code means onCompleteInit fired.
        assertEquals(null, await());
        assertNotNull(loaded);
        return loaded;
    }

    private int fail(String path) {
        AGGallery.init(context, path, listener());
        Integer code = await();
        assertNotNull(code);
        return code;
    }

    private AGGallery.AGGalleryInitListener listener() {
        // Clearing both fields before each init keeps a result from an earlier call from
        // satisfying await().
        loaded = null;
        failed = null;
        return new AGGallery.AGGalleryInitListener() {
            @Override
            public void onCompleteInit(AGGallery gallery) {
                // Both callbacks assert they run on the main looper, whichever thread did the
                // loading.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                loaded = gallery;
            }

            @Override
            public void onFailInit(int reason) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                failed = reason;
            }
        };
    }

    /**
     * Polls for up to 5 seconds. Each pass idles the main looper so posted callbacks run, then
     * sleeps 20 ms to let background loading progress. Returns the failure code, or null when a
     * gallery was delivered.
     */
    private Integer await() {
        long end = System.currentTimeMillis() + 5000;
        while (loaded == null && failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("no result", loaded != null || failed != null);
        return failed;
    }

    private static NetworkInfo network(NetworkInfo.State state) {
        // Builds a Wi-Fi NetworkInfo marked available, whose detailed state is CONNECTED for
        // CONNECTED and DISCONNECTED otherwise.
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private String write(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(text.getBytes(StandardCharsets.UTF_8)); }
        return file.getAbsolutePath();
    }

    /**
     * Builds a category holding one album whose second constructor argument is the category's
     * name.
     */
    private static AGCategory category(String name, String album) {
        ArrayList<AGAlbum> albums = new ArrayList<>();
        albums.add(new AGAlbum(album, name));
        return new AGCategory(name, albums);
    }

    /** "name:album,album,;" for each category, in order; the sample's tests use it too. */
    public static String categories(AGGallery gallery) {
        StringBuilder b = new StringBuilder();
        for (AGCategory category : gallery.getCategories()) {
            b.append(category.getName()).append(':');
            for (AGAlbum album : category.getAlbums()) { b.append(album.getName()).append(','); }
            b.append(';');
        }
        return b.toString();
    }

    /**
     * Renders each item as I, V or ? for image, video or other, then path|thumbnail and a trailing
     * space.
     */
    private static String items(AGAlbum album) {
        StringBuilder b = new StringBuilder();
        for (AGItem item : album.getItems()) {
            b.append(item instanceof AGVideo ? "V " : item instanceof AGImage ? "I " : "? ")
                    .append(item.getPath()).append('|').append(item.getThumbnailPath()).append(' ');
        }
        return b.toString();
    }

    private static String all(AGGallery gallery) {
        StringBuilder b = new StringBuilder();
        for (AGAlbum album : gallery.getAlbums()) { b.append(album.getName()).append('|').append(album.getThumbnailPath()).append('=').append(items(album)); }
        for (AGCategory category : gallery.getCategories()) {
            for (AGAlbum album : category.getAlbums()) { b.append(items(album)); }
        }
        return b.toString();
    }
}
