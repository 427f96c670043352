/*
 * Runs MainActivity through its start-up under Robolectric and lets the main looper run one second
 * of posted work. It then prints the title and both button texts of the latest AlertDialog, or a
 * notice when none was shown.
 */
package com.jalbevex.busustudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start command: launches MainActivity as Android does and prints the first screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Work posted to the main looper runs only when the looper is idled, so this happens
        // before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            System.out.println("No dialog is shown.");
            return;
        }
        System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        System.out.println("Buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " | " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }
}
