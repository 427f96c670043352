/*
 * Drives the board game through GameView with scripted randomness and a tick that runs only when a
 * test calls it. play() launches with the terms agreed, installs Script as the random source
 * before setupGame, pulls the repeating TimerTask out of the scheduler by reflection, and then
 * disposes the scheduler, so the game moves only on tick.run(). The booleans and ints queues are
 * shared state: each test fills them just before the tick or drop computation that should use
 * them, and Script drains them in order. The tests cover player movement, spawning and eating,
 * fight outcomes, upgrades saved to data.dat, board bounds, help, ending the game and difficulty.
 */
package com.jalbevex.busustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

/** Playing the game, help, end game and difficulty, and the rules they rest on. */
public class PlayTest extends ScreenTest {
    /**
     * Filled by tests and drained first-in, first-out by Script.nextBoolean.
     */
    final Deque<Boolean> booleans = new ArrayDeque<>();
    /**
     * Drained by Script.nextInt; the queued values are read as offsets or choices for the next
     * random draws.
     */
    final Deque<Integer> ints = new ArrayDeque<>();
    /**
     * The scheduler's own repeating task, kept after the scheduler is disposed so a test can run
     * single ticks with tick.run().
     */
    TimerTask tick;
    /**
     * Captured once after setup so tests can still check the player after the game has torn down
     * the board.
     */
    GameView.PlayerSprite player;

    /** Answers what the test queued, then true and 0, so an unscripted tick neither moves nor spawns. */
    class Script extends GameView.RandomSource {
        /**
         * RandomSource is an inner class of GameView, so its enclosing instance has to be supplied
         * explicitly through outer.super().
         */
        Script(GameView outer) {
            outer.super();
        }

        @Override
        public int nextInt(int max) {
            // The cap applies only from above: with max 100, a queued 500 comes back as 99, while
            // any queued value below max passes through unchanged.
            return ints.isEmpty() ? 0 : Math.min(ints.poll(), max - 1);
        }

        @Override
        public boolean nextBoolean() {
            // The short-circuit means poll runs only when something is queued, so an empty queue
            // yields true and never a null.
            return booleans.isEmpty() || booleans.poll();
        }
    }

    /** Builds a board as choosing one does, and takes the one-second tick to run it by hand. */
    void play() throws Exception {
        launch(true);
        // The script is installed before setupGame so that any draws made during setup also come
        // from the queues, which are empty at that point.
        view.randomSource = new Script(view);
        view.setupGame(R.drawable.board);
        // repeatTask is a private field of RepeatTimer, so reflection is the only way these tests
        // can reach the task.
        Field task = GameView.RepeatTimer.class.getDeclaredField("repeatTask");
        task.setAccessible(true);
        tick = (TimerTask) task.get(view.scheduler);
        // Disposing stops the timer from firing on its own, while the captured task object stays
        // runnable by hand.
        view.scheduler.dispose();
        Thread.sleep(50);
        // Read only after setupGame, because that call is what creates the player.
        player = view.player;
    }

    /**
     * Builds a 30×30 unit with the given attack and hp and registers it as both an active unit and
     * an enemy, so fightUnits can remove it. It is not added to allSprites.
     */
    GameView.UnitSprite animal(int attack, int hp) {
        GameView.UnitSprite animal = view.new UnitSprite(R.drawable.game_bug, 30, 30, 1, 1, null);
        animal.attack = attack;
        animal.hp = hp;
        view.activeUnits.add(animal);
        view.activeEnemies.add(animal);
        return animal;
    }

    /** The board's button without a label: the help button. */
    SpriteLayer.TouchSprite helpButton() {
        for (SpriteLayer.TouchSprite sprite : view.backButtons) {
            // The help button is found by elimination: it has no label, and it has an action
            // without items. The arrows carry the player as their item, and the board itself is
            // excluded by name.
            if (sprite.textLabel == null && sprite.action != null && sprite.action.items == null && sprite != view.board) return sprite;
        }
        return null;
    }

