/*
 * Checks the radical table that GameView builds at launch, taken here from view.characterTable.
 * The table holds 17 rows indexed by stroke count and 214 entries in total. Every name the game
 * code looks up must exist in its row, lookups must refuse wrong rows, out-of-range rows and empty
 * names, and search must match whole names only. parseUnitData is also fed a small byte array
 * directly.
 */
package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** The radical table that GameView reads from res/raw/busu at start. */
public class RadicalTableTest extends ScreenTest {
    /**
     * Set by start() before each test, from a fresh launch with the terms agreed.
     */
    GameView.Table table;

    @Before
    public void start() throws Exception {
        launch(true);
        table = view.characterTable;
    }

    @Test
    public void holdsAll214RadicalsIn17Rows() {
        assertEquals(17, table.count);
        assertEquals(17, table.rows.size());
        int total = 0;
        // Entries are summed across every row, so a row that parses short shows up as a total
        // below 214.
        for (GameView.StrokeRow row : table.rows) total += row.items.size();
        assertEquals(214, total);
    }

    @Test
    public void everyNameTheCodeLooksUpStandsInItsRow() {
        // Each animal and plant image id maps to a name and a row. The name doubles as the
        // assertion message, so a failure reports which name was missing.
        for (int id : view.animalImageIds()) {
            GameView.AnimalInfo info = view.findAnimalInfo(id);
            assertNotNull(info.name, table.findItemInRow(info.index, info.name));
        }
        for (int id : view.plantImageIds()) {
            GameView.PlantSpec spec = view.findPlantSpec(id);
            assertNotNull(spec.name, table.findItemInRow(spec.index, spec.name));
        }
        assertNotNull(table.findItemInRow(11, "새조"));
        String[] keywords = {"이치", "코비", "솥정", "북고", "기장서", "누를황", "가지런할제", "소금로", "보리맥", "삼마",
                "머리털머리", "싸움투", "가죽피", "가죽혁", "가죽위"};
        // Paired by index with keywords; for example, "북고" must be in row 13 and "가죽피" in row 5.
        int[] rows = {15, 14, 13, 13, 12, 12, 14, 11, 11, 11, 10, 10, 5, 9, 9};
        for (int i = 0; i < keywords.length; i++) assertNotNull(keywords[i], table.findItemInRow(rows[i], keywords[i]));
    }

    @Test
    public void rowLookupRefusesOtherRowsAndEmptyNames() {
        // "사람인" is a 2-stroke entry, so asking in row 3 returns null. Rows 0 and 18 lie past both
        // ends of the 17 rows.
        assertNull(table.findItemInRow(3, "사람인"));
        assertNull(table.findItemInRow(0, "사람인"));
        assertNull(table.findItemInRow(18, "사람인"));
        assertNull(table.findItemInRow(2, ""));
    }

    @Test
    public void searchMatchesWholeNamesAndDescribesTheEntry() throws Exception {
        GameUtils.ItemList<GameView.Entry> found = table.findItems("사람인");
        assertEquals(1, found.size());
        // A description gives the stroke count with 획, then the forms, then the name. firstLetter
        // returns only the first form, "人".
        assertEquals("2획 人亻 사람인", found.get(0).describe());
        assertEquals("人", found.get(0).firstLetter());
        // "사람" is a prefix of "사람인", yet the search returns null rather than an empty list,
        // because only whole names match.
        assertNull(table.findItems("사람"));
    }

    @Test
    public void parsesTheBytesItIsGiven() {
        // The parser reads only the array it is handed: this two-byte input yields a table of one
        // empty row, with nothing taken from the resource.
        GameView.Table other = view.parseUnitData(new byte[] {1, 0});
        assertEquals(1, other.count);
        assertEquals(0, other.rows.get(0).items.size());
    }
}
