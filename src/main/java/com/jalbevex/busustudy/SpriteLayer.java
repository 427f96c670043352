package com.jalbevex.busustudy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * 게임 화면에 그려지고 터치되는 스프라이트들.
 * */
public class SpriteLayer {
	/**
	 * The background's layer. The farther a sprite's layer is from it, on either side, the nearer
	 * it stands: children (layer + 1) above their parent, popups (9, 8, 7) above the screen.
	 */
	static final int BASE_LAYER = 10;
	static final int MAX_LAYER = 100;

	public static class Position {
		public Rect srcRect = new Rect();
		public Rect dstRect = new Rect();

		public int left() { return dstRect.left; }
		public int top() { return dstRect.top; }
		public int right() { return dstRect.right; }
		public int bottom() { return dstRect.bottom; }
	}

	/** A picture at a place on the screen, cut from a strip of cells of equal width. */
	public static class BaseSprite {
		public int x, y, originX, originY;
		public int layer = BASE_LAYER, depth;
		/** Draw order (ascending) and touch order (ascending), both taken from layer by update. */
		public int frontLayer, backLayer;
		public boolean visible = true, recycled, dirty;
		public Bitmap bitmap;
		public Position position = new Position();
		protected int width, height, cells = 1, frame;

		public BaseSprite(Bitmap bitmap, int cells) {
			this.cells = Math.max(cells, 1);
			setBitmap(bitmap);
			if (bitmap != null) {
				width = bitmap.getWidth() / this.cells;
				height = bitmap.getHeight();
			}
			update();
		}

		public BaseSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			this.width = width;
			this.height = height;
			this.cells = Math.max(cells, 1);
			this.depth = depth;
			if (resId != 0 && width > 0 && height > 0) {
				setBitmap(new GameUtils.BitmapLoader().loadScaled(resId, width * this.cells, height));
			}
			update();
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			dirty = true;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public int getWidth() { return width; }
		public int getHeight() { return height; }
		public int getCenterX() { return x + width / 2; }
		public int getCenterY() { return y + height / 2; }

		/** Moves the sprite; subclasses refresh what depends on the place. */
		public boolean touch(int x, int y) {
			this.x = x;
			this.y = y;
			update();
			return true;
		}

		public boolean touch(GameUtils.Point point) {
			return touch(point.x, point.y);
		}

		public void setPosition(int x, int y) {
			touch(x, y);
		}

		public void setPosition(GameUtils.Point point) {
			touch(point);
		}

		public void update() {
			position.dstRect.set(originX + x, originY + y, originX + x + width, originY + y + height);
			if (bitmap != null) {
				int cellWidth = bitmap.getWidth() / cells;
				position.srcRect.set(frame * cellWidth, 0, (frame + 1) * cellWidth, bitmap.getHeight());
			}
			frontLayer = Math.abs(layer - BASE_LAYER);
			backLayer = MAX_LAYER - frontLayer;
			dirty = false;
		}

		/** Steps to the next cell of the strip. */
		public void animate() {
			if (cells > 1) {
				frame = (frame + 1) % cells;
				dirty = true;
			}
		}

		public boolean containsPoint(int px, int py) {
			return position.dstRect.contains(px, py);
		}

		public void draw(Canvas canvas) {
			if (!recycled && bitmap != null) canvas.drawBitmap(bitmap, position.srcRect, position.dstRect, null);
		}

		/** What an invisible sprite still shows: nothing of the picture. */
		public void drawFrame(Canvas canvas) {
		}

		public boolean isDead() {
			return recycled;
		}

		public void dispose() {
			recycled = true;
			if (bitmap != null) bitmap.recycle();
			bitmap = null;
		}
	}

	/** A sprite that takes touches, carries a text label and other sprites as children. */
	public static class TouchSprite extends BaseSprite {
		public GameUtils.ActionTask action;
		public GameUtils.TextLabel textLabel;
		public GameUtils.TextStyle textStyle = new GameUtils.TextStyle();
		public int offsetX, offsetY;
		public GameUtils.ItemList<TouchSprite> children;
		public GameUtils.ItemList<TouchSprite> layerSprites, layerButtons;