    @Test
    public void aBoardChoiceBuildsTheGameAndTheArrowsMoveThePlayer() throws Exception {
        play();
        assertEquals("Level: 1", view.progress.progress.textLabel.get(0));
        // A fresh game starts at level 1 with 5 exp. The same values are saved in data.dat, with
        // the level as an int at byte 0 and the exp as a long at byte 4.
        assertEquals("Exp: 5", view.progress.progress.textLabel.get(1));
        assertEquals(1, GameUtils.readInt(folder() + "data.dat", 0));
        assertEquals(5, GameUtils.readLong(folder() + "data.dat", 4));
        assertEquals("player", player.name);
        assertEquals("새조", player.label.name);
        assertEquals(view.board.getCenterX(), player.getCenterX(), 1);
        assertEquals(view.board.getCenterY(), player.getCenterY(), 1);
        assertTrue(view.activeUnits.contains(player));

        // Each arrow tap moves the player by one step of 2% of the screen height, so dividing the
        // change in position by step gives a unit vector.
        int step = view.percentOf(view.screenHeight, 2);
        Set<String> moves = new HashSet<>();
        // The loop walks a copy, so changes a tap makes to backButtons cannot disturb the
        // iteration.
        for (SpriteLayer.TouchSprite arrow : view.backButtons.copy()) {
            // Only the arrows are checked here: these are the buttons whose first action item is
            // the player.
            if (arrow.action == null || arrow.action.items == null || arrow.action.items.get(0) != player) continue;
            int x = player.getX(), y = player.getY();
            tap(arrow);
            // For example, an up arrow changes y by −step and x by 0, which records "0,-1".
            moves.add((player.getX() - x) / step + "," + (player.getY() - y) / step);
        }
        // Exactly four distinct moves means one arrow for each direction.
        assertEquals(Set.of("0,-1", "0,1", "-1,0", "1,0"), moves);
    }

    @Test
    public void aTickSpawnsThenMovesAnimalsAndThePlayerEatsAPlant() throws Exception {
        play();
        // This answer sequence, with the int queue empty so every nextInt returns 0, is what makes
        // the first tick spawn one bug and one plant.
        booleans.addAll(List.of(true, false, false, true, true, true));
        tick.run();
        assertEquals(1, view.activeEnemies.size());
        GameView.UnitSprite bug = view.activeEnemies.get(0);
        assertEquals("벌레충", bug.label.name);
        // The three active units are the player, the bug and the grass, in that order, so the
        // grass sits at index 2.
        assertEquals(3, view.activeUnits.size());
        GameView.UnitSprite grass = view.activeUnits.get(2);
        assertEquals("풀초", grass.label.name);
        assertTrue(grass.flagged);
        assertTrue(view.allSprites.contains(bug) && view.allSprites.contains(grass));

        // Placing the grass exactly on the player makes the next tick treat them as meeting.
        grass.setPosition(player.getX(), player.getY());
        booleans.addAll(List.of(true, true, true));
        int x = bug.getX();
        tick.run();
        assertEquals(x + bug.step, bug.getX());
        // In a fresh game the player has 25 hp (the tie test ends at 25 − 5 = 20), so 26 means the
        // plant added one.
        assertEquals(26, player.hp);
        assertTrue(grass.isDead());
        assertFalse(view.activeUnits.contains(grass));
    }

    @Test
    public void theStrongerWinsAndAWinnerOtherThanThePlayerLosesOne() throws Exception {
        play();
        GameView.UnitSprite strong = animal(3, 5), weak = animal(1, 2);
        // Attack 1 against attack 3: the weak unit dies and is dropped from the active units, and
        // the winner goes from hp 5 to 4 and from 0 keys to 1.
        view.fightUnits(weak, strong);
        assertTrue(weak.dead);
        assertFalse(view.activeUnits.contains(weak));
        assertEquals(4, strong.hp);
        assertEquals(1, strong.keys);
    }

