/*
 * Exercises the video layer. AMPMediaPlayer is run against a loopback HttpServer serving minimal
 * HLS, DASH and Smooth Streaming manifests. ExoPlayerVideo's seek clamping and MediaPlayerVideo's
 * state handling over ShadowMediaPlayer are tested as well. listener() records only onError and
 * onPrepared, as strings in a list that the tests compare. load() builds a fresh player with a
 * surface, sets the URL, waits for the first event and releases the player.
 */
package ru.nortezo.ag.agallery.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMPMediaPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** HLS, DASH and Smooth Streaming manifests reach onPrepared; a DRM or missing one reaches onError. */
    @Test
    public void streamingManifestsPrepareOrFail() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves four fixed paths. Any other path gets 404, and a length of -1 means no body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/a.m3u8") ? "#EXTM3U\n"
                    : path.equals("/a.mpd") ? "<MPD/>"
                    : path.equals("/v.ism/manifest") ? "<SmoothStreamingMedia/>"
                    : path.equals("/drm.ism/Manifest")
                    ? "<SmoothStreamingMedia><Protection/></SmoothStreamingMedia>" : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String host = server.getAddress().getAddress().getHostAddress();
        // An IPv6 loopback address needs brackets inside a URL.
        String base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":"
                + server.getAddress().getPort();
        // Only /v.ism/manifest has a body, so the prepared result for /v.ism depends on the player
        // requesting that manifest path.
        for (String url : new String[] {"/a.m3u8", "/a.mpd", "/v.ism"}) {
            assertEquals(url, Arrays.asList("prepared"), load(base + url));
        }
        assertEquals(Arrays.asList("error This media has a Drm protection."), load(base + "/drm.ism/Manifest"));
        List<String> missing = load(base + "/gone.ism");
        // gone.ism has no manifest, and the error message starts with the HTTP status.
        assertTrue(missing.toString(), missing.get(0).startsWith("error Response code 404"));
    }

    /** ExoPlayerVideo clamps seeks into the duration, so with an unknown one every seek goes to 0. */
    @Test
    public void exoSeekWithUnknownDurationGoesToStart() throws Exception {
        // A fresh ExoPlayerVideo has no media, so its duration is unknown and the 5000 ms seek is
        // clamped to 0.
        ExoPlayerVideo video = new ExoPlayerVideo(context);
        video.seekTo(5000);
        // exoPlayer is private, so its position is read by reflection.
        Field exoPlayer = ExoPlayerVideo.class.getDeclaredField("exoPlayer");
        exoPlayer.setAccessible(true);
        assertEquals(0, ((ExoPlayer) exoPlayer.get(video)).getCurrentPosition());
        video.release();
    }

    /** MediaPlayerVideo needs a surface and ignores start/pause/seek until prepared, then plays and pauses;
     *  released, it prepares again, and a file it can't open reaches onError. */
    @Test
    public void mediaPlayerVideoActsOnlyInValidStates() {
        String url = "http://127.0.0.1/clip.mp4";
        // Registers the URL as a 60-second clip whose preparation takes 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
        // ASSERT turns any call made in an invalid player state into a test failure, so the start,
        // pause and seek below prove MediaPlayerVideo skips them until prepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        MediaPlayerVideo video = new MediaPlayerVideo(context);
        List<String> events = new ArrayList<>();
        video.setListener(listener(events));
        video.setDataSource(url);
        // Without a display, setDataSource reports the error at once and never prepares.
        assertEquals(Arrays.asList("error SurfaceHolder is null!"), events);
        events.clear();
        video.setDisplay(new SurfaceView(context).getHolder());
        video.setDataSource(url);
        video.start();
        video.pause();
        video.seekTo(1000);
        assertFalse(video.isPlaying());
        // Advancing 50 ms passes the 10 ms preparation delay, so onPrepared fires exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList("prepared"), events);
        video.start();
        assertTrue(video.isPlaying());
        video.pause();
        assertFalse(video.isPlaying());
        video.release();
        events.clear();
        // After release, the same object can take a data source and prepare again.
        video.setDataSource(url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList("prepared"), events);
        events.clear();
        // A path with no registered media reaches onError once without the looper being idled.
        video.setDataSource("file://" + context.getCacheDir() + "/missing.mp4");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("error "));
        video.release();
    }

    /** Starts url on a fresh AMPMediaPlayer with a surface and waits for its first event. */
    private List<String> load(String url) throws InterruptedException {
        AMPMediaPlayer player = new AMPMediaPlayer(context);
        List<String> events = new ArrayList<>();
        player.setMediaPlayerListener(listener(events));
        player.setSurfaceHolder(new SurfaceView(context).getHolder());
        player.setUrl(url);
        // Each pass idles the main looper and sleeps 20 ms, stopping at the first event or after 5
        // seconds.
        for (long end = System.currentTimeMillis() + 5000;
                events.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        player.release();
        return events;
    }

    /**
     * Only onError and onPrepared are recorded; the other callbacks are ignored.
     */
    private static AMPMediaPlayer.AMPMediaPlayerListener listener(final List<String> events) {
        return new AMPMediaPlayer.AMPMediaPlayerListener() {
            @Override public void onError(String message) { events.add("error " + message); }
            @Override public void onPrepared() { events.add("prepared"); }
            @Override public void onCompletion() { }
            @Override public void onVideoSizeChanged(int w, int h, int rotation, float ratio) { }
            @Override public void onBuffering(int percent) { }
            @Override public void onSeekComplete() { }
            @Override public void onCues(List<Cue> cues) { }
        };
    }
}
