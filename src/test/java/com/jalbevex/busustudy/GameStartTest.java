/*
 * Tests how a game starts from the menu on the activity that ScreenTest launches: the loading
 * dialog and its run-now button, the interstitial count, the rules dialog, the list of boards, and
 * the chosen board reaching the sprite list. A counter file in the app folder sets the wait that
 * the loading dialog shows.
 */
package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;

import java.io.File;

/** The loading dialog, the interstitial, the rules and the list of boards. */
public class GameStartTest extends ScreenTest {
    @Test
    public void runningNowShowsTheAdThenTheRulesThenTheBoards() throws Exception {
        launch(true);
        // shownCount is a static field, so each test reads it first and checks only the
        // difference.
        int shown = InterstitialAd.shownCount;
        tap(button("게임학습"));
        AlertDialog loading = dialog();
        assertEquals("잠시 기다려 주십시오...", title(loading));
        assertTrue(text(loading, 0).startsWith("게임 로딩 중..."));
        assertEquals("지금 바로 실행", text(loading, 1));

        // Child 1 of the content is the run-now button whose text was checked above.
        content(loading).getChildAt(1).performClick();
        assertFalse(loading.isShowing());
        assertEquals(shown + 1, InterstitialAd.shownCount);
        idle(1100);
        // Once the dialog is closed, its countdown line stays empty after more than a second.
        assertEquals("", text(loading, 2));
        AlertDialog rules = dialog();
        assertEquals("게임 규칙 설명", title(rules));
        assertTrue(text(rules, 0).contains("## 게임 규칙 ##"));

        press(rules, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, activity.menuList.getAdapter().getCount());
        assertEquals("에버그린", activity.menuList.getAdapter().getItem(1));
        activity.menuList.performItemClick(null, 1, 1);
        idle(100);
        assertNull(activity.menuList);
        assertNotNull(view.board);
        assertTrue(view.allSprites.contains(view.board));
        view.scheduler.dispose();
    }

    @Test
    public void backingOutOfTheLoadingDialogStartsNothing() throws Exception {
        launch(true);
        int shown = InterstitialAd.shownCount;
        tap(button("게임학습"));
        AlertDialog loading = dialog();
        loading.onBackPressed();
        // Twelve seconds pass, longer than any wait shown, yet neither a new dialog nor an ad
        // appears.
        idle(12000);
        assertFalse(loading.isShowing());
        assertEquals(loading, dialog());
        assertEquals(shown, InterstitialAd.shownCount);
    }

    @Test
    public void theWaitShortensWithEachShowingDownToThreeSeconds() throws Exception {
        launch(true);
        File counter = new File(folder(), "adfc.dat");
        // Each case is {stored count, or -1 for no file; seconds shown; count afterwards}. With no
        // file the wait is 10 and the count becomes 1, a stored 1 gives 9 and 2, and from 7 on the
        // wait stays at 3 and the count at 8.
        int[][] cases = {{-1, 10, 1}, {1, 9, 2}, {7, 3, 8}, {8, 3, 8}};
        for (int[] c : cases) {
            counter.delete();
            if (c[0] >= 0) GameUtils.writeInt(c[0], folder(), "adfc.dat", 0);
            view.showLoadingAndStart();
            // A little over one second gives the countdown line its first text.
            idle(1010);
            assertEquals(c[1] + "초 후 자동으로 실행됩니다\n", text(dialog(), 2));
            assertEquals(c[2], GameUtils.readInt(counter.getPath(), 0));
        }
        // The last case leaves a 3-second wait, after which the rules dialog has replaced the
        // loading one.
        idle(4100);
        assertEquals("게임 규칙 설명", title(dialog()));
    }
}
