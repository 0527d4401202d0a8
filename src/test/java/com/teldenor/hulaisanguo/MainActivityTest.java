/*
 * Robolectric tests that drive MainActivity through its logo screens, menu music, tap-to-skip,
 * activation dialogs, settings toggles and exit. Each test builds the activity, advances the main
 * looper's clock to fire its timed steps, then reads state from the flipper's displayed child, the
 * private mPlayer field, the latest alert dialog and the UUAppConnect log. The UUAppConnect
 * singleton's balance is shared state, so start sets it before each activity is built.
 */
package com.teldenor.hulaisanguo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.uucun.adsdk.UUAppConnect;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void giveTheMusicALength() {
        // Gives every data source a 1000 ms duration and no preparation delay, so the 1500 ms idle
        // in the first test runs past the end of the track.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private MainActivity start(int points) {
        // getInstance keys the singleton on the application context, so this balance is the one
        // the activity reads during setup's create, start and resume.
        UUAppConnect.getInstance(RuntimeEnvironment.getApplication()).setPoints(points);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ViewFlipper flipper(MainActivity a) {
        return (ViewFlipper) a.findViewById(R.id.flipper);
    }

    private static MediaPlayer player(MainActivity a) {
        // Reads the private field by name, so renaming mPlayer in MainActivity breaks these tests
        // at run time rather than at compile time.
        return ReflectionHelpers.getField(a, "mPlayer");
    }

    private static Button click(MainActivity a, int id) {
        Button b = (Button) a.findViewById(id);
        // performClick returns true only when a click listener ran; idling afterwards lets any
        // work the listener posted finish before the caller asserts.
        assertTrue(b.performClick());
        ShadowLooper.idleMainLooper();
        return b;
    }

    /** The latest dialog's message; its 免费激活 button must reach the offer wall. */
    private static String dialogOpensOffers() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        Button free = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("免费激活", free.getText().toString());
        // Clearing the log drops startup entries such as initSdk, so get(0) below is the first
        // UUAppConnect line written after the tap.
        ShadowLog.clear();
        free.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("UUAppConnect").get(0).msg.startsWith("showOffers"));
        return message;
    }

    @Test
    public void startShowsTheLogosThenTheMenuWithLoopingMusic() {
        MainActivity a = start(0);
        assertEquals(0, flipper(a).getDisplayedChild());
        // Two seconds on the looper clock brings the second child; the music starts only at five
        // seconds, with the third child.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertEquals(1, flipper(a).getDisplayedChild());
        assertFalse(player(a).isPlaying());
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertEquals(2, flipper(a).getDisplayedChild());
        assertTrue(player(a).isPlaying());
        // At 6500 ms the 1000 ms track has ended at least once, so still playing shows it restarts
        // on completion.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertTrue("the music loops when it completes", player(a).isPlaying());
    }

    @Test
    public void leavingTheAppReleasesTheMusicAndDropsTheTimers() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowMediaPlayer music = shadowOf(player(c.get()));
        c.pause().stop().destroy();
        // Five seconds would reach the menu if the activity's timers survived destroy; the flipper
        // stays on child 0 and the player ends.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        assertEquals(0, flipper(c.get()).getDisplayedChild());
    }

    @Test
    public void aTapOnTheOpeningScreenSkipsToTheMenu() {
        MainActivity a = start(0);
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        ViewFlipper f = flipper(a);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the flipper's centre, two seconds in, is enough to jump straight
        // to the menu.
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                f.getWidth() / 2f, f.getHeight() / 2f, 0));
        assertEquals(2, flipper(a).getDisplayedChild());
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void startGameAsksForActivationAndOpensTheOfferWall() {
        MainActivity a = start(0);
        click(a, R.id.button1);
        assertTrue(dialogOpensOffers().contains("请先激活游戏"));
    }

    /** Taps 激活游戏 on an app started with this balance; returns the dialog's message. */
    private String activate(int points) {
        // Each call starts a fresh activity, and start resets the balance, so calls within one
        // test don't affect each other.
        click(start(points), R.id.button3);
        return dialogOpensOffers();
    }

    @Test
    public void activationSpendsTheWholeBalanceAndShowsWhatIsLeft() {
        // A balance of 80 leaves 0, not 30, so activation spends everything rather than a fixed
        // 50.
        assertTrue(activate(80).contains("您目前有0积分"));
    }

    @Test
    public void activationSpendsFromFiftyOnly() {
        // 49 is left untouched, while exactly 50 is spent down to 0.
        assertTrue(activate(49).contains("您目前有49积分"));
        assertTrue(activate(50).contains("您目前有0积分"));
    }

    @Test
    public void settingsToggleAndReturnToTheMenu() {
        MainActivity a = start(0);
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        click(a, R.id.button2);
        assertEquals(3, flipper(a).getDisplayedChild());
        assertEquals("双人模式", click(a, R.id.button5).getText().toString());
        assertEquals("单人模式", click(a, R.id.button5).getText().toString());
        assertEquals("任务 → 关", click(a, R.id.button6).getText().toString());
        assertEquals("任务 → 开", click(a, R.id.button6).getText().toString());
        assertEquals("音效 → 关", click(a, R.id.button7).getText().toString());
        assertFalse(player(a).isPlaying());
        assertEquals("音效 → 开", click(a, R.id.button7).getText().toString());
        assertTrue(player(a).isPlaying());
        click(a, R.id.button8);
        assertEquals(2, flipper(a).getDisplayedChild());
        click(a, R.id.button2);
        // Back on the settings screen is consumed and returns to the menu instead of exiting.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, flipper(a).getDisplayedChild());
    }

    @Test
    public void theSoundToggleWorksWhenTheMusicFailedToLoad() {
        // Maps every file descriptor to the key "bg" so the IOException registered next fires when
        // the activity loads its music, leaving mPlayer null.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bg");
        ShadowMediaPlayer.addException(DataSource.toDataSource("bg"), new IOException());
        MainActivity a = start(0);
        assertNull(player(a));
        assertEquals("音效 → 关", click(a, R.id.button7).getText().toString());
        assertEquals("音效 → 开", click(a, R.id.button7).getText().toString());
    }

    @Test
    public void exitStopsTheMusicAndEndsTheProcess() {
        MainActivity viaButton = start(0);
        assertExits(viaButton, () -> click(viaButton, R.id.button4));
        MainActivity viaBack = start(0);
        assertExits(viaBack, () -> viaBack.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static void assertExits(MainActivity a, Runnable action) {
        ShadowMediaPlayer music = shadowOf(player(a));
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so the old manager can be restored; checkExit turns
        // System.exit into an exception carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("the process did not end");
        } catch (SecurityException e) {
            // Status 0 is expected; if the action returns without exiting, fail throws an
            // AssertionError, which this catch does not swallow.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // Checked after exit is intercepted: the player must already be released when the process
        // would have ended.
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
    }
}
