/*
 * Base for the screen tests: it runs MainActivity under Robolectric and drives it through the same
 * entry points a user would. launch() must come first, because it sets controller, activity and
 * view. Taps are sent to GameView.onTouchEvent at a sprite's centre. Dialogs are read through
 * ShadowAlertDialog from the latest one shown. Every action is followed by idling the main looper
 * for 100 ms, so that work the app posts runs before the test looks.
 */
package com.jalbevex.busustudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Launches MainActivity as Android does and works its screen as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Keeps the activity's lifecycle, which tests step through with pause, resume, stop and
     * destroy.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    GameView view;

    void launch(boolean agreed) throws Exception {
        // Writing a single byte 1 to agreed.dat at offset 0 marks the terms as accepted before the
        // activity starts. A false argument writes nothing here.
        if (agreed) GameUtils.writeFile((byte) 1, folder(), "agreed.dat", 0);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // This stays null until the terms are agreed, which StartTest relies on.
        view = activity.boardView;
        idle(100);
    }

    static String folder() {
        // The trailing slash lets callers append a file name directly, as in folder() +
        // "data.dat".
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs the tasks that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void tap(SpriteLayer.TouchSprite sprite) {
        // Only ACTION_DOWN is sent, at the sprite's centre, with down time, event time and meta
        // state all 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sprite.getCenterX(), sprite.getCenterY(), 0));
        idle(100);
    }

    /** The live button whose first text line is the given one. */
    SpriteLayer.TouchSprite button(String text) {
        for (SpriteLayer.TouchSprite sprite : view.backButtons) {
            // The first live match in backButtons order is returned. Once the button has been
            // killed, the result is null.
            if (!sprite.isDead() && sprite.textLabel != null && text.equals(sprite.textLabel.get(0))) return sprite;
        }
        return null;
    }

    static AlertDialog dialog() {
        // Returns null when no AlertDialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The views that the dialog shows in its scrolled content. */
    static ViewGroup content(AlertDialog dialog) {
        // The first child of the dialog's custom view is the group of text rows that text()
        // indexes into.
        return (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    static String text(AlertDialog dialog, int i) {
        return String.valueOf(((TextView) content(dialog).getChildAt(i)).getText());
    }

    static void press(AlertDialog dialog, int which) {
        // The click runs the button's handler, and idling lets any work it posts complete.
        dialog.getButton(which).performClick();
        idle(100);
    }
}