		public TouchSprite(Bitmap bitmap, int cells) {
			super(bitmap, cells);
			setTextStyle(5, Color.WHITE);
		}

		public TouchSprite(int resId, int width, int height, int cells, int depth, GameUtils.MyReturnException unused) {
			super(resId, width, height, cells, depth, unused);
			setTextStyle(5, Color.WHITE);
		}

		/** Text size in percent of the screen's width. */
		public void setTextStyle(int size, int color) {
			textStyle.setup(GameState.getInstance().screenWidth, size, color, true);
		}

		public void setTypeface(Typeface typeface) {
			textStyle.setTypeface(typeface);
		}

		public int getOffsetY() {
			return offsetY;
		}

		private float textWidth() {
			float widest = 0;
			for (int i = 0; textLabel != null && i < textLabel.size(); i++) {
				if (textLabel.get(i) != null) widest = Math.max(widest, textStyle.paint.measureText(textLabel.get(i)));
			}
			return widest;
		}

		/** The text from the sprite's top left corner. */
		public void layoutLabel() {
			offsetX = 0;
			offsetY = (int) textStyle.getTextSize();
		}

		/** The text centred on the sprite. */
		public void layoutLabelCentered() {
			int lines = textLabel == null ? 0 : textLabel.size();
			offsetX = (int) (getWidth() - textWidth()) / 2;
			offsetY = (int) (getHeight() - lines * textStyle.lineSpacing) / 2 + (int) textStyle.getTextSize();
		}

		/** The child stands one layer nearer, shares this origin and starts at this place. */
		public void addClone(TouchSprite clone) {
			if (clone == null || clone == this) return;
			if (children == null) children = new GameUtils.ItemList<>();
			clone.layer = layer + 1;
			clone.depth = depth - 1;
			clone.originX = originX;
			clone.originY = originY;
			children.add(clone);
			clone.setPosition(getX(), getY());
		}

		public boolean hitTest(int px, int py) {
			return !recycled && visible && containsPoint(px, py);
		}

		protected void drawText(Canvas canvas) {
			for (int i = 0; textLabel != null && i < textLabel.size(); i++) {
				if (textLabel.get(i) != null) {
					canvas.drawText(textLabel.get(i), position.left() + offsetX,
							position.top() + offsetY + i * textStyle.lineSpacing, textStyle.paint);
				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (recycled) return;
			super.draw(canvas);
			drawText(canvas);
		}

		@Override
		public void drawFrame(Canvas canvas) {
			if (!recycled) drawText(canvas);
		}

		/** Disposes the children with the sprite. */
		@Override
		public void dispose() {
			super.dispose();
			if (children != null) {
				for (TouchSprite child : children) child.dispose();
				children.clear();
			}
		}
	}

	/** A box with a message, shown on the sprite lists at a given layer. */
	public static class MessageBox {
		public TouchSprite icon;
		private String message;

		public void setMessage(String message) {
			this.message = message;
		}

		public void build() {
			GameState state = GameState.getInstance();
			icon = new TouchSprite(R.drawable.paper, state.percent(state.screenWidth, 80), state.percent(state.screenHeight, 30), 1, 0, null);
			icon.setTextStyle(5, Color.BLACK);
			icon.textLabel = new GameUtils.TextLabel();
			String[] lines = message.split("\n");
			for (int i = 0; i < lines.length; i++) icon.textLabel.set(i, lines[i]);
			icon.layoutLabelCentered();
		}

		/** A duration above 0 removes the box after that many milliseconds; 0 keeps it. */
		public void show(int x, int y, long duration, int layer, GameUtils.ItemList<TouchSprite> sprites,
				GameUtils.ItemList<TouchSprite> buttons) {
			icon.layer = layer;
			icon.setPosition(x, y);
			sprites.add(icon);
			buttons.add(icon);
			if (duration > 0) {
				GameUtils.DelayTask hide = new GameUtils.DelayTask();
				hide.task = new GameUtils.ActionTask();
				hide.task.listener = new GameUtils.TickListener() {
					@Override
					public void onTouchEvent(GameUtils.ItemList<Object> items) {
						icon.dispose();
					}
				};
				hide.run(duration);
			}
		}
	}
}
