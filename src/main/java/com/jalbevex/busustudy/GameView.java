package com.jalbevex.busustudy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	final String dataFileName = "data.dat";
	final int gapLarge = 10, gapMedium = 9, cellSize = 8;
	final int offsetX = 15;
	final int highlightColor = Color.argb(150, 0, 0, 0);

	GameUtils.Cursor cursor, cursor2;
	GameUtils.DataCallback<Chooser.Callback> allSprites;
	GameUtils.DataCallback<Chooser.Callback> backButtons;

	private SurfaceHolder holder;
	public GameUtils.Callback cardPopup;
	GameUtils.Clock engine;
	AppHelper context;
	Scoreboard resourceManager;
	Chooser.Callback callback;
	Chooser.Callback backgroundSprite;
	Chooser.Callback downTouch;
	byte[] buffer;
	CharacterTable characterTable;
	AnswerTracker answerTracker;
	MainActivity activity;
	int frameCount;
	int menuBottom;
	int screenWidth, screenHeight;
	final int gapSmall = 15;
	Chooser.Callback diceButton;
	int halfRowHeight;
	Chooser.Callback gameStartButton;
	ViewBuilder messageFactory;


	class CardRow {
		GameUtils.DataCallback<Entry> items;
	}
	class Entry {
		String code, detail;
		int index;

		/**
		 * Returns null when code is null; an empty code makes charAt(0) throw, which the callers
		 * catch, dropping the whole list being built.
		 */
		String firstLetter() throws Exception {
			String shortname = null;
			if (code != null) {
				shortname =  code.charAt(0) + "";
			}
			return shortname;
		}
		/**
		 * Builds "<index>획" followed by code and detail when present, e.g. index 3 with code "A"
		 * and no detail gives "3획 A".
		 */
		String describe() throws Exception {
			StringBuilder sb = new StringBuilder();
			sb.append(index).append("획");
			if (code != null) {
				sb.append(' ').append(code);
			}
			if (detail != null) {
				sb.append(' ').append(detail);
			}
			return sb.toString();
		}
	}

	public GameView(Context context, MainActivity mainActivity, RelativeLayout layout) {
		super(context);
		// Any exception here leaves the view partly built: every later sprite and listener is
		// skipped.
		try {
			this.activity = mainActivity;
			holder = getHolder();
			holder.addCallback(this);
			this.context = AppHelper.getInstance();
			// AppHelper is a shared instance, so each GameView overwrites its context, resources,
			// layout and screen size.
			this.context.context = context;
			this.context.resources = context.getResources();
			this.context.layout = layout;
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point screensize = new Point();
			display.getSize(screensize);
			screenWidth = this.context.screenWidth = screensize.x;
			screenHeight = this.context.screenHeight = screensize.y;
			this.context.flag = true;
			cursor = new GameUtils.Cursor();
			cursor2 = new GameUtils.Cursor();
			resourceManager = Scoreboard.getInstance();

			allSprites = new GameUtils.DataCallback<>();
			backButtons = new GameUtils.DataCallback<>();

			frameCount = percentOf(screenWidth, 10);
			// Half of frameCount, used as the vertical gap for the help sprite.
			halfRowHeight = frameCount / 2;

			messageFactory = new ViewBuilder(context);
			backgroundSprite = new Chooser.Callback(R.drawable.bg, screenWidth, screenHeight, 1, 0, null);
			backgroundSprite.setFrame(5, -1);
			backgroundSprite.label = new GameUtils.TextLabel("부수 한자 게임학습 ver1.08");
			backgroundSprite.layoutLabel();
			backgroundSprite.y = percentOf(screenHeight, 15);
			backgroundSprite.layerSprites = allSprites;
			backgroundSprite.layerButtons = backButtons;
			backgroundSprite.layer = 10;
			allSprites.add(backgroundSprite);
			// Taken after the background's y is set, so the button row is placed relative to the
			// final menu top.
			menuBottom = backgroundSprite.y;

			answerTracker = new AnswerTracker();
			// The table must be parsed before any search or stroke listener runs, as both read
			// characterTable.
			buffer = activity.readRawResource(R.raw.busu);
			characterTable = parseUnitData(buffer);
			// Magnifying glass
			downTouch = new Chooser.Callback(R.drawable.magnifyingglass, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 0, null);
			backgroundSprite.addClone(downTouch);
			downTouch.setPosition(percentOf(screenWidth, 10), menuBottom + percentOf(screenHeight, 10));
			downTouch.setFrame(5, -1);
			downTouch.label = new GameUtils.TextLabel("검색");
			downTouch.layoutLabelCentered();
			downTouch.action = new GameUtils.ActionTask();
			downTouch.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
					try {
						// Dispose the previous search field first so repeated taps do not stack
						// input fields on the layout.
						if (engine != null) {
							engine.dispose();
						}
						engine = new GameUtils.Clock(GameView.this.context.context, GameView.this.context.layout);
						engine.setX(downTouch.getX());
						// The field sits at menuBottom, above the button row that starts 10
						// percent of the height lower.
						engine.setY(menuBottom);
						engine.setHint("검색어를 여기에 입력하세요");
						engine.setHintColor(Color.YELLOW);
						engine.setTextColor(Color.WHITE);
						engine.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {
							}
							@Override
							public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
								if (cs != null) {
									try {
										String key = cs.toString();
										GameUtils.DataCallback<Entry> items = characterTable.findItems(key);
										// No match: the shown list is removed and its sprite is
										// dropped from both sprite lists before disposal, so
										// neither list keeps a disposed sprite.
										if (items == null) {
											if (activity != null && activity.menuList != null) {
												if (activity.rootLayout != null) {
													activity.rootLayout.removeView(activity.menuList);
												}
												activity.menuList = null;
												if (callback != null) {
													allSprites.remove(callback);
													backButtons.remove(callback);
													callback.dispose();
													callback = null;
												}
											}
										} else {
											int size = items.size();
											// An empty result leaves whatever list is already
											// shown untouched.
											if (size > 0) {
												String[] languages = new String[size];
												String[] regionalCodes = new String[size];

												activity.hideKeyboard(engine.getView());

												for (int j = 0; j < size; j++) {
													Entry item = items.get(j);
													// Null entries leave null slots in both arrays,
													// which are passed on as they are.
													if (item != null) {
														String msg = item.describe();
														if (msg != null) {
															languages[j] = msg;
														}
														regionalCodes[j] = item.firstLetter();
													}
												}
												// Close the preview popup before the list replaces
												// it.
												if (activity.previewPopup != null && activity.previewPopup.isShowing()) {
													activity.previewPopup.dismiss();
												}
												activity.showItemList(true, languages, regionalCodes, null);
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
						engine.show();
						activity.showKeyboard(engine.getView());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(downTouch);
			backButtons.add(downTouch);

			diceButton = new Chooser.Callback(R.drawable.dice, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
			backgroundSprite.addClone(diceButton);
			diceButton.setPosition(downTouch.bounds.getWidth() + percentOf(screenWidth, gapSmall), downTouch.getY());
			diceButton.setFrame(5, -1);
			diceButton.label = new GameUtils.TextLabel("획수별 부수");
			diceButton.layoutLabelCentered();
			diceButton.action = new GameUtils.ActionTask();
			diceButton.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
					try {
						if (engine != null) {
							engine.dispose();
							engine = null;
						}
						// The 16 tiles here must stay in step with the 16 labels below; rows are
						// sized from the tile count.
						final int[] stroke_img = GameUtils.loadTiles(16, R.drawable.stroke);
						GameUtils.DataCallback<GameUtils.TextLabel> tempLabels = new GameUtils.DataCallback<>();
						tempLabels.add(new GameUtils.TextLabel("1획"));
						tempLabels.add(new GameUtils.TextLabel("2획"));
						tempLabels.add(new GameUtils.TextLabel("3획"));
						tempLabels.add(new GameUtils.TextLabel("4획"));
						tempLabels.add(new GameUtils.TextLabel("5획"));
						tempLabels.add(new GameUtils.TextLabel("6획"));
						tempLabels.add(new GameUtils.TextLabel("7획"));
						tempLabels.add(new GameUtils.TextLabel("8획"));
						tempLabels.add(new GameUtils.TextLabel("9획"));
						tempLabels.add(new GameUtils.TextLabel("10획"));
						tempLabels.add(new GameUtils.TextLabel("11획"));
						tempLabels.add(new GameUtils.TextLabel("12획"));
						tempLabels.add(new GameUtils.TextLabel("13획"));
						tempLabels.add(new GameUtils.TextLabel("14획"));
						tempLabels.add(new GameUtils.TextLabel("15획"));
						tempLabels.add(new GameUtils.TextLabel("16획"));

						GameUtils.TextStyle textDecorationSet = new GameUtils.TextStyle();
						textDecorationSet.configure(screenWidth, cellSize + 1, Color.WHITE, true);

						// Only one stroke popup exists at a time; the old one is disposed before a
						// new one is built.
						if (cardPopup != null) {
							cardPopup.dispose();
							cardPopup = null;
						}
						cardPopup = new GameUtils.Callback(R.drawable.paper,
								0, 0, stroke_img, tempLabels, textDecorationSet,
								percentOf(screenWidth, 15), percentOf(screenHeight, 15),
								allSprites, backButtons);
						cardPopup.setX(percentOf(screenWidth, 5));
						cardPopup.setRowCount(stroke_img.length);
						cardPopup.setColumnCount(4);
						cardPopup.setMarginX(percentOf(screenWidth, 5));
						cardPopup.setMarginY(percentOf(screenHeight, 3));
						final Chooser.Callback menu1 = cardPopup.addSprite(percentOf(screenWidth, 90), percentOf(screenHeight, 75));
						// Layers step down from the background: 10, then 9 for the popup sprite,
						// then 8 for the close item.
						menu1.layer = backgroundSprite.layer - 1;
						final Chooser.Callback itemClose = new Chooser.Callback(0,0,0,1,1, null);
						itemClose.layer = menu1.layer - 1;
						cardPopup.setTickListener(new GameUtils.TickListener() {
							@Override
							public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
								try {
									// The first element is expected to be the tapped sprite; a
									// wrong type throws and is caught below.
									Chooser.Callback iconLists = (Chooser.Callback) cslc.get(0);
									// The stroke count shown on the tapped label selects the row
									int strokeCount = GameUtils.parseLeadingInt(GameUtils.stripSuffix(iconLists.label.get(0)));
									// Labels count from 1 while rows count from 0, so a label
									// parsed as 3 selects row 2.
									CardRow row = characterTable.rows.get(strokeCount - 1);
									int length = row.items.size();
									String[] languages = new String[length];
									String[] regionalCodes = new String[length];
									for (int i = 0; i < length; i++) {
										Entry item = row.items.get(i);
										languages[i] = item.describe();
										regionalCodes[i] = item.firstLetter();
									}
									activity.showItemList(false, languages, regionalCodes, itemClose);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						GameUtils.ActionTask action = new GameUtils.ActionTask();
						action.items = new GameUtils.DataCallback<>();
						// Captures whatever menuList holds when the popup opens, which may be
						// null.
						action.items.add(activity.menuList);
						action.listener = new GameUtils.TickListener() {
							@Override
							public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
								try {
									ListView view = (ListView) cslc.get(0);
									// The popup is disposed even when no list view is passed; the
									// view is removed only when present.
									if (cardPopup != null) {
										cardPopup.dispose();
										cardPopup = null;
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
						cardPopup.showAt(percentOf(screenWidth,5), percentOf(screenHeight,20), 0, 0, action);
						// Pruned after showAt so the popup's own sprites are already in the lists.
						pruneBackLayers();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(diceButton);
			backButtons.add(diceButton);

			gameStartButton = new Chooser.Callback(R.drawable.joystick, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
			backgroundSprite.addClone(gameStartButton);
			gameStartButton.setPosition(diceButton.bounds.getWidth() + percentOf(screenWidth, gapSmall), diceButton.getY());
			gameStartButton.setFrame(5, -1);
			gameStartButton.label = new GameUtils.TextLabel("게임학습");
			gameStartButton.layoutLabelCentered();
			gameStartButton.action = new GameUtils.ActionTask();
			gameStartButton.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
					try {
						if (engine != null) {
							engine.dispose();
						}
						showLoadingAndStart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(gameStartButton);
			backButtons.add(gameStartButton);

			Chooser.Callback helpSprite = new Chooser.Callback(R.drawable.counselor, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
			helpSprite.setPosition(downTouch.getX(), downTouch.bounds.getHeight() + halfRowHeight);
			helpSprite.setFrame(4, -1);
			helpSprite.label = new GameUtils.TextLabel("문의사항");
			// This replaces the y given by setPosition: y ends as the sprite height plus its
			// offset.
			helpSprite.y = helpSprite.bounds.getHeight();
			helpSprite.y += helpSprite.getOffsetY();
			helpSprite.action = new GameUtils.ActionTask();
			helpSprite.action.listener = new GameUtils.TickListener() {
				@Override
				public void onTouchEvent(GameUtils.DataCallback<Object> cslc) {
					try {
						DialogHelper helper = new DialogHelper(GameView.this.activity);
						View txt = new TextView(GameView.this.activity);
						((TextView) txt).setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
						if (activity.showHint) {
							((TextView) txt).setText("이메일:contact@studyapp.example");
						} else {
							((TextView) txt).setText("이메일:contact@studyapp.example\n전화:5550100000");
						}
						((TextView) txt).setTextIsSelectable(true);
						helper.showDialog(false, 0, "문의사항, 버그 제보", "[ 닫 기 ]",
								null, null, new View[] { txt });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			backgroundSprite.addClone(helpSprite);
			// Added at the head of both lists, unlike the other buttons, which are appended.
			allSprites.addFirst(helpSprite);
			backButtons.addFirst(helpSprite);

			// Pruning runs once, after every sprite has been added.
			pruneFrontLayers();
			pruneBackLayers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
