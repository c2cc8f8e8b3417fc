/*
 * Checks MainGame's screen-level behaviour. This covers how the background picture is chosen and
 * scaled, that a linked background is downloaded once and cached, that onDestroy empties the
 * cache, that sharing inserts a PNG of the play field and opens a chooser, and that the back key
 * ends a running game. Each test launches a four-row song through start(), which replaces the two
 * image extras. The shared GameRunner.Native shadow records the end call.
 */
package com.ixvofen.blackandwhite;

import static com.ixvofen.blackandwhite.GameRunner.ends;
import static com.ixvofen.blackandwhite.GameRunner.intent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameRunner.Native.class)
public class MainGameScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameRunner start(String link, boolean defaultImage) throws Exception {
        // Launches four rows in columns 0, 1, 0, 1 in mode 0.
        return new GameRunner(intent(tmp.getRoot(), 0, 0, 1, 0, 1).putExtra("IMG_LINK", link).putExtra("displayDefaultImage", defaultImage));
    }

    private static void assertBackground(int width, int height, GameRunner r) {
        // The cast fails with ClassCastException if the background is not a bitmap. Width and
        // height are compared as one "WxH" string so a failure shows both.
        Bitmap b = ((BitmapDrawable) r.game.mCustomImage).getBitmap();
        assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
    }

    private File picture(int width, int height) throws Exception {
        File f = tmp.newFile();
        // Writes a blank RGB PNG of the given size into a fresh temporary file.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void backgroundIsTheLinkedFileOrTheDefaultPicture() throws Exception {
        String path = picture(700, 1000).getPath();
        assertBackground(350, 500, start(path, false)); // halved towards the 320x470 screen
        // With an empty link, or a path that does not exist, the default picture loads at 90x160
        // whether displayDefaultImage is true or false.
        assertBackground(90, 160, start("", true));
        assertBackground(90, 160, start("", false));
        assertBackground(90, 160, start(path + ".missing", false));
    }

    @Test
    public void linkedBackgroundIsDownloadedOnceIntoTheFileCache() throws Exception {
        byte[] png = Files.readAllBytes(picture(64, 48).toPath());
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when building the link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bg.png", ex -> {
            // The count lets the test show that the second launch makes no new request.
            requests.incrementAndGet();
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/bg.png";
            assertBackground(64, 48, start(link, false));
            // The cached file is named after the link's String.hashCode() inside the application's
            // cache directory.
            File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), String.valueOf(link.hashCode()));
            assertEquals(png.length, cached.length());
            // A second game with the same link must read the cached file, so the request count
            // stays at 1.
            assertBackground(64, 48, start(link, false));
            assertEquals(1, requests.get());
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void onDestroyClearsTheImageCache() throws Exception {
        GameRunner r = start("", true);
        // Any file placed in the game's cache directory must be gone after the game is destroyed.
        File cached = new File(r.game.getCacheDir(), "12345");
        Files.write(cached.toPath(), new byte[] {1});
        r.close();
        assertFalse(cached.exists());
    }

    @Test
    public void shareOffersAPngOfThePlayField() throws Exception {
        GameRunner r = start("", true);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null); // no media provider: the shadow inserts
        ShadowContentResolver resolver = shadowOf(r.game.getContentResolver());
        resolver.setNextDatabaseIdForInserts(6); // the insert gets the id after it
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Bytes that share() writes to the URI with id 7 are collected in png, so the test can
        // decode the screenshot.
        resolver.registerOutputStream(uri, png);
        r.game.share();
        // share() must start a chooser whose EXTRA_INTENT is a SEND of the inserted image.
        Intent chooser = shadowOf(r.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap shot = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        // The screenshot covers the whole 320x470 screen that Robolectric gives the activity here.
        assertEquals("320x470", shot.getWidth() + "x" + shot.getHeight());
    }

    @Test
    public void backKeyDuringPlayQuits() throws Exception {
        GameRunner r = start("", true);
        // The first dark tap starts play, and 300 ms of frames follow before the back key.
        r.tapDark();
        GameRunner.frames(300);
        r.game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The record reads score 1 from the single tap, event type 2, 4 notes in the song, and 0
        // retries.
        assertArrayEquals(new int[] {1, 2, 4, 0}, ends.get(0));
        assertTrue(r.game.isFinishing());
    }
}