    @Test
    public void equalAttacksTradeHitsAndThePlayerWinsATie() throws Exception {
        play();
        GameView.UnitSprite a = animal(2, 5), b = animal(2, 1);
        // With equal attacks both units take a hit: a drops from 5 to 3, b drops from 1 to −1 and
        // dies, and no key is awarded.
        view.fightUnits(a, b);
        assertEquals(3, a.hp);
        assertTrue(b.dead);
        assertEquals(0, a.keys);

        GameView.UnitSprite rival = animal(5, 4);
        // Attacks are tied at 5, and the player wins: the rival's 5 takes the player from 25 to
        // 20, and the player gains a key. Row 2 of the player's info then reads back HP, attack
        // and keys.
        view.fightUnits(rival, player);
        assertEquals(20, player.hp);
        assertTrue(rival.dead);
        assertEquals(1, player.keys);
        assertEquals("PLAYER:HP:20,공:5,K:1", player.rows.get(2).text.get(0));
    }

    @Test
    public void everyFifthKillUpgradesThePlayerAndSavesExpAndLevel() throws Exception {
        play();
        // Setting keys to 4 makes this kill the fifth, which triggers the upgrade.
        player.keys = 4;
        view.fightUnits(player, animal(1, 1));
        assertEquals(6, player.attack);
        // The new name may be any one of three, so the test does not depend on which one the draw
        // picks.
        assertTrue(Set.of("거북귀", "양양", "사슴록").contains(player.label.name));
        assertEquals(player.label.name, player.rows.get(1).text.get(0));
        // After this kill the saved exp at byte 4 reads 4.
        assertEquals(4, GameUtils.readLong(folder() + "data.dat", 4));
        // Idling lets the posted upgrade dialog appear before it is read.
        idle(100);
        assertEquals("플레이어가 업그레이드 되었습니다", text(dialog(), 0));

        // Keys 9 makes this the tenth kill. Attack goes from 13 to 15, and level 2 and exp 12 are
        // written to data.dat and shown on the progress label.
        player.keys = 9;
        player.attack = 13;
        view.progress.exp = 1;
        view.fightUnits(player, animal(1, 1));
        assertEquals(15, player.attack);
        assertEquals(2, GameUtils.readInt(folder() + "data.dat", 0));
        assertEquals(12, GameUtils.readLong(folder() + "data.dat", 4));
        assertEquals("Level: 2", view.progress.progress.textLabel.get(0));
    }

    @Test
    public void thePlayersDeathShowsTheGameOverBoxOnTop() throws Exception {
        play();
        // Attack 30 against the player's 5 leaves the player dead.
        view.fightUnits(player, animal(30, 50));
        assertTrue(player.isDead());
        // The game-over box is drawn last, so it sits on top. It also comes before the board in
        // backButtons, so it receives touches first.
        SpriteLayer.TouchSprite box = view.allSprites.get(view.allSprites.size() - 1);
        assertEquals("게임끝", box.textLabel.get(0));
        assertTrue(view.backButtons.indexOf(box) < view.backButtons.indexOf(view.board));
    }

    @Test
    public void placesStayOnTheBoard() throws Exception {
        play();
        GameView.Sprite board = view.board;
        GameView.UnitSprite bug = animal(1, 1);
        // For a 30-pixel unit, x runs from 0 to screenWidth − 30 and y from the board top to its
        // bottom − 30, both inclusive; one pixel past any edge is refused.
        assertTrue(view.isPlacementValid(bug, 0, board.getY()));
        assertTrue(view.isPlacementValid(bug, view.screenWidth - 30, board.position.bottom() - 30));
        assertFalse(view.isPlacementValid(bug, -1, board.getY()));
        assertFalse(view.isPlacementValid(bug, 0, board.getY() - 1));
        assertFalse(view.isPlacementValid(bug, view.screenWidth - 29, board.getY()));
        assertFalse(view.isPlacementValid(bug, 0, board.position.bottom() - 29));

        // The two queued ints are the x and y offsets into the board. The largest offsets (width −
        // 1, height − 1) end up pulled back by the unit's 30 pixels, giving right − 1 − 30 and
        // bottom − 1 − 30.
        ints.addAll(List.of(board.getWidth() - 1, board.getHeight() - 1));
        GameUtils.Point far = view.computeDropPosition(bug);
        assertEquals(board.position.right() - 1 - 30, far.x);
        assertEquals(board.position.bottom() - 1 - 30, far.y);
        // The queue is now empty, so both offsets are 0 and the bug lands on the board's top-left
        // corner.
        GameUtils.Point near = view.computeDropPosition(bug);
        assertEquals(board.getX(), near.x);
        assertEquals(board.getY(), near.y);

        // These offsets point at the player's corner plus 30 each way, and the expected drop is
        // the player's bottom-right corner.
        ints.addAll(List.of(player.getX() - board.getX() + 30, player.getY() - board.getY() + 30));
        GameUtils.Point beside = view.computeDropPosition(bug);
        assertEquals(player.getX() + player.getWidth(), beside.x);
        assertEquals(player.getY() + player.getHeight(), beside.y);
    }

