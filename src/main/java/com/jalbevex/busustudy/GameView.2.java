package com.jalbevex.busustudy;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalbevex.busustudy.GameUtils.ActionTask;
import com.jalbevex.busustudy.GameUtils.Cursor;
import com.jalbevex.busustudy.GameUtils.DataCallback;
import com.jalbevex.busustudy.GameUtils.SpriteRow;
import com.jalbevex.busustudy.GameUtils.TickListener;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	public GameThread thread;
	DataCallback<Actor> activeEnemies;
	DataCallback<Actor> activeItems;
	AreaActor board;
	boolean autoResolve;
	MovableActor blocker;
	final int highlightColor;
	GameActivity activity;
	private SurfaceHolder holder;
	AppContext context;
	int screenWidth;
	int screenHeight;
	DataCallback<Chooser.Callback> allSprites;
	DataCallback<Chooser.Callback> backButtons;
	AnswerTracker answerTracker;
	CharacterTable characterTable;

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

	void reportError(Exception err) {
		try {
			if (err != null) {
				String msg = err.getMessage();
				// Exceptions without a message are reported as code 9999. A failure while
				// reporting is only printed.
				if (msg != null)
					context.showFailure(msg);
				else
					context.showErrorCode(9999);
				err.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startThread() {
		try {
			// If construction throws, the previous thread value is kept.
			thread = new GameThread(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showHelp() {
		try {
			AlertDialogHelper diag = new AlertDialogHelper(context.context);
			diag.show("도움말", getRules(), "( 확 인 )");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without an actor only the screen's right edge and the board's bottom are checked. With one,
	 * its size is subtracted so it stays fully inside. The top limit is the board's top, not the
	 * screen's.
	 */
	public boolean isPlacementValid(AreaActor v, int newX, int newY) {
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
	 * The up button is placed first because the other three are its children and are positioned
	 * from its bounds. The move step is 2% of screen height on both axes.
	 */
	public void addArrowButtons(final Actor target) {

		try {
			final int step = percentOf(screenHeight, 2);

			int w = percentOf(screenWidth, 12);
			int h = percentOf(screenHeight, 12);

			// up
			final Chooser.Callback upp = new Chooser.Callback(
					R.drawable.arrow_up, w, h, 1, 1, null);
			board.add(upp);
			upp.setPosition(board.getCenterX() - upp.getWidth() / 2,
					board.bounds.getBottom() + percentOf(screenWidth, 7));
			upp.action = new ActionTask();
			upp.action.targets = new DataCallback<>();
			upp.action.targets.add(target);

			upp.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(DataCallback<Object> owner) {
					try {
						// The target passed in must be a MovableActor. Any other type throws here,
						// and the error is only printed.
						MovableActor v = (MovableActor) owner.get(0);
						final int newX = v.getX();
						final int newY = v.getY() - step;
						tryMoveUnit(v, newX, newY, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(upp);
			backButtons.add(upp);

			// left
			final Chooser.Callback left = new Chooser.Callback(
					R.drawable.arrow_left, w, h, 1, 1, null);
			upp.add(left);
			left.setPosition(upp.getX() - left.getWidth(), upp.getCenterY());
			left.action = new ActionTask();
			left.action.targets = new DataCallback<>();
			left.action.targets.add(target);

			left.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(DataCallback<Object> owner) {
					try {
						MovableActor v = (MovableActor) owner.get(0);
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
			final Chooser.Callback right = new Chooser.Callback(
					R.drawable.arrow_right, w, h, 1, 1, null);
			upp.add(right);
			right.setPosition(upp.bounds.getRight(), left.getY());
			right.action = new ActionTask();
			right.action.targets = new DataCallback<>();
			right.action.targets.add(target);
			right.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(DataCallback<Object> owner) {
					try {
						MovableActor v = (MovableActor) owner.get(0);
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
			final Chooser.Callback botton = new Chooser.Callback(
					R.drawable.arrow_down, w, h, 1, 1, null);
			upp.add(botton);
			botton.setPosition(upp.getX(), upp.bounds.getBottom());
			botton.action = new ActionTask();
			botton.action.targets = new DataCallback<>();
			botton.action.targets.add(target);
			botton.action.listener = new TickListener() {
				@Override
				public void onTouchEvent(DataCallback<Object> owner) {
					try {
						MovableActor v = (MovableActor) owner.get(0);
						final int newX = v.getX();
						final int newY = v.getY() + step;
						tryMoveUnit(v, newX, newY, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			allSprites.add(botton);
			backButtons.add(botton);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Picks a random spot so the actor lies fully on the board. Example: board x=100, width=400,
	 * actor width 50, draw 390 gives 100+390-50=440, and 440+50 stays under 500. A draw below the
	 * actor width is clamped up to the board's left edge.
	 */
	public GameUtils.Point computeDropPosition(Actor v) {
		GameUtils.Point pt = new GameUtils.Point();
		try {
			pt.x = answerTracker.nextInt(board.getWidth());
			pt.y = answerTracker.nextInt(board.getHeight());
			pt.x += board.getX();
			if (v != null) {
				pt.x -= v.getWidth();
				if (pt.x < board.getX())
					pt.x = board.getX();
				// Same rule on y: subtracting the height keeps the bottom edge on the board, and
				// the clamp below keeps the top edge on it.
				pt.y += board.getY() - v.getHeight();
				if (pt.y < board.getY())
					pt.y = board.getY();
				// Only unflagged actors avoid the blocker. spawnSpec sets flagged after calling
				// this, so its new actors get this check too.
				if (!v.flagged) {
					if (blocker != null) {
						int left = pt.x;
						int right = pt.x + v.getWidth();
						int top = pt.y;
						int bottom = pt.y + v.getHeight();
						boolean inside = blocker.overlaps(left, top, right,
								bottom);
						if (inside) {
							// Shifts by one blocker size toward the board centre. The result is
							// not checked against the board again.
							if (blocker.getX() > board.getCenterX())
								pt.x -= blocker.getWidth();
							else
								pt.x += blocker.getWidth();
							if (blocker.getY() > board.getCenterY())
								pt.y -= blocker.getHeight();
							else
								pt.y += blocker.getHeight();
						}
					}
				}
			} else {
				pt.y += board.getY();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pt;
	}

	/**
	 * Raises the row levels and sets hidden. The player keeps its third row unchanged.
	 * deactivateAll resets the levels to 0, 1, 1.
	 */
	void activateSprite(Actor v) {
		if (v == null)
			return;
		try {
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
				if (!GameUtils.matches(v.name, "player")) {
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

	public void activateAll() {
		try {
			if (activeItems == null)
				return;

			Cursor c = new Cursor();
			while (true) {
				Actor item = activeItems.next(c);
				if (item == null)
					break;
				activateSprite(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deactivateAll() {
		try {
			if (activeItems == null)
				return;

			Cursor c = new Cursor();
			while (true) {
				Actor item = activeItems.next(c);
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
	 * Returns 0 when the list is missing or the scan throws.
	 */
	int countPlaced() {
		try {
			if (activeItems != null) {
				int ret = 0;
				Cursor c = new Cursor();
				while (true) {
					Actor item = activeItems.next(c);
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
	 * Each round draws three booleans and passes only when (a == b) equals e, so with fair draws a
	 * round passes half the time and a grade of 3 passes about 1 time in 8. A count below 1 passes
	 * without drawing.
	 */
	boolean checkRandomBits(int count) throws Exception {
		if (count < 1)
			return true;
		for (int i = 0; i < count; i++) {
			boolean a = answerTracker.nextBoolean();
			boolean b = answerTracker.nextBoolean();
			boolean e = answerTracker.nextBoolean();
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

	class PlantSpec {
		int harvestTime;
		String name;
		int cost;
		int hp;
		int color;
		int grade;

		public PlantSpec(int h, String n, int score, int maxHp, int col,
				int level) {
			harvestTime = h;
			name = n;
			cost = score;
			hp = maxHp;
			color = col;
			grade = level;
		}
	}

	/**
	 * Returns false only for a zero request, an unknown spec, a failed random check or a full
	 * board. It still returns true if a later step throws.
	 */
	boolean spawnSpec(int requested) {
		if (requested == 0)
			return false;
		try {

			PlantSpec spec = findPlantSpec(requested);
			if (spec == null)
				return false;
			if (!checkRandomBits(spec.grade))
				return false;
			int count = countPlaced();
			// Only flagged actors are counted, so at most 16 of them can exist. Actors from
			// spawnStat are never flagged and do not count.
			if (count > 15)
				return false;

			Actor v = new Actor(requested, percentOf(screenWidth, 10),
					percentOf(screenHeight, 10), 1, 1, null);
			v.label = characterTable.findItems(spec.harvestTime, spec.name);
			board.addClone(v);
			GameUtils.Point pos = computeDropPosition(v);
			v.setPosition(pos);
			v.hp = spec.hp;

			v.rows = new DataCallback<SpriteRow>();
			SpriteRow row = new SpriteRow(true);
			row.paint.setup(screenWidth, 15, spec.color, true);
			row.text.set(0, "" + v.label.code.charAt(0));
			v.rows.add(row);

			SpriteRow row2 = new SpriteRow(true);
			row2.paint.setup(screenWidth, 4, Color.BLUE, true);
			row2.text.set(0, v.label.name);
			row2.level = 1;
			v.rows.add(row2);

			v.setTypeface(activity.typeface);
			if (autoResolve)
				activateSprite(v);
			// Set after computeDropPosition, so the blocker check above still applies to this
			// actor.
			v.flagged = true;
			allSprites.add(v);
			activeItems.add(v);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	void spawnStat(int requested) {
		if (requested == 0)
			return;
		try {
			AnimalInfo spec = findAnimalInfo(requested);
			if (spec == null)
				return;

			int hunger = percentOf(screenWidth, 5);

			Actor v = new Actor(requested, percentOf(screenWidth, 10),
					percentOf(screenHeight, 10), 1, 1, null);
			v.label = characterTable.findItems(spec.index, spec.name);
			board.addClone(v);
			GameUtils.Point pos = computeDropPosition(v);
			v.setPosition(pos);
			v.spawnDelay = hunger;
			v.hp = spec.hp;
			v.bonus = spec.attack;

			v.rows = new DataCallback<SpriteRow>();
			SpriteRow row = new SpriteRow(true);
			row.paint.setup(screenWidth, 15, highlightColor, true);
			row.text.set(0, "" + v.label.code.charAt(0));
			v.rows.add(row);

			SpriteRow row2 = new SpriteRow(true);
			row2.paint.setup(screenWidth, 4, Color.BLUE, true);
			row2.text.set(0, v.label.name);
			row2.level = 1;
			v.rows.add(row2);

			SpriteRow row3 = new SpriteRow(true);
			row3.paint.setup(screenWidth, 3, Color.RED, true);
			row3.text.set(0, "HP:" + v.hp + ",공:" + v.bonus);
			row3.level = 1;
			v.rows.add(row3);

			v.setTypeface(activity.typeface);
			if (autoResolve)
				activateSprite(v);

			// Unlike spawnSpec, these actors are also tracked as enemies.
			allSprites.add(v);
			activeItems.add(v);
			activeEnemies.add(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	DataCallback<AnimalInfo> loadStatSpecs() {
		DataCallback<AnimalInfo> ret = null;
		try {
			int[] imgs = animalImageIds();
			if (imgs == null)
				return null;
			ret = new DataCallback<AnimalInfo>();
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
	 * Chooses uniformly among specs whose attack is one more than the argument. Returns null when
	 * none match.
	 */
	AnimalInfo findStatSpecByLevel(int graze) {
		try {
			DataCallback<AnimalInfo> items = loadStatSpecs();
			if (items == null)
				return null;
			Cursor c = new Cursor();
			DataCallback<AnimalInfo> eats = new DataCallback<AnimalInfo>();
			while (true) {
				AnimalInfo info = items.next(c);
				if (info == null)
					break;
				if (info.attack == (graze + 1))
					eats.add(info);
			}
			int cnt = eats.size();
			if (cnt > 0) {
				int rnd = answerTracker.nextInt(cnt);
				return eats.get(rnd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
