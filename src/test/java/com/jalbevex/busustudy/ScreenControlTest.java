package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The contact dialog, the back key and exit, pause and resume. */
public class ScreenControlTest extends ScreenTest {
    @Test
    public void contactShowsTheSelectableEmail() throws Exception {
        launch(true);
        tap(button("문의사항"));
        AlertDialog contact = dialog();
        assertEquals("문의사항, 버그 제보", title(contact));
        assertEquals("이메일:contact@studyapp.example", text(contact, 0));
        // The first content row is a TextView that can be selected, so the contact text can be
        // copied.
        assertTrue(((TextView) content(contact).getChildAt(0)).isTextSelectable());
        assertEquals("[ 닫 기 ]", contact.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void eachButtonOfADialogWithoutViewsRunsItsHandler() throws Exception {
        launch(true);
        // Records each handler's button constant in the order the handlers run.
        final List<Object> ran = new ArrayList<>();
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            // A fresh dialog is built each round, so each button is pressed once. Three entries
            // from three presses shows that each press ran exactly one handler, and that it was
            // the right one.
            InfoDialog info = new InfoDialog(activity);
            info.positiveTask = record(ran, AlertDialog.BUTTON_POSITIVE);
            info.negativeTask = record(ran, AlertDialog.BUTTON_NEGATIVE);
            info.neutralTask = record(ran, AlertDialog.BUTTON_NEUTRAL);
            info.showDialog(false, 0, "t", "yes", "no", "later", null);
            // Idling lets the dialog show before its button is pressed.
            idle(100);
            press(dialog(), which);
            assertEquals(which, ran.get(ran.size() - 1));
        }
        assertEquals(3, ran.size());
    }

    /**
     * The listener ignores the touched items and only appends the given constant.
     */
    static GameUtils.ActionTask record(final List<Object> ran, final int which) {
        GameUtils.ActionTask task = new GameUtils.ActionTask();
        task.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.ItemList<Object> items) {
                ran.add(which);
            }
        };
        return task;
    }

    @Test
    public void backClosesThePreviewThenTheListThenThePopupThenAsksToExit() throws Exception {
        launch(true);
        // These steps open the popup, the 5-stroke list and then a preview, so that each back
        // press has a layer to close.
        tap(button("획수별 부수"));
        for (SpriteLayer.TouchSprite sprite : view.backButtons.copy()) {
            if (sprite.textLabel != null && "5획".equals(sprite.textLabel.get(0))) tap(sprite);
        }
        activity.menuList.performItemClick(null, 0, 0);
        idle(100);
        // The close buttons are captured now, because closing nulls the fields that hold them but
        // the killed sprites still need checking.
        SpriteLayer.TouchSprite previewClose = activity.previewCloseButton, listClose = view.listCloseButton;

        // Each back press closes only the topmost layer: first the preview, then the list, then
        // the popup.
        activity.onBackPressed();
        assertNull(activity.previewPopup);
        assertTrue(previewClose.isDead());
        assertNotNull(activity.menuList);

        activity.onBackPressed();
        assertNull(activity.menuList);
        assertTrue(listClose.isDead());
        assertNotNull(view.strokePopup);

        activity.onBackPressed();
        assertNull(view.strokePopup);
        assertNull(dialog());

        // With nothing left open, back asks before exiting. Idling lets that dialog appear.
        activity.onBackPressed();
        idle(100);
        assertEquals("앱을 종료하시겠습니까?", text(dialog(), 0));
        assertEquals("앱종료", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void releasingTheViewStopsTheTickTheLoadingDialogAndTheSprites() throws Exception {
        launch(true);
        // A loading dialog and a game board are both started, so that release has every kind of
        // resource to stop.
        view.showLoadingAndStart();
        view.setupGame(0);
        GameView.Sprite board = view.board;
        view.releaseResources();
        assertNull(view.scheduler);
        assertNull(view.adController);
        assertNull(view.backgroundSprite);
        // button() skips dead sprites, so a null result for "검색" shows the main buttons were
        // killed too.
        assertTrue(board.isDead() && button("검색") == null);
    }

    @Test
    public void pauseStopsTheRenderThreadAndBannerAndResumeRestartsThem() throws Exception {
        launch(true);
        // The banner is the second child of the root layout, after the game view.
        AdView banner = (AdView) activity.rootLayout.getChildAt(1);
        controller.pause();
        assertFalse(view.running);
        assertNull(view.gameThread);
        assertTrue(banner.paused);

        controller.resume();
        assertTrue(view.running);
        assertNotNull(view.gameThread);
        assertFalse(banner.paused);

        // The lifecycle calls are chained, and destroy reaches the banner's destroy.
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }

    @Test
    public void theRenderThreadStopsWithTheSurfaceAndStartsAgainWithIt() throws Exception {
        launch(true);
        view.surfaceCreated(view.getHolder());
        assertTrue(view.gameThread.isAlive());
        // surfaceDestroyed runs on its own thread and is joined for at most 2 seconds. If it never
        // returns, the assertion below fails instead of the test hanging.
        Thread destroy = new Thread(() -> view.surfaceDestroyed(view.getHolder()));
        destroy.start();
        destroy.join(2000);
        assertFalse(destroy.isAlive());

        view.surfaceCreated(view.getHolder());
        assertTrue(view.gameThread.isAlive());
        // Stops the restarted render thread so it does not outlive the test.
        view.stopGame();
    }
}