    @Test
    public void theSavedLevelAndExpAreReadBack() throws Exception {
        launch(true);
        // The level is written at byte 0 and the exp at byte 4 before setupGame, which reads both
        // back even with board id 0.
        GameUtils.writeInt(3, folder(), "data.dat", 0);
        GameUtils.writeLong(7, folder(), "data.dat", 4);
        view.setupGame(0);
        // Disposing stops the timer that setupGame started, so it cannot tick during the
        // assertions.
        view.scheduler.dispose();
        assertEquals("Level: 3", view.progress.progress.textLabel.get(0));
        assertEquals("Exp: 7", view.progress.progress.textLabel.get(1));
    }

    @Test
    public void helpShowsTheRules() throws Exception {
        play();
        tap(helpButton());
        assertEquals("도움말", title(dialog()));
        // The help text must be exactly the string returned by getRules.
        assertEquals(view.getRules(), text(dialog(), 0));
    }

    @Test
    public void endingTheGameStopsTheTickAndRemovesTheBoard() throws Exception {
        play();
        GameView.Sprite board = view.board;
        tap(button("게임종료"));
        assertEquals("게임을 중단할까요?", text(dialog(), 0));
        // Confirming the dialog ends the game: the scheduler and board fields become null, and the
        // board and player sprites are killed.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(view.scheduler);
        assertNull(view.board);
        assertTrue(board.isDead() && player.isDead());
        // The first touch target no longer covers the spot where the player stood.
        assertFalse(view.backButtons.get(0).hitTest(player.getCenterX(), player.getCenterY()));

        // A new game can be set up after an ending. Its timer is disposed afterwards so it does
        // not outlive the test.
        view.setupGame(R.drawable.board_snowy_town);
        assertNotNull(view.board);
        view.scheduler.dispose();
    }

    @Test
    public void hardModeHidesThePicturesAndEasyModeShowsThem() throws Exception {
        play();
        tap(button("난이도"));
        // The positive button selects hard mode. The player's three info rows then have levels 1,
        // 2 and 1, and the player's picture is hidden.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(view.hardMode);
        assertTrue(player.hidden);
        assertEquals(1, player.rows.get(0).level);
        assertEquals(2, player.rows.get(1).level);
        assertEquals(1, player.rows.get(2).level);
        assertEquals("게임 난이도가 어려움으로 변경되었습니다", text(dialog(), 0));
        // These answers make the tick spawn a bug, which checks that units created while hard mode
        // is on start out hidden.
        booleans.addAll(List.of(true, false, true));
        tick.run();
        GameView.UnitSprite bug = view.activeEnemies.get(0);
        assertTrue(bug.hidden);
        assertEquals(2, bug.rows.get(2).level);

        tap(button("난이도"));
        // The negative button returns to easy mode and unhides both the player and the bug that
        // was already spawned.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(view.hardMode);
        assertFalse(player.hidden || bug.hidden);
        assertEquals(0, bug.rows.get(0).level);
        assertEquals("게임 난이도가 쉬움으로 변경되었습니다", text(dialog(), 0));
    }
}
