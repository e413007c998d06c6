/*
 * Tests under Robolectric how MainActivity reacts to launch intents: whether it plays a chime,
 * whether it loads the translator page, and when it releases each chime player. Each test goes
 * through start, which installs ShadowMediaPlayer hooks before the activity is built. One hook
 * gives every media source a 500 ms duration. The other records every MediaPlayer created, in
 * creation order, so state(0) is the first chime and state(1) the second. loadedUrl idles the main
 * looper first, so page loads posted there are counted.
 */
package org.pellaria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String URL = "https://assist-app.example/translate?assist=1";
    private final List<MediaPlayer> players = new ArrayList<>();

    private ActivityController<MainActivity> start(String action) {
        // MediaInfo(500, 0) means 500 ms of playback and no preparation delay, so the 600 ms idle
        // below runs past the end of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Set before setup because the activity may create its chime while it is being created and
        // resumed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
    }

    private ShadowMediaPlayer.State state(int player) {
        return shadowOf(players.get(player)).getState();
    }

    private static String loadedUrl(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsWebViewWithoutChimeOrPage() {
        MainActivity activity = start(Intent.ACTION_MAIN).get();
        // An intent with no action must start neither a chime nor a page load.
        activity.onNewIntent(new Intent());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getBridge().getWebView(), content.getChildAt(0));
        // Null means the WebView was never asked to load any URL.
        assertNull(loadedUrl(activity));
        assertTrue(players.isEmpty());
    }

    @Test
    public void assistLaunchPlaysChimeAndLoadsTranslator() {
        MainActivity activity = start(Intent.ACTION_ASSIST).get();
        assertEquals(STARTED, state(0));
        assertEquals(URL, loadedUrl(activity));
        // 600 ms is more than the 500 ms duration, so playback completes; END is the state after
        // release(), so completion releases the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(END, state(0));
    }

    @Test
    public void voiceCommandWhileRunningReplacesChime() {
        ActivityController<MainActivity> controller = start(Intent.ACTION_ASSIST);
        Intent voice = new Intent(Intent.ACTION_VOICE_COMMAND);
        controller.newIntent(voice);
        // assertSame shows the activity replaced its intent with the new one.
        assertSame(voice, controller.get().getIntent());
        // The first chime is released before the second player starts.
        assertEquals(END, state(0));
        assertEquals(STARTED, state(1));
        assertEquals(URL, loadedUrl(controller.get()));
        controller.destroy();
        // Destroying the activity releases a chime that is still playing.
        assertEquals(END, state(1));
    }

    @Test
    public void chimeErrorReleasesPlayer() {
        start(Intent.ACTION_ASSIST);
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(END, state(0));
    }

    @Test
    public void manifestRegistersMainActivityInOneTask() {
        MainActivity activity = start(Intent.ACTION_MAIN).get();
        PackageManager pm = activity.getPackageManager();
        for (String action : new String[] {Intent.ACTION_ASSIST, Intent.ACTION_VOICE_COMMAND}) {
            // resolveActivity matches against the manifest's intent filters, so this checks that
            // both actions open MainActivity.
            ActivityInfo info = pm.resolveActivity(new Intent(action), 0).activityInfo;
            assertEquals(MainActivity.class.getName(), info.name);
            // singleTask makes later assist or voice intents reach the running instance through
            // onNewIntent.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        }
        assertEquals(PackageManager.PERMISSION_GRANTED,
            pm.checkPermission(android.Manifest.permission.INTERNET, activity.getPackageName()));
        assertEquals(activity.getString(R.string.app_name), activity.getApplicationInfo().loadLabel(pm));
    }
}
