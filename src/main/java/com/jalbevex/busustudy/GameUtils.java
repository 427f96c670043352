package com.jalbevex.busustudy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 게임과 화면 구성에 쓰이는 공용 도구 모음.
 * */
public class GameUtils {
	/** setupGameView sets it to false for the device models that need no compatibility mode. */
	public static boolean samsungCompatMode = true;

	/** Only the type matters: the sprite constructors take one that is always null. */
	public static class MyReturnException extends Exception {
	}

	/** A list whose get returns null past either end, so callers can test a missing slot. */
	public static class ItemList<T> extends ArrayList<T> {
		@Override
		public T get(int index) {
			return (index >= 0 && index < size()) ? super.get(index) : null;
		}

		/** Returns the element at the cursor and moves it on, or null at the end. */
		public T next(Cursor cursor) {
			T item = get(cursor.position);
			if (item != null) cursor.position++;
			return item;
		}

		public ItemList<T> copy() {
			ItemList<T> list = new ItemList<>();
			list.addAll(this);
			return list;
		}
	}

	public static class Cursor {
		public int position;
	}

	public static class Point {
		public int x, y;
	}

	public interface TickListener {
		void onTouchEvent(ItemList<Object> items);
	}

	/** A listener with the values it is handed when invoked. */
	public static class ActionTask {
		public ItemList<Object> items;
		public TickListener listener;

		public void invoke() {
			if (listener != null) listener.onTouchEvent(items);
		}

		public void release() {
			listener = null;
			items = null;
		}
	}

	/** Runs its task once, on the main thread, after the delay. */
	public static class DelayTask {
		public ActionTask task;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable runner = new Runnable() {
			@Override
			public void run() {
				if (task != null) task.invoke();
			}
		};

		public void run(long delayMillis) {
			handler.postDelayed(runner, delayMillis);
		}

		public void dispose() {
			handler.removeCallbacks(runner);
			task = null;
		}
	}

	/** Runs its task every period on the main thread, first one period after schedule, until release. */
	public static class DelayedTimer {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private Runnable runner;

		public void schedule(final long periodMillis, final ActionTask task) {
			release();
			runner = new Runnable() {
				@Override
				public void run() {
					handler.postDelayed(this, periodMillis);
					task.invoke();
				}
			};
			handler.postDelayed(runner, periodMillis);
		}

		public void release() {
			if (runner != null) handler.removeCallbacks(runner);
			runner = null;
		}
	}

	/** The lines of a sprite's text. set grows the list up to the index. */
	public static class TextLabel extends ItemList<String> {
		public TextLabel() {
		}

		public TextLabel(String text) {
			add(text);
		}

		@Override
		public String set(int index, String text) {
			while (size() <= index) add(null);
			return super.set(index, text);
		}
	}

	/** Text paint whose size is a percent of a screen length. */
	public static class TextStyle {
		public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public float lineSpacing;

		public void setup(int screenLength, int percent, int color, boolean bold) {
			paint.setTextSize(screenLength * percent / 100f);
			paint.setColor(color);
			paint.setFakeBoldText(bold);
			lineSpacing = paint.getTextSize();
		}

		public void setLineSpacing(int screenLength, float percent) {
			lineSpacing = screenLength * percent / 100f;
		}

		public void setTint(int color) {
			paint.setColor(color);
		}

		public void setTypeface(Typeface typeface) {
			paint.setTypeface(typeface);
		}

		public float getTextSize() {
			return paint.getTextSize();
		}
	}

	/** One row of text on a sprite; level tells where it stands (see GameView.TextSprite). */
	public static class SpriteRow {
		public TextStyle style = new TextStyle();
		public TextLabel text = new TextLabel();
		public int level;
		public boolean visible;

		public SpriteRow(boolean visible) {
			this.visible = visible;
		}
	}

	public static class BitmapLoader {
		/** Decodes a drawable and scales it; the result can be drawn on. */
		public Bitmap loadScaled(int resId, int width, int height) {
			Bitmap source = BitmapFactory.decodeResource(GameState.getInstance().resources, resId);
			Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
			if (scaled != source) source.recycle();
			return scaled.isMutable() ? scaled : makeCopy(scaled);
		}

