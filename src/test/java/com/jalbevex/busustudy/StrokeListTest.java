/*
 * Tests the radicals-by-stroke-count popup. Tapping "획수별 부수" adds 16 stroke tiles and an
 * unlabelled close control to backButtons. The popup's sprites take touches before the main
 * buttons and are drawn after them. Tapping a tile fills activity.menuList, and a row opens the
 * preview. The close control must remove the popup, the list and every tile. A separate check
 * confirms that a tile label yields its two-digit stroke count.
 */
package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Radicals by stroke count. */
public class StrokeListTest extends ScreenTest {
    @Test
    public void tilesListTheirRowAndTheCloseControlRemovesThePopup() throws Exception {
        launch(true);
        tap(button("획수별 부수"));
        assertNotNull(view.strokePopup);
        List<SpriteLayer.TouchSprite> tiles = new ArrayList<>();
        SpriteLayer.TouchSprite close = null;
        // Tiles are recognised by a first label line ending in "획". Any other sprite that has an
        // action but no label is taken as the close control, and the last one met wins.
        for (SpriteLayer.TouchSprite sprite : view.backButtons) {
            if (sprite.textLabel != null && sprite.textLabel.get(0).endsWith("획")) tiles.add(sprite);
            else if (sprite.action != null && sprite.textLabel == null) close = sprite;
        }
        assertEquals(16, tiles.size());
        assertEquals("1획", tiles.get(0).textLabel.get(0));
        assertEquals("16획", tiles.get(15).textLabel.get(0));
        // The popup covers the main buttons: its sprites come first for the touch, last for the draw.
        assertTrue(view.backButtons.indexOf(tiles.get(0)) < view.backButtons.indexOf(button("검색")));
        // The draw-order check is made after pruneFrontLayers has run.
        view.pruneFrontLayers();
        assertTrue(view.allSprites.indexOf(tiles.get(0)) > view.allSprites.indexOf(button("검색")));

        // Tiles are kept in label order, so index 2 is the 3-stroke tile.
        tap(tiles.get(2));
        // 31 radicals have three strokes, and "입구" is listed first.
        assertEquals(31, activity.menuList.getAdapter().getCount());
        assertEquals("3획 口 입구", activity.menuList.getAdapter().getItem(0));

        activity.menuList.performItemClick(null, 0, 0);
        idle(100);
        assertTrue(activity.previewPopup.isShowing());
        tap(activity.previewCloseButton);
        assertNull(activity.previewPopup);

        // The list is kept before closing, so its removal from the root layout can be checked once
        // menuList is null.
        ListView list = activity.menuList;
        tap(close);
        assertNull(view.strokePopup);
        assertNull(activity.menuList);
        // An index of −1 means the list is no longer a child of the root layout.
        assertEquals(-1, activity.rootLayout.indexOfChild(list));
        for (SpriteLayer.TouchSprite tile : tiles) {
            assertTrue(tile.isDead());
            assertFalse(view.backButtons.contains(tile));
        }
    }

    @Test
    public void tileLabelsGiveTheirStrokeCount() {
        // The suffix "획" is stripped first, then the leading digits are read, and both digits of
        // "16" count.
        assertEquals(16, GameUtils.parseLeadingInt(GameUtils.stripSuffix("16획")));
    }
}
