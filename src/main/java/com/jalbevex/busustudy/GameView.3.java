package com.jalbevex.busustudy;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 게임 화면 뷰 클래스
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    LoadingDialog drawer;
    MainActivity activity;
    Chooser.Callback gameStartButton;

    /** 식물 하나의 정보 */
    class PlantSpec {

        int imageId;
        String name;
        int price;
        int maxFrame;
        int behaviorId;
        int life;

        public PlantSpec(int maxFrame, String name, int imageId, int price, int behaviorId, int life) {
            this.maxFrame = maxFrame;
            this.name = name;
            this.imageId = imageId;
            this.price = price;
            this.behaviorId = behaviorId;
            this.life = life;
        }
    }

    /** 동물 하나의 정보 */
    class AnimalInfo {

        int targetPlantBehavior;
        String name;
        int price;
        int life;
        int imageId;

        public AnimalInfo(int targetPlantBehavior, String name, int price, int life, int imageId) {
            this.targetPlantBehavior = targetPlantBehavior;
            this.name = name;
            this.price = price;
            this.life = life;
            this.imageId = imageId;
        }
    }

    /**
     * Returns null for any id that is not one of the three plant drawables, so callers must check
     * for null.
     */
    PlantSpec findPlantSpec(int imageId) {
        try {
            final int DRAWABLE_GRASS = R.drawable.game_grass;
            final int DRAWABLE_CUCUMBER = R.drawable.game_cucumber;
            final int DRAWABLE_RICEPLANT = R.drawable.game_riceplant;
            if (imageId == DRAWABLE_GRASS) {
                // behaviorId holds a packed ARGB colour, not a small code. Alpha 150 is 0x96, so
                // this one is 0x9600FF00.
                return new PlantSpec(6, "풀초", imageId, 1, Color.argb(150, 0, 255, 0), 1);
            } else if (imageId == DRAWABLE_CUCUMBER) {
                return new PlantSpec(5, "오이과", imageId, 2, Color.argb(150, 33, 120, 33), 2);
            } else if (imageId == DRAWABLE_RICEPLANT) {
                return new PlantSpec(5, "벼화", imageId, 3, Color.argb(150, 247, 220, 21), 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for an unknown drawable id. Lookup errors are only printed and also give null.
     */
    AnimalInfo findAnimalInfo(int imageId) {
        try {
            final int GAME_BUG = R.drawable.game_bug;
            final int GAME_SEASHELL = R.drawable.game_seashell;
            final int GAME_FROG = R.drawable.game_frog;
            final int GAME_FISH = R.drawable.game_fish;
            final int GAME_MOUSE = R.drawable.game_mouse;
            final int GAME_BIRD_CHU = R.drawable.game_bird_chu;
            final int GAME_CHICKEN = R.drawable.game_chicken;
            final int GAME_TURTLE = R.drawable.game_turtle;
            final int GAME_SHEEP = R.drawable.game_sheep;
            final int GAME_DEER = R.drawable.game_deer;
            final int GAME_PIG = R.drawable.game_pig;
            final int GAME_COW = R.drawable.game_cow;
            final int GAME_DOG = R.drawable.game_dog;
            final int GAME_HORSE = R.drawable.game_horse;
            final int GAME_TIGER = R.drawable.game_tiger;
            final int GAME_GHOST = R.drawable.game_ghost;
            final int GAME_DRAGON = R.drawable.game_dragon;
            if (imageId == GAME_BUG) {
                // The argument order is targetPlantBehavior, name, price, life, imageId, which
                // differs from PlantSpec's. Price runs from 5 to 65 and life from 1 to 13 down the
                // list.
                return new AnimalInfo(6, "벌레충", 5, 1, imageId);
            } else if (imageId == GAME_SEASHELL) {
                return new AnimalInfo(7, "조개패", 5, 1, imageId);
            } else if (imageId == GAME_FROG) {
                return new AnimalInfo(13, "맹꽁이맹", 10, 2, imageId);
            } else if (imageId == GAME_FISH) {
                return new AnimalInfo(11, "물고기어", 15, 3, imageId);
            } else if (imageId == GAME_MOUSE) {
                return new AnimalInfo(13, "쥐서", 20, 4, imageId);
            } else if (imageId == GAME_BIRD_CHU) {
                return new AnimalInfo(8, "새추", 25, 5, imageId);
            } else if (imageId == GAME_CHICKEN) {
                return new AnimalInfo(7, "닭유", 25, 5, imageId);
            } else if (imageId == GAME_TURTLE) {
                return new AnimalInfo(16, "거북귀", 40, 6, imageId);
            } else if (imageId == GAME_SHEEP) {
                return new AnimalInfo(6, "양양", 30, 6, imageId);
            } else if (imageId == GAME_DEER) {
                return new AnimalInfo(11, "사슴록", 30, 6, imageId);
            } else if (imageId == GAME_PIG) {
                return new AnimalInfo(7, "돼지시", 35, 7, imageId);
            } else if (imageId == GAME_COW) {
                return new AnimalInfo(4, "소우", 40, 8, imageId);
            } else if (imageId == GAME_DOG) {
                return new AnimalInfo(4, "개견", 45, 9, imageId);
            } else if (imageId == GAME_HORSE) {
                return new AnimalInfo(10, "말마", 50, 10, imageId);
            } else if (imageId == GAME_TIGER) {
                return new AnimalInfo(6, "범호", 55, 11, imageId);
            } else if (imageId == GAME_GHOST) {
                return new AnimalInfo(10, "귀신귀", 60, 12, imageId);
            } else if (imageId == GAME_DRAGON) {
                return new AnimalInfo(16, "용룡", 65, 13, imageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 인정된 동물의 이미지 아이디들을 가지고 있는다 */
    int[] animalImageIds() {
        // Stays null if building the array throws, so callers get null rather than an empty array.
        int[] ids = null;
        try {
            final int GAME_BUG = R.drawable.game_bug;
            final int GAME_SEASHELL = R.drawable.game_seashell;
            final int GAME_FROG = R.drawable.game_frog;
            final int GAME_FISH = R.drawable.game_fish;
            final int GAME_MOUSE = R.drawable.game_mouse;
            final int GAME_BIRD_CHU = R.drawable.game_bird_chu;
            final int GAME_CHICKEN = R.drawable.game_chicken;
            final int GAME_TURTLE = R.drawable.game_turtle;
            final int GAME_SHEEP = R.drawable.game_sheep;
            final int GAME_DEER = R.drawable.game_deer;
            final int GAME_PIG = R.drawable.game_pig;
            final int GAME_COW = R.drawable.game_cow;
            final int GAME_DOG = R.drawable.game_dog;
            final int GAME_HORSE = R.drawable.game_horse;
            final int GAME_TIGER = R.drawable.game_tiger;
            final int GAME_GHOST = R.drawable.game_ghost;
            final int GAME_DRAGON = R.drawable.game_dragon;
            // Callers see the animals in this index order, which is not the branch order of
            // findAnimalInfo: the turtle sits at index 5, ahead of the bird and the chicken.
            ids = new int[17];
            ids[0] = GAME_BUG;
            ids[1] = GAME_SEASHELL;
            ids[2] = GAME_FROG;
            ids[3] = GAME_FISH;
            ids[4] = GAME_MOUSE;
            ids[5] = GAME_TURTLE;
            ids[6] = GAME_BIRD_CHU;
            ids[7] = GAME_CHICKEN;
            ids[8] = GAME_SHEEP;
            ids[9] = GAME_DEER;
            ids[10] = GAME_PIG;
            ids[11] = GAME_COW;
            ids[12] = GAME_DOG;
            ids[13] = GAME_HORSE;
            ids[14] = GAME_TIGER;
            ids[15] = GAME_GHOST;
            ids[16] = GAME_DRAGON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /** 인정된 식물의 이미지 아이디들을 가지고 있는다 */
    int[] plantImageIds() {
        // Stays null on failure. Otherwise it holds exactly the three ids findPlantSpec accepts.
        int[] ids = null;
        try {
            final int GAME_GRASS = R.drawable.game_grass;
            final int GAME_CUCUMBER = R.drawable.game_cucumber;
            final int GAME_RICEPLANT = R.drawable.game_riceplant;
            ids = new int[3];
            ids[0] = GAME_GRASS;
            ids[1] = GAME_CUCUMBER;
            ids[2] = GAME_RICEPLANT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /** 기존 화면을 해제하고 새 화면을 만든다 */
    DialogHelper resetScreen(DialogHelper screen) {
        try {
            // A failed release is only printed, and a new screen is still built. The old reference
            // must not be used after this call.
            if (screen != null) screen.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DialogHelper screenx;
        screenx = new DialogHelper(activity);
        return screenx;
    }

    Object queryValue(GameUtils.DataCallback<Object> event, int eventID) throws Exception {
        // Gives null when there is no event. Exceptions from getValue reach the caller.
        return event != null ? event.getValue(eventID) : null;
    }

    void showLoadingAndStart() {
        try {
            // The fade is started only once. If fadeAnimator is still null afterwards, the ad step
            // is skipped and the rules show at once.
            if (activity.fadeAnimator == null) activity.startFade();
            if (activity.fadeAnimator != null) {
                // The dialog and its done listener are built only on first use. A later call
                // reuses them and just shows the sequence again.
                if (drawer == null) {
                    drawer = new LoadingDialog();
                    drawer.doneTask = new GameUtils.ActionTask();
                    drawer.doneTask.tickListener = new GameUtils.TickListener() {

                        @Override
                        public void onTouchEvent(GameUtils.DataCallback<Object> event) {
                            try {
                                // The dialog is released and cleared before the rules show, so the
                                // next showLoadingAndStart builds a fresh dialog.
                                if (drawer != null) {
                                    drawer.release();
                                    drawer = null;
                                }
                                showGameRules();
                            } catch (Exception e) {
                                // Errors here are reported, unlike the other handlers in this
                                // class, which only print them.
                                reportError(e);
                            }
                        }
                    };
                    drawer.showAdSequence("게임 로딩 중...\n게임이 로딩되는 동안 광고가 표시됩니다.");
                } else {
                    drawer.showAdSequence("게임 로딩 중...\n게임이 로딩되는 동안 광고가 표시됩니다.");
                }
            } else showGameRules();
        } catch (Exception e) {
            // Any failure while preparing the loading step is only printed, and neither the ad nor
            // the rules are shown.
            e.printStackTrace();
        }
    }

    void showGameRules() {
        try {
            AlertDialogHelper dialog;
            dialog = new AlertDialogHelper(activity);
            // The rules dialog's event opens the background list, so the game starts only after
            // the rules are confirmed.
            dialog.dispatcher = new EventDispatcher();
            dialog.dispatcher.simpleListener = new EventDispatcher.SimpleListener() {

                @Override
                public void onEvent() {
                    try {
                        // The five names are shown in this order, and the chosen entry goes to
                        // gameStartButton.
                        String[] items = {"기본 배경", "에버그린", "가을 산길", "눈 오는 마을", "해변의 오후"};
                        activity.showPopupList(items, gameStartButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            dialog.show("게임 규칙 설명", getRules(), "[게임 시작]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
