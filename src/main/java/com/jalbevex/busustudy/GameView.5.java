package com.jalbevex.busustudy;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    GameUtils.DataCallback<EnemySprite> activeItems;
    GameUtils.InputEngine engine;
    ProgressSaver mode;
    boolean autoResolve;
    GameScene.Sprite callback;
    final int highlightColor;
    GameActivity activity;
    AppContext context;
    int screenWidth;
    int screenHeight;
    GameUtils.DataCallback<GameScene.Sprite> allSprites;
    GameUtils.DataCallback<GameScene.Sprite> backButtons;
    GameScene.Sprite backgroundSprite;
    RandomSource answerTracker;
    byte[] buffer;
    Table characterTable;
    GameScene.Sprite indexSprite;

    class Entry {

        String code;
        String name;
        int index;

        /**
         * Null when code is null. An empty code throws StringIndexOutOfBoundsException, which is
         * passed on to the caller.
         */
        String firstLetter() throws Exception {
            String ret = null;
            if (this.code == null) {
                return ret;
            }
            ret = this.code.charAt(0) + "";

            return ret;
        }

        String describe() throws Exception {
            // Index comes first, then a fixed separator, then code and name, each preceded by a
            // space and only when non-null.
            StringBuilder sb = new StringBuilder();
            sb.append(this.index);
            sb.append("\ud68d");
            if (this.code != null) {
                sb.append(" ");
                sb.append(this.code);
            }
            if (this.name != null) {
                sb.append(" ");
                sb.append(this.name);
            }

            return sb.toString();
        }
    }

    class AnimalInfo {
        int index;
        String name;
        int hp;
        int attack;
        int imageRes;

        public AnimalInfo(int index, String name, int hp, int attack, int imageRes) {
            this.index = index;
            this.name = name;
            this.hp = hp;
            this.attack = attack;
            this.imageRes = imageRes;
        }
    }

    class CardRow {
        GameUtils.DataCallback<Entry> items;
    }

    void moveUnitByStep(EnemySprite unit) {
        if (unit == null) {
            return;
        }

        try {
            // The loop body runs once because of the break. One coin flip decides whether to move
            // at all, a second picks the axis and a third the direction, so a move is one step
            // along one axis.
            while (true) {
                boolean doMove = this.answerTracker.nextBoolean();
                if (doMove) {
                    int cx = unit.getX();
                    int cy = unit.getY();
                    boolean xOrY = this.answerTracker.nextBoolean();
                    if (xOrY) {
                        if (this.answerTracker.nextBoolean()) {
                            cx += unit.step;
                        } else {
                            cx -= unit.step;
                        }
                    } else {
                        if (this.answerTracker.nextBoolean()) {
                            cy += unit.step;
                        } else {
                            cy -= unit.step;
                        }
                    }

                    tryMoveUnit(unit, cx, cy, true);
                }

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void tryMoveUnit(EnemySprite unit, int targetX, int targetY, boolean isCollideGoBack) {
        if (unit == null) {
            return;
        }
        try {
            // Nothing happens unless the target spot passes the placement check. On overlap with
            // another unit, isCollideGoBack returns the mover to its previous spot before the
            // fight, and otherwise it stays overlapping.
            if (isPlacementValid(unit, targetX, targetY)) {
                int previousX = unit.getX();
                int previousY = unit.getY();
                unit.setPosition(targetX, targetY);
                EnemySprite enemy = findOpponent(unit);
                if (enemy != null) {
                    if (isCollideGoBack) {
                        unit.setPosition(previousX, previousY);
                    }
                    fightUnits(unit, enemy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A flagged unit never fights: when exactly one side is flagged and the other is named
     * "player", the player absorbs its hp and the flagged unit dies. Both flagged, or no player
     * among them, does nothing.
     */
    void fightUnits(EnemySprite a, EnemySprite b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }

        try {
            if (a.flagged || b.flagged) {
                if (a.flagged && b.flagged) {
                    return;
                }
                EnemySprite player = null;
                EnemySprite item = null;
                if (GameUtils.matchesName(a.name, "player")) {
                    player = a;
                } else if (GameUtils.matchesName(b.name, "player")) {
                    player = b;
                } else {
                    return;
                }
                if (player == null) {
                    return;
                }
                if (!a.flagged) {
                    if (!b.flagged) {
                        return;
                    }
                    item = b;
                } else {
                    item = a;
                }
                if (player == item) {
                    return;
                }
                if (player == null) {
                    return;
                }
                if (item == null) {
                    return;
                }
                player.hp += item.hp;
                player.updateHpLabel();
                item.onDeath();

                return;
            }

            int delay = 1000;

            if (a.spriteRows != null) {
                GameUtils.SpriteRow row = a.spriteRows.get(0);
                if (row != null) {
                    if (row.image != null) {
                        // Both fighters are tinted red with alpha 150 until the delayed action
                        // restores highlightColor.
                        row.image.setTint(Color.argb(150, 255, 0, 0));
                    }
                }
            }
            if (b.spriteRows != null) {
                GameUtils.SpriteRow row = b.spriteRows.get(0);
                if (row != null) {
                    if (row.image != null) {
                        row.image.setTint(Color.argb(150, 255, 0, 0));
                    }
                }
            }

            GameUtils.DelayedAction delayed = new GameUtils.DelayedAction();
            delayed.task = new GameUtils.ActionTask();
            delayed.task.args = new GameUtils.DataCallback<>();
            // The listener reads its arguments by position, so 0, 1 and 2 must stay the delayed
            // action, a and b.
            delayed.task.args.put(0, delayed);
            delayed.task.args.put(1, a);
            delayed.task.args.put(2, b);
            delayed.task.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
                    try {
                        GameUtils.DelayedAction delayedTemp = (GameUtils.DelayedAction) getArgument(cslc, 0);
                        EnemySprite aTemp = (EnemySprite) getArgument(cslc, 1);
                        EnemySprite bTemp = (EnemySprite) getArgument(cslc, 2);

                        // Frozen units keep whatever tint they have when the delay ends.
                        if (!aTemp.frozen) {
                            if (aTemp.spriteRows != null) {
                                GameUtils.SpriteRow row = aTemp.spriteRows.get(0);
                                if (row != null) {
                                    if (row.image != null) {
                                        row.image.setTint(highlightColor);
                                    }
                                }
                            }
                        }
                        if (!bTemp.frozen) {
                            if (bTemp.spriteRows != null) {
                                GameUtils.SpriteRow row = bTemp.spriteRows.get(0);
                                if (row != null) {
                                    if (row.image != null) {
                                        row.image.setTint(highlightColor);
                                    }
                                }
                            }
                        }
                        delayedTemp.dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            delayed.run(delay);

            // On equal attack the player wins, but takes the opponent's hit first
            EnemySprite winner = null;
            EnemySprite loser = null;
            if (a.attack > b.attack) {
                winner = a;
                loser = b;
            } else if (a.attack < b.attack) {
                winner = b;
                loser = a;
            } else {
                if (GameUtils.matchesName(a.name, "player")) {
                    a.hp -= b.attack;
                    winner = a;
                    loser = b;
                } else if (GameUtils.matchesName(b.name, "player")) {
                    b.hp -= a.attack;
                    winner = b;
                    loser = a;
                } else {
                    // Neither unit is the player: both take the other's attack, either may die,
                    // and returning here skips keys and tier gains.
                    a.hp -= b.attack;
                    b.hp -= a.attack;
                    if (a.hp < 1) {
                        a.hp = 0;
                        a.onDeath();
                    }
                    if (b.hp < 1) {
                        b.hp = 0;
                        b.onDeath();
                    }
                    a.updateHpLabel();
                    b.updateHpLabel();

                    return;
                }
            }

            // The winner's attack comes off the loser's hp. A non-player winner also loses 1 hp
            // per fight, while a player winner only pays on a tie, above.
            loser.hp -= winner.attack;
            if (GameUtils.matchesName(winner.name, "player")) {
                if (winner.hp < 1) {
                    winner.onDeath();
                }
            } else {
                winner.hp -= 1;
                if (winner.hp < 1) {
                    winner.onDeath();
                }
            }

            boolean isLvlUp = false;
            if (loser.hp < 1) {
                loser.hp = 0;
                loser.onDeath();
                // Every kill earns a key. A living player gains a tier on every 5th key (5, 10,
                // 15, ...). The next tier is looked up by current attack while attack is below 13.
                // Attack of exactly 13 jumps to 15, and higher attack gains nothing.
                winner.keys += 1;

                if (GameUtils.matchesName(winner.name, "player")) {
                    if (winner.hp > 0) {
                        int maxKeys = 5;
                        if (winner.keys % maxKeys == 0) {
                            int tierBreaker = 13;
                            if (winner.attack < tierBreaker) {
                                AnimalInfo info = findStatSpecByLevel(winner.attack);
                                if (info != null) {

                                    winner.setBitmap(new GameUtils.BitmapLoader().load(info.imageRes, winner.getWidth(), winner.getHeight()));
                                    winner.label = characterTable.findItemInRow(info.index, info.name);
                                    winner.attack = info.attack;
                                    isLvlUp = true;
                                }
                            } else if (winner.attack == tierBreaker) {
                                int maxLvl = 15;
                                winner.setBitmap(new GameUtils.BitmapLoader().load(R.drawable.game_king_dragon, winner.getWidth(), winner.getHeight()));
                                winner.attack = maxLvl;
                                isLvlUp = true;
                            }
                        }
                    }
                }
            }

            loser.updateHpLabel();
            if (isLvlUp) {
                winner.updateLabels();
                // Exp counts down by 2 per tier under autoResolve, otherwise by 1. Below 1 the
                // level rises and exp resets to level * 6, so reaching level 3 sets exp to 18.
                if (autoResolve) {
                    mode.exp -= 2;
                } else {
                    mode.exp -= 1;
                }
                if (mode.exp < 1) {
                    mode.level += 1;
                    mode.exp = mode.level * 6;
                    mode.saveLevelAndExp();
                } else {
                    mode.saveExp();
                }

                AlertDialogHelper helper = new AlertDialogHelper(context.context);
                helper.show("\ud50c\ub808\uc774\uc5b4\uac00 \uc5c5\uadf8\ub808\uc774\ub4dc \ub418\uc5c8\uc2b5\ub2c8\ub2e4");
            } else {
                winner.updateHpLabel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    EnemySprite findOpponent(EnemySprite unit) {
        if (unit == null) {
            return null;
        }

        try {
            if (this.activeItems == null) {
                return null;
            }

            GameUtils.Cursor cursor = new GameUtils.Cursor();
            // Returns the first overlapping unit in activeItems order, so only that one fights.
            // Returns null when none overlaps or the list is null.
            for (EnemySprite item = null; (item = this.activeItems.next(cursor)) != null; ) {
                if (item != unit) {
                    if (unit.overlaps(item)) {
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void clearSelection() {
        try {
            if (this.callback != null) {
                // The sprite is taken out of both lists before dispose so that neither keeps a
                // disposed sprite.
                this.allSprites.remove(this.callback);
                this.backButtons.remove(this.callback);
                this.callback.dispose();
                this.callback = null;
            }
            if (this.engine != null) {
                this.engine.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMenuAt(ListView light) {
        if (light == null) {
            return;
        }

        try {
            float y0 = light.getY();
            // Only one close button is kept in callback, and any earlier one is removed and
            // disposed before the new one is made.
            if (this.callback != null) {
                this.allSprites.remove(this.callback);
                this.backButtons.remove(this.callback);
                this.callback.dispose();
            }
            this.callback = new GameScene.Sprite(R.drawable.btn_close,
                    percentOf(this.screenWidth, 25), percentOf(this.screenHeight, 10), 1, 1, null);
            this.backgroundSprite.addClone(this.callback);
            this.callback.layer = 7;
            // Right-aligned to the screen edge, with its bottom edge at the list's top.
            this.callback.setPosition(this.screenWidth - this.callback.getWidth(), (int) y0 - this.callback.getHeight());
            this.callback.action = new GameUtils.ActionTask();
            this.callback.action.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
                    try {
                        // Order matters: the menu list goes first, then this button is cleared,
                        // then the keyboard returns to the engine's input field if an engine
                        // exists.
                        activity.removeMenuList();
                        clearSelection();
                        if (engine != null) {
                            activity.showKeyboard(engine.getInputField());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.allSprites.put(this.callback);
            this.backButtons.put(this.callback);
            this.pruneBackLayers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null popup. Otherwise returns the button even if setup stopped part-way
     * on an exception.
     */
    public GameScene.Sprite addSubMenu(GameUtils.PreviewPopup m, int xOffset, GameScene.Sprite parent) {
        GameScene.Sprite s = null;
        if (m == null) {
            return s;
        }

        try {
            float mx = m.getX();
            float my = m.getY();
            s = new GameScene.Sprite(R.drawable.btn_close,
                    percentOf(this.screenWidth, 25), percentOf(this.screenHeight, 10), 1, 1, null);
            // Without a parent the button is attached to the background sprite.
            if (parent == null) {
                this.backgroundSprite.addClone(s);
            } else {
                parent.addClone(s);
            }
            // The button's right edge sits at the popup's x plus xOffset, and its bottom edge at
            // the popup's top.
            s.setPosition((int) mx + xOffset - s.getWidth(), (int) my - s.getHeight());
            s.action = new GameUtils.ActionTask();
            s.action.args = new GameUtils.DataCallback<>();
            // Argument 0 is this button and 1 is the popup, matching the reads in the listener.
            s.action.args.put(s);
            s.action.args.put(m);
            s.action.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
                    try {
                        GameScene.Sprite self = (GameScene.Sprite) cslc.get(0);
                        GameUtils.PreviewPopup src = (GameUtils.PreviewPopup) cslc.get(1);

                        allSprites.remove(self);
                        backButtons.remove(self);
                        self.dispose();
                        src.dispose();
                        activity.previewPopup = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.allSprites.put(s);
            this.backButtons.put(s);
            this.pruneBackLayers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    Table parseUnitData(byte[] src) {
        Table ret = null;
        // Returns null only for a null src. If an exception is thrown, the partly filled table is
        // returned.
        if (src == null) {
            return ret;
        }
        try {
            ret = new Table();
            ret.count = this.buffer[0];
            ret.rows = new GameUtils.DataCallback<>();
            // key collects a readable dump of everything parsed
            ret.key = new String();
            ret.key = "\ud68d\uc218 \ucd1d \uac1c\uc218: " + ret.count;
            int cur = 1;
            byte len = 0;
            byte byteLo = 0;
            char byteHi = 0;
            StringBuilder sb;
            for (int i = 0; i < ret.count; i++) {
                // Layout of this.buffer: byte 0 holds the row count, and each row starts with one
                // byte giving its entry count. Bytes are signed, so a count above 127 reads as
                // negative and its loop is skipped.
                len = this.buffer[cur++];
                ret.key += "\n" + (i + 1) + "\ud68d\uc758 \uac1c\uc218: " + len;
                CardRow cardRow = new CardRow();
                cardRow.items = new GameUtils.DataCallback<>();
                for (int j = 0; j < len; j++) {
                    byteLo = this.buffer[cur++];
                    ret.key += "\n" + "\uac19\uc740\ub73b \ubd80\uc218\uc758 \uac1c\uc218: " + byteLo;
                    Entry entry = new Entry();
                    sb = new StringBuilder();
                    // Each character takes two bytes, and Java evaluates the two cur++ arguments
                    // left to right, so the first byte is passed first.
                    for (int k = 0; k < byteLo; k++) {
                        byteHi = GameUtils.decodeChar(this.buffer[cur++], this.buffer[cur++]);
                        ret.key += "\n" + "\ubd80\uc218: " + byteHi;
                        sb.append(byteHi);
                    }
                    entry.code = sb.toString();
                    // A zero flag byte means no name follows. Otherwise a length byte follows,
                    // then 2 bytes per name character. An entry with 2 code characters and a
                    // 3-character name takes 1 + 4 + 1 + 1 + 6 = 13 bytes.
                    if (this.buffer[cur++] == 0) {
                        ret.key += "\n" + "\uba85\uce6d\uc5c6\uc74c";
                    } else {
                        byteLo = this.buffer[cur++];
                        ret.key += "\n" + "\uba85\uce6dSize: " + byteLo;
                        entry.name = GameUtils.decodeString(GameUtils.copyRange(this.buffer, cur, cur + (byteLo * 2) - 1));
                        ret.key += "\n" + "\uba85\uce6d: " + entry.name;
                        cur += byteLo * 2;
                    }
                    // Index is the 1-based row number, shared by every entry in that row.
                    entry.index = i + 1;
                    cardRow.items.put(entry);
                }
                ret.rows.put(cardRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
