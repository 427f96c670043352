/*
 * Tests search by radical name and the preview of a found radical. search() launches, opens the
 * search field and checks that the field sits directly in the activity's root layout. Typing into
 * it then fills activity.menuList and adds view.listCloseButton, and a non-matching text removes
 * both. Clicking a list row opens activity.previewPopup with a close sprite placed just above it.
 * buildItemBitmap is checked for giving a keyword its own colours.
 */
package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;

/** Search by radical name, and the radical preview. */
public class SearchTest extends ScreenTest {
    /**
     * Shared setup for the first three tests, and it does its own launch.
     */
    EditText search() throws Exception {
        launch(true);
        tap(button("검색"));
        EditText field = view.searchField.getView();
        assertEquals(activity.rootLayout, field.getParent());
        assertEquals("검색어를 여기에 입력하세요", field.getHint().toString());
        return field;
    }

    @Test
    public void typingANameListsItsMatchAndNoMatchRemovesTheList() throws Exception {
        EditText field = search();
        // Setting the text is enough to filter the list synchronously, with no idling.
        field.setText("사람인");
        assertNotNull(activity.menuList);
        assertEquals(1, activity.menuList.getAdapter().getCount());
        assertEquals("2획 人亻 사람인", activity.menuList.getAdapter().getItem(0));
        assertTrue(view.backButtons.contains(view.listCloseButton));

        // The longer text contains "사람인" but is not a whole name, so the list and its close button
        // are removed.
        field.setText("사람인없음");
        assertNull(activity.menuList);
        assertNull(view.listCloseButton);
    }

    @Test
    public void theListsCloseButtonRemovesItAndGivesTheKeyboardBack() throws Exception {
        EditText field = search();
        field.setText("물고기어");
        assertEquals("11획 魚 물고기어", activity.menuList.getAdapter().getItem(0));
        tap(view.listCloseButton);
        assertNull(activity.menuList);
        assertNull(view.listCloseButton);
        // After the list closes, the search field has focus again, ready for more typing.
        assertTrue(field.hasFocus());
    }

    @Test
    public void tappingAListedRadicalShowsThePreviewAndItsCloseButtonRemovesIt() throws Exception {
        EditText field = search();
        field.setText("사람인");
        // A click on row 0 with a null view and id 0 fires the list's item listener. Idling lets
        // the preview open.
        activity.menuList.performItemClick(null, 0, 0);
        idle(100);
        GameUtils.PreviewPopup popup = activity.previewPopup;
        assertTrue(popup.isShowing());
        assertNotNull(popup.getImageView().getDrawable());
        SpriteLayer.TouchSprite close = activity.previewCloseButton;
        assertTrue(view.backButtons.contains(close));
        // The close button's bottom edge equals the popup's top, which places it directly above
        // the preview.
        assertEquals((int) popup.getY(), close.position.bottom());

        tap(close);
        assertFalse(popup.isShowing());
        assertNull(activity.previewPopup);
        assertTrue(close.isDead());
    }

    @Test
    public void aKeywordGetsItsOwnBackgroundAndTextColour() throws Exception {
        launch(true);
        // Two entries with different keywords are rendered: one must get black text and the other
        // white, and their bitmaps must differ.
        MainActivity.ItemBitmap paper = activity.buildItemBitmap("2획 人亻 사람인");
        MainActivity.ItemBitmap drum = activity.buildItemBitmap("13획 鼓 북고");
        assertEquals(Color.BLACK, paper.textStyle.paint.getColor());
        assertEquals(Color.WHITE, drum.textStyle.paint.getColor());
        assertFalse(paper.bitmap.sameAs(drum.bitmap));
        // The drum entry's text size is half the screen width, within half a pixel.
        assertEquals(activity.appConfig.screenWidth / 2f, drum.textStyle.getTextSize(), 0.5f);
    }
}
