package com.jalbevex.busustudy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Timer;
import java.util.TimerTask;

public class GameView extends SurfaceView implements
    SurfaceHolder.Callback {
  class AdController {
    public GameUtils.ActionTask doneTask;
    public boolean runNow = false;
    public boolean allowAds = true;

    private DialogHelper adView;

    /**
     * Releases the dialog first, then doneTask. Errors are printed and not rethrown, so callbacks
     * can call this freely.
     */
    public void dispose() {
      try {
        if (adView != null) {
          adView.release();
          adView = null;
        }
        if (doneTask != null) {
          doneTask.dispose();
          doneTask = null;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Returns true even when creating the manager throws, so callers always go on to build the
     * dialog.
     */
    private boolean prepareLoader() {
      boolean _done = true;

      try {
        if (activity.fadeAnimator == null) {
          activity.fadeAnimator = new AdManager(activity, activity.rootLayout, !activity.isRelease);
          activity.fadeAnimator.loadInterstitial();
          activity.fadeAnimator.loadBanner(0.0F);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      return _done;
    }

    public void showAd(String loadingMessage) {
      try {
        if (prepareLoader()) {
          adView = resetScreen(adView);

          if (loadingMessage == null) {
            loadingMessage = "요청을 수행하고 있습니다. 잠시 기다려 주십시오...";
          }

          View[] views = new View[1];
          views[0] = messageFactory.createTextView(loadingMessage + "\n");

          // About 1 second after this fires, the interstitial may be shown. Another second later
          // doneTask runs and everything is released.
          adView.showTask = new GameUtils.ActionTask();
          adView.showTask.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.DataCallback<Object> data) {
              try {
                GameUtils.DelayTask delayTask = new GameUtils.DelayTask();
                delayTask.task = new GameUtils.ActionTask();
                delayTask.task.listener = new GameUtils.TickListener() {
                  @Override
                  public void onTouchEvent(GameUtils.DataCallback<Object> data) {
                    try {
                      // In a non-release build the interstitial is skipped when allowAds is false.
                      // The 1 second later doneTask step still runs.
                      if (activity.isRelease || allowAds) {
                        if (activity.fadeAnimator == null) {
                          activity.fadeAnimator = new AdManager(activity, activity.rootLayout, !activity.isRelease);
                          activity.fadeAnimator.loadInterstitial();
                          activity.fadeAnimator.loadBanner(0.0F);
                        }
                        if (activity.fadeAnimator != null) {
                          activity.fadeAnimator.showInterstitial();
                        }
                      }
                      GameUtils.DelayTask delayTask = new GameUtils.DelayTask();
                      delayTask.task = new GameUtils.ActionTask();
                      delayTask.task.listener = new GameUtils.TickListener() {
                        @Override
                        public void onTouchEvent(GameUtils.DataCallback<Object> data) {
                          try {
                            if (doneTask != null) {
                              doneTask.execute();
                            }

                            // dispose clears doneTask, so a later pass finds it null and does not
                            // run it again.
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
          adView.showDialog(false, 0, "잠시 후 광고", null, null, null, views);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Unlike showAd, this shows the interstitial without checking allowAds or isRelease. doneTask
     * runs about 1 second later.
     */
    private void scheduleNext() throws Exception {
      if (activity.fadeAnimator == null) {
        activity.fadeAnimator = new AdManager(activity, activity.rootLayout, !activity.isRelease);
        activity.fadeAnimator.loadInterstitial();
        activity.fadeAnimator.loadBanner(0.0F);
      }
      if (activity.fadeAnimator != null) {
        activity.fadeAnimator.showInterstitial();
      }

      GameUtils.DelayTask delayTask = new GameUtils.DelayTask();
      delayTask.task = new GameUtils.ActionTask();
      delayTask.task.listener = new GameUtils.TickListener() {
        @Override
        public void onTouchEvent(GameUtils.DataCallback<Object> data) {
          try {
            if (doneTask != null) {
              doneTask.execute();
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

    public void showAdSequence(String loadingMessage) {
      try {
        if (prepareLoader()) {
          adView = resetScreen(adView);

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

          GameUtils.ActionButton imidButton = null;
          if (runNow) {
            imidButton = new GameUtils.ActionButton(null, "지금 바로 실행\n(run right now)", activity);
          }
          else {
            imidButton = new GameUtils.ActionButton(null, "지금 바로 실행", activity);
          }

          // The button releases the dialog itself before scheduling, so the dialog does not stay
          // on screen behind the interstitial.
          imidButton.action.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.DataCallback<Object> data) {
              try {
                if (adView != null) {
                  adView.release();
                  adView = null;
                }
                scheduleNext();
              }
              catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          };
          views[1] = imidButton.view;

          adView.timeoutTask = new GameUtils.ActionTask();
          adView.timeoutTask.listener = new GameUtils.TickListener() {
            @Override
            public void onTouchEvent(GameUtils.DataCallback<Object> data) {
              try {
                // The first value in data is read as an ActionTask. It is disposed only after
                // scheduleNext returns without throwing.
                GameUtils.ActionTask action = (GameUtils.ActionTask) GameView.this.queryValue(data, 0);
                scheduleNext();
                if (action != null) {
                  action.dispose();
                }
              }
              catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          };

          // Base wait in seconds. Each earlier showing shortens it by one, down to 3. For example,
          // a stored count of 5 gives 5 seconds and stores 6.
          int delaySec = 10;
          // The count file holds how many times this dialog has been shown. A missing file or a
          // count of zero or less resets it to 1 and keeps the 10 second wait.
          String adFileName = context.externalPath + "adfc.dat";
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
                // Count 7 gives 3 seconds and stores 8. From then on the first branch applies, so
                // the file stays at 8.
                GameUtils.writeInt(1 + adFrequencyCount, context.externalPath, "adfc.dat", 0);
              }
            }
            else {
              GameUtils.writeInt(1, context.externalPath, "adfc.dat", 0);
            }
          }
          else {
            GameUtils.writeInt(1, context.externalPath, "adfc.dat", 0);
          }

          if (runNow) {
            adView.showDialog(delaySec, false, 0, "잠시 기다려 주십시오\n(Please wait a moment)", null, null, null, views);
          }
          else {
            adView.showDialog(delaySec, false, 0, "잠시 기다려 주십시오...", null, null, null, views);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  class GameState {
    int level;
    long exp;
    Chooser.Callback progress;

    public void dispose() {
      if (progress != null) {
        progress.dispose();
        progress = null;
      }
    }

    public void saveExp() {
      try {
        if (progress != null && progress.info != null) {
          progress.info.setLine(1, "Exp: " + exp);
        }
        GameUtils.writeLong(exp, context.externalPath, "data.dat", context.maxCount);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Level is written before exp. If writing level throws, exp is not saved either.
     */
    public void saveLevelAndExp() {
      try {
        if (progress != null && progress.info != null) {
          progress.info.setLine(0, "Level: " + level);
          progress.info.setLine(1, "Exp: " + exp);
        }
        GameUtils.writeInt(level, context.externalPath, "data.dat", context.maxLevel);
        GameUtils.writeLong(exp, context.externalPath, "data.dat", context.maxCount);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * TimerTask runs on the Timer's own background thread, not on the UI thread.
   */
  class RepeatTimer {
    private TimerTask repeatTask;
    private Timer timer = new Timer();

    public RepeatTimer() {}

    // Runs the task right away and then every period milliseconds.
    public void start(long period, final GameUtils.ActionTask task) {
      // Cancels the previous task first, so at most one repeating task per RepeatTimer is
      // scheduled.
      cancelTask();
      TimerTask timerTask = repeatTask = new TimerTask() {
        @Override
        public void run() {
          if (task != null) {
            task.execute();
          }
        }
      };
      // period must be positive, or Timer.schedule throws. Calling start after dispose fails
      // because timer is null.
      timer.schedule(timerTask, 0L, period);
    }

    public void cancelTask() {
      try {
        if (repeatTask != null) {
          // cancel stops later runs, but a run already in progress finishes.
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

  class Entry {
    int index;
    String code;
    String title;

    /**
     * code must be non-empty when not null; charAt(0) throws on an empty string.
     */
    String firstLetter() throws Exception {
      if (code == null) {
        return null;
      }

      return code.charAt(0) + "";
    }

    /**
     * Null parts are skipped. For example, index 3, code "A" and no title give "3획 A".
     */
    String describe() throws Exception {
      String str = index + "획";
      if (code != null) {
        str += " " + code;
      }
      if (title != null) {
        str += " " + title;
      }
      return str;
    }
  }

  class Bounds {
    public int top;
    public int bottom;
    public int left;
    public int right;
  }

  class HitBoxSprite extends Chooser.BaseSprite {
    Bounds bounds;
    int inset;
    boolean hidden;

    public HitBoxSprite(Bitmap spriteSheet, int cells) {
      super(spriteSheet, cells);
      initBounds();
    }

    public HitBoxSprite(final int SCREENSIZE, int screenWidth, int screenHeight, int bitmapWidthOfOneCell, int bitmapHeightOfOneCell, GameUtils.MyReturnException context) {
      super(SCREENSIZE, screenWidth, screenHeight, bitmapWidthOfOneCell, bitmapHeightOfOneCell, context);
      initBounds();
    }

    /**
     * inset is applied on both sides, so each axis of the hit box loses two insets.
     */
    private void initBounds() {
      inset = 35;
      bounds = new Bounds();
    }

    @Override
    public void dispose() {
      try {
        // With bounds null, overlaps from another sprite against this one returns false.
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
          int horzInset = GameView.this.percentOf(width(), inset);
          int vertInset = GameView.this.percentOf(height(), inset);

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
    public boolean touch(GameUtils.TouchInput info) {
      boolean _default = super.touch(info);

      // Bounds are refreshed after every touch, so overlaps uses the position the touch just set.
      updateBounds();

      return _default;
    }

    @Override
    public boolean touch(int x, int y) {
      boolean _default = super.touch(x, y);

      updateBounds();

      return _default;
    }

    @Override
    public void draw(Canvas canvas) {
      // A hidden sprite still runs its pending update. Only the drawing is skipped.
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
     * Only the four corners of other's hit box are tested with containsPoint. A box that crosses
     * this one without a corner inside is not reported.
     */
    public boolean overlaps(HitBoxSprite other) {
      boolean _default = false;

      if (other == null) {
        return false;
      }

      try {
        // bounds is null once the other sprite has been disposed.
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

      return _default;
    }

    /**
     * Same corner test as above, applied to a given rectangle instead of another sprite's hit box.
     */
    public boolean overlaps(int left, int top, int right, int bottom) {
      boolean _default = false;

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

      return _default;
    }
  }

  class FlaggedSprite extends Sprite {
    boolean _flagged;

    public FlaggedSprite(Bitmap spriteSheet, int cells) {
      super(spriteSheet, cells);
    }

    public FlaggedSprite(final int SCREENSIZE, int screenWidth, int screenHeight, int bitmapWidthOfOneCell, int bitmapHeightOfOneCell, GameUtils.MyReturnException context) {
      super(SCREENSIZE, screenWidth, screenHeight, bitmapWidthOfOneCell, bitmapHeightOfOneCell, context);
    }
  }

  class CardRow {
    GameUtils.DataCallback<Entry> row;
  }

  ViewBuilder messageFactory;

  AppHelper context;
  MainActivity activity;
}
