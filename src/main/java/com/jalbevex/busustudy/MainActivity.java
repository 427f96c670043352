/*
 * Runs a single-screen study game behind a one-time terms agreement. A marker file in the external
 * path records that the user agreed. Once the file is present, or right after the user agrees, the
 * activity builds a root layout, attaches the game view, loads ads and starts the game loop
 * thread. It also lays list overlays over the game view: a board-background chooser, and an item
 * list whose rows open a zoomable preview image. The image's background is picked from keywords in
 * the item name. Back presses close one layer at a time, and pause and resume pass on to the game
 * and the banner.
 */
package com.jalbevex.busustudy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;


public class MainActivity extends Activity {
    /**
     * Only isRelease is read in the code shown: setupGameView's device check runs when it is
     * false, and startAds passes its negation to AdManager.
     */
    public boolean isRelease = true;        // 출시일때 true로 쓰세요.
    public boolean showHint = true;        // 출시일때 false로 쓰세요.
    /**
     * The GameState singleton; onCreate sets its context before anything else reads it, and screen
     * sizes, percent() and externalPath all come from it.
     */
    GameState appConfig;
    /**
     * Holds this, so the anonymous listeners and adapters below can pass the activity without
     * writing MainActivity.this.
     */
    MainActivity activity;
    /**
     * Null until setupGameView runs, and set back to null by exitApp; the lifecycle callbacks
     * check it because they can run while the terms dialog is still up.
     */
    GameView boardView;
    /**
     * The content view; the game view, every list and the preview popup are attached to it, and it
     * is handed to AdManager.
     */
    RelativeLayout rootLayout;

    /**
     * Created at most once, by startAds.
     */
    AdManager adManager;
    /**
     * Loaded in setupGameView; the list adapters and buildItemBitmap read this field when they
     * style text.
     */
    Typeface typeface;
    /**
     * At most one list is attached at a time; the show methods remove the old one before making a
     * new one, and onBackPressed treats non-null as "a list is showing".
     */
    ListView menuList = null;
    /**
     * Created lazily on the first item click and reused for later clicks until back press or
     * exitApp disposes it and sets it to null.
     */
    GameUtils.PreviewPopup previewPopup = null;
    /**
     * Only one preview close button is held at a time. It is cleared before a new one replaces it,
     * and again on back press.
     */
    SpriteLayer.TouchSprite previewCloseButton = null;    // 마지막 클릭 아이템의 콜백 임시 저장
    /**
     * Fetched lazily by showKeyboard or hideKeyboard, whichever runs first, then cached.
     */
    InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            activity = this;
            appConfig = GameState.getInstance();
            // The context is set on the shared state before initExternalPath, and initExternalPath
            // must run before externalPath is read to build the marker path.
            appConfig.context = activity;
            appConfig.initExternalPath();

