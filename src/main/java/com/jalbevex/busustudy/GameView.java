/*
 * Runs a character-study menu and a small collision game on one SurfaceView, both made of sprites
 * held in two shared lists. allSprites is walked and drawn by a RenderThread on every pass under
 * the surface holder's lock. backButtons is hit-tested by onTouchEvent on each press, and the
 * first match has its action invoked. The constructor parses the character table and builds the
 * menu, and the game-start button leads through an optional ad sequence to the rules dialog. Once
 * a game runs, a one-second RepeatTimer moves animals, resolves overlaps through findOpponent and
 * fightUnits, and may spawn new animals and plants, while the arrow buttons move the player
 * through the same tryMoveUnit path.
 */
package com.jalbevex.busustudy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbevex.busustudy.GameUtils.ActionTask;
import com.jalbevex.busustudy.GameUtils.Cursor;
import com.jalbevex.busustudy.GameUtils.ItemList;
import com.jalbevex.busustudy.GameUtils.SpriteRow;
import com.jalbevex.busustudy.GameUtils.TextLabel;
import com.jalbevex.busustudy.GameUtils.TickListener;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 게임 화면 뷰 클래스
 * Game surface. setupGame builds the board, profile and buttons once. spawnPlayer resets the unit
 * lists, places the player and starts the one-second game tick.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Name of the progress file, joined to gameState.externalPath. Level and exp live in it at the
	 * GameState's levelOffset and expOffset, read by setupGame and written by ProgressSaver.
	 */
	final String dataFileName = "data.dat";
	/**
	 * Of these, only cellSize is read in this class: cellSize + 1, which is 9, is the size value
	 * passed to the stroke popup's label TextStyle.
	 */
	final int gapLarge = 10, gapMedium = 9, cellSize = 8;
	final int offsetX = 15;
	/**
	 * Semi-transparent black, alpha 150 of 255, used as the resting tint of a unit's first text
	 * row. fightUnits tints that row red for one second and then puts this colour back.
	 */
	final int highlightColor = Color.argb(150, 0, 0, 0);

	/**
	 * Shared cursors. drawCursor is rewound at the start of every drawSprites pass on the render
	 * thread, and touchCursor on every ACTION_DOWN, so neither may be borrowed for any other walk
	 * over the lists.
	 */
	GameUtils.Cursor drawCursor, touchCursor;
	/**
	 * Every sprite the render thread draws, in list order, so a later sprite is painted over an
	 * earlier one. pruneFrontLayers re-sorts it by frontLayer, which puts lower frontLayer values
	 * underneath.
	 */
	GameUtils.ItemList<SpriteLayer.TouchSprite> allSprites;
	/**
	 * Touch targets scanned front to back by onTouchEvent, where the first sprite whose hitTest
	 * accepts the point wins. pruneBackLayers re-sorts by backLayer, so a lower backLayer takes
	 * the touch when two targets overlap.
	 */
	GameUtils.ItemList<SpriteLayer.TouchSprite> backButtons;

	private SurfaceHolder holder;
	/**
	 * Grid of stroke-count tiles. The stroke button disposes any earlier popup before building a
	 * new one, and the popup's close action disposes it and sets this back to null.
	 */
	public GameUtils.GridPopup strokePopup;
	/**
	 * Current search input. A new one is built on each search tap, and the stroke and game-start
	 * buttons and clearSelection act on whichever one this holds.
	 */
	GameUtils.InputField searchField;
	GameState gameState;
	GameState resourceManager;
	SpriteLayer.TouchSprite listCloseButton;
	SpriteLayer.TouchSprite backgroundSprite;
	SpriteLayer.TouchSprite searchButton;
	/**
	 * Raw bytes of the character table. parseUnitData stores its argument here and reads the bytes
	 * with a running offset.
	 */
	byte[] buffer;
	MainActivity activity;
	/**
	 * Ten percent of screen width, 108 on a 1080-wide screen. The board's top is placed at twice
	 * this, and the profile and help sizes on the game screen are multiples of it.
	 */
	int rowHeight;
	/**
	 * Copy of the background sprite's y, 15 percent of screen height, which is 288 on a 1920-tall
	 * screen. It is the vertical anchor for the menu row and the search field.
	 */
	int menuTop;
	int screenWidth, screenHeight;
	/**
	 * Percent of screen width used as horizontal spacing in the menu row: 15 percent is 162 pixels
	 * on a 1080-wide screen.
	 */
	final int gapSmall = 15;
	SpriteLayer.TouchSprite strokeButton;
	int halfRowHeight;
	SpriteLayer.TouchSprite gameStartButton;
	/**
	 * Builds the TextView shown inside AdController's loading dialogs.
	 */
	ViewBuilder messageFactory;


	/**
	 * The entries parseUnitData read for one row of the table. Table.rows keeps the rows in file
	 * order, so row n (1-based, also each entry's index) sits at rows.get(n - 1).
	 */
	class StrokeRow {
		GameUtils.ItemList<Entry> items;
	}

	/**
	 * Builds the whole menu inside one try. An exception part way is only printed, so the buttons
	 * after the failing step are never created.
	 */
	public GameView(Context context, MainActivity mainActivity, RelativeLayout layout) {
		super(context);
		try {
			this.activity = mainActivity;
			holder = getHolder();
			holder.addCallback(this);
			this.gameState = GameState.getInstance();
			// GameState is a shared instance, so each GameView overwrites its context, resources,
			// layout and screen size.
			this.gameState.context = context;
			this.gameState.resources = context.getResources();
			this.gameState.layout = layout;
			// Layout below uses the display size in pixels rather than the view's own measured
			// size, and the same values are stored in GameState.
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point screensize = new Point();
			display.getSize(screensize);
			screenWidth = this.gameState.screenWidth = screensize.x;
			screenHeight = this.gameState.screenHeight = screensize.y;
			this.gameState.flag = true;
			drawCursor = new GameUtils.Cursor();
			touchCursor = new GameUtils.Cursor();
			resourceManager = GameState.getInstance();

			allSprites = new GameUtils.ItemList<>();
			backButtons = new GameUtils.ItemList<>();

			// For a 1080-wide screen this gives 108, and halfRowHeight below is 54.
			rowHeight = percentOf(screenWidth, 10);
			// Half of rowHeight, used as the vertical gap for the help sprite.
			halfRowHeight = rowHeight / 2;

			messageFactory = new ViewBuilder(context);
			// Full-screen base sprite of the menu. The menu buttons are attached to it with
			// addClone, and it is handed references to both shared lists.
			backgroundSprite = new SpriteLayer.TouchSprite(R.drawable.bg, screenWidth, screenHeight, 1, 0, null);
			backgroundSprite.setTextStyle(5, Color.WHITE);
			backgroundSprite.textLabel = new GameUtils.TextLabel("부수 한자 게임학습 ver1.08");
			backgroundSprite.layoutLabel();
			backgroundSprite.y = percentOf(screenHeight, 15);
			backgroundSprite.layerSprites = allSprites;
			backgroundSprite.layerButtons = backButtons;
			backgroundSprite.layer = SpriteLayer.BASE_LAYER;
			allSprites.add(backgroundSprite);
			menuTop = backgroundSprite.y;

			// randomSource and characterTable are created before any button, so the handlers and
			// all game code read them as already set. If readRawResource gives null, parseUnitData
			// returns null and every later table lookup fails inside its caller's catch block.
			randomSource = new RandomSource();
			buffer = activity.readRawResource(R.raw.busu);
			characterTable = parseUnitData(buffer);
			// Magnifying glass
			searchButton = new SpriteLayer.TouchSprite(R.drawable.magnifyingglass, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 0, null);
			// The button is attached to the background before its own position and label are set.
			backgroundSprite.addClone(searchButton);
			searchButton.setPosition(percentOf(screenWidth, 10), menuTop + percentOf(screenHeight, 10));
			searchButton.setTextStyle(5, Color.WHITE);
			searchButton.textLabel = new GameUtils.TextLabel("검색");
			searchButton.layoutLabelCentered();
			// onTouchEvent invokes this action when a press lands on the button's hit area.
			searchButton.action = new GameUtils.ActionTask();
			searchButton.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.ItemList<Object> args) {
					try {
						// Each search tap disposes the previous field and builds a fresh
						// InputField on the shared layout, then wires the live search and shows
						// the keyboard on it.
						if (searchField != null) {
							searchField.dispose();
						}
						searchField = new GameUtils.InputField(GameView.this.gameState.context, GameView.this.gameState.layout);
						searchField.setX(searchButton.getX());
						// The field sits at menuTop, above the button row that starts 10
						// percent of the height lower.
						searchField.setY(menuTop);
						searchField.setHint("검색어를 여기에 입력하세요");
						searchField.setHintColor(Color.YELLOW);
						searchField.setTextColor(Color.WHITE);
						searchField.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {
							}
							@Override
							public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
								// Searches again on every text change with the whole current text.
								// When findItems gives null, any open result list and its close
								// button are removed. When it gives matches, the keyboard is
								// hidden and the results are shown.
								if (cs != null) {
									try {
										String key = cs.toString();
										// findItems creates its list only when it finds a first
										// match, so a non-null result here always holds at least
										// one entry.
										GameUtils.ItemList<Entry> items = characterTable.findItems(key);
										if (items == null) {
											if (activity != null && activity.menuList != null) {
												if (activity.rootLayout != null) {
													activity.rootLayout.removeView(activity.menuList);
												}
												activity.menuList = null;
												if (listCloseButton != null) {
													allSprites.remove(listCloseButton);
													backButtons.remove(listCloseButton);
													listCloseButton.dispose();
													listCloseButton = null;
												}
											}
										} else {
											int size = items.size();
											if (size > 0) {
												// The two arrays stay index-aligned with items: a
												// null entry leaves both of its slots null instead
												// of shifting later entries up.
												String[] descriptions = new String[size];
												String[] firstLetters = new String[size];

												// The keyboard is hidden before the list appears, so
												// the list is not covered by it.
												activity.hideKeyboard(searchField.getView());

												for (int j = 0; j < size; j++) {
													Entry item = items.get(j);
													if (item != null) {
														String msg = item.describe();
														if (msg != null) {
															descriptions[j] = msg;
														}
														firstLetters[j] = item.firstLetter();
													}
												}
												// An open preview popup is dismissed first, so it
												// does not stay on top of the new result list.
												if (activity.previewPopup != null && activity.previewPopup.isShowing()) {
													activity.previewPopup.dismiss();
												}
												// This path passes true and no close sprite, while
												// the stroke-tile path passes false and its own
												// zero-size close sprite.
												activity.showItemList(true, descriptions, firstLetters, null);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							@Override
							public void afterTextChanged(Editable editable) {
							}
						});
						// The watcher is attached before the field is shown and focused, so the
						// first character typed already triggers a search.
						searchField.show();
						activity.showKeyboard(searchField.getView());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(searchButton);
			backButtons.add(searchButton);

			// Second menu button, 10 percent of width by 10 percent of height like the others.
			strokeButton = new SpriteLayer.TouchSprite(R.drawable.dice, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
			backgroundSprite.addClone(strokeButton);
			// Its x is the search button's width plus the gap: 108 + 162 = 270 on a 1080-wide
			// screen, while the search button spans 108 to 216. It shares the search button's y.
			strokeButton.setPosition(searchButton.getWidth() + percentOf(screenWidth, gapSmall), searchButton.getY());
			strokeButton.setTextStyle(5, Color.WHITE);
			strokeButton.textLabel = new GameUtils.TextLabel("획수별 부수");
			strokeButton.layoutLabelCentered();
			strokeButton.action = new GameUtils.ActionTask();
			// Disposes and clears the search field, then builds a popup with one tile per stroke
			// count from 1 to 16.
			strokeButton.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.ItemList<Object> args) {
					try {
						if (searchField != null) {
							searchField.dispose();
							searchField = null;
						}
						final int[] strokeTiles = GameUtils.loadTiles(16, R.drawable.stroke);
						GameUtils.ItemList<GameUtils.TextLabel> labels = new GameUtils.ItemList<>();
						// Each label must start with its stroke count, because the tile handler
						// parses the leading integer of the tapped tile's label back into a row
						// number.
						labels.add(new GameUtils.TextLabel("1획"));
						labels.add(new GameUtils.TextLabel("2획"));
						labels.add(new GameUtils.TextLabel("3획"));
						labels.add(new GameUtils.TextLabel("4획"));
						labels.add(new GameUtils.TextLabel("5획"));
						labels.add(new GameUtils.TextLabel("6획"));
						labels.add(new GameUtils.TextLabel("7획"));
						labels.add(new GameUtils.TextLabel("8획"));
						labels.add(new GameUtils.TextLabel("9획"));
						labels.add(new GameUtils.TextLabel("10획"));
						labels.add(new GameUtils.TextLabel("11획"));
						labels.add(new GameUtils.TextLabel("12획"));
						labels.add(new GameUtils.TextLabel("13획"));
						labels.add(new GameUtils.TextLabel("14획"));
						labels.add(new GameUtils.TextLabel("15획"));
						labels.add(new GameUtils.TextLabel("16획"));

						GameUtils.TextStyle labelStyle = new GameUtils.TextStyle();
						labelStyle.setup(screenWidth, cellSize + 1, Color.WHITE, true);

						// Only one stroke popup is kept, so a repeated tap replaces the old popup
						// instead of stacking a second one.
						if (strokePopup != null) {
							strokePopup.dispose();
							strokePopup = null;
						}
						strokePopup = new GameUtils.GridPopup(R.drawable.paper,
								0, 0, strokeTiles, labels, labelStyle,
								percentOf(screenWidth, 15), percentOf(screenHeight, 15),
								allSprites, backButtons);
						strokePopup.setX(percentOf(screenWidth, 5));
						strokePopup.setRowCount(strokeTiles.length);
						strokePopup.setColumnCount(4);
						strokePopup.setMarginX(percentOf(screenWidth, 5));
						strokePopup.setMarginY(percentOf(screenHeight, 3));
						// Layers count down from the background here: the popup background is one
						// below the background sprite's layer, and itemClose is one below that.
						final SpriteLayer.TouchSprite popupBackground = strokePopup.addSprite(percentOf(screenWidth, 90), percentOf(screenHeight, 75));
						popupBackground.layer = backgroundSprite.layer - 1;
						// Zero-size sprite with no picture, handed to showItemList as the close
						// sprite of the list a tile opens.
						final SpriteLayer.TouchSprite itemClose = new SpriteLayer.TouchSprite(0,0,0,1,1, null);
						itemClose.layer = popupBackground.layer - 1;
						strokePopup.setTickListener(new GameUtils.TickListener() {
							@Override
							public void onTouchEvent(GameUtils.ItemList<Object> args) {
								try {
									// The popup passes the tapped tile as the first argument.
									SpriteLayer.TouchSprite tile = (SpriteLayer.TouchSprite) args.get(0);
									// The stroke count shown on the tapped label selects the row
									int strokeCount = GameUtils.parseLeadingInt(GameUtils.stripSuffix(tile.textLabel.get(0)));
									// A tile labelled with 3 strokes reads rows.get(2), the third
									// row parsed from the data.
									StrokeRow row = characterTable.rows.get(strokeCount - 1);
									int length = row.items.size();
									String[] descriptions = new String[length];
									String[] firstLetters = new String[length];
									for (int i = 0; i < length; i++) {
										Entry item = row.items.get(i);
										descriptions[i] = item.describe();
										firstLetters[i] = item.firstLetter();
									}
									activity.showItemList(false, descriptions, firstLetters, itemClose);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// items captures activity.menuList as it is at this moment, which may be
						// null. The listener below does not read it and looks up activity.menuList
						// again when it runs.
						GameUtils.ActionTask action = new GameUtils.ActionTask();
						action.items = new GameUtils.ItemList<>();
						action.items.add(activity.menuList);
						action.listener = new GameUtils.TickListener() {
							@Override
							public void onTouchEvent(GameUtils.ItemList<Object> args) {
								try {
									ListView view = activity.menuList;
									// The popup is disposed even when no list is shown; the
									// view is removed only when present.
									if (strokePopup != null) {
										strokePopup.dispose();
										strokePopup = null;
									}
									if (view != null) {
										if (activity != null) {
											if (activity.rootLayout != null) {
												activity.rootLayout.removeView(view);
											}
											activity.menuList = null;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						// After the popup, which was given both shared lists, is shown,
						// backButtons is re-sorted by backLayer so its tiles take their proper
						// place in touch order.
						strokePopup.showAt(percentOf(screenWidth,5), percentOf(screenHeight,20), 0, 0, action);
						pruneBackLayers();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(strokeButton);
			backButtons.add(strokeButton);

			gameStartButton = new SpriteLayer.TouchSprite(R.drawable.joystick, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
			backgroundSprite.addClone(gameStartButton);
			// Placed 15 percent of width right of the stroke button's left edge: 270 + 162 = 432
			// on a 1080-wide screen.
			gameStartButton.setPosition(strokeButton.getX() + percentOf(screenWidth, gapSmall), strokeButton.getY());
			gameStartButton.setTextStyle(5, Color.WHITE);
			gameStartButton.textLabel = new GameUtils.TextLabel("게임학습");
			gameStartButton.layoutLabelCentered();
			gameStartButton.action = new GameUtils.ActionTask();
			gameStartButton.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.ItemList<Object> args) {
					try {
						if (searchField != null) {
							searchField.dispose();
						}
						// Goes through the ad sequence when an ad manager exists, otherwise
						// straight to the rules dialog.
						showLoadingAndStart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(gameStartButton);
			backButtons.add(gameStartButton);

			// Help sprite that opens a contact dialog. Unlike the other menu buttons, it has no
			// centred label layout.
			SpriteLayer.TouchSprite helpSprite = new SpriteLayer.TouchSprite(R.drawable.counselor, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
			helpSprite.setPosition(searchButton.getX(), searchButton.getHeight() + halfRowHeight);
			helpSprite.setTextStyle(4, Color.WHITE);
			helpSprite.textLabel = new GameUtils.TextLabel("문의사항");
			helpSprite.y = helpSprite.getHeight();
			helpSprite.y += helpSprite.getOffsetY();
			helpSprite.action = new GameUtils.ActionTask();
			helpSprite.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.ItemList<Object> args) {
					try {
						InfoDialog helper = new InfoDialog(GameView.this.activity);
						TextView txt = new TextView(GameView.this.activity);
						txt.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
						// activity.showHint picks the one-line contact text, and otherwise a
						// second line is added below it.
						if (activity.showHint) {
							txt.setText("이메일:contact@studyapp.example");
						} else {
							txt.setText("이메일:contact@studyapp.example\n전화:5550100000");
						}
						txt.setTextIsSelectable(true);
						helper.showDialog(false, 0, "문의사항, 버그 제보", "[ 닫 기 ]",
								null, null, new View[] { txt });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			backgroundSprite.addClone(helpSprite);
			// Inserted at the head of both lists. Because the layer sorts below keep list order
			// within a layer, it stays first among sprites of its own layer for both drawing and
			// hit-testing.
			allSprites.add(0, helpSprite);
			backButtons.add(0, helpSprite);

			// Both lists are sorted once after the whole menu is in place, so draw order and touch
			// order follow the layers.
			pruneFrontLayers();
			pruneBackLayers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Difficulty for units created from now on. The difficulty dialog also applies it at once to
	 * every unit already in activeUnits.
	 */
	boolean hardMode;

	/**
	 * Stats for one animal kind. index is the 1-based Table row and name the entry name that
	 * findItemInRow looks up, hp and attack seed a new UnitSprite, and imageRes is the drawable
	 * shown for it.
	 */
	class AnimalInfo {
		int index;
		String name;
		int hp;
		int attack;
		int imageRes;

		public AnimalInfo(int i, String n, int maxHp, int attack, int res) {
			index = i;
			name = n;
			this.hp = maxHp;
			this.attack = attack;
			imageRes = res;
		}
	}

	/**
	 * Shows the exception's message through GameState, or error code 9999 when the message is
	 * null, then prints the trace. A null argument does nothing.
	 */
	void reportError(Exception err) {
		try {
			if (err != null) {
				String msg = err.getMessage();
				if (msg != null)
					gameState.showFailure(msg);
				else
					gameState.showErrorCode(9999);
				err.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only creates the render thread and does not start it: surfaceCreated or startGame starts it
	 * once a surface is there.
	 */
	public void startThread() {
		try {
			gameThread = new RenderThread(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the same rules text as the game-start dialog, with a single confirm button and no
	 * listener.
	 */
	void showHelp() {
		try {
			AlertDialogHelper diag = new AlertDialogHelper(gameState.context);
			diag.show("도움말", getRules(), "( 확 인 )");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts a top-left only if the sprite stays inside the screen horizontally and inside the
	 * board vertically. With the board at y 216, height 1152, and a 108 by 192 sprite on a 1080 by
	 * 1920 screen, x may run from 0 to 972 and y from 216 to 1176. A null sprite is checked as a
	 * single point. With no board the answer is false.
	 */
	public boolean isPlacementValid(Sprite v, int newX, int newY) {
		if (newX < 0)
			return false;
		try {
			if (board == null)
				return false;
			if (newY < board.getY())
				return false;
			if (v == null) {
				if (newX > screenWidth)
					return false;
				if (newY > (board.getY() + board.getHeight()))
					return false;
			} else {
				if (newX > (screenWidth - v.getWidth()))
					return false;
				if (newY > (board.getY() + board.getHeight() - v.getHeight()))
					return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds a four-button pad whose every button moves the given target by step through
	 * tryMoveUnit, so arrow moves obey the same bounds and collision rules as random moves.
	 */
	public void addArrowButtons(final UnitSprite target) {

		try {
			// Two percent of screen height in both directions, so a horizontal press moves the
			// player as far as a vertical one: 38 pixels on a 1920-tall screen.
			final int step = percentOf(screenHeight, 2);

			int w = percentOf(screenWidth, 12);
			int h = percentOf(screenHeight, 12);

			// up
			final SpriteLayer.TouchSprite up = new SpriteLayer.TouchSprite(
					R.drawable.arrow_up, w, h, 1, 1, null);
			// The up button hangs under the board's centre, 7 percent of width below its bottom
			// edge. Left and right are attached to it and start from its vertical middle, and down
			// sits directly under it.
			board.addClone(up);
			up.setPosition(board.getCenterX() - up.getWidth() / 2,
					board.position.bottom() + percentOf(screenWidth, 7));
			up.action = new ActionTask();
			up.action.items = new ItemList<>();
			up.action.items.add(target);

			up.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(ItemList<Object> owner) {
					try {
						// The target passed in must be a PlayerSprite. Any other type throws here,
						// and the error is only printed.
						PlayerSprite v = (PlayerSprite) owner.get(0);
						final int newX = v.getX();
						final int newY = v.getY() - step;
						tryMoveUnit(v, newX, newY, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(up);
			backButtons.add(up);

			// left
			final SpriteLayer.TouchSprite left = new SpriteLayer.TouchSprite(
					R.drawable.arrow_left, w, h, 1, 1, null);
			up.addClone(left);
			left.setPosition(up.getX() - left.getWidth(), up.getCenterY());
			left.action = new ActionTask();
			left.action.items = new ItemList<>();
			left.action.items.add(target);

			left.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(ItemList<Object> owner) {
					try {
						PlayerSprite v = (PlayerSprite) owner.get(0);
						final int newX = v.getX() - step;
						final int newY = v.getY();
						tryMoveUnit(v, newX, newY, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(left);
			backButtons.add(left);

			// right
			final SpriteLayer.TouchSprite right = new SpriteLayer.TouchSprite(
					R.drawable.arrow_right, w, h, 1, 1, null);
			up.addClone(right);
			right.setPosition(up.position.right(), left.getY());
			right.action = new ActionTask();
			right.action.items = new ItemList<>();
			right.action.items.add(target);
			right.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(ItemList<Object> owner) {
					try {
						PlayerSprite v = (PlayerSprite) owner.get(0);
						final int newX = v.getX() + step;
						final int newY = v.getY();
						tryMoveUnit(v, newX, newY, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(right);
			backButtons.add(right);

			// bottom
			final SpriteLayer.TouchSprite down = new SpriteLayer.TouchSprite(
					R.drawable.arrow_down, w, h, 1, 1, null);
			up.addClone(down);
			down.setPosition(up.getX(), up.position.bottom());
			down.action = new ActionTask();
			down.action.items = new ItemList<>();
			down.action.items.add(target);
			down.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(ItemList<Object> owner) {
					try {
						PlayerSprite v = (PlayerSprite) owner.get(0);
						final int newX = v.getX();
						final int newY = v.getY() + step;
						tryMoveUnit(v, newX, newY, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(down);
			backButtons.add(down);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses a random top-left for v on the board. It draws x in [0, board width) and y in [0,
	 * board height), adds the board's origin, pulls back by the unit's size and clamps to the
	 * board's left and top edges. With the board at (0, 216) and a 108 by 192 unit, random values
	 * 1050 and 10 give x 942 and y 34, which is clamped to 216.
	 */
	public GameUtils.Point computeDropPosition(UnitSprite v) {
		GameUtils.Point pt = new GameUtils.Point();
		try {
			pt.x = randomSource.nextInt(board.getWidth());
			pt.y = randomSource.nextInt(board.getHeight());
			pt.x += board.getX();
			if (v != null) {
				pt.x -= v.getWidth();
				if (pt.x < board.getX())
					pt.x = board.getX();
				pt.y += board.getY() - v.getHeight();
				if (pt.y < board.getY())
					pt.y = board.getY();
				// Only unflagged actors avoid the player. spawnPlant sets flagged after calling
				// this, so its new actors get this check too.
				if (!v.flagged) {
					if (player != null) {
						int left = pt.x;
						int right = pt.x + v.getWidth();
						int top = pt.y;
						int bottom = pt.y + v.getHeight();
						boolean inside = player.overlaps(left, top, right,
								bottom);
						if (inside) {
							// Shifts by one player size toward the board centre. The result is
							// not checked against the board again.
							if (player.getX() > board.getCenterX())
								pt.x -= player.getWidth();
							else
								pt.x += player.getWidth();
							if (player.getY() > board.getCenterY())
								pt.y -= player.getHeight();
							else
								pt.y += player.getHeight();
						}
					}
				}
			} else {
				// A null v gets the board-offset point with no size correction and no player
				// check.
				pt.y += board.getY();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pt;
	}

	/**
	 * Raises the row levels and sets hidden. The player keeps its third row unchanged.
	 * applyEasyModeToAll resets the levels to 0, 1, 1.
	 */
	void applyHardMode(UnitSprite v) {
		if (v == null)
			return;
		try {
			// With TextSprite's level placement, hard mode moves the character row from the
			// picture's middle to its top and the name row below the picture, and hidden keeps
			// HitBoxSprite.draw from drawing the picture itself.
			if (v.rows != null) {
				// color
				SpriteRow row = v.rows.get(0);
				if (row != null)
					row.level = 1;
				// name
				row = v.rows.get(1);
				if (row != null)
					row.level = 2;
				// stat
				if (!GameUtils.matchesName(v.name, "player")) {
					row = v.rows.get(2);
					if (row != null)
						row.level = 2;
				}
			}
			v.hidden = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applyHardModeToAll() {
		try {
			if (activeUnits == null)
				return;

			// A private cursor is used so this walk does not disturb the shared cursors used by
			// drawing and touch handling.
			Cursor c = new Cursor();
			while (true) {
				UnitSprite item = activeUnits.next(c);
				if (item == null)
					break;
				applyHardMode(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the spawn-time layout for every unit: character in the middle, name and stats from
	 * the top, and the picture shown again. Unlike applyHardMode, it also sets the player's third
	 * row, which is 1 at spawn anyway.
	 */
	public void applyEasyModeToAll() {
		try {
			if (activeUnits == null)
				return;

			Cursor c = new Cursor();
			while (true) {
				UnitSprite item = activeUnits.next(c);
				if (item == null)
					break;
				if (item.rows != null) {
					// color
					SpriteRow row = item.rows.get(0);
					if (row != null)
						row.level = 0;
					// name
					row = item.rows.get(1);
					if (row != null)
						row.level = 1;
					// stat
					row = item.rows.get(2);
					if (row != null)
						row.level = 1;
				}
				item.hidden = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the flagged units, which are the plants, in activeUnits. It returns 0 when the list
	 * is null or the walk fails.
	 */
	int countPlants() {
		try {
			if (activeUnits != null) {
				int ret = 0;
				Cursor c = new Cursor();
				while (true) {
					UnitSprite item = activeUnits.next(c);
					if (item == null)
						break;
					if (item.flagged)
						ret += 1;
				}
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Each round draws three fair bits and passes only if the third says whether the first two
	 * should be equal and they are, so each round passes half the time. count rounds pass with
	 * probability 1 in 2 to the power count: grade 3 gives 1 in 8. A count below 1 always passes.
	 */
	boolean checkRandomBits(int count) throws Exception {
		if (count < 1)
			return true;
		for (int i = 0; i < count; i++) {
			boolean a = randomSource.nextBoolean();
			boolean b = randomSource.nextBoolean();
			boolean e = randomSource.nextBoolean();
			if (e) {
				if (a != b)
					return false;
			} else {
				if (a == b)
					return false;
			}
		}
		return true;
	}

	/**
	 * Stats for one plant kind. index and name locate its Table entry, hp is what the player gains
	 * by eating it, color tints its first row, and grade is the number of checkRandomBits rounds a
	 * spawn must pass.
	 */
	class PlantSpec {
		int index;
		String name;
		int imageRes;
		int hp;
		int color;
		int grade;

		public PlantSpec(int h, String n, int res, int maxHp, int col,
				int level) {
			index = h;
			name = n;
			imageRes = res;
			hp = maxHp;
			color = col;
			grade = level;
		}
	}

	/**
	 * Reports false when no plant can be made: a zero or unknown id, a failed grade check, or 16
	 * plants already present. With the tick's one-in-two item chance and a one-in-three pick, a
	 * rice plant of grade 3 appears on a given tick with chance 1/2 × 1/3 × 1/8 = 1/48.
	 */
	boolean spawnPlant(int requested) {
		if (requested == 0)
			return false;
		try {

			PlantSpec spec = findPlantSpec(requested);
			if (spec == null)
				return false;
			if (!checkRandomBits(spec.grade))
				return false;
			int count = countPlants();
			// Only flagged actors are counted, so at most 16 of them can exist. Actors from
			// spawnAnimal are never flagged and do not count.
			if (count > 15)
				return false;

			UnitSprite v = new UnitSprite(requested, percentOf(screenWidth, 10),
					percentOf(screenHeight, 10), 1, 1, null);
			// Grass, for example, looks up its name in row 6 of the table.
			v.label = characterTable.findItemInRow(spec.index, spec.name);
			board.addClone(v);
			GameUtils.Point pos = computeDropPosition(v);
			v.setPosition(pos);
			v.hp = spec.hp;

			// Plants get two rows, character and name, and no stats row.
			v.rows = new ItemList<SpriteRow>();
			SpriteRow row = new SpriteRow(true);
			row.style.setup(screenWidth, 15, spec.color, true);
			row.text.set(0, "" + v.label.code.charAt(0));
			v.rows.add(row);

			SpriteRow row2 = new SpriteRow(true);
			row2.style.setup(screenWidth, 4, Color.BLUE, true);
			row2.text.set(0, v.label.name);
			row2.level = 1;
			v.rows.add(row2);

			v.setTypeface(activity.typeface);
			if (hardMode)
				applyHardMode(v);
			// Set after computeDropPosition, so the player check above still applies to this
			// actor.
			v.flagged = true;
			allSprites.add(v);
			activeUnits.add(v);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds an animal with its kind's hp and attack at a random board spot, and puts it in all
	 * three lists: drawing, fights and the per-tick moves.
	 */
	void spawnAnimal(int requested) {
		if (requested == 0)
			return;
		try {
			AnimalInfo spec = findAnimalInfo(requested);
			if (spec == null)
				return;

			// Distance moveUnitByStep moves this unit along one axis: 5 percent of width, 54
			// pixels on a 1080-wide screen.
			int step = percentOf(screenWidth, 5);

			UnitSprite v = new UnitSprite(requested, percentOf(screenWidth, 10),
					percentOf(screenHeight, 10), 1, 1, null);
			v.label = characterTable.findItemInRow(spec.index, spec.name);
			board.addClone(v);
			GameUtils.Point pos = computeDropPosition(v);
			v.setPosition(pos);
			v.step = step;
			v.hp = spec.hp;
			v.attack = spec.attack;

			v.rows = new ItemList<SpriteRow>();
			SpriteRow row = new SpriteRow(true);
			row.style.setup(screenWidth, 15, highlightColor, true);
			row.text.set(0, "" + v.label.code.charAt(0));
			v.rows.add(row);

			SpriteRow row2 = new SpriteRow(true);
			row2.style.setup(screenWidth, 4, Color.BLUE, true);
			row2.text.set(0, v.label.name);
			row2.level = 1;
			v.rows.add(row2);

			SpriteRow row3 = new SpriteRow(true);
			row3.style.setup(screenWidth, 3, Color.RED, true);
			// This initial stats text has no kill count. updateHpLabel rewrites it with the K
			// field after the unit's first fight.
			row3.text.set(0, "HP:" + v.hp + ",공:" + v.attack);
			row3.level = 1;
			v.rows.add(row3);

			v.setTypeface(activity.typeface);
			if (hardMode)
				applyHardMode(v);

			// Unlike spawnPlant, these actors are also tracked as enemies.
			allSprites.add(v);
			activeUnits.add(v);
			activeEnemies.add(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One AnimalInfo per id from animalImageIds, in that array's order. Every one of those 17 ids
	 * has a case in findAnimalInfo, so the list holds 17 non-null entries. It returns null only
	 * when the id array is null.
	 */
	ItemList<AnimalInfo> loadAnimalInfos() {
		ItemList<AnimalInfo> ret = null;
		try {
			int[] imgs = animalImageIds();
			if (imgs == null)
				return null;
			ret = new ItemList<AnimalInfo>();
			for (int i = 0; i < imgs.length; i++) {
				AnimalInfo v = findAnimalInfo(imgs[i]);
				ret.add(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Picks uniformly among the kinds whose attack is exactly one more than the given value.
	 * Attack 5 finds turtle, sheep and deer, all with attack 6, each chosen with chance 1/3. It
	 * returns null when no kind has that attack, such as for 13.
	 */
	AnimalInfo findNextAnimal(int attack) {
		try {
			ItemList<AnimalInfo> items = loadAnimalInfos();
			if (items == null)
				return null;
			Cursor c = new Cursor();
			ItemList<AnimalInfo> matches = new ItemList<AnimalInfo>();
			while (true) {
				AnimalInfo info = items.next(c);
				if (info == null)
					break;
				// Attack values run without gaps from 1 to 13 across the kinds, so any attack from
				// 0 to 12 finds at least one candidate.
				if (info.attack == (attack + 1))
					matches.add(info);
			}
			int cnt = matches.size();
			if (cnt > 0) {
				// nextInt needs a positive bound, which the size check above guarantees.
				int rnd = randomSource.nextInt(cnt);
				return matches.get(rnd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


    /**
     * Maps a plant drawable to its stats, and gives null for any other id. The three grades 1 to 3
     * make richer plants rarer: one in two, four and eight passes.
     */
    PlantSpec findPlantSpec(int imageId) {
        try {
            final int DRAWABLE_GRASS = R.drawable.game_grass;
            final int DRAWABLE_CUCUMBER = R.drawable.game_cucumber;
            final int DRAWABLE_RICEPLANT = R.drawable.game_riceplant;
            if (imageId == DRAWABLE_GRASS) {
                // color holds a packed ARGB colour, not a small code. Alpha 150 is 0x96, so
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
     * Maps an animal drawable to its stats. Any id without a case gives null, which spawnAnimal
     * treats as nothing to spawn.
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
                // The argument order is index, name, hp, attack, imageId, which differs from
                // PlantSpec's. Hp runs from 5 to 65 and attack from 1 to 13 down the list.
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
            // The tick picks an index uniformly, so each of the 17 kinds has the same 1 in 17
            // chance per animal spawn. findNextAnimal's candidates follow this array's order.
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
        int[] ids = null;
        try {
            final int GAME_GRASS = R.drawable.game_grass;
            final int GAME_CUCUMBER = R.drawable.game_cucumber;
            final int GAME_RICEPLANT = R.drawable.game_riceplant;
            // The tick picks one of these three uniformly, and the grade check in spawnPlant then
            // thins the richer ones.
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
    InfoDialog resetDialog(InfoDialog dialog) {
        try {
            // A failed release is only printed, and a new dialog is still built. The old reference
            // must not be used after this call.
            if (dialog != null) dialog.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new InfoDialog(activity);
    }

    Object queryValue(GameUtils.ItemList<Object> event, int eventID) throws Exception {
        // Gives null when there is no event. Exceptions from get reach the caller.
        return event != null ? event.get(eventID) : null;
    }

    /**
     * The ad controller's doneTask disposes the controller and then shows the rules. A press while
     * a controller already exists only runs its sequence again, with the first doneTask kept.
     */
    void showLoadingAndStart() {
        try {
            // The ads are started only once. If adManager is still null afterwards, the ad step
            // is skipped and the rules show at once.
            if (activity.adManager == null) activity.startAds();
            // startAds may still leave adManager null, in which case the ad step is skipped.
            if (activity.adManager != null) {
                if (adController == null) {
                    adController = new AdController();
                    adController.doneTask = new GameUtils.ActionTask();
                    adController.doneTask.listener = new GameUtils.TickListener() {

                        @Override
                        public void onTouchEvent(GameUtils.ItemList<Object> event) {
                            try {
                                if (adController != null) {
                                    adController.dispose();
                                    adController = null;
                                }
                                showGameRules();
                            } catch (Exception e) {
                                reportError(e);
                            }
                        }
                    };
                    adController.showAdSequence("게임 로딩 중...\n게임이 로딩되는 동안 광고가 표시됩니다.");
                } else {
                    adController.showAdSequence("게임 로딩 중...\n게임이 로딩되는 동안 광고가 표시됩니다.");
                }
            } else showGameRules();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming the rules dialog opens the activity's popup list of five background names,
     * anchored at the game-start button.
     */
    void showGameRules() {
        try {
            AlertDialogHelper dialog;
            dialog = new AlertDialogHelper(activity);
            dialog.confirmEvents = new EventDispatcher();
            dialog.confirmEvents.simpleListener = new EventDispatcher.SimpleListener() {

                @Override
                public void onEvent() {
                    try {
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
    /**
     * The one-second game tick started by spawnPlayer. It is disposed by the end-game confirm, by
     * releaseResources, and before each new start.
     */
    RepeatTimer scheduler;
    /**
     * The player's sprite. It also sits in activeUnits, but never in activeEnemies, so it moves
     * only through the arrow buttons.
     */
    PlayerSprite player;
    /**
     * Units moved every tick. Only spawnAnimal adds to it, so plants and the player never move on
     * their own.
     */
    ItemList<UnitSprite> activeEnemies;
    /**
     * Every live unit that the fight pass and findOpponent scan: the player, animals and plants.
     * UnitSprite.onDeath removes a unit from it.
     */
    ItemList<UnitSprite> activeUnits;
    /**
     * Holds level, exp and the profile sprite for the current game.
     */
    ProgressSaver progress;

    // 게임 화면을 설정한다.
    void setupGame(int imgId) {

        // A non-null board makes this return at once. The end-game confirm sets board to null,
        // which lets a later call build the game screen again. An imgId of 0 selects the default
        // board picture.
        try {

            if (board != null)
                return;

            if (imgId == 0)
                imgId = R.drawable.board;

            board = new Sprite(imgId, screenWidth, percentOf(screenHeight,60),
                    1, 1, null);
            // The board is attached under the game-start button rather than the background sprite.
            gameStartButton.addClone(board);

            // 게임보드의 Y 위치를 정한다.
            board.setPosition(0, rowHeight*2);

            // With rowHeight 108 the board's top is at 216, and at 60 percent of a 1920 height it
            // is 1152 tall, so its bottom is at 1368. The profile, help and end buttons below are
            // all placed from that bottom edge.
            board.rows = new ItemList<>();
            SpriteRow row = new SpriteRow(true);
            row.style.setup(screenHeight, 1, Color.WHITE, true);

            // Line spacing is both the gap between lines and the offset of the first baseline, as
            // TextSprite.draw adds it before each line.
            row.style.setLineSpacing(screenHeight, 1.8f);
            row.text.set(0,"\ubc8c\ub808 = \uc870\uac1c < \ub9f9\uaf41\uc774 < \ubb3c\uace0\uae30 < \uc950 < \uc0c8 = \ub2ed < \uac70\ubd81\uc774 = \uc591 = \uc0ac\uc2b4 < \ub3fc\uc9c0");
            row.text.set(1,"돼지 < 소 < 개 < 말 < 호랑이 < 귀신 < 용");
            // Level 3 places this two-line row just above the board, with the second line's
            // baseline on the board's top edge.
            row.level = 3;
            board.rows.add(row);

            board.action = new ActionTask();
            // The board sits in backButtons with a listener that does nothing, so a press inside
            // it ends the touch scan there and buttons later in the list are not tried.
            board.action.listener = new TickListener() {
                @Override
                public void onTouchEvent(ItemList<Object> object){

                }
            };

            allSprites.add(board);
            backButtons.add(board);

            // 진행상태를 초기화 한다.
            if (progress != null) {
                progress.dispose();
            }
            // A fresh saver is made each time the game screen is built, after the old profile
            // sprite is disposed.
            progress = new ProgressSaver();

            // 결과 카운터를 파일에서 읽는다.
            if (GameUtils.fileExists(gameState.externalPath + dataFileName)) {
                // Level is read at levelOffset and exp at expOffset of the same data.dat under
                // externalPath.
                progress.level = GameUtils.readInt(
                        gameState.externalPath + dataFileName,
                        gameState.levelOffset);

                progress.exp = GameUtils.readLong(
                        gameState.externalPath + dataFileName,
                        gameState.expOffset);

            } else { // 파일이 없으면 생성한다.
                // A new file starts at level 1 with 5 exp to count down. That is five upgrades in
                // easy mode (5, 4, 3, 2, 1, 0), or three in hard mode (5, 3, 1, -1), before level
                // 2.
                progress.level = 1;
                progress.exp = 5;

                // Level and exp are written separately at their own offsets of the same file.
                GameUtils.writeInt(
                    progress.level,
                    gameState.externalPath,
                    dataFileName,
                    gameState.levelOffset);

                GameUtils.writeLong(
                    progress.exp,
                    gameState.externalPath,
                    dataFileName,
                    gameState.expOffset);
            }

            // 레벨과 경험치를 보여줄 프로필 스프라이트를 추가한다.
            progress.progress = new Sprite(
                R.drawable.profile,
                rowHeight*2,
                rowHeight+halfRowHeight,
                1,1,
                null
            );
        
            // Sprite.addClone moves the child to the board's position, so each game-screen sprite
            // is positioned only after it is attached.
            board.addClone(progress.progress);
            // On a 1080 by 1920 screen the profile's top-left is (21, 1476): 2 percent of width in
            // from the board's left edge, and one rowHeight below its bottom.
            progress.progress.setPosition(
                    board.getX()+ percentOf(this.screenWidth,2),
                    board.position.bottom() + rowHeight);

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
                rowHeight*2, rowHeight*2,
                1,1,
                null
            );

            board.addClone(helpButton);
            // Directly under the profile, 1 percent of screen height below its bottom.
            helpButton.setPosition(progress.progress.getX(),
                    progress.progress.position.bottom() +
                            percentOf(this.screenHeight,1));

            helpButton.action = new ActionTask();
            helpButton.action.listener = new TickListener() {
                @Override
                public void onTouchEvent(ItemList<Object> object){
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

            board.addClone(endButton);
            // Right-aligned with the board and level with the profile. At 25 percent of width, 270
            // pixels, its left edge is at 810 on a 1080-wide screen.
            endButton.setPosition(
                board.position.right() - endButton.getWidth(),
                board.position.bottom() + rowHeight);

            endButton.setTextStyle(5, Color.WHITE);
            endButton.textLabel = new TextLabel("게임종료");
            endButton.layoutLabelCentered();

            endButton.action = new ActionTask();
            // Confirming stops the one-second tick and disposes and clears board, so setupGame may
            // build the screen again.
            endButton.action.listener = new TickListener() {
                @Override
                public void onTouchEvent(ItemList<Object> object) {
                    try {
                        AlertDialogHelper alertDialogHelper =
                                new AlertDialogHelper(gameState.context);

                        // 게임 중단 다이얼로그 리스너
                        alertDialogHelper.confirmEvents = new EventDispatcher();
                        alertDialogHelper.confirmEvents.simpleListener
                                = new EventDispatcher.SimpleListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    if (scheduler != null) {
                                        scheduler.dispose();
                                        scheduler = null;
                                    }

                                    if (board != null) {
                                        board.dispose();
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

            board.addClone(passButton);
            // Under the end button, separated by halfRowHeight.
            passButton.setPosition(endButton.getX(), 
                endButton.position.bottom() + halfRowHeight);

            passButton.setTextStyle(5, Color.WHITE);
            passButton.textLabel = new TextLabel("난이도");
            passButton.textLabel.set(1, "어렵게");
            passButton.layoutLabelCentered();
            // The two-line label is lifted by 1 percent of screen height.
            passButton.offsetY -= percentOf(screenHeight,1);

            passButton.action = new ActionTask();
            // Opens a two-way dialog: the confirm choice turns on hard mode and the cancel choice
            // turns on easy mode, each applied to existing units at once.
            passButton.action.listener = new TickListener() {
                @Override
                public void onTouchEvent(ItemList<Object> object) {
                    try {
                        AlertDialogHelper alertDialogHelper =
                                new AlertDialogHelper(gameState.context);

                        // "어렵게" 선택 리스너
                        alertDialogHelper.confirmEvents = new EventDispatcher();
                        alertDialogHelper.confirmEvents.simpleListener
                                = new EventDispatcher.SimpleListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 게임을 어렵게 진행한다.
                                    hardMode = true;
                                    // Units spawned later check hardMode themselves, so only the
                                    // ones already in activeUnits need this pass.
                                    applyHardModeToAll();

                                    // 변경 메시지를 보여준다.
                                    AlertDialogHelper alertDialogHelper =
                                            new AlertDialogHelper(gameState.context);

                                    alertDialogHelper.showMessage(
                                            "게임 난이도가 어려움으로 변경되었습니다");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // "쉽게" 선택 리스너
                        alertDialogHelper.cancelEvents = new EventDispatcher();
                        alertDialogHelper.cancelEvents.simpleListener
                                = new EventDispatcher.SimpleListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 게임을 쉽게 진행한다.
                                    hardMode = false;
                                    // Resets every current unit to the easy layout and shows its
                                    // picture again.
                                    applyEasyModeToAll();

                                    // 변경 메시지를 보여준다.
                                    AlertDialogHelper alertDialogHelper =
                                            new AlertDialogHelper(gameState.context);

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

            // The new game-screen buttons are re-sorted into touch order before the player and its
            // arrow pad are added.
            pruneBackLayers();

            spawnPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 플레이어 캐릭터를 생성한다.
    public void spawnPlayer() {
        // The unit lists are cleared in place when they exist, so UnitSprite.onDeath and the tick
        // keep using the same list objects.
        try {
            if (activeUnits != null) {
                activeUnits.clear();
            } else {
                activeUnits = new ItemList<>();
            }

            if (activeEnemies != null) {
                activeEnemies.clear();
            } else {
                activeEnemies = new ItemList<>();
            }


            // 방어자를 생성하고 화면에 배치한다.
            player = new PlayerSprite(
                R.drawable.game_bird_jo,
                percentOf(this.screenWidth,10),
                percentOf(this.screenHeight,10),
                1, 1, null
            );

            // The player is found in fights through this name, matched with GameUtils.matchesName.
            player.name = "player";
            player.label = characterTable.findItemInRow(
                11, "새조");

            // If the table has no such entry, the method returns before the player joins the
            // board, so no arrow pad is built and no tick starts.
            if (player.label == null) {
                return;
            }

            // Attaching first matters, because addClone moves the sprite to the board's origin and
            // the centring below overwrites that.
            board.addClone(player);
            
            // 보드 중앙에 위치시킨다.
            player.setPosition(
                board.getX() +
                    board.getWidth()/2-player.getWidth()/2,
                board.getY() +
                    board.getHeight()/2-player.getHeight()/2
            );

            // 체력을 설정한다.
            player.hp = 25;
            // Attack 5 matches the chain's bird and chicken, so the player starts able to beat
            // every animal with attack below 5.
            player.attack = 5;

            // 캔버스에 텍스트를 붙인다.
            player.rows = new ItemList<>();

            // Same three-row layout as spawnAnimal, with a PLAYER prefix on the stats row that
            // PlayerSprite.updateHpLabel keeps.
            SpriteRow row = new SpriteRow(true);
            row.style.setup(screenWidth, 15, highlightColor, true);
            row.text.set(0,
                    ""+player.label.code.charAt(0));
            player.rows.add(row);

            row = new SpriteRow(true);
            row.style.setup(screenWidth, 4, Color.BLUE, true);
            row.text.set(0, player.label.name);
            row.level = 1;
            player.rows.add(row);

            row = new SpriteRow(true);
            row.style.setup(screenWidth, 3, Color.RED, true);

            // This text is built from hp and attack at spawn time and is not refreshed here when
            // they change.
            row.text.set(0,
                "PLAYER:HP:"+player.hp+",공:"+player.attack);

            row.level = 1;
            player.rows.add(row);


            // Rows are built before setTypeface, because Sprite.setTypeface passes the font on
            // only to rows that already exist.
            player.setTypeface(activity.typeface);

            // Hard mode applies to the new player as well, because applyHardModeToAll only covers
            // sprites that already exist when the difficulty is chosen.
            if (this.hardMode) {
                this.applyHardMode(player);
            }

            allSprites.add(player);
            // The player goes into activeUnits, so each tick's fight pass also looks for an
            // opponent for the player.
            activeUnits.add(player);

            // The pad holds this player object. A later spawnPlayer builds another pad for the new
            // player.
            this.addArrowButtons(player);

            // 1초마다 호출될 작업.
            ActionTask moveAction = new ActionTask();

            // Runs on the RepeatTimer's java.util.Timer thread, not the UI thread. Each tick first
            // moves animals, then lets every unit fight its first overlap, then may spawn one
            // animal and one plant.
            moveAction.listener = new TickListener() {
                @Override
                public void onTouchEvent(ItemList<Object> object){
                    try {

                        // With no enemy list, the whole tick, fights and spawns included, is
                        // skipped.
                        if (activeEnemies == null) return;

                        // 이동로직 호출.
                        Cursor cursor = new Cursor();
                        UnitSprite enemySprite;
                        // Every animal gets one chance to move. A move that lands on another unit
                        // already fights inside tryMoveUnit.
                        while ((enemySprite = activeEnemies.next(cursor)) != null) {
                            moveUnitByStep(enemySprite);
                        }

                        // 전투로직 호출.
                        cursor.position = 0;
                        // The same cursor, rewound, walks activeUnits, so each unit, the player
                        // included, fights the first unit findOpponent finds overlapping it.
                        UnitSprite itemSprite;
                        while ((itemSprite = activeUnits.next(cursor)) != null) {
                            // 교전할 상대를 찾는다.
                            UnitSprite opponent = findOpponent(itemSprite);
                            if (opponent == null) continue;

                            // 아군과 적군의 교전처리
                            fightUnits(itemSprite, opponent);
                        }

                        // 적군을 생성한다.
                        if (canSpawnEnemy()) {

                            // An animal spawn happens on about one tick in four, and the kind is
                            // uniform over the 17 ids.
                            int[] enemyIds = animalImageIds();
                            if (enemyIds != null) {

                                // 무작위로 적군 그림 선택.
                                int nextVal = randomSource.nextInt(enemyIds.length);

                                // spawnAnimal places the animal at a random board spot away from
                                // the player's overlap area.
                                spawnAnimal(enemyIds [nextVal]);

                                pruneFrontLayers();
                            }
                        }

                        // 한자아이템을 생성한다.
                        if (canSpawnItem()) {

                            // A null id array ends the tick here, which only skips the plant spawn
                            // since it is the last step.
                            int[] itemIds = plantImageIds();
                            if (itemIds == null) return;

                            // 무작위로 아이템 그림 선택.
                            int nextVal = randomSource.nextInt(itemIds.length);

                            // Front layers are pruned only when spawnPlant reports that something
                            // was spawned.
                            if (spawnPlant(itemIds [nextVal])) {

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
                // Any earlier timer is disposed first, so only one tick loop runs at a time.
                scheduler.dispose();
                scheduler = null;
            }

            scheduler = new RepeatTimer();
            // The first tick runs at once and then one follows every second.
            scheduler.start(1000L, moveAction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two fair bits come out true then false one time in four, so an animal spawns on about one
     * tick in four. A failure in the random source counts as no spawn.
     */
    boolean canSpawnEnemy() {

        try {

            // 두 번의 무작위 값이 참, 거짓 순일 때만 생성한다.
            if (randomSource.nextBoolean() && !randomSource.nextBoolean()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * One fair bit, so a plant spawn is attempted on about half of the ticks.
     */
    boolean canSpawnItem() {

        try {

            if (!randomSource.nextBoolean()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Shared random source for spawns, moves, drop positions and upgrades.
     */
    RandomSource randomSource;
    /**
     * Table parsed once in the constructor and read by search, the stroke list and every spawn.
     */
    Table characterTable;
    SpriteLayer.TouchSprite indexSprite;

    /**
     * One table entry. code holds the characters read for it, name the optional name, and index
     * its 1-based row.
     */
    class Entry {

        String code;
        String name;
        int index;

        /**
         * Gives the first character of code as a String, and null when code is null. An empty code
         * throws from charAt, and callers catch that.
         */
        String firstLetter() throws Exception {
            String ret = null;
            if (this.code == null) {
                return ret;
            }
            ret = this.code.charAt(0) + "";

            return ret;
        }

        /**
         * Builds the index, then a fixed one-character marker, then code and name, each after a
         * space and only when non-null. An entry with index 3, code X and no name gives "3", the
         * marker, then " X".
         */
        String describe() throws Exception {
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


    /**
     * Half the time the unit stays put. Otherwise it tries one step along x or y, so each of the
     * four directions has chance 1/8. The loop body runs once and then breaks.
     */
    void moveUnitByStep(UnitSprite unit) {
        if (unit == null) {
            return;
        }

        try {
            while (true) {
                boolean doMove = this.randomSource.nextBoolean();
                if (doMove) {
                    int cx = unit.getX();
                    int cy = unit.getY();
                    boolean xOrY = this.randomSource.nextBoolean();
                    if (xOrY) {
                        if (this.randomSource.nextBoolean()) {
                            cx += unit.step;
                        } else {
                            cx -= unit.step;
                        }
                    } else {
                        if (this.randomSource.nextBoolean()) {
                            cy += unit.step;
                        } else {
                            cy -= unit.step;
                        }
                    }

                    // A target off the board or outside the screen is dropped by tryMoveUnit, so
                    // the unit simply stays put that tick.
                    tryMoveUnit(unit, cx, cy, true);
                }

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the unit only if isPlacementValid accepts the target, and silently does nothing
     * otherwise. After a move, the first overlapping unit fights it. With isCollideGoBack the unit
     * first returns to its old spot, so the fight happens without the two staying on top of each
     * other.
     */
    void tryMoveUnit(UnitSprite unit, int targetX, int targetY, boolean isCollideGoBack) {
        if (unit == null) {
            return;
        }
        try {
            if (isPlacementValid(unit, targetX, targetY)) {
                int previousX = unit.getX();
                int previousY = unit.getY();
                unit.setPosition(targetX, targetY);
                UnitSprite enemy = findOpponent(unit);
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
     * Resolves one contact between two units. Plants are eaten only by the player. Otherwise the
     * higher attack wins, and a tie either favours the player or hurts both. The player upgrades
     * every fifth kill, and each upgrade counts exp down.
     */
    void fightUnits(UnitSprite a, UnitSprite b) {
        if (a == null) {
            return;
        }
        if (b == null) {
            return;
        }

        try {
            // A flagged unit is a plant. Two plants, or a plant and a non-player, do nothing. A
            // plant touching the player adds its hp to the player's, so grass turns 25 hp into 26,
            // and the plant dies.
            if (a.flagged || b.flagged) {
                if (a.flagged && b.flagged) {
                    return;
                }
                UnitSprite player = null;
                UnitSprite item = null;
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

            // Both first rows turn red now, and a DelayTask puts the normal tint back after 1000
            // ms on every unit that is still alive.
            int delay = 1000;

            if (a.rows != null) {
                GameUtils.SpriteRow row = a.rows.get(0);
                if (row != null) {
                    if (row.style != null) {
                        row.style.setTint(Color.argb(150, 255, 0, 0));
                    }
                }
            }
            if (b.rows != null) {
                GameUtils.SpriteRow row = b.rows.get(0);
                if (row != null) {
                    if (row.style != null) {
                        row.style.setTint(Color.argb(150, 255, 0, 0));
                    }
                }
            }

            GameUtils.DelayTask delayed = new GameUtils.DelayTask();
            delayed.task = new GameUtils.ActionTask();
            delayed.task.items = new GameUtils.ItemList<>();
            // The task carries itself at index 0, so its listener can dispose it after the tints
            // are restored.
            delayed.task.items.add(0, delayed);
            delayed.task.items.add(1, a);
            delayed.task.items.add(2, b);
            delayed.task.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.ItemList<Object> args) {
                    try {
                        GameUtils.DelayTask delayedTemp = (GameUtils.DelayTask) queryValue(args, 0);
                        UnitSprite aTemp = (UnitSprite) queryValue(args, 1);
                        UnitSprite bTemp = (UnitSprite) queryValue(args, 2);

                        // Dead units keep whatever tint they have when the delay ends.
                        if (!aTemp.dead) {
                            if (aTemp.rows != null) {
                                GameUtils.SpriteRow row = aTemp.rows.get(0);
                                if (row != null) {
                                    if (row.style != null) {
                                        row.style.setTint(highlightColor);
                                    }
                                }
                            }
                        }
                        if (!bTemp.dead) {
                            if (bTemp.rows != null) {
                                GameUtils.SpriteRow row = bTemp.rows.get(0);
                                if (row != null) {
                                    if (row.style != null) {
                                        row.style.setTint(highlightColor);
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
            UnitSprite winner = null;
            UnitSprite loser = null;
            // The higher attack wins. A tie falls to the branches below.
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
                    // Two non-players with equal attack each lose the other's attack: two attack-6
                    // units with 30 and 40 hp drop to 24 and 34. Either one at 0 or below is
                    // clamped to 0 and dies.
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

            // The loser loses the winner's attack. A tiger (attack 11, hp 55) beating a pig
            // (attack 7, hp 35) leaves the pig at 24 and the tiger at 54, because a non-player
            // winner also pays 1 hp. A player winner pays nothing here.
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
            // A kill adds one to the winner's keys. Only the player turns keys into upgrades.
            if (loser.hp < 1) {
                loser.hp = 0;
                loser.onDeath();
                winner.keys += 1;

                if (GameUtils.matchesName(winner.name, "player")) {
                    if (winner.hp > 0) {
                        int maxKeys = 5;
                        // Upgrades happen on kills 5, 10, 15 and so on, and only while the player
                        // is still alive after the fight.
                        if (winner.keys % maxKeys == 0) {
                            int tierBreaker = 13;
                            // Below 13 the player becomes a random kind with attack one higher,
                            // keeping its current hp. At exactly 13 it becomes the king dragon
                            // with attack 15. From 15 on, no upgrade applies.
                            if (winner.attack < tierBreaker) {
                                AnimalInfo info = findNextAnimal(winner.attack);
                                if (info != null) {

                                    winner.setBitmap(new GameUtils.BitmapLoader().loadScaled(info.imageRes, winner.getWidth(), winner.getHeight()));
                                    winner.label = characterTable.findItemInRow(info.index, info.name);
                                    winner.attack = info.attack;
                                    isLvlUp = true;
                                }
                            } else if (winner.attack == tierBreaker) {
                                // Attack 15 skips 14, and no animal kind has either value, so
                                // nothing can tie or beat the player at this tier.
                                int maxLvl = 15;
                                winner.setBitmap(new GameUtils.BitmapLoader().loadScaled(R.drawable.game_king_dragon, winner.getWidth(), winner.getHeight()));
                                winner.attack = maxLvl;
                                isLvlUp = true;
                            }
                        }
                    }
                }
            }

            loser.updateHpLabel();
            // An upgrade refreshes all three rows from the new label, counts exp down and shows a
            // message. Otherwise only the winner's stats row is refreshed.
            if (isLvlUp) {
                winner.updateLabels();
                // Exp counts down by 2 per tier under hardMode, otherwise by 1. Below 1 the
                // level rises and exp resets to level * 6, so reaching level 3 sets exp to 18.
                if (hardMode) {
                    progress.exp -= 2;
                } else {
                    progress.exp -= 1;
                }
                // Example in easy mode: at level 2 with 1 exp, the next upgrade drops exp to 0,
                // raises the level to 3, and sets exp to 18, which is written to the file together
                // with the level.
                if (progress.exp < 1) {
                    progress.level += 1;
                    progress.exp = progress.level * 6;
                    progress.saveLevelAndExp();
                } else {
                    progress.saveExp();
                }

                AlertDialogHelper helper = new AlertDialogHelper(gameState.context);
                helper.showMessage("\ud50c\ub808\uc774\uc5b4\uac00 \uc5c5\uadf8\ub808\uc774\ub4dc \ub418\uc5c8\uc2b5\ub2c8\ub2e4");
            } else {
                winner.updateHpLabel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans activeUnits with a private cursor. The unit itself is skipped, and overlap is asked
     * from the unit's side through HitBoxSprite.overlaps.
     */
    UnitSprite findOpponent(UnitSprite unit) {
        if (unit == null) {
            return null;
        }

        try {
            if (this.activeUnits == null) {
                return null;
            }

            GameUtils.Cursor cursor = new GameUtils.Cursor();
            // Returns the first overlapping unit in activeUnits order, so only that one fights.
            // Returns null when none overlaps or the list is null.
            for (UnitSprite item = null; (item = this.activeUnits.next(cursor)) != null; ) {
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

    /**
     * Removes and disposes the result list's close button and stops the search field if one
     * exists. The field itself stays in searchField.
     */
    public void clearSelection() {
        try {
            if (this.listCloseButton != null) {
                this.allSprites.remove(this.listCloseButton);
                this.backButtons.remove(this.listCloseButton);
                this.listCloseButton.dispose();
                this.listCloseButton = null;
            }
            if (this.searchField != null) {
                this.searchField.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a close button at the screen's right edge with its bottom on the list's top. A 270 by
     * 192 button over a list at y 600 on a 1080 by 1920 screen lands at (810, 408).
     */
    public void addListCloseButton(ListView list) {
        if (list == null) {
            return;
        }

        try {
            float y0 = list.getY();
            // Only one close button is kept in listCloseButton, and any earlier one is removed and
            // disposed before the new one is made.
            if (this.listCloseButton != null) {
                this.allSprites.remove(this.listCloseButton);
                this.backButtons.remove(this.listCloseButton);
                this.listCloseButton.dispose();
            }
            this.listCloseButton = new SpriteLayer.TouchSprite(R.drawable.btn_close,
                    percentOf(this.screenWidth, 25), percentOf(this.screenHeight, 10), 1, 1, null);
            this.backgroundSprite.addClone(this.listCloseButton);
            // Fixed layer 7 for the list's close button.
            this.listCloseButton.layer = 7;
            this.listCloseButton.setPosition(this.screenWidth - this.listCloseButton.getWidth(), (int) y0 - this.listCloseButton.getHeight());
            this.listCloseButton.action = new GameUtils.ActionTask();
            this.listCloseButton.action.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.ItemList<Object> args) {
                    try {
                        // Order matters: the menu list goes first, then this button is cleared,
                        // then the keyboard returns to the search field if one exists.
                        activity.removeMenuList();
                        clearSelection();
                        if (searchField != null) {
                            activity.showKeyboard(searchField.getView());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.allSprites.add(this.listCloseButton);
            this.backButtons.add(this.listCloseButton);
            this.pruneBackLayers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a close button whose right edge is at xOffset from the popup's left and whose bottom
     * is on the popup's top, and attaches it under parent or, when parent is null, the background
     * sprite. It returns null when the popup is null.
     */
    public SpriteLayer.TouchSprite addPreviewCloseButton(GameUtils.PreviewPopup m, int xOffset, SpriteLayer.TouchSprite parent) {
        SpriteLayer.TouchSprite s = null;
        if (m == null) {
            return s;
        }

        try {
            float mx = m.getX();
            float my = m.getY();
            s = new SpriteLayer.TouchSprite(R.drawable.btn_close,
                    percentOf(this.screenWidth, 25), percentOf(this.screenHeight, 10), 1, 1, null);
            if (parent == null) {
                this.backgroundSprite.addClone(s);
            } else {
                parent.addClone(s);
            }
            s.setPosition((int) mx + xOffset - s.getWidth(), (int) my - s.getHeight());
            s.action = new GameUtils.ActionTask();
            s.action.items = new GameUtils.ItemList<>();
            // The button carries itself and the popup, so its listener can remove and dispose both
            // and clear activity.previewPopup.
            s.action.items.add(s);
            s.action.items.add(m);
            s.action.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.ItemList<Object> args) {
                    try {
                        SpriteLayer.TouchSprite self = (SpriteLayer.TouchSprite) args.get(0);
                        GameUtils.PreviewPopup src = (GameUtils.PreviewPopup) args.get(1);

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
            this.allSprites.add(s);
            this.backButtons.add(s);
            this.pruneBackLayers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Reads the table format: byte 0 gives the row count. Each row has a byte giving its entry
     * count, and each entry has a byte giving its character count, two bytes per character, then a
     * flag byte. A nonzero flag is followed by a byte name length and two bytes per name
     * character. Bytes [1, 1, 1, c1, c2, 0] give one row holding one single-character entry with
     * no name.
     */
    Table parseUnitData(byte[] src) {
        Table ret = null;
        if (src == null) {
            return ret;
        }
        try {
            // The bytes given become the view's raw table, which the lines below read.
            this.buffer = src;
            ret = new Table();
            // Counts are signed Java bytes, so they must stay between 0 and 127. A count byte read
            // as negative makes its loop run zero times.
            ret.count = this.buffer[0];
            ret.rows = new GameUtils.ItemList<>();
            // key collects a readable dump of everything parsed
            ret.key = new String();
            ret.key = "\ud68d\uc218 \ucd1d \uac1c\uc218: " + ret.count;
            // Running read offset, just past the row count.
            int cur = 1;
            byte len = 0;
            byte size = 0;
            char ch = 0;
            StringBuilder sb;
            for (int i = 0; i < ret.count; i++) {
                len = this.buffer[cur++];
                ret.key += "\n" + (i + 1) + "\ud68d\uc758 \uac1c\uc218: " + len;
                StrokeRow cardRow = new StrokeRow();
                cardRow.items = new GameUtils.ItemList<>();
                for (int j = 0; j < len; j++) {
                    size = this.buffer[cur++];
                    ret.key += "\n" + "\uac19\uc740\ub73b \ubd80\uc218\uc758 \uac1c\uc218: " + size;
                    Entry entry = new Entry();
                    sb = new StringBuilder();
                    for (int k = 0; k < size; k++) {
                        // Java evaluates arguments left to right, so decodeChar gets the bytes at
                        // cur and cur + 1 in that order, and cur advances by 2.
                        ch = GameUtils.decodeChar(this.buffer[cur++], this.buffer[cur++]);
                        ret.key += "\n" + "\ubd80\uc218: " + ch;
                        sb.append(ch);
                    }
                    entry.code = sb.toString();
                    // The flag byte is consumed whether it is zero or not.
                    if (this.buffer[cur++] == 0) {
                        ret.key += "\n" + "\uba85\uce6d\uc5c6\uc74c";
                    } else {
                        size = this.buffer[cur++];
                        ret.key += "\n" + "\uba85\uce6dSize: " + size;
                        // The name spans size * 2 bytes starting at cur, and cur then moves past
                        // it.
                        entry.name = GameUtils.decodeString(GameUtils.copyRange(this.buffer, cur, cur + (size * 2) - 1));
                        ret.key += "\n" + "\uba85\uce6d: " + entry.name;
                        cur += size * 2;
                    }
                    // Entries record their 1-based row, which findItemInRow and the stroke tiles
                    // use to find the row again.
                    entry.index = i + 1;
                    cardRow.items.add(entry);
                }
                ret.rows.add(cardRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
	/**
	 * Render thread for the surface. It is created by startThread, startGame or surfaceDestroyed,
	 * and started by surfaceCreated or startGame.
	 */
	public RenderThread gameThread;
	/**
	 * Loop flag read by RenderThread.run. shutdown and stopGame set it false, and surfaceCreated
	 * and startGame set it true.
	 */
	boolean running=true;
	/**
	 * Current ad sequence, if any. It is cleared by its own doneTask and by releaseResources.
	 */
	AdController adController;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Stops the game tick, disposes the ad controller and disposes the menu's base sprite,
	 * clearing each reference.
	 */
	void releaseResources(){
		try {
			if (this.scheduler != null) {
				this.scheduler.dispose();
				this.scheduler = null;
			}
			if (this.adController != null) {
				this.adController.dispose();
				this.adController = null;
			}
			if (this.backgroundSprite != null) {
				this.backgroundSprite.dispose();
				this.backgroundSprite = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN does anything, and the touch point is cut to whole pixels. The scan and
		// any action it invokes run inside the same holder lock that RenderThread.run takes around
		// drawing, so they do not overlap a draw pass.
		try {
			int mX = (int) event.getX(); // 터치한 x좌표를 얻는다
			int mY = (int) event.getY(); // 터치한 y좌표를 얻는다
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// pushed
				synchronized (holder) {
					// The first sprite in backButtons that accepts the point has its action
					// invoked, and the scan stops there even if it has no action.
					try {
						// touching buttons
						if(this.backButtons!=null) {
							// touchCursor is a shared field, so it is rewound on every press. The scan
							// runs under the holder lock.
							this.touchCursor.position = 0;
							SpriteLayer.TouchSprite sprite;
							while (true) {
								sprite = this.backButtons.next(this.touchCursor);
								if (sprite == null) {
									break;
								}
								if (sprite.hitTest(mX, mY)) {
									if(sprite.action!=null){
										sprite.action.invoke();
									}
									return true;
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Every event is reported as handled, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}
	/**
	 * Stable bucket sort of allSprites by frontLayer. It snapshots the list, clears it, and
	 * re-adds the sprites for each value from 0 up to the largest, keeping list order within a
	 * value. Layers [2, 0, 1, 0] on A, B, C, D become B, D, C, A. A sprite with a negative
	 * frontLayer is not added back.
	 */
	public void pruneFrontLayers() {
		try {
			GameUtils.ItemList<SpriteLayer.TouchSprite> list = this.allSprites.copy();
			if (list == null) {
				return;
			}
			GameUtils.Cursor cursor = new GameUtils.Cursor();
			int maxIndex = 0;
			SpriteLayer.TouchSprite sprite;
			while (true) {
				sprite = this.allSprites.next(cursor);
				if (sprite == null) {
					break;
				}
				// The largest frontLayer sets how many passes the rebuild makes. Each pass walks
				// the whole snapshot, so the cost is entries times layers.
				if (maxIndex < sprite.frontLayer) {
					maxIndex = sprite.frontLayer;
				}
			}
			this.allSprites.clear();
			for (int i = 0; i < maxIndex + 1; i++) {
				GameUtils.Cursor cursor1 = new GameUtils.Cursor();
				while (true) {
					sprite = list.next(cursor1);
					if (sprite == null) {
						break;
					}
					if (sprite.frontLayer == i) {
						this.allSprites.add(sprite);
					}
				}
			}
			list.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Same stable bucket sort as pruneFrontLayers, applied to backButtons by backLayer, which
	 * fixes which target wins a press when several overlap.
	 */
	public void pruneBackLayers() {
		try {
			GameUtils.Cursor cursor = new GameUtils.Cursor();
			int maxIndex = 0;
			SpriteLayer.TouchSprite sprite;
			while (true) {
				sprite = this.backButtons.next(cursor);
				if (sprite == null)
					break;
				if (maxIndex < sprite.backLayer) {
					maxIndex = sprite.backLayer;
				}
			}
			GameUtils.ItemList<SpriteLayer.TouchSprite> list = this.backButtons.copy();
			if (list == null)
				return;
			this.backButtons.clear();

			for (int i = 0; i < maxIndex + 1; i++) {
				GameUtils.Cursor cursor1 = new GameUtils.Cursor();
				while (true) {
					sprite = list.next(cursor1);
					if (sprite == null)
						break;
					if (sprite.backLayer == i) {
						this.backButtons.add(sprite);
					}
				}
			}
			list.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Only an already created thread is started. Starting one that has already run throws,
			// and that is caught here.
			if (this.gameThread != null) {
				try {
					this.running = true;
					this.gameThread.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After join the old thread is finished, and a new unstarted one is kept for the next
		// surfaceCreated.
		if(gameThread!=null){
			gameThread.shutdown();
			// wait for the thread to finish, or else
			// it might touch the Surface after we return
			boolean retry = true;
			while (retry) {
				try {
					gameThread.join();
					retry = false;
				} catch (InterruptedException ex) {
					// we will try it again and again...
				}
			}
			// A finished thread can't start again: surfaceCreated starts this one.
			gameThread = new RenderThread(holder);
		}
	}
	/**
	 * Integer arithmetic that truncates toward zero: percentOf(1080, 15) is 16200 / 100 = 162, and
	 * percentOf(1920, 2) is 38.
	 */
	public int percentOf(int wSrc,int mCropPercent){
		return ((wSrc*mCropPercent) / 100);
	}

	/**
	 * Clears the loop flag, waits for the render thread to end, and drops it, so startGame builds
	 * a new one.
	 */
	public void stopGame() {
		if (gameThread == null)
			return;
		this.running = false;
		try {
			gameThread.join();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		gameThread = null;
	}
	public void startGame(){
		try {
			this.running = true;
			if (gameThread == null) {
				gameThread = new RenderThread(holder);
				// If no valid surface exists yet, the thread is only created, and surfaceCreated
				// starts it later.
				if (holder.getSurface().isValid()) {
					gameThread.start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The numbers in the rules match the code: plants give 1, 2 and 3 hp in findPlantSpec, and the
	 * player upgrades every 5 kills in fightUnits.
	 */
	String getRules() {
		return "\n[부수 한자를 자연스럽게 외울 수 있도록 돕는 간단한 게임입니다]\n" +
				"## 게임 규칙 ##\n" +
				"자기보다 강한 동물은 피해 다니고 약한 동물은 잡아먹는 간단한 게임입니다.\n" +
				"난이도를 쉽게 하면 그림이 표시되고 어렵게 하면 부수 한자만 표시됩니다.\n" +
				"게임 룰이 익숙해지면 난이도를 어렵게 셋팅하여 부수 한자만으로 게임을 하여 부수를 학습하면 됩니다.\n" +
				"주인공 플레이어는 동물 새(鳥)로 시작합니다.\n" +
				"다음은 먹이사슬입니다.\n\n" +
				"벌레 = 조개 < 맹꽁이 < 물고기 < 쥐 < 새 = 닭 < 거북이 = 양 = 사슴 < 돼지 < 소 < 개 < 말 < 호랑이 < 귀신 < 용\n\n" +
				"각각의 동물들은 체력(HP:)과 공격력(공:)\n" +
				"그리고 잡아먹은 동물의 숫자(K:)가 표시됩니다.\n\n" +
				"규칙 1. 강한 동물과 약한 동물이 충돌할 경우\n" +
				"강한 동물의 공격력만큼 약한 동물의 HP가 줄어듭니다.\n" +
				"강한 동물의 HP는 약한 동물의 공격력과 상관없이 무조건 1만 줄어듭니다.\n" +
				"그러나 플레이어의 동물은 약한 동물과 충돌해도 HP가 줄어들지 않습니다.\n\n" +
				"규칙 2. 공격력이 같은 동물끼리 충돌한 경우\n" +
				"공격력만큼 각자 HP가 줄어듭니다.\n\n" +
				"규칙 3. 자기보다 강한 동물인지 약한 동물인지는 공격력(공:)을 보면 판단할 수 있습니다.\n" +
				"먹이사슬은 공격력 기준으로 결정됩니다.\n\n" +
				"규칙 4. 주인공 플레이어의 동물이 다른 동물 5마리를 잡아먹을 때마다 다음 단계의 강한 동물로 업그레이드합니다.\n" +
				"주인공 플레이어가 아닌 다른 동물들은 업그레이드하지 않습니다.\n\n" +
				"규칙 5. 동물의 등장 위치와 움직이는 방향은 무조건 무작위로(랜덤으로) 결정됩니다.\n" +
				"일부로 주인공 동물을 쫓거나 따라가지 않습니다.\n\n" +
				"규칙 6. 게임중에 풀이나 오이,벼가 등장하며 먹으면 HP를 각각 1,2,3씩 올려줍니다.\n" +
				"주인공 플레이어가 아닌 다른 동물들은 먹을 수 없습니다.\n\n" +
				"규칙 7. HP가 0에 도달하면 해당 동물은 죽고 게임에서 사라집니다.\n" +
				"주인공 플레이어가 죽으면 게임은 끝납니다.";
	}

	/**
	 * Random source that prefers a SHA1PRNG SecureRandom and uses java.util.Random when the
	 * algorithm is missing. Both are seeded with the current time in milliseconds.
	 */
	class RandomSource {
		private SecureRandom secureSource;
		private Random fallbackRandom;

		public RandomSource() {
			try {
				this.secureSource = SecureRandom.getInstance("SHA1PRNG");
				if (this.secureSource != null) {
					this.secureSource.setSeed(System.currentTimeMillis());
				} else {
					this.fallbackRandom = new Random();
					this.fallbackRandom.setSeed(System.currentTimeMillis());
				}
			} catch (NoSuchAlgorithmException ex) {
				this.fallbackRandom = new Random();
				this.fallbackRandom.setSeed(System.currentTimeMillis());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * max must be positive, since both SecureRandom and Random throw IllegalArgumentException
		 * otherwise. Callers pass sizes or counts checked to be above zero.
		 */
		public int nextInt(int max) throws Exception {
			if (this.secureSource != null) {
				return this.secureSource.nextInt(max);
			}
			if (this.fallbackRandom != null) {
				return this.fallbackRandom.nextInt(max);
			}
			// When neither source exists, for instance after the constructor caught some other
			// exception, a time-seeded Random is made on first use and kept.
			this.fallbackRandom = new Random();
			this.fallbackRandom.setSeed(System.currentTimeMillis());
			return this.fallbackRandom.nextInt(max);
		}

		public boolean nextBoolean() throws Exception {
			if (this.secureSource != null) {
				return this.secureSource.nextBoolean();
			}
			if (this.fallbackRandom != null) {
				return this.fallbackRandom.nextBoolean();
			}
			this.fallbackRandom = new Random();
			this.fallbackRandom.setSeed(System.currentTimeMillis());
			return this.fallbackRandom.nextBoolean();
		}
	}

	/**
	 * Parsed character table. key is a readable dump of the parse, count the row count from byte
	 * 0, and rows the StrokeRows in file order.
	 */
	class Table {
		String key;
		int count;
		GameUtils.ItemList<StrokeRow> rows;

		/**
		 * Looks in the single row rowIndex, counted from 1, and returns the first entry whose name
		 * matches word. It returns null for an empty word, a row outside 1 to rows.size(), or no
		 * match.
		 */
		Entry findItemInRow(int rowIndex, String word) {
			try {
				if (GameUtils.isEmpty(word)) {
					return null;
				}
				if (rowIndex < 1) {
					return null;
				}
				if (rowIndex > this.rows.size()) {
					return null;
				}
				StrokeRow row = this.rows.get(rowIndex - 1);
				if (row == null)
					return null;

				GameUtils.Cursor cursor = new GameUtils.Cursor();
				while (true) {
					Entry en = row.items.next(cursor);
					if (en == null)
						break;
					if (en.name == null)
						continue;
					if (GameUtils.matchesName(en.name, word)) {
						return en;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Gathers every matching entry across all rows, in row then entry order. It returns null
		 * rather than an empty list when the word is null, the rows are missing, or nothing
		 * matches.
		 */
		GameUtils.ItemList<Entry> findItems(String word) {
			if (word == null)
				return null;
			if (this.rows == null)
				return null;
			GameUtils.ItemList<Entry> entries = null;
			try {
				GameUtils.Cursor cursor = new GameUtils.Cursor();
				GameUtils.Cursor cursor1 = new GameUtils.Cursor();
				while (true) {
					StrokeRow row = this.rows.next(cursor);
					if (row == null)
						break;
					// The inner cursor is rewound for each row, because a single cursor object is
					// reused for all rows.
					cursor1.position = 0;
					while (true) {
						Entry en = row.items.next(cursor1);
						if (en == null) {
							break;
						}
						if (en.name == null)
							continue;
						if (GameUtils.matchesName(en.name, word)) {
							if (entries == null) {
								entries = new GameUtils.ItemList<>();
							}
							entries.add(en);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return entries;
		}
	}




	/**
	 * A hit-box sprite with rows of text. A row's level places it: 0 from the picture's middle, 1
	 * from its top, 2 below it, 3 above it; rows of one level stand one under another. Hard mode
	 * hides the picture, so only these rows show.
	 */
	class TextSprite extends HitBoxSprite {
		/**
		 * Text rows drawn over the picture, each placed by its level as draw lays out.
		 */
		GameUtils.ItemList<GameUtils.SpriteRow> rows;
		public TextSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			super(resId, width, height, cells, depth, unused);
		}
		public TextSprite(Bitmap bitmap, int cells) {
			super(bitmap, cells);
		}
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			// A recycled sprite draws nothing beyond what the superclass drew.
			if (recycled) return;
			// Starting baseline for each level: 0 the picture's vertical middle, 1 its top, 2 its
			// bottom, 3 its top (level 3 is pulled up below).
			float[] next = { position.top() + getHeight() / 2f, position.top(), position.bottom(), position.top() };
			for (int i = 0; rows != null && i < rows.size(); i++) {
				GameUtils.SpriteRow row = rows.get(i);
				if (row == null || !row.visible || row.level < 0 || row.level > 3) continue;
				// Level 3 starts above the top by lines times spacing, so its last line lands on
				// the top edge: two lines with spacing 40 over a top of 216 sit at 176 and 216.
				float y = next[row.level] - (row.level == 3 ? row.text.size() * row.style.lineSpacing : 0);
				for (int j = 0; j < row.text.size(); j++) {
					String line = row.text.get(j);
					if (line == null) continue;
					// The spacing is added before each line, so the first baseline of any level
					// lies one spacing past that level's start.
					y += row.style.lineSpacing;
					// Each line is centred horizontally by its own measured width.
					canvas.drawText(line, position.left() + (getWidth() - row.style.paint.measureText(line)) / 2, y, row.style.paint);
				}
				// Levels 0 to 2 carry the last baseline forward, so further rows of the same level
				// stack underneath. Level 3 keeps its start, so two level-3 rows draw over the
				// same space.
				if (row.level != 3) next[row.level] = y;
			}
			// The sprite's own label is drawn last, on top of the rows.
			drawText(canvas);
		}
	}

	/**
	 * Text sprite with an optional table entry as label and a link to the sprite it was attached
	 * under.
	 */
	class Sprite extends TextSprite {
		Entry label;
		Sprite parent;
		public Sprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			super(resId, width, height, cells, depth, unused);
		}
		public Sprite(Bitmap bitmap, int cells) {
			super(bitmap, cells);
		}
		/**
		 * Attaches clone one layer above and one depth below this sprite, with the same origin,
		 * and moves it to this sprite's position. Callers therefore set the child's own position
		 * after attaching. Null and this itself are ignored.
		 */
		public void addClone(Sprite clone){
			if (clone == null) return;
			if (clone == this) return;
			try{
			if (children == null){
				children = new GameUtils.ItemList<>();
			}
			if (children != null) {
				clone.layer = layer + 1;
				clone.depth = depth - 1;
				clone.originX = originX;
				clone.originY = originY;
				clone.parent = this;
				children.add(clone);
			}
			clone.setPosition(getX(), getY());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * 폰트를 변경하고 각 행의 렌더러에도 적용함.
		 * @param tf
		 */
		@Override
		public void setTypeface(Typeface tf) {
			// A null font leaves both the sprite and its rows unchanged.
			if (tf == null) return;
			try {
				super.setTypeface(tf);
				// Only rows present at this moment get the font, so rows must be built first, as
				// the spawn methods do.
				if (rows != null){
					int size = rows.size();
					for (int i=0; i<size; i++){
						GameUtils.SpriteRow row = rows.get(i);
						if (row != null){
							if (row.style != null){
								row.style.setTypeface(tf);
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The holder the render thread locks and draws to, set by each RenderThread constructor.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * Game board. It is null until setupGame runs and again after the end-game confirm, and
	 * placement, spawns and the player layout all read it.
	 */
	Sprite board;

	class FlaggedItem extends Sprite{

		public FlaggedItem(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			super(resId, width, height, cells, depth, unused);
		}
		public FlaggedItem(Bitmap bitmap, int cells) {
			super(bitmap, cells);
		}
		/**
		 * True for plants, set by spawnPlant. fightUnits and countPlants tell plants from animals
		 * and the player by this.
		 */
		boolean flagged;
	}

	class UnitSprite extends FlaggedItem {
		/**
		 * keys counts kills, and fightUnits upgrades the player on every fifth one.
		 */
		int hp, attack, keys;
		/**
		 * Pixels per random move, set by spawnAnimal. The player's moves use the arrow pad's step
		 * instead.
		 */
		int step;
		String name;
		/**
		 * Set by onDeath. The delayed tint restore in fightUnits checks it.
		 */
		boolean dead;
		public UnitSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			super(resId, width, height, cells, depth, unused);
		}
		/**
		 * HP Label을 갱신함.
		 */
		public void updateHpLabel(){
			try{
				if (rows != null) {
					// Row 2 holds the HP line; for hp=10, attack=3, keys=1 it reads
					// "HP:10,공:3,K:1".
					GameUtils.SpriteRow row = rows.get(2);
					if (row != null) {
						if (row.text != null) {
							row.text.set(0, "HP:" + hp + "," + '공' + ":" + attack + "," + 'K' + ":" + keys);
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * rows에 대한 Label을 갱신함.
		 */
		public void updateLabels(){
			// Rewrites the character and name rows from label, when a label exists, and always
			// rewrites the stats row.
			try{
				if (rows != null) {
					if (label != null) {
						GameUtils.SpriteRow row = rows.get(0);
						if (row.text != null) {
							row.text.set(0, "" + label.code.charAt(0));
						}
						row = rows.get(1);
						if (row.text != null) {
							row.text.set(0, label.name);
						}
					}
					updateHpLabel();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * 죽음 처리: 목록에서 제거하고 정리함.
		 */
		public void onDeath() {
			try{
				// The unit leaves both game lists and is disposed. allSprites is left to
				// drawSprites, which drops sprites whose isDead is true.
				dead = true;
				activeUnits.remove(this);
				activeEnemies.remove(this);
				dispose();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * The player's sprite. It keeps the PLAYER prefix on its stats row and ends the game on death.
	 */
	class PlayerSprite extends UnitSprite {
		public PlayerSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			super(resId, width, height, cells, depth, unused);
		}
		@Override
		public void updateHpLabel(){
			// Same format as UnitSprite's stats row with PLAYER in front: hp 26, attack 5 and 2
			// kills read "PLAYER:HP:26,공:5,K:2".
			try{
				if (rows != null){
					GameUtils.SpriteRow row = rows.get(2);
					if (row.text != null){
						row.text.set(0, "PLAYER:HP:" + hp + "," + '공' + ":" + attack + "," + 'K' + ":" + keys);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
	    }
		@Override
		public void onDeath() {
			// Shows a game-over message box over the board, re-sorts both lists so the box draws
			// and takes touches in layer order, then removes the player from activeUnits and
			// disposes it.
			try {
				SpriteLayer.MessageBox msgBox = new SpriteLayer.MessageBox();
				msgBox.setMessage("게임끝\n\n게임 플레이어가 죽었습니다");
				msgBox.build();

				// MessageBox를 보드에 추가
				board.addClone(msgBox.icon);
				// The box's icon goes one layer above where addClone put it.
				msgBox.icon.layer += 1;
				msgBox.show(rowHeight, board.getY(), 0L, board.layer + 2, allSprites, backButtons);

				pruneFrontLayers();
				pruneBackLayers();

				// The player was never in activeEnemies, so only activeUnits needs this removal.
				activeUnits.remove(this);
				dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Draw loop. It runs while running is true, draws when not paused, and waits on its own
	 * monitor while paused.
	 */
	class RenderThread extends Thread {

	    boolean paused = false;

		public RenderThread(SurfaceHolder holder) {
			surfaceHolder = holder;
		}
		/**
		 * Changing the pause state wakes the thread, so a thread waiting while paused resumes.
		 */
		public void setPaused(boolean b) {
			if (b == paused) return;
			paused = b;
			synchronized(this){
			  this.notify();
			}
		}

		/**
		 * Clears the loop flag and wakes a paused thread, so run can see the flag and end.
		 */
		public void shutdown(){
			   running = false;
			   synchronized(this){
			    this.notify();
			   }
		 }

		public void run() {
		    Canvas c = null;
		    while (running) {
		        try {
		        	// lockCanvas can return null while no surface is ready. drawSprites then
		        	// returns at once, and nothing is posted.
		        	c = surfaceHolder.lockCanvas();
		            synchronized (surfaceHolder) {
		                if (running) {
		                	if (!paused){
							    // drawing에 필요한 engine을 호출하는 부분
		                		drawSprites(c);
		                	}
		                } else {
		                	// Returning inside try still runs finally, so a locked canvas is
		                	// posted before the thread ends.
		                	return;
		                }
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        } finally {
		        	if (c != null) surfaceHolder.unlockCanvasAndPost(c);
		        }
		    	// The pause check comes after the frame is posted, so a paused thread never holds
		    	// a locked canvas while it waits.
		    	synchronized(this) {
		    		if (paused) {
		    			try{
		    				this.wait();//thread 잠들게 함
		    			}catch (Exception e){
		    				e.printStackTrace();
		    			}
		    		}
		    	}

	        }
        }
	    /**
	     * allSprites의 스프라이트를 그리고, 죽은 스프라이트는 목록에서 제거함.
	     */
	    public void drawSprites(Canvas canvas) {
 		  if (canvas == null) return ;
	  	  SpriteLayer.BaseSprite row;
	      try {
	          if (allSprites != null){
	              // The shared draw cursor is rewound for each pass over allSprites.
	              drawCursor.position = 0;
	              while( true ){
			    	  if (( row = allSprites.next( drawCursor )) == null ) break;
					  // Dead sprites are removed here as the pass meets them, and they are not
					  // drawn.
					  if (row.isDead()){
	                     allSprites.remove(row);continue;
					  }else{
						  if ( row.visible ){
						      row.update();
						      row.animate();
						      row.draw(canvas);
						  }else{
						      // An invisible sprite skips update and animation, and only drawFrame
						      // runs for it.
						      row.drawFrame(canvas);
						  }
					  }
	              }//while
	          }
	      }catch(Exception e){
	    	  e.printStackTrace();
	      }
      }
	}
  /**
   * Shows a loading dialog and an interstitial ad, then runs doneTask and disposes itself.
   */
  class AdController {
    /**
     * Runs once the sequence ends, and is released in dispose.
     */
    public GameUtils.ActionTask doneTask;
    /**
     * When true, the texts carry an added English line.
     */
    public boolean runNow = false;
    /**
     * Lets showAd show the interstitial even when the activity is not a release build.
     */
    public boolean allowAds = true;

    /**
     * The dialog currently shown. resetDialog releases it before a new one replaces it.
     */
    private InfoDialog loadingDialog;

    public void dispose() {
      try {
        if (loadingDialog != null) {
          loadingDialog.release();
          loadingDialog = null;
        }
        if (doneTask != null) {
          doneTask.release();
          doneTask = null;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Makes the AdManager once and starts loading the interstitial and banner. It returns true in
     * every case.
     */
    private boolean prepareLoader() {
      try {
        if (activity.adManager == null) {
          activity.adManager = new AdManager(activity, activity.rootLayout, !activity.isRelease);
          activity.adManager.loadInterstitial();
          activity.adManager.loadBanner(0.0F);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      return true;
    }

    /**
     * After the dialog's showTask fires, it waits 1 second, shows the interstitial when the
     * activity is a release build or allowAds is set, then waits 1 more second before running
     * doneTask and disposing.
     */
    public void showAd(String loadingMessage) {
      try {
        if (prepareLoader()) {
          loadingDialog = resetDialog(loadingDialog);

          if (loadingMessage == null) {
            loadingMessage = "요청을 수행하고 있습니다. 잠시 기다려 주십시오...";
          }

          View[] views = new View[1];
          views[0] = messageFactory.createTextView(loadingMessage + "\n");

          loadingDialog.showTask = new GameUtils.ActionTask();
          loadingDialog.showTask.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.ItemList<Object> data) {
              try {
                GameUtils.DelayTask delayTask = new GameUtils.DelayTask();
                delayTask.task = new GameUtils.ActionTask();
                delayTask.task.listener = new GameUtils.TickListener() {
                  @Override
                  public void onTouchEvent(GameUtils.ItemList<Object> data) {
                    try {
                      if (activity.isRelease || allowAds) {
                        if (activity.adManager == null) {
                          activity.adManager = new AdManager(activity, activity.rootLayout, !activity.isRelease);
                          activity.adManager.loadInterstitial();
                          activity.adManager.loadBanner(0.0F);
                        }
                        if (activity.adManager != null) {
                          activity.adManager.showInterstitial();
                        }
                      }
                      GameUtils.DelayTask delayTask = new GameUtils.DelayTask();
                      delayTask.task = new GameUtils.ActionTask();
                      delayTask.task.listener = new GameUtils.TickListener() {
                        @Override
                        public void onTouchEvent(GameUtils.ItemList<Object> data) {
                          try {
                            if (doneTask != null) {
                              doneTask.invoke();
                            }

                            AdController.this.dispose();
                          }
                          catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      delayTask.run(1000L);
                    }
                    catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  }
                };
                delayTask.run(1000L);
              }
              catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          };
          loadingDialog.showDialog(false, 0, "잠시 후 광고", null, null, null, views);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Makes the AdManager if it is missing, shows the interstitial, then after 1 second runs
     * doneTask and disposes this controller.
     */
    private void scheduleNext() throws Exception {
      if (activity.adManager == null) {
        activity.adManager = new AdManager(activity, activity.rootLayout, !activity.isRelease);
        activity.adManager.loadInterstitial();
        activity.adManager.loadBanner(0.0F);
      }
      if (activity.adManager != null) {
        activity.adManager.showInterstitial();
      }

      GameUtils.DelayTask delayTask = new GameUtils.DelayTask();
      delayTask.task = new GameUtils.ActionTask();
      delayTask.task.listener = new GameUtils.TickListener() {
        @Override
        public void onTouchEvent(GameUtils.ItemList<Object> data) {
          try {
            if (doneTask != null) {
              doneTask.invoke();
            }
            AdController.this.dispose();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      };
      delayTask.run(1000L);
    }

    /**
     * Shows a dialog with the message and a run-now button. Pressing the button, or the dialog's
     * timeout, leads to scheduleNext. The timeout length comes from a counter file.
     */
    public void showAdSequence(String loadingMessage) {
      try {
        if (prepareLoader()) {
          loadingDialog = resetDialog(loadingDialog);

          if (loadingMessage == null) {
            if (runNow) {
              loadingMessage = "요청을 수행하고 있습니다. 잠시 기다려 주십시오...\n(Request is being fulfilled. Please wait...)";
            }
            else {
              loadingMessage = "요청을 수행하고 있습니다.\n잠시 기다려 주십시오...";
            }
          }

          View[] views = new View[2];
          views[0] = messageFactory.createTextView(loadingMessage + "\n");

          GameUtils.ActionButton runNowButton = null;
          if (runNow) {
            runNowButton = new GameUtils.ActionButton(null, "지금 바로 실행\n(run right now)", activity);
          }
          else {
            runNowButton = new GameUtils.ActionButton(null, "지금 바로 실행", activity);
          }

          // Releasing the dialog before scheduleNext means the timeout is not left waiting on a
          // dialog that is gone.
          runNowButton.action.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.ItemList<Object> data) {
              try {
                if (loadingDialog != null) {
                  loadingDialog.release();
                  loadingDialog = null;
                }
                scheduleNext();
              }
              catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          };
          views[1] = runNowButton.view;

          loadingDialog.timeoutTask = new GameUtils.ActionTask();
          loadingDialog.timeoutTask.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.ItemList<Object> data) {
              try {
                // The timeout passes its own task at index 0, and it is released after
                // scheduleNext has run.
                GameUtils.ActionTask action = (GameUtils.ActionTask) GameView.this.queryValue(data, 0);
                scheduleNext();
                if (action != null) {
                  action.release();
                }
              }
              catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          };

          // Wait in seconds from the counter in adfc.dat. No file or a count of 0 or less gives 10
          // and writes 1. A count of 1 gives 9 and writes 2. A count of 7 gives 3 and writes 8.
          // Above 7 it gives 3 and the file is left alone.
          int delaySec = 10;
          String adFileName = gameState.externalPath + "adfc.dat";
          if (GameUtils.fileExists(adFileName)) {
            int adFrequencyCount = GameUtils.readInt(adFileName, 0);
            if (adFrequencyCount > 0) {
              if (adFrequencyCount > 7) {
                // Shown more than 7 times: shortest wait, counter no longer grows.
                delaySec = 3;
              }
              else {
                // The more often it was shown, the shorter the wait.
                delaySec = 10 - adFrequencyCount;
                GameUtils.writeInt(1 + adFrequencyCount, gameState.externalPath, "adfc.dat", 0);
              }
            }
            else {
              GameUtils.writeInt(1, gameState.externalPath, "adfc.dat", 0);
            }
          }
          else {
            GameUtils.writeInt(1, gameState.externalPath, "adfc.dat", 0);
          }

          if (runNow) {
            loadingDialog.showDialog(delaySec, false, 0, "잠시 기다려 주십시오\n(Please wait a moment)", null, null, null, views);
          }
          else {
            loadingDialog.showDialog(delaySec, false, 0, "잠시 기다려 주십시오...", null, null, null, views);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Level and exp of the current game and the profile sprite that displays them.
   */
  class ProgressSaver {
    int level;
    /**
     * Counts down toward the next level. fightUnits lowers it on each upgrade and refills it to
     * level times 6.
     */
    long exp;
    SpriteLayer.TouchSprite progress;

    public void dispose() {
      if (progress != null) {
        progress.dispose();
        progress = null;
      }
    }

    /**
     * Updates the profile's exp line and writes exp alone to the data file.
     */
    public void saveExp() {
      try {
        if (progress != null && progress.textLabel != null) {
          progress.textLabel.set(1, "Exp: " + exp);
        }
        GameUtils.writeLong(exp, gameState.externalPath, dataFileName, gameState.expOffset);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Updates both profile lines and writes level and exp to their offsets in the data file.
     */
    public void saveLevelAndExp() {
      try {
        if (progress != null && progress.textLabel != null) {
          progress.textLabel.set(0, "Level: " + level);
          progress.textLabel.set(1, "Exp: " + exp);
        }
        GameUtils.writeInt(level, gameState.externalPath, dataFileName, gameState.levelOffset);
        GameUtils.writeLong(exp, gameState.externalPath, dataFileName, gameState.expOffset);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Repeats one ActionTask on a single java.util.Timer thread.
   */
  class RepeatTimer {
    private TimerTask repeatTask;
    /**
     * One Timer per object. dispose cancels and drops it, so a disposed RepeatTimer cannot be
     * started again, and spawnPlayer makes a new one.
     */
    private Timer timer = new Timer();

    public RepeatTimer() {}

    // Runs the task right away and then every period milliseconds.
    public void start(long period, final GameUtils.ActionTask task) {
      // Starting again cancels the previous task, so only one task runs at a time on this timer.
      cancelTask();
      TimerTask timerTask = repeatTask = new TimerTask() {
        @Override
        public void run() {
          if (task != null) {
            task.invoke();
          }
        }
      };
      // schedule uses fixed-delay timing, so a slow tick pushes the following ones back instead of
      // causing a burst of catch-up runs.
      timer.schedule(timerTask, 0L, period);
    }

    public void cancelTask() {
      try {
        if (repeatTask != null) {
          repeatTask.cancel();
          repeatTask = null;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void dispose() {
      try {
        cancelTask();
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }


  /**
   * A box in screen pixels, filled by HitBoxSprite.updateBounds.
   */
  class Bounds {
    public int top;
    public int bottom;
    public int left;
    public int right;
  }

  /**
   * Sprite whose collision box is its picture shrunk by inset percent on every side. It can also
   * skip drawing its picture when hidden.
   */
  class HitBoxSprite extends SpriteLayer.TouchSprite {
    Bounds bounds;
    /**
     * 35 percent per side leaves the middle 30 percent of each dimension. A 108 by 192 sprite at
     * (0, 216) gets the box from (37, 283) to (71, 341).
     */
    int inset;
    /**
     * When true, draw skips the picture. Hard mode sets it so only the text rows show.
     */
    boolean hidden;

    public HitBoxSprite(Bitmap spriteSheet, int cells) {
      super(spriteSheet, cells);
      initBounds();
    }

    public HitBoxSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
      super(resId, width, height, cells, depth, unused);
      initBounds();
    }

    private void initBounds() {
      inset = 35;
      bounds = new Bounds();
    }

    @Override
    public void dispose() {
      try {
        inset = 0;
        bounds = null;

        super.dispose();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // Shrinks the hit box by inset percent of the sprite size on each side.
    public void updateBounds() {
      try {
        if (position != null && position.dstRect != null) {
          int left = position.left();
          int top = position.top();
          int right = position.right();
          int bottom = position.bottom();
          int horzInset = GameView.this.percentOf(getWidth(), inset);
          int vertInset = GameView.this.percentOf(getHeight(), inset);

          if (bounds != null) {
            bounds.left = left + horzInset;
            bounds.top = top + vertInset;
            bounds.right = right - horzInset;
            bounds.bottom = bottom - vertInset;
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    @Override
    public boolean touch(GameUtils.Point info) {
      // Bounds are recomputed only when touch is called, right after the superclass applies it.
      boolean moved = super.touch(info);

      updateBounds();

      return moved;
    }

    @Override
    public boolean touch(int x, int y) {
      boolean moved = super.touch(x, y);

      updateBounds();

      return moved;
    }

    @Override
    public void draw(Canvas canvas) {
      // A dirty sprite is updated before drawing, and a recycled one draws nothing.
      if (!recycled) {
        if (dirty) {
          update();
        }

        try {
          if (bitmap != null && position != null && !hidden) {
            canvas.drawBitmap(bitmap, position.srcRect, position.dstRect, null);
          }
        }
        catch (RuntimeException ex) {
          ex.printStackTrace();
        }
      }
    }

    /**
     * One-sided test: true when any corner of other's shrunken box lies inside this sprite as
     * containsPoint judges it. It gives false when other is null or its bounds are null, as after
     * dispose.
     */
    public boolean overlaps(HitBoxSprite other) {
      if (other == null) {
        return false;
      }

      try {
        if (other.bounds == null) {
          return false;
        }

        if (containsPoint(other.bounds.left, other.bounds.top)) {
          return true;
        }
        if (containsPoint(other.bounds.right, other.bounds.top)) {
          return true;
        }
        if (containsPoint(other.bounds.left, other.bounds.bottom)) {
          return true;
        }
        if (containsPoint(other.bounds.right, other.bounds.bottom)) {
          return true;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      return false;
    }

    /**
     * Same four-corner test for a raw rectangle. computeDropPosition uses it with a candidate
     * spot's full size.
     */
    public boolean overlaps(int left, int top, int right, int bottom) {
      try {
        if (containsPoint(left, top)) {
          return true;
        }
        if (containsPoint(right, top)) {
          return true;
        }
        if (containsPoint(left, bottom)) {
          return true;
        }
        if (containsPoint(right, bottom)) {
          return true;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      return false;
    }
  }

  /**
   * Sprite with its own _flagged field. The unit classes in this file use FlaggedItem's flagged
   * instead.
   */
  class FlaggedSprite extends Sprite {
    boolean _flagged;

    public FlaggedSprite(Bitmap spriteSheet, int cells) {
      super(spriteSheet, cells);
    }

    public FlaggedSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
      super(resId, width, height, cells, depth, unused);
    }
  }

}//class GameView extends
