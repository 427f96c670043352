package com.jalbevex.busustudy;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalbevex.busustudy.GameUtils.AnimationTask;
import com.jalbevex.busustudy.GameUtils.Cursor;
import com.jalbevex.busustudy.GameUtils.DataCallback;
import com.jalbevex.busustudy.GameUtils.SpriteRow;
import com.jalbevex.busustudy.GameUtils.TextLabel;
import com.jalbevex.busustudy.GameUtils.TickListener;
import com.jalbevex.busustudy.SpriteView.Sprite;

/**
 * Game surface. setupGame builds the board, profile and buttons once. spawnPlayer resets the unit
 * lists, places the player and starts the one-second game tick.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    AppHelper context;

    MainActivity activity;
    int screenWidth = 0;
    int screenHeight = 0;

    Scheduler scheduler;

    int frameCount;
    Sprite gameStartButton;
    CharacterTable characterTable;

    boolean autoResolve;

    BoardSprite board;

    PlayerSprite blocker;

    DataCallback<Sprite> backButtons;
    DataCallback<Sprite> allSprites;

    Randomizer answerTracker;
    DataCallback<EnemySprite> activeEnemies;
    DataCallback<EnemySprite> activeItems;

    ProgressSaver progress;
    int halfRowHeight;

    // 게임 화면을 설정한다.
    void setupGame(int imgId) {

        try {

            // setupGame builds the screen only once. It runs again only after the end dialog's yes
            // handler has destroyed the board and set it to null.
            if (board != null)
                return;

            // An id of 0 means the default board drawable.
            if (imgId == 0)
                imgId = R.drawable.board;

            board = new BoardSprite(imgId, screenWidth, percentOf(screenHeight,60),
                    1, 1, null);
            gameStartButton.addClone(board);

            // 게임보드의 Y 위치를 정한다.
            board.setPosition(0, frameCount*2);

            board.rows = new DataCallback<>();
            SpriteRow row = new SpriteRow(true);
            row.style.setup(screenHeight, 1, -1, true);

            row.style.setLineSpacing(screenHeight, 1.8f);
            row.lines.set(0,"\ubc8c\ub808 = \uc870\uac1c < \ub9f9\uaf41\uc774 < \ubb3c\uace0\uae30 < \uc950 < \uc0c8 = \ub2ed < \uac70\ubd81\uc774 = \uc591 = \uc0ac\uc2b4 < \ub3fc\uc9c0");
            row.lines.set(1,"돼지 < 소 < 개 < 말 < 호랑이 < 귀신 < 용");
            row.layoutMode = 3;
            board.rows.add(row);

            board.touchAction = new AnimationTask();
            board.touchAction.listener = new TickListener() {
                @Override
                public void onTouchEvent(DataCallback<Object> object){

                }
            };

            allSprites.add(board);
            backButtons.add(board);

            // 진행상태를 초기화 한다.
            if (progress != null) {
                // The previous saver is destroyed before it is replaced, so only one ProgressSaver
                // stays live.
                progress.destroy();
            }
            progress = new ProgressSaver();

            // 결과 카운터를 파일에서 읽는다.
            if (GameUtils.fileExists(context.externalPath +  "data.dat")) {
                // Level is read with levelKey and exp with maxCount from the same data.dat under
                // externalPath.
                progress.level = GameUtils.readInt(
                        context.externalPath + "data.dat",
                        context.levelKey);

                progress.exp = GameUtils.readLong(
                        context.externalPath + "data.dat",
                        context.maxCount);

            } else { // 파일이 없으면 생성한다.
                // With no saved file, play starts at level 1 with exp 5.
                progress.level = 1;
                progress.exp = 5;

                // Both defaults are written at once, so the next call finds the file and reads the
                // same values back.
                GameUtils.writeInt(
                    progress.level,
                    context.externalPath,
                    "data.dat",
                    context.levelKey);

                GameUtils.writeLong(
                    progress.exp,
                    context.externalPath,
                    "data.dat",
                    context.maxCount);
            }

            // 레벨과 경험치를 보여줄 프로필 스프라이트를 추가한다.
            progress.progress = new Sprite(
                R.drawable.profile,
                frameCount*2,
                frameCount+halfRowHeight,
                1,1,
                null
            );
        
            board.addClone(progress.progress);
            progress.progress.setPosition(
                    board.getPosX()+ percentOf(this.screenWidth,2),
                    board.bounds.getBottom() + frameCount);

            progress.progress.setTextStyle(4, Color.BLACK);
            progress.progress.textLabel = new TextLabel(
                "Level: "+progress.level);

            progress.progress.textLabel.set(1, "Exp: "+progress.exp);

            progress.progress.offsetX +=
                this.percentOf(this.screenWidth,1);

            allSprites.add(progress.progress);

            // 도움말 버튼을 추가한다.
            Sprite helpButton = new Sprite(
                R.drawable.btn_help,
                frameCount*2, frameCount*2,
                1,1,
                null
            );

            board.addClone(helpButton);
            // Placed from the profile's bounds, so the profile must already be positioned. The gap
            // below it is percentOf(screenHeight, 1).
            helpButton.setPosition(progress.progress.getPosX(),
                    progress.progress.bounds.getBottom() +
                            percentOf(this.screenHeight,1));

            helpButton.touchAction = new AnimationTask();
            helpButton.touchAction.listener = new TickListener() {
                @Override
                public void onTouchEvent(DataCallback<Object> object){
                    try {
                        showHelp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            allSprites.add(helpButton);
            backButtons.add(helpButton);

            // 게임종료 버튼을 추가한다.
            Sprite endButton = new Sprite(
                R.drawable.btn_red,
                percentOf(this.screenWidth,25),
                percentOf(this.screenHeight,7),
                1,1,
                null
            );

            board.addChild(endButton);
            // Right-aligns the button with the board's right edge. For example, a right edge of
            // 1000 and a sprite width of 250 put it at x = 750.
            endButton.setPosition(
                board.bounds.getRight() - endButton.getSpriteWidth(),
                board.bounds.getBottom() + frameCount);

            endButton.setTextStyle(5, Color.WHITE);
            endButton.textLabel = new TextLabel("게임종료");
            endButton.applyTextLayout();

            endButton.touchAction = new AnimationTask();
            endButton.touchAction.listener = new TickListener() {
                @Override
                public void onTouchEvent(DataCallback<Object> object) {
                    try {
                        AlertDialogHelper alertDialogHelper =
                                new AlertDialogHelper(context.context);

                        // 게임 중단 다이얼로그 리스너
                        alertDialogHelper.yesListener = new EventDispatcher();
                        alertDialogHelper.yesListener.simpleListener
                                = new EventDispatcher.SimpleListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    if (scheduler != null) {
                                        scheduler.destroy();
                                        scheduler = null;
                                    }

                                    // Setting board to null re-opens the guard at the top of
                                    // setupGame, so a later call can rebuild the screen.
                                    if (board != null) {
                                        board.destroy();
                                        board = null;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // 다이얼로그를 보여준다.
                        alertDialogHelper.showConfirm(
                                "게임종료",
                                "게임을 중단할까요?",
                                "예(게임중단)",
                                "아니오(게임계속)"
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            allSprites.add(endButton);
            backButtons.add(endButton);

            // 난이도 버튼을 추가한다.
            Sprite passButton = new Sprite(
                R.drawable.btn_sky,
                percentOf(this.screenWidth,25),
                percentOf(this.screenHeight,7),
                1,1,
                null
            );

            board.addChild(passButton);
            // Stacked under the end button using its bounds, so the end button must be positioned
            // first.
            passButton.setPosition(endButton.getPosX(), 
                endButton.bounds.getBottom() + halfRowHeight);

            passButton.setTextStyle(5, Color.WHITE);
            passButton.textLabel = new TextLabel("난이도");
            passButton.textLabel.set(1, "어렵게");
            passButton.applyTextLayout();
            passButton.offsetY -= percentOf(screenHeight,1);

            passButton.touchAction = new AnimationTask();
            passButton.touchAction.listener = new TickListener() {
                @Override
                public void onTouchEvent(DataCallback<Object> object) {
                    try {
                        AlertDialogHelper alertDialogHelper =
                                new AlertDialogHelper(context.context);

                        // "어렵게" 선택 리스너
                        alertDialogHelper.yesListener = new EventDispatcher();
                        alertDialogHelper.yesListener.simpleListener
                                = new EventDispatcher.SimpleListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 게임을 어렵게 진행한다.
                                    autoResolve = true;
                                    // Hard mode sets the flag that spawnPlayer checks, then
                                    // activates the sprites already on screen.
                                    activateAll();

                                    // 변경 메시지를 보여준다.
                                    AlertDialogHelper alertDialogHelper =
                                            new AlertDialogHelper(context.context);

                                    alertDialogHelper.showMessage(
                                            "게임 난이도가 어려움으로 변경되었습니다");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // "쉽게" 선택 리스너
                        alertDialogHelper.noListener = new EventDispatcher();
                        alertDialogHelper.noListener.simpleListener
                                = new EventDispatcher.SimpleListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 게임을 쉽게 진행한다.
                                    autoResolve = false;
                                    // Easy mode clears the flag and deactivates the current
                                    // sprites.
                                    deactivateAll();

                                    // 변경 메시지를 보여준다.
                                    AlertDialogHelper alertDialogHelper =
                                            new AlertDialogHelper(context.context);

                                    alertDialogHelper.showMessage(
                                            "게임 난이도가 쉬움으로 변경되었습니다");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // 다이얼로그를 보여준다.
                        alertDialogHelper.showConfirm(
                                "난이도 조절",
                                "난이도를 \"어렵게\"하면 그림이 표시되지 않고 " +
                                        "부수 한자만 표시됩니다.\n" +
                                        "난이도를 \"쉽게\"하면 그림 및 모든 정보가 표시됩니다.",
                                "(어렵게)",
                                "(쉽게)"
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            allSprites.add(passButton);
            backButtons.add(passButton);

            // Called after the board, help, end and difficulty buttons have all been added to
            // backButtons.
            pruneBackLayers();

            spawnPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 플레이어 캐릭터를 생성한다.
    public void spawnPlayer() {
        try {
            // Lists are reused across calls. Clearing rather than replacing keeps any existing
            // references to them valid.
            if (activeItems != null) {
                activeItems.clear();
            } else {
                activeItems = new DataCallback<>();
            }

            if (activeEnemies != null) {
                activeEnemies.clear();
            } else {
                activeEnemies = new DataCallback<>();
            }


            // Alpha 150 of 255 gives semi-transparent black for the large code character.
            int color = Color.argb(150,0,0,0);

            // 방어자를 생성하고 화면에 배치한다.
            blocker = new PlayerSprite(
                R.drawable.game_bird_jo,
                percentOf(this.screenWidth,10),
                percentOf(this.screenHeight,10),
                1, 1, null
            );

            blocker.name = "player";
            blocker.label = characterTable.findItemInRow(
                11, "새조");

            // If the lookup finds nothing, the method stops before the player is added and before
            // the scheduler is created. Lists cleared above stay empty and no tick runs.
            if (blocker.label == null) {
                return;
            }

            // The centring below uses integer division. For example, board width 1000 and player
            // width 100 give x = boardX + 500 - 50 = boardX + 450.
            board.addClone(blocker);
            
            // 보드 중앙에 위치시킨다.
            blocker.setPosition(
                board.getPosX() +
                    board.getSpriteWidth()/2-blocker.getSpriteWidth()/2,
                board.getPosY() +
                    board.getSpriteHeight()/2-blocker.getSpriteHeight()/2
            );

            // 체력을 설정한다.
            blocker.hp = 25;
            blocker.bonus = 5;

            // 캔버스에 텍스트를 붙인다.
            blocker.rows = new DataCallback<>();

            SpriteRow row = new SpriteRow(true);
            row.style.setup(screenWidth, 15, color, true);
            row.lines.set(0,
                    ""+blocker.label.code.charAt(0));
            blocker.rows.add(row);

            row = new SpriteRow(true);
            row.style.setup(screenWidth, 4, Color.BLUE, true);
            row.lines.set(0, blocker.label.name);
            row.layoutMode = 1;
            blocker.rows.add(row);

            row = new SpriteRow(true);
            row.style.setup(screenWidth, 3, Color.RED, true);

            // This text is built from hp and bonus at spawn time and is not refreshed here when
            // they change.
            row.lines.set(0,
                "PLAYER:HP:"+blocker.hp+",공:"+blocker.bonus);

            row.layoutMode = 1;
            blocker.rows.add(row);


            blocker.setTypeface(activity.typeface);

            // Hard mode applies to the new player as well, because activateAll only covers sprites
            // that already exist when the difficulty is chosen.
            if (this.autoResolve) {
                this.activateSprite(blocker);
            }

            allSprites.add(blocker);
            // The player goes into activeItems, so each tick's fight pass also looks for an
            // opponent for the player.
            activeItems.add(blocker);

            this.addArrowButtons(blocker);

            // 1초마다 호출될 작업.
            AnimationTask moveAction = new AnimationTask();

            moveAction.listener = new TickListener() {
                @Override
                public void onTouchEvent(DataCallback<Object> object){
                    try {

                        if (activeEnemies == null) return;

                        // 이동로직 호출.
                        Cursor cursor = new Cursor();
                        EnemySprite enemySprite;
                        while ((enemySprite = activeEnemies.next(cursor)) != null) {
                            moveUnitByStep(enemySprite);
                        }

                        // 전투로직 호출.
                        cursor.index = 0;
                        EnemySprite itemSprite;
                        // Reuses the cursor from the move pass. Its index was set back to 0 just
                        // above, so this walk starts again at the first item. Without the reset it
                        // would start past the end and fight nothing.
                        while ((itemSprite = activeItems.next(cursor)) != null) {
                            // 교전할 상대를 찾는다.
                            EnemySprite opponent = findOpponent(itemSprite);
                            if (opponent == null) continue;

                            // 아군과 적군의 교전처리
                            fightUnits(itemSprite, opponent);
                        }

                        // 적군을 생성한다.
                        if (canSpawnEnemy()) {

                            // A null id list skips only the enemy spawn. The item check below
                            // still runs.
                            int[] enemyIds = animalImageIds();
                            if (enemyIds != null) {

                                // 무작위로 적군 그림 선택.
                                int nextVal = answerTracker.nextIndex(enemyIds.length);

                                spawnStat(enemyIds [nextVal]);

                                pruneFrontLayers();
                            }
                        }

                        // 한자아이템을 생성한다.
                        if (canSpawnItem()) {

                            int[] itemIds = plantImageIds();
                            // A null item list ends this tick. Nothing else follows it here.
                            if (itemIds == null) return;

                            // 무작위로 아이템 그림 선택.
                            int nextVal = answerTracker.nextIndex(itemIds.length);

                            // Front layers are pruned only when spawnSpec reports that something
                            // was spawned.
                            if (spawnSpec(itemIds [nextVal])) {

                                pruneFrontLayers();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // 이전에 호출된 스케줄러가 있으면 삭제한다.
            if (scheduler != null) {
                // Only one periodic task may drive the game, so any earlier scheduler is destroyed
                // first; with two running, every unit would move and fight twice per second.
                scheduler.destroy();
                scheduler = null;
            }

            scheduler = new Scheduler();
            // The tick runs every 1000 ms. Each tick moves enemies, resolves fights, then may
            // spawn one enemy and one item.
            scheduler.schedulePeriodic(1000L, moveAction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spawns an enemy only when the first draw is true and the second false. Because of
     * short-circuiting, the second draw happens only after a true first draw, so each call uses
     * one or two values. With even odds per draw this is 1 in 4. Any exception yields false.
     */
    boolean canSpawnEnemy() {

        try {

            // 두 번의 무작위 값이 참, 거짓 순일 때만 생성한다.
            if (answerTracker.nextBoolean() && !answerTracker.nextBoolean()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Spawns an item when a single draw is false, so 1 in 2 with even odds. Any exception yields
     * false.
     */
    boolean canSpawnItem() {

        try {

            if (!answerTracker.nextBoolean()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