		public Bitmap makeCopy(Bitmap bitmap) {
			return bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	/** A copy of base with the drawable drawn over it, stretched to base's size when fit. */
	public static Bitmap overlayBitmap(Bitmap base, int resId, boolean fit) {
		BitmapLoader loader = new BitmapLoader();
		Bitmap result = loader.makeCopy(base);
		Bitmap top = fit ? loader.loadScaled(resId, base.getWidth(), base.getHeight())
				: BitmapFactory.decodeResource(GameState.getInstance().resources, resId);
		new Canvas(result).drawBitmap(top, 0, 0, null);
		top.recycle();
		return result;
	}

	public static void drawLabel(Bitmap bitmap, String text, int x, int y, TextStyle style) {
		new Canvas(bitmap).drawText(text, x, y, style.paint);
	}

	/** The same tile picture count times. */
	public static int[] loadTiles(int count, int resId) {
		int[] tiles = new int[count];
		Arrays.fill(tiles, resId);
		return tiles;
	}

	/** The search field: an EditText laid on the screen's layout. */
	public static class InputField {
		private final EditText view;
		private final RelativeLayout layout;

		public InputField(Context context, RelativeLayout layout) {
			this.layout = layout;
			view = new EditText(context);
			view.setSingleLine(true);
		}

		public void setX(int x) { view.setX(x); }
		public void setY(int y) { view.setY(y); }
		public void setHint(String hint) { view.setHint(hint); }
		public void setHintColor(int color) { view.setHintTextColor(color); }
		public void setTextColor(int color) { view.setTextColor(color); }
		public void addTextChangedListener(TextWatcher watcher) { view.addTextChangedListener(watcher); }
		public EditText getView() { return view; }

		public void show() {
			if (view.getParent() == null) layout.addView(view);
		}

		/** Takes the focus away, so the field no longer receives the keyboard. */
		public void stop() {
			view.clearFocus();
		}

		public void dispose() {
			layout.removeView(view);
		}
	}

	/** The radical preview: a picture laid on the screen's layout. */
	public static class PreviewPopup {
		private final ImageView imageView;
		private final RelativeLayout layout;
		private Bitmap bitmap;

		public PreviewPopup(Activity activity, RelativeLayout layout) {
			this.layout = layout;
			imageView = new ImageView(activity);
		}

		public void setBitmap(Bitmap bitmap) {
			if (this.bitmap != null && this.bitmap != bitmap) this.bitmap.recycle();
			this.bitmap = bitmap;
			imageView.setImageBitmap(bitmap);
		}

		public void show(int x, int y) {
			imageView.setX(x);
			imageView.setY(y);
			if (!isShowing()) layout.addView(imageView);
		}

		public boolean isShowing() { return imageView.getParent() != null; }
		public void dismiss() { layout.removeView(imageView); }
		public ImageView getImageView() { return imageView; }
		public float getX() { return imageView.getX(); }
		public float getY() { return imageView.getY(); }

		public void dispose() {
			dismiss();
			imageView.setImageDrawable(null);
			if (bitmap != null) bitmap.recycle();
			bitmap = null;
		}
	}

	/** A button view that invokes its action when clicked. */
	public static class ActionButton {
		public ActionTask action = new ActionTask();
		public Button view;

		public ActionButton(Drawable icon, String text, Activity activity) throws Exception {
			view = new ViewBuilder(activity).createButton(text);
			view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.invoke();
				}
			});
		}
	}

	/**
	 * The stroke-count popup: a background sprite, a grid of labelled tiles and a close control.
	 * Tapping a tile calls the tick listener with the tile.
	 */
	public static class GridPopup {
		private final int backgroundResId;
		private final int[] tileIds;
		private final ItemList<TextLabel> labels;
		private final TextStyle style;
		private final int tileWidth, tileHeight;
		private final ItemList<SpriteLayer.TouchSprite> allSprites, backButtons;
		private final ItemList<SpriteLayer.TouchSprite> sprites = new ItemList<>();
		private int x, y, rowCount, columnCount = 1, marginX, marginY;
		private SpriteLayer.TouchSprite background;
		private TickListener tickListener;

		public GridPopup(int backgroundResId, int x, int y, int[] tileIds, ItemList<TextLabel> labels, TextStyle style,
				int tileWidth, int tileHeight, ItemList<SpriteLayer.TouchSprite> allSprites, ItemList<SpriteLayer.TouchSprite> backButtons) {
			this.backgroundResId = backgroundResId;
			this.x = x;
			this.y = y;
			this.tileIds = tileIds;
			this.labels = labels;
			this.style = style;
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
			this.allSprites = allSprites;
			this.backButtons = backButtons;
		}

		public void setX(int x) { this.x = x; }
		public void setRowCount(int count) { rowCount = count; }
		public void setColumnCount(int count) { columnCount = count; }
		public void setMarginX(int margin) { marginX = margin; }
		public void setMarginY(int margin) { marginY = margin; }
		public void setTickListener(TickListener listener) { tickListener = listener; }

		public SpriteLayer.TouchSprite addSprite(int width, int height) {
			background = new SpriteLayer.TouchSprite(backgroundResId, width, height, 1, 0, null);
			return background;
		}

		/**
		 * Lays the background at (x, y), the tiles on it from its top left, and the close control
		 * above its top left corner, moved by the offsets; the close control runs closeAction.
		 */
		public void showAt(int x, int y, int closeOffsetX, int closeOffsetY, ActionTask closeAction) {
			this.x = x;
			this.y = y;
			background.setPosition(x, y);
			show(background);
			int count = Math.min(rowCount, tileIds.length);
			for (int i = 0; i < count; i++) {
				SpriteLayer.TouchSprite tile = new SpriteLayer.TouchSprite(tileIds[i], tileWidth, tileHeight, 1, 0, null);
				tile.layer = background.layer - 1;
				tile.setPosition(x + marginX + (i % columnCount) * (tileWidth + marginX),
						y + marginY + (i / columnCount) * (tileHeight + marginY));
				tile.textLabel = labels.get(i);
				tile.textStyle = style;
				tile.layoutLabelCentered();
				tile.action = new ActionTask();
				tile.action.items = new ItemList<>();
				tile.action.items.add(tile);
				tile.action.listener = tickListener;
				show(tile);
			}
			GameState state = GameState.getInstance();
			SpriteLayer.TouchSprite close = new SpriteLayer.TouchSprite(R.drawable.btn_close, state.percent(state.screenWidth, 25),
					state.percent(state.screenHeight, 10), 1, 0, null);
			close.layer = background.layer - 1;
			close.setPosition(x + closeOffsetX, y - close.getHeight() + closeOffsetY);
			close.action = closeAction;
			show(close);
		}

		private void show(SpriteLayer.TouchSprite sprite) {
			sprites.add(sprite);
			allSprites.add(sprite);
			backButtons.add(sprite);
		}

		public void dispose() {
			for (SpriteLayer.TouchSprite sprite : sprites) {
				allSprites.remove(sprite);
				backButtons.remove(sprite);
				sprite.dispose();
			}
			sprites.clear();
		}
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** Whole names only: "새" does not match "새조". */
	public static boolean matchesName(String name, String word) {
		return name != null && name.equals(word);
	}

	public static boolean containsKeyword(String text, String keyword) {
		return text != null && keyword != null && text.contains(keyword);
	}

	/** Drops what follows the leading digits: "16획" gives "16". */
	public static String stripSuffix(String text) {
		int end = 0;
		while (end < text.length() && Character.isDigit(text.charAt(end))) end++;
		return text.substring(0, end);
	}

	public static int parseLeadingInt(String text) {
		return Integer.parseInt(stripSuffix(text.trim()));
	}

	public static float scaleText(int screenLength, float percent) {
		return screenLength * percent / 100f;
	}

	public static String getDeviceModel() {
		String maker = Build.MANUFACTURER;
		if (isEmpty(maker) || Build.MODEL == null) return null;
		return Character.toUpperCase(maker.charAt(0)) + maker.substring(1) + " " + Build.MODEL;
	}

	/** One character from two bytes of the radical table, the first byte the high one. */
	public static char decodeChar(byte first, byte second) {
		return (char) (((first & 0xFF) << 8) | (second & 0xFF));
	}

	public static String decodeString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < data.length; i += 2) sb.append(decodeChar(data[i], data[i + 1]));
		return sb.toString();
	}

	/** The bytes from start to end, both included. */
	public static byte[] copyRange(byte[] data, int start, int end) {
		return Arrays.copyOfRange(data, start, end + 1);
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	private static RandomAccessFile openAt(String folder, String name, int offset) throws Exception {
		new File(folder).mkdirs();
		RandomAccessFile file = new RandomAccessFile(new File(folder, name), "rw");
		file.seek(offset);
		return file;
	}

	public static void writeFile(byte value, String folder, String name, int offset) throws Exception {
		try (RandomAccessFile file = openAt(folder, name, offset)) {
			file.writeByte(value);
		}
	}

	public static void writeInt(int value, String folder, String name, int offset) throws Exception {
		try (RandomAccessFile file = openAt(folder, name, offset)) {
			file.writeInt(value);
		}
	}

	public static void writeLong(long value, String folder, String name, int offset) throws Exception {
		try (RandomAccessFile file = openAt(folder, name, offset)) {
			file.writeLong(value);
		}
	}

	public static int readInt(String path, int offset) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			file.seek(offset);
			return file.readInt();
		}
	}

	public static long readLong(String path, int offset) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			file.seek(offset);
			return file.readLong();
		}
	}
}
