/*
 * Covers the start of the app. When agreed.dat is absent, launching shows the terms dialog and no
 * board view until the user agrees. Agreeing writes agreed.dat and builds the board. A launch that
 * finds the file skips straight to the main screen. That screen must have its title sprite, four
 * labelled buttons, the game view and banner in the root layout, and a loaded typeface.
 */
package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.io.File;

/** The terms, then the main screen. */
public class StartTest extends ScreenTest {
    @Test
    public void firstLaunchShowsTermsAndAgreeingBuildsTheMainScreen() throws Exception {
        launch(false);
        AlertDialog terms = dialog();
        assertEquals("이용약관", title(terms));
        assertTrue(text(terms, 0).startsWith("제1장 총칙"));
        assertEquals("( 동 의 )", terms.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("앱종료", terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The main screen is built only after the terms are agreed.
        assertNull(activity.boardView);

        press(terms, AlertDialog.BUTTON_POSITIVE);
        // Agreement is saved as agreed.dat, the same file that launch(true) writes in advance.
        assertTrue(new File(folder(), "agreed.dat").isFile());
        assertNotNull(activity.boardView);
        assertFalse(terms.isShowing());
    }

    @Test
    public void laterLaunchSkipsTheTerms() throws Exception {
        launch(true);
        // With the file already present, no dialog of any kind is shown.
        assertNull(dialog());
        assertNotNull(view);
    }

    @Test
    public void mainScreenShowsTitleFourButtonsBannerAndTypeface() throws Exception {
        launch(true);
        assertEquals("부수 한자 게임학습 ver1.08", view.backgroundSprite.textLabel.get(0));
        assertTrue(view.allSprites.contains(view.backgroundSprite));
        for (String label : new String[] {"검색", "획수별 부수", "게임학습", "문의사항"}) {
            // The label doubles as the assertion message. A missing button makes button() return
            // null, which is never found in allSprites.
            assertTrue(label, view.allSprites.contains(button(label)));
        }
        // The game view is the first child of the root layout and the banner the second.
        assertEquals(view, activity.rootLayout.getChildAt(0));
        assertTrue(activity.rootLayout.getChildAt(1) instanceof AdView);
        assertNotNull(activity.typeface);
    }
}