            // 약관동의 단계 (완료시, 약관을 정한 빈파일 생성 토록 한다.)
            final String agreementPath = appConfig.externalPath + "agreed.dat";
            // Only the marker file's existence counts; its contents are never read. Without it,
            // the terms dialog runs first, and its confirm handler writes the file and then calls
            // setupGameView, so the game is only built after agreement.
            if (GameUtils.fileExists(agreementPath)) setupGameView();
            else showAgreement(null);

        } catch (Exception e) {
            // If this throws, the exception is only printed and the activity may be left with no
            // content view.
            e.printStackTrace();
        }
    }

    /**
     * Reached once per launch, either from onCreate when the marker exists or from the agreement
     * confirm handler; it replaces the content view with a fresh root layout.
     */
    private void setupGameView() {
        try {

            rootLayout = new RelativeLayout(activity);
            // The root is made the content view before any child is added, so every later addView
            // goes onto the visible screen.
            setContentView(rootLayout);

            // 각 단말 모델에 따른 정의
            if (!isRelease) {
                // Runs only when isRelease is false. These three models turn
                // GameUtils.samsungCompatMode off, and a null model is stored as "NullDevice" so
                // deviceModel is not left null in that branch.
                appConfig.deviceModel = GameUtils.getDeviceModel();
                if (appConfig.deviceModel != null) {
                    if (appConfig.deviceModel.equals("Samsung SM-G935S") || appConfig.deviceModel.equals("Samsung SM-N950N") || appConfig.deviceModel.equals("Samsung SM-G950N")) {
                        GameUtils.samsungCompatMode = false;
                    }
                } else {
                    appConfig.deviceModel = "NullDevice";
                }
            }

            // 전역으로 사용될 컷글씨 적용. 전역개념으로 이용함
            typeface = Typeface.createFromAsset(activity.getAssets(), "NotoSansCJKkr-Black.otf");

            // The game view is the first child of the root; RelativeLayout draws children in order
            // of addition, so lists and popups added later appear above it.
            boardView = new GameView(activity, activity, rootLayout);
            rootLayout.addView(boardView);
            // Ads are requested only after the root layout exists, because AdManager is given
            // rootLayout.
            startAds();
            // The loop thread starts last, once the view is attached.
            boardView.startThread();    // 게임루프 시작.

        } catch (Exception e) {
            // The exception's message can be null; it is passed to showFailure as it is.
            appConfig.showFailure(e.getMessage());
        }
    }

    /**
     * The null check makes this idempotent: the AdManager, its banner load and its interstitial
     * load happen only on the first call. Failures are printed, and adManager stays null if the
     * constructor throws.
     */
    public void startAds() {
        try {
            if (adManager == null) {
                adManager = new AdManager(activity, rootLayout, !isRelease);
                adManager.loadBanner(0f);
                adManager.loadInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth-first. It sets the shared typeface on each TextView and recurses into
     * each nested ViewGroup; other views are left alone. The TextView test comes first, so a
     * matching view is styled rather than descended into.
     */
    public void applyTypeface(ViewGroup viewTree) {
        try {
            for (int i = 0; i < viewTree.getChildCount(); i++) {
                View v = viewTree.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(typeface);
                } else if (v instanceof ViewGroup) {
                    applyTypeface((ViewGroup) v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no list is showing. Unlike onBackPressed, it leaves
     * boardView.listCloseButton in place.
     */
    public void removeMenuList() {
        try {
            if (menuList != null) {
                rootLayout.removeView(menuList);
                menuList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview image and text style for one item. The paper drawable is loaded at full
     * screen width and 75% of screen height, and the first keyword found in the item name, tested
     * in the order below, picks the background and text colour. Returns null if loading fails
     * before result is created. If a later step throws, it returns a result whose bitmap is null.
     */
    ItemBitmap buildItemBitmap(String item) {
        ItemBitmap result = null;
        try {
            Bitmap original = null;
            int textColor = Color.BLACK;
            GameUtils.BitmapLoader loader = new GameUtils.BitmapLoader();
            original = loader.loadScaled(R.drawable.paper, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
            // The scaled load is copied and the load is recycled, so paperBack is the only live
            // paper bitmap from here on.
            Bitmap paperBack = loader.makeCopy(original);
            original.recycle();

            result = new ItemBitmap();
            result.textStyle = new GameUtils.TextStyle();

            // 품명에 따라 배경과, 글자색 바꾸기
            if (GameUtils.containsKeyword(item, "이치")) {
                // In overlay branches the drawable is drawn onto the paper copy first and the copy
                // is recycled after, so original holds the composed image; reversing the two steps
                // would hand a recycled bitmap to overlayBitmap.
                original = GameUtils.overlayBitmap(paperBack, R.drawable.tooth, true);
                paperBack.recycle();
            } else if (GameUtils.containsKeyword(item, "코비")) {
                original = GameUtils.overlayBitmap(paperBack, R.drawable.nose, true);
                paperBack.recycle();
            } else if (GameUtils.containsKeyword(item, "솥정")) {
                original = GameUtils.overlayBitmap(paperBack, R.drawable.cauldron, true);
                paperBack.recycle();
                textColor = Color.WHITE;
            } else if (GameUtils.containsKeyword(item, "북고")) {
                // In full-image branches the paper copy is dropped and a separate drawable is
                // loaded at the same width and 75% height, so no paper shows in the result.
                paperBack.recycle();
                original = loader.loadScaled(R.drawable.drum, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.WHITE;
            } else if (GameUtils.containsKeyword(item, "기장서")) {
                paperBack.recycle();
                original = loader.loadScaled(R.drawable.millet, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.BLACK;
            } else if (GameUtils.containsKeyword(item, "누를황")) {
                paperBack.recycle();
                original = loader.loadScaled(R.drawable.yellow, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.BLACK;
            } else if (GameUtils.containsKeyword(item, "가지런할제")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.arrange, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.BLACK;
            } else if (GameUtils.containsKeyword(item, "소금로")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.salt, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                // Alpha 200 out of 255 makes the text black at about 78% opacity.
                textColor = Color.argb(200, 0, 0, 0);
            } else if (GameUtils.containsKeyword(item, "보리맥")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.barley, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.argb(200, 0, 0, 0);
            } else if (GameUtils.containsKeyword(item, "삼마")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.mar, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.argb(200, 0, 0, 0);
            } else if (GameUtils.containsKeyword(item, "머리털머리")) {
                original = GameUtils.overlayBitmap(paperBack, R.drawable.hair, true);
                paperBack.recycle();

                textColor = Color.argb(200, 0, 0, 0);
            } else if (GameUtils.containsKeyword(item, "싸움투")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.fight, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.WHITE;
            } else if (GameUtils.containsKeyword(item, "가죽피")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.leather, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.WHITE;
            } else if (GameUtils.containsKeyword(item, "가죽혁")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.leather, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.WHITE;
            } else if (GameUtils.containsKeyword(item, "가죽위")) {
                paperBack.recycle();

                // 기본 사이즈 paper.png 참조
                original = loader.loadScaled(R.drawable.leather, appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 75));
                textColor = Color.WHITE;
            } else {
                // No keyword matched: the paper copy itself becomes the image and is not recycled,
                // and the text stays black.
                original = paperBack;
            }
            // Set after the branch chain so the colour chosen above is applied; the arguments are
            // screen width, 50, that colour and true.
            result.textStyle.setup(appConfig.screenWidth, 50, textColor, true);
            result.textStyle.setTypeface(typeface);
            result.bitmap = original;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null field returns at once. Focus is requested before showSoftInput, because the input
     * method only shows for a view that can take input focus; failures are printed and ignored.
     */
    void showKeyboard(EditText editText) {
        if (editText == null) return;
        try {
            if (inputManager == null) inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 화면에 keypad가 입력을 위해 활성화될 수 있도록 합니다.
            editText.requestFocus();
            if (inputManager != null)
                inputManager.showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the field's window token, so it needs no focus change; a null field returns at once.
     */
    void hideKeyboard(EditText editText) {
        if (editText == null) return;
        try {
            if (inputManager == null) inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the board-background choices as a list under the game start button. A null items array
     * does nothing. Tapping row 0 to 4 restarts the game on the matching board drawable.
     */
    public void showPopupList(final String[] items, final SpriteLayer.TouchSprite parent) {
        if (items == null) return;
        try {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    try {
                        // Restyles rows already attached to the list, including recycled ones.
                        applyTypeface(parent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The row handed back is not yet a child of the list, so it is set here.
                    View row = super.getView(position, convertView, parent);
                    if (row instanceof TextView) ((TextView) row).setTypeface(typeface);
                    return row;
                }
            };

            // 이전 메뉴가 붙어 있다면 제거.. ( 더블클릭 방지)
            if (menuList != null) rootLayout.removeView(menuList);

            menuList = new ListView(activity);
            // The list spans the full screen width and takes appConfig.percent of the screen
            // height with 50.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 50));
            menuList.setLayoutParams(params);
            menuList.setAdapter(adapter);
            // The list's top is placed below the game start button, with a gap of
            // appConfig.percent(screenHeight, 5).
            menuList.setY(boardView.gameStartButton.position.bottom() + appConfig.percent(appConfig.screenHeight, 5));  // (가로세로 5%) 공백

            menuList.setBackgroundColor(Color.WHITE);
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                    try {

                        // 메뉴 띄운 후엔, 안전하게 다른 클릭을 막아준다.
                        removeMenuList();
                        boardView.clearSelection();

                        /**      0: board,  1: board_evergreen,   2: board_autumn_road,  3: board_snowy_town,    4: board_afternoon_beach       **/
                        final int resid;
                        // Example: tapping the fourth row (which == 3) gives board_snowy_town. Row
                        // 0, or any index above 4, falls through to the default board.
                        if (which == 1) resid = R.drawable.board_evergreen;
                        else if (which == 2) resid = R.drawable.board_autumn_road;
                        else if (which == 3) resid = R.drawable.board_snowy_town;
                        else if (which == 4) resid = R.drawable.board_afternoon_beach;
                        else resid = R.drawable.board;
                        boardView.setupGame(resid);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rootLayout.addView(menuList);
            // Called after the list is attached, with the list itself, so the close button can
            // refer to it.
            boardView.addListCloseButton(menuList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows an item list under the search button; a tap builds that item's preview and shows it in
     * a zoomable popup. Both arrays are required, and itemImages is indexed in parallel with
     * items, so it must be at least as long. A null entry in itemImages means the item's name is
     * drawn as text instead.
     */
    public void showItemList(final boolean isNoseOrTooth, final String[] items, final String[] itemImages, final SpriteLayer.TouchSprite parent) {

        if (items == null) return;
        if (itemImages == null) return;

        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    try {
                        applyTypeface(parent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The row handed back is not yet a child of the list, so it is set here.
                    View row = super.getView(position, convertView, parent);
                    if (row instanceof TextView) ((TextView) row).setTypeface(typeface);
                    return row;
                }
            };

            // 이전 메뉴가 붙어 있다면 제거.. ( 더블클릭 방지)
            if (menuList != null) rootLayout.removeView(menuList);


            menuList = new ListView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(appConfig.screenWidth, appConfig.percent(appConfig.screenHeight, 50));
            menuList.setLayoutParams(params);
            menuList.setAdapter(adapter);

            // Both branches place the list the same way: below the searchButton anchor, plus 5% of
            // screen height.
            if (isNoseOrTooth) menuList.setY(boardView.searchButton.position.bottom() + appConfig.percent(appConfig.screenHeight, 5));
            else menuList.setY(boardView.searchButton.position.bottom() + appConfig.percent(appConfig.screenHeight, 5));

            menuList.setBackgroundColor(Color.WHITE);
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                    try {

                        // 작은 팝업 리스트 띄우기 + 콜백 추가
                        if (previewPopup == null)
                            previewPopup = new GameUtils.PreviewPopup(activity, rootLayout);

                        // The bitmap returned is drawn on directly, so each click gets a freshly
                        // built image.
                        ItemBitmap item = buildItemBitmap(items[which]);

                        // image 혼용시
                        if (itemImages[which] == null) GameUtils.drawLabel(item.bitmap, items[which], 50, 100, item.textStyle);
                        else {
                            // Centres the image string roughly. For example, a 1080-pixel-wide
                            // bitmap with text size 50 gives x = 540 - 25 = 515. For y, a
                            // 1440-pixel-high bitmap gives 720 + 25 = 745, and 5% of screen height
                            // is then taken off that.
                            int x = ((item.bitmap.getWidth() / 2) - ((int) item.textStyle.getTextSize() / 2));
                            int y = ((item.bitmap.getHeight() / 2) + ((int) item.textStyle.getTextSize() / 2)) - appConfig.percent(appConfig.screenHeight, 5);
                            GameUtils.drawLabel(item.bitmap, itemImages[which], x, y, item.textStyle);
                        }
                        previewPopup.setBitmap(item.bitmap);
                        // The popup is given its bitmap before it is shown, at x 0 and a y offset
                        // of 20% of screen height.
                        previewPopup.show(0, appConfig.percent(appConfig.screenHeight, 20));

                        // The previous close button is cleared before being replaced, so only the
                        // latest popup has a live one.
                        if (previewCloseButton != null) {
                            previewCloseButton.dispose();
                            previewCloseButton = null;
                        }
                        // The returned button is stored so back press can clear it together with
                        // the popup.
                        previewCloseButton = boardView.addPreviewCloseButton(previewPopup, item.bitmap.getWidth(), parent);

                        // 새로운 popup에 사진확대 연결
                        new PhotoViewAttacher(previewPopup.getImageView(), true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rootLayout.addView(menuList);
            // As in showPopupList, the list's close button is created after the list is attached.
            boardView.addListCloseButton(menuList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns null for resource id 0, a null stream, or a stream that reports 0 bytes available.
     * Otherwise the buffer is sized from available() and the loop reads until read returns -1 at
     * end of stream. The finally block closes the stream on every path, including the early
     * returns.
     */
    public byte[] readRawResource(int resId) {
        InputStream reader = null;
        byte[] result = null;
        if (resId == 0) {
            return null;
        }
        try {
            reader = getResources().openRawResource(resId);
            if (reader == null) {
                return null;
            }
            int length = reader.available();
            if (length == 0) {
                return null;
            }
            byte[] data = new byte[length];
            // result is set before reading, so if reading throws, the allocated buffer is still
            // returned.
            result = data;
            while (reader.read(data) != -1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Item id 1 is the only menu entry, and onOptionsItemSelected matches that same id.
            menu.add(Menu.NONE, 1, Menu.NONE, "앱종료");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 1) {
                // Ends the process directly, without the cleanup exitApp does.
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Closes only one layer per press, in this priority: preview popup with its close button, then
     * the list with boardView's list close button, then the game view's stroke popup, then an exit
     * confirmation. Example: with an item list open and a preview showing, the first press closes
     * the preview, the second the list and the third opens the dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            if (previewPopup != null) {
                previewPopup.dispose();
                previewPopup = null;

                // 서브메뉴의 콜백 제거
                if (previewCloseButton != null) {
                    previewCloseButton.dispose();
                    previewCloseButton = null;
                }

            } else if (menuList != null) {
                rootLayout.removeView(menuList);
                menuList = null;
                // This branch also clears the game view's list close button, which removeMenuList
                // does not do.
                if (boardView.listCloseButton != null) {
                    boardView.listCloseButton.dispose();
                    boardView.listCloseButton = null;
                }
            } else if (boardView.strokePopup != null) {
                boardView.strokePopup.dispose();
                boardView.strokePopup = null;
            } else {

                AlertDialogHelper alert = new AlertDialogHelper(activity);
                alert.confirmEvents = new EventDispatcher();
                // Only confirmation has a listener, and it runs the full exitApp teardown.
                alert.confirmEvents.simpleListener = new EventDispatcher.SimpleListener() {
                    @Override
                    public void onEvent() {
                        try {
                            exitApp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                alert.showConfirm("앱종료 메뉴", "앱을 종료하시겠습니까?", "앱종료", "[ 취 소 ]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the game view's resources, drops the list reference, disposes any preview popup and
     * finishes the activity. System.exit sits outside the try, so the process ends even if a
     * cleanup step throws. It is also reached from the terms dialog's cancel, while boardView is
     * still null.
     */
    public void exitApp() {
        try {
            if (boardView != null) {
                boardView.releaseResources();
                boardView = null;
            }
            // Only the reference is cleared; the view is not removed from rootLayout, since the
            // activity is finishing.
            menuList = null;
            if (previewPopup != null) {
                previewPopup.dispose();
                previewPopup = null;
            }

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    @Override
    protected void onPause() {
        try {
            // super.onPause runs first; after it, the game and the banner are paused only if they
            // exist, which they do not while the terms dialog is open.
            super.onPause();
            if (boardView != null) boardView.stopGame();
            if (adManager != null) adManager.pauseBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Mirrors onPause, restarting the game and the banner if they exist; before agreement
            // both are null and nothing happens.
            if (boardView != null) boardView.startGame();
            if (adManager != null) adManager.resumeBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The banner is destroyed before super.onDestroy.
            if (adManager != null) adManager.destroyBanner();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty message is replaced with the built-in terms text. Confirming writes the
     * one-byte marker file and then builds the game. Cancelling calls exitApp, which ends the
     * process.
     */
    void showAgreement(String message) {
        try {
            if (GameUtils.isEmpty(message)) message = loadTerms();

            AlertDialogHelper alert = new AlertDialogHelper(activity);
            alert.confirmEvents = new EventDispatcher();
            alert.confirmEvents.dataListener = new EventDispatcher.DataListener() {
                @Override
                public void onEvent(GameUtils.ItemList<Object> data) {
                    try {
                        // The file is written before setupGameView, so the next launch skips the
                        // dialog even if building the game view fails.
                        GameUtils.writeFile((byte) 0x01, appConfig.externalPath, "agreed.dat", 0);
                        setupGameView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            alert.cancelEvents = new EventDispatcher();
            alert.cancelEvents.simpleListener = new EventDispatcher.SimpleListener() {
                @Override
                public void onEvent() {
                    exitApp();
                }
            };
            alert.show(true, 0, "이용약관", message, "( 동 의 )", "앱종료");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed terms text built by appending one long concatenated literal to an empty
     * string; it does no I/O.
     */
    String loadTerms() {
        String result = "";

        result +=
                "제1장 총칙\n" +
                        "\n" +
                        "제1조 (목적) 이 약관은 Example Games(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리\u318d의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n" +
                        "\n" +
                        "제2조 (용어의 정의)\n" +
                        "① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
                        " 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
                        " 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
                        " 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
                        " 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
                        " 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
                        " 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
                        " 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
                        "② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n" +
                        "\n" +
                        "제3조 (약관의 효력 및 변경)\n" +
                        "① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
                        "② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
                        "③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
                        "④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
                        "⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
                        " \n" +
                        "제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n" +
                        "\n" +
                        "제5조 (운영정책)\n" +
                        "① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
                        "② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n" +
                        "\n" +
                        "제2장 이용계약 당사자의 의무\n" +
                        "\n" +
                        "제6조 (회사의 의무)\n" +
                        "① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
                        "② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실\u2024훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n" +
                        "\n" +
                        "제7조 (회원의 의무)\n" +
                        "① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
                        " 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
                        " 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
                        " 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
                        " 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어\u22c5하드웨어 또는 전기통신장비의 정상적인 작동을 방해\u22c5파괴할 목적으로 고안된 바이러스\u22c5컴퓨터 코드\u22c5파일\u22c5프로그램 등을 고의로 전송\u22c5게시\u22c5유포 또는 사용하는 행위\n" +
                        " 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가\u22c5삽입하거나, 서버를 해킹\u22c5역설계하거나, 소스 코드나 애플리케이션 데이터를 유출\u22c5변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경\u22c5도용하여 회사를 사칭하는 행위\n" +
                        " 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n" +
                        " \n" +
                        "제3장 면책조항 등\n" +
                        "\n" +
                        "제8조 (회사의 면책)\n" +
                        "① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
                        "② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
                        "③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
                        "④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
                        "⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
                        "⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                        "⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                        "\n" +
                        "제4장 서비스 이용 및 이용제한\n" +
                        "\n" +
                        "제9조 (서비스의 제공) \n" +
                        "① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n" +
                        "\n" +
                        "제10조 (서비스의 이용) \n" +
                        "① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
                        "② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경\u2024번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n" +
                        "\n" +
                        "제11조 (서비스의 변경 및 중단)\n" +
                        "① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있으며, 변경 전에 해당 내용을 서비스 내에 공지합니다. 다만, 버그\u2024오류 등의 수정이나 긴급 업데이트 등 부득이하게 변경할 필요가 있는 경우 또는 중대한 변경에 해당하지 않는 경우에는 사후에 공지할 수 있습니다.\n" +
                        "\n" +
                        "제12조 (광고의 제공)\n" +
                        "① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
                        "② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
                        "③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n" +
                        "\n" +
                        "제5장 이용계약의 해지\n" +
                        "\n" +
                        "제13조 (계약 해지 등)\n" +
                        "① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
                        "② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.";
        return result;
    }


    /**
     * Pairs a preview bitmap with the text style used to label it. buildItemBitmap can return one
     * whose bitmap is null if building failed partway.
     */
    class ItemBitmap {
        GameUtils.TextStyle textStyle;
        Bitmap bitmap;
    }
}
