package com.jalbevex.busustudy;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	public GameThread gameThread;
	boolean running=true;
	Dimension dimension;

	LoadingDialog drawer;
	Chooser.Callback backgroundSprite;
	GameUtils.DataCallback<Chooser.Callback> backButtons;
	GameUtils.DataCallback<Chooser.Callback> allSprites;

	GameUtils.Cursor cursor2;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	void releaseResources(){
		// A single try covers all three disposals, so an exception in one skips the ones after it.
		try {
			if (this.dimension != null) {
				this.dimension.dispose();
				this.dimension = null;
			}
			if (this.drawer != null) {
				this.drawer.dispose();
				this.drawer = null;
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
		try {
			int mX = (int) event.getX(); // 터치한 x좌표를 얻는다
			int mY = (int) event.getY(); // 터치한 y좌표를 얻는다
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// pushed
				synchronized (holder) {
					try {
						// touching buttons
						if(this.backButtons!=null) {
							// cursor2 is a shared field, so it is rewound on every press. The scan
							// runs under the holder lock.
							this.cursor2.position = 0;
							Chooser.Callback sprite;
							while (true) {
								sprite = this.backButtons.next(this.cursor2);
								if (sprite == null) {
									break;
								}
								// The first button hit consumes the press even when it has no
								// handler.
								if (sprite.hitTest(mX, mY)) {
									if(sprite.handler!=null){
										sprite.handler.handle();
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
		// Always true, so the view keeps receiving the rest of the gesture even when no button was
		// hit.
		return true;
	}
	/**
	 * Rebuilds allSprites ordered by ascending frontLayer, keeping insertion order within a layer.
	 * Only layers 0 to the maximum are copied back, so a sprite with a negative frontLayer is not
	 * re-added.
	 */
	public void pruneFrontLayers() {
		try {
			// The copy is taken before clear() so the rebuild reads from a snapshot. A null copy
			// returns with the list unchanged.
			GameUtils.DataCallback<Chooser.Callback> list = this.allSprites.copy();
			if (list == null) {
				return;
			}
			GameUtils.Cursor cursor = new GameUtils.Cursor();
			int maxIndex = 0;
			Chooser.Callback sprite;
			while (true) {
				sprite = this.allSprites.next(cursor);
				if (sprite == null) {
					break;
				}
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
	 * Same reordering for backButtons by backLayer. onTouchEvent stops at the first hit in this
	 * order, so among overlapping buttons the lowest backLayer gets the touch.
	 */
	public void pruneBackLayers() {
		try {
			GameUtils.Cursor cursor = new GameUtils.Cursor();
			int maxIndex = 0;
			Chooser.Callback sprite;
			while (true) {
				sprite = this.backButtons.next(cursor);
				if (sprite == null)
					break;
				if (maxIndex < sprite.backLayer) {
					maxIndex = sprite.backLayer;
				}
			}
			GameUtils.DataCallback<Chooser.Callback> list = this.backButtons.copy();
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

	/**
	 * startGame may already have started this thread. A second start() throws
	 * IllegalThreadStateException, which is caught here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (this.gameThread != null) {
				try {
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
		if(gameThread!=null){
			// wait for the thread to finish, or else
			// it might touch the Surface after we return
			boolean retry = true;
			// Interrupts are swallowed, and join is retried until the thread has ended.
			while (retry) {
				try {
					gameThread.join();
					retry = false;
				} catch (InterruptedException ex) {
					// we will try it again and again...
				}
			}
		}
	}
	/**
	 * Integer division truncates, e.g. 333 at 10% gives 33. Products beyond int range overflow.
	 */
	public int percentOf(int wSrc,int mCropPercent){
		return ((wSrc*mCropPercent) / 100);
	}

	public void stopGame() {
		if (gameThread == null)
			return;
		this.running = false;
		try {
			// Blocks until the thread ends, and gameThread is cleared only after that.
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
				gameThread = new GameThread(holder);
				// With no valid surface yet, the thread is left for surfaceCreated to start.
				if (holder.getSurface().isValid()) {
					gameThread.start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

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
		 * max must be positive, or nextInt throws IllegalArgumentException.
		 */
		public int nextInt(int max) throws Exception {
			if (this.secureSource != null) {
				return this.secureSource.nextInt(max);
			}
			if (this.fallbackRandom != null) {
				return this.fallbackRandom.nextInt(max);
			}
			// Reached only if the constructor failed with some other exception. A time-seeded
			// Random is then created on first use.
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

	class Table {
		String key;
		int count;
		GameUtils.DataCallback<CardRow> rows;

		/**
		 * rowIndex is 1-based, valid from 1 to rows.size().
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
				CardRow row = this.rows.get(rowIndex - 1);
				if (row == null)
					return null;

				GameUtils.Cursor cursor = new GameUtils.Cursor();
				while (true) {
					Entry en = row.items.next(cursor);
					if (en == null)
						break;
					if (en.note == null)
						continue;
					if (GameUtils.matches(en.note, word)) {
						return en;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns null, not an empty list, when word or rows is null or nothing matches.
		 */
		GameUtils.DataCallback<Entry> findItems(String word) {
			if (word == null)
				return null;
			if (this.rows == null)
				return null;
			GameUtils.DataCallback<Entry> entries = null;
			try {
				GameUtils.Cursor cursor = new GameUtils.Cursor();
				GameUtils.Cursor cursor1 = new GameUtils.Cursor();
				while (true) {
					CardRow row = this.rows.next(cursor);
					if (row == null)
						break;
					// The inner cursor is rewound for each row.
					cursor1.position = 0;
					while (true) {
						Entry en = row.items.next(cursor1);
						if (en == null) {
							break;
						}
						if (en.note == null)
							continue;
						if (GameUtils.matches(en.note, word)) {
							if (entries == null) {
								entries = new GameUtils.DataCallback<>();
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

	class Entry {
		String code;
		String note;
		int index;

		/**
		 * An empty code throws StringIndexOutOfBoundsException.
		 */
		String firstLetter() throws Exception {
			if (this.code == null)
				return null;
			return "" + this.code.charAt(0);
		}

		/**
		 * For example, index 3, code "ab" and note "cd" give "3획 ab cd".
		 */
		String describe() throws Exception {
			StringBuilder sb = new StringBuilder();
			sb.append(this.index);
			sb.append("획");
			if (this.code != null) {
				sb.append(' ');
				sb.append(this.code);
			}
			if (this.note != null) {
				sb.append(' ');
				sb.append(this.note);
			}
			return sb.toString();
		}
	}

	class CardRow {
		GameUtils.DataCallback<Entry> items;
	}
}
