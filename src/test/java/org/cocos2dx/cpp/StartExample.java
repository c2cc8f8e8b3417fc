/*
 * Runs the game end to end under Robolectric for a manual look rather than a check: it asserts
 * nothing, so it fails only if a step throws, and its one result is the tempo it prints.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.aldelia.plugin.JSON;
import com.aldelia.plugin.PluginAppodeal;
import com.ixvofen.blackandwhite.MainGame;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): does the host's part under Robolectric. It launches AppActivity, sets up
 * the ad plug-in as the native side does at launch, then starts MainGame on a song as the native
 * song menu does and runs a few seconds of frames. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		PluginAppodeal ads = new PluginAppodeal(app);
		ads.configure(JSON.parse("{\"app_key\":\"example-app-key\"}"));

		// Pass -Dsong=... to play another file; the default path is relative, so it resolves only
		// when run from the project root.
		String song = System.getProperty("song", "src/test/java/org/cocos2dx/cpp/sample_song.json");
		Intent intent = new Intent(app, MainGame.class)
				.putExtra("MIDI_LOCAL_PATH", new File(song).getAbsolutePath())
				.putExtra("audio_path", "res/game/audio/bank.ckb")
				.putExtra("audio_type", 1)
				.putExtra("gameMode", 0)
				.putExtra("addSpeed", 1.0f)
				.putExtra("displayDefaultImage", true);
		MainGame game = Robolectric.buildActivity(MainGame.class, intent).setup().get();
		// Advances the main looper's clock by three seconds, running the tasks posted to it in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("song " + song + ", tempo " + game.bpm + " BPM, waiting for the first tap");
	}
}
