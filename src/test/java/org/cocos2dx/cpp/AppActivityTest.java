/*
 * Checks the import path from a MIDI intent to the native side under Robolectric. ImportActivity
 * must copy the file into filesDir under a name made of the current time in seconds, then start
 * AppActivity in a new, cleared task. That AppActivity must hand the copy's path and name to
 * nativeDeeplink exactly once, even when it is recreated, while a bad import must toast and finish
 * without copying anything. The Native shadow records what reaches native code, Provider serves
 * the file for content URIs, and reset() rebuilds all shared static state before every test.
 */
package org.cocos2dx.cpp;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.Native.class)
public class AppActivityTest {
	/**
	 * Bytes written to src; the copy in filesDir is compared against them byte for byte.
	 */
	static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6};
	static final String MID = "audio/midi";
	/**
	 * Both flags together; assertHandedOver masks with this value, so other flags may be set as
	 * well, but neither of these two may be missing.
	 */
	static final int NEW = FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK;
	File src;

	@Implements(ImportActivity.class)
	public static class Native extends ShadowActivity {
		/**
		 * Arguments of the latest nativeDeeplink call as path, name, deeplink, error, plus the
		 * number of calls; both are static because the shadowed method is static, so reset()
		 * clears them.
		 */
		static Object[] call;
		static int calls;

		@Implementation
		protected static void nativeDeeplink(String path, String name, int deeplink, int error) {
			call = new Object[] {path, name, deeplink, error};
			calls++;
		}
	}

	/** Serves src under any content://test.midi/... URI, with its display name. */
	public static class Provider extends ContentProvider {
		/**
		 * The file that every URI opens; reset() points it at the fresh src.
		 */
		static File file;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection and always answers one row, so any content URI
		 * under this authority is named My Song.mid rather than after the file it opens.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			c.addRow(new Object[] {"My Song.mid"});
			return c;
		}
		/**
		 * Also ignores the URI and mode: every URI opens the same file read-only, and a missing
		 * file throws FileNotFoundException.
		 */
		@Override public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void reset() throws Exception {
		// AppActivity's static flags outlive a single activity, so they are cleared for each test
		// to start as a first launch.
		AppActivity.is_init_before = false;
		AppActivity.is_started_from_deeplink = false;
		Native.call = null;
		Native.calls = 0;
		// The source lives in the cache dir, not in filesDir, so assertRejected's check that
		// filesDir is empty sees only copies made by ImportActivity.
		src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mid");
		Files.write(src.toPath(), MIDI);
		Provider.file = src;
		Robolectric.setupContentProvider(Provider.class, "test.midi");
		// Robolectric's clock, which ImportActivity's System.currentTimeMillis() reads
		SystemClock.setCurrentTimeMillis(1_700_000_000_123L);
	}

	/**
	 * setDataAndType sets both at once because setData alone would clear the type; setup() runs
	 * the activity through create, start and resume before it is returned.
	 */
	static ImportActivity open(String action, String type, Uri data, Uri stream) {
		Intent i = new Intent(action).setDataAndType(data, type);
		if (stream != null) i.putExtra(EXTRA_STREAM, stream);
		return Robolectric.buildActivity(ImportActivity.class, i).setup().get();
	}

	/** Launches AppActivity with the intent ImportActivity started; checks what reached native. */
	static void assertHandedOver(ImportActivity a, String name) throws Exception {
		// Takes the intent ImportActivity started, or null if it started none.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(NEW, next.getFlags() & NEW);
		// recreate() destroys this AppActivity and builds a second one from the same intent.
		Robolectric.buildActivity(AppActivity.class, next).setup().recreate();
		assertEquals(1, Native.calls); // a recreated AppActivity must not hand it over again
		String path = (String) Native.call[0];
		// The path is a bare number, the copy's file name in filesDir, and parseLong throws if it
		// is not. With the clock set to 1_700_000_000_123 ms the name is at least 1_700_000_000
		// seconds, and it cannot be later than the clock now.
		long t = Long.parseLong(path);
		assertTrue(t >= 1_700_000_000L && t <= ShadowSystem.currentTimeMillis() / 1000);
		assertEquals(name, Native.call[1]);
		// A good import passes deeplink 1 and error 0.
		assertEquals(1, Native.call[2]);
		assertEquals(0, Native.call[3]);
		assertArrayEquals(MIDI, Files.readAllBytes(new File(a.getFilesDir(), path).toPath()));
	}

	static void assertRejected(ImportActivity a, int toasts) {
		// Toasts add up within one test, so the caller passes the running total: 1, 2, then 3
		// after each rejection in turn.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("Error reading file", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, a.getFilesDir().list().length);
	}

	@Test
	public void viewFileUri() throws Exception {
		assertHandedOver(open(ACTION_VIEW, MID, Uri.fromFile(src), null), "song.mid");
	}

	@Test
	public void viewContentUriUsesDisplayName() throws Exception {
		Uri u = Uri.parse("content://test.midi/document/42");
		// The type audio/x-midi is accepted too, and for a content URI the name comes from the
		// provider's display name.
		assertHandedOver(open(ACTION_VIEW, "audio/x-midi", u, null), "My Song.mid");
	}

	@Test
	public void sendExtraStream() throws Exception {
		// A SEND carries no data; the URI comes in EXTRA_STREAM, here with the type audio/mid.
		assertHandedOver(open(ACTION_SEND, "audio/mid", null, Uri.fromFile(src)), "song.mid");
	}

	@Test
	public void unreadableImportsShowErrorAndFinish() {
		// Three ways to fail: no MIME type, an http URI, and a file URI to a file that does not
		// exist.
		assertRejected(open(ACTION_VIEW, null, Uri.fromFile(src), null), 1);
		assertRejected(open(ACTION_VIEW, MID, Uri.parse("http://x/a.mid"), null), 2);
		assertRejected(open(ACTION_VIEW, MID, Uri.fromFile(new File(src + ".gone")), null), 3);
	}

	@Test
	public void emailRequestNeedsMailApp() {
		// No activity resolves mailto: yet, so the first request must toast Error and start
		// nothing; the started intents are read from this AppActivity.
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		Email.email_request_song("me@x.org", "Song", "Please add");
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "mail";
		ri.activityInfo.name = "mail.Compose";
		// Once the package manager resolves ACTION_SENDTO with mailto:, the same request starts
		// the mail intent.
		shadowOf(app.getPackageManager())
				.addResolveInfoForIntent(new Intent(ACTION_SENDTO, Uri.parse("mailto:")), ri);
		Email.email_request_song("me@x.org", "Song", "Please add");
		// Still one toast: the second request shows none.
		assertEquals(1, ShadowToast.shownToastCount());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ACTION_SENDTO, i.getAction());
		assertEquals("mailto:", i.getDataString());
		// The address goes in as a one-element array, as EXTRA_EMAIL expects.
		assertArrayEquals(new String[] {"me@x.org"}, i.getStringArrayExtra(EXTRA_EMAIL));
		assertEquals("Song", i.getStringExtra(EXTRA_SUBJECT));
		assertEquals("Please add", i.getStringExtra(EXTRA_TEXT));
	}

	@Test
	public void launchedOnItsOwnSendsNothing() {
		// Launched with no intent data: init runs, but nothing reaches nativeDeeplink.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(AppActivity.is_init_before);
		assertNull(Native.call);
	}
}
