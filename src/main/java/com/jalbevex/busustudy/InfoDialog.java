/*
 * Builds and shows an AlertDialog with an optional icon, title, up to three buttons and caller
 * views stacked in a scrolling vertical layout, then reports the user's choice through
 * GameUtils.ActionTask handlers. showDialog prepares the builder on the calling thread and posts
 * creation and display to the main looper. Each button click gathers values from DatePicker,
 * RadioGroup, EditText and CheckBox views into its task's items, invokes the task, then cancels
 * the dialog and calls release. With a positive number of seconds, a GameUtils.DelayedTimer drives
 * a countdown that writes the remaining time into an extra TextView and, when time runs out,
 * invokes timeoutTask and releases. The handler fields, views, dialog and timer are shared by
 * showDialog, the listeners and release, so handlers must be assigned before the events that read
 * them.
 */
package com.jalbevex.busustudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Each showDialog call overwrites builder and views; the dialog field is set only later, when the
 * runnable posted by showDialog runs.
 */
public class InfoDialog {
    /**
     * Used to build the AlertDialog, the ScrollView, the LinearLayout and the countdown TextView.
     */
    private Context context = null;
    /**
     * Set only by the Activity constructor; the countdown label is written through its
     * runOnUiThread, and only while this is non-null.
     */
    private Activity activity = null;
    private AlertDialog.Builder builder = null;
    /**
     * Created on the main thread inside the posted runnable, so it stays null until that delayed
     * runnable has run.
     */
    private AlertDialog dialog = null;
    /**
     * Views in display order as last passed to showDialog, plus the countdown TextView at the end
     * when showSeconds is positive; the button listeners scan it for input values, and it stays
     * null when no views are passed.
     */
    private View[] views = null;
    /**
     * Releases and clears the timeout, button and show handlers, cancels the dialog, and drops the
     * context, builder and timer. activity and views are left as they are. Any exception is
     * printed and swallowed.
     */
    public void release() {
        // Each field is null-checked and nulled after it is released, so a repeated call, such as
        // the one from the cancel listener after a button has already released, has nothing left
        // to do.
        try {
            if (timer != null) {
                timer.release();
                timer = null;
            }
            if (timeoutTask != null) {
                timeoutTask.release();
                timeoutTask = null;
            }
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            context = null;
            if (builder != null) {
                builder = null;
            }
            if (positiveTask != null) {
                positiveTask.release();
                positiveTask = null;
            }
            if (negativeTask != null) {
                negativeTask.release();
                negativeTask = null;
            }
            if (neutralTask != null) {
                neutralTask.release();
                neutralTask = null;
            }
            if (showTask != null) {
                showTask.release();
                showTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 이벤트 핸들러 정의
    public GameUtils.ActionTask positiveTask = null;
    /**
     * Like positiveTask, these run only when their button exists and is clicked; before invoke,
     * their items receive the values gathered from the views.
     */
    public GameUtils.ActionTask negativeTask = null;
    public GameUtils.ActionTask neutralTask = null;
    /**
     * Checked when the dialog is created in the posted runnable, so it must be set before that
     * runnable runs for an OnShowListener to be attached at all.
     */
    public GameUtils.ActionTask showTask = null;
    /**
     * Invoked when the countdown runs out, with itself inserted at index 0 of its items; when set,
     * it also switches the countdown label from the closing message to the auto-run message.
     */
    public GameUtils.ActionTask timeoutTask = null;
    // 생성자 정의
    public InfoDialog(Context context) {
        // Without an Activity, activity stays null, so a countdown still runs but its label is
        // never updated.
        this.context = context;
    }
    /**
     * The Activity serves both as the context and as the source of runOnUiThread for the countdown
     * label.
     */
    public InfoDialog(Activity context) {
        this.activity = context;
        this.context = context;
    }
    // 표시 작업
    public void showDialog(
            final boolean nonCancelable, // true이면 대화상자를 취소로 닫을 수 없음
            int iconResId, // 아이콘 이미지 리소스 ID
            String title, // 대화상자 제목 표시
            String positiveBtnText, // 긍정 버튼 문구
            String negativeBtnText, // 부정 버튼 문구
            String neutralBtnText, // 중립 버튼 문구
            View[] views // 사용자 뷰 설정 ( 일반적으로 이미지 또는 텍스트 뷰 )
    ) throws Exception {
        // A showSeconds of 0 skips both the extra countdown TextView and the timer.
        showDialog(0, nonCancelable, iconResId, title, positiveBtnText, negativeBtnText, neutralBtnText, views);
    }
    /**
     * Ticks counted since the countdown started; reset to 0 before scheduling and again on
     * timeout.
     */
    private int tickCount = 0;
    /**
     * At most one timer per instance: showDialog releases any previous one before creating the
     * next, and release drops it.
     */
    private GameUtils.DelayedTimer timer = null;
    /**
     * Prepares the builder on the calling thread and returns before the dialog exists; any
     * exception while creating or showing it happens later on the main thread and is printed, not
     * thrown to the caller.
     */
    public void showDialog(
            final int showSeconds, // 메시지 박스를 보여줄 시간(초)
            final boolean nonCancelable, // true이면 대화상자를 취소로 닫을 수 없음
            int iconResId, // 아이콘 이미지 리소스 ID
            String title, // 대화상자 제목 표시
            String positiveBtnText, // 긍정 버튼 문구
            String negativeBtnText, // 부정 버튼 문구
            String neutralBtnText, // 중립 버튼 문구
            View[] views // 사용자 뷰 설정 ( 일반적으로 이미지 또는 텍스트 뷰 )
    ) throws Exception {
        this.builder = new AlertDialog.Builder(this.context);
        // With an icon but an empty title, a single space is used as the title so a title is still
        // set beside the icon.
        if (iconResId != 0) {
            this.builder.setIcon(iconResId);
            if (GameUtils.isEmpty(title)) {
                title = " ";
            }
        }
        // A null title with no icon sets no title at all; an empty one becomes a single space.
        if (title != null) {
            if (GameUtils.isEmpty(title)) {
                title = " ";
            }
            this.builder.setTitle(title);
        }
        // The positive button is always added, so an empty label falls back to a fixed close
        // caption.
        if (GameUtils.isEmpty(positiveBtnText)) {
            positiveBtnText = "[ 닫 기 ]";
        }
        // 사용자 정의 뷰 반영
        this.views = null;
        // this.views was cleared just above, so a call without views leaves nothing from an
        // earlier call for the listeners or the countdown to read.
        if (views != null) {
            this.views = views;
            // With a countdown, a copy one slot longer is made and a new TextView goes last for
            // the remaining-time text, leaving the caller's array unchanged; two views give an
            // array of three with the label at index 2.
            if (showSeconds > 0) {
                this.views = new View[views.length + 1];
                for (int i = 0; i < views.length; i++) {
                    this.views[i] = views[i];
                }
                this.views[views.length] = new TextView(this.context);
            }
            // The views go into a vertical LinearLayout inside a ScrollView so long content
            // scrolls; the padding comes from GameState.percent of screen width and height with 2,
            // and 0 at the bottom.
            GameState gameState = GameState.getInstance();
            LinearLayout messageLayout = new LinearLayout(this.context);
            messageLayout.setOrientation(LinearLayout.VERTICAL);
            ScrollView scrollView = new ScrollView(this.context);
            scrollView.setPadding(
                    gameState.percent(gameState.screenWidth, 2),
                    gameState.percent(gameState.screenHeight, 2),
                    gameState.percent(gameState.screenWidth, 2),
                    0
            );
            for (int i = 0; i < this.views.length; i++) {
                // Null entries are skipped. EditText and CheckBox are TextView subclasses, so they
                // and the countdown label also get the text size scaled from screen height with
                // 1.5f, while DatePicker and RadioGroup keep theirs.
                if (this.views[i] != null) {
                    if (this.views[i] instanceof TextView) {
                        ((TextView) this.views[i]).setTextSize(GameUtils.scaleText(gameState.screenHeight, 1.5f));
                    }
                    messageLayout.addView(this.views[i]);
                }
            }
            scrollView.addView(messageLayout);
            this.builder.setView(scrollView);
        }
        // This listener and the two below share one pattern: only when the matching task is set,
        // walk this.views in order, append one entry per recognised input view to the task's
        // items, creating the list on first use, invoke the task, then cancel the dialog and
        // release.
        this.builder.setPositiveButton(
                positiveBtnText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (positiveTask != null) {
                                View[] views = InfoDialog.this.views;
                                // With no views, nothing is added and the task is invoked with its
                                // items as they already were.
                                if (views == null) views = new View[0];
                                for (int i = 0; i < views.length; i++) {
                                    if (views[i] != null) {
                                        if (views[i] instanceof DatePicker) {
                                            DatePicker dp = (DatePicker) views[i];
                                            // DatePicker months are zero-based, hence the +1;
                                            // January 9 of year Y becomes "Y.1.9", with no zero
                                            // padding.
                                            String date = dp.getYear() + "." + (dp.getMonth() + 1) + "." + dp.getDayOfMonth();
                                            if (positiveTask.items == null) {
                                                positiveTask.items = new GameUtils.ItemList<Object>();
                                            }
                                            // Entries are appended after anything already in the
                                            // list, in the order the views appear.
                                            positiveTask.items.add(date);
                                        }
                                        else if (views[i] instanceof RadioGroup) {
                                            // RadioGroup and CheckBox are added as the view
                                            // objects themselves, leaving the handler to read the
                                            // selection or checked state.
                                            if (positiveTask.items == null) {
                                                positiveTask.items = new GameUtils.ItemList<Object>();
                                            }
                                            positiveTask.items.add(views[i]);
                                        }
                                        else if (views[i] instanceof EditText) {
                                            // EditText contributes its text as a String; a null
                                            // Editable adds nothing, which shifts the positions of
                                            // later items.
                                            Editable editable = ((EditText) views[i]).getText();
                                            if (editable != null) {
                                                if (positiveTask.items == null) {
                                                    positiveTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                positiveTask.items.add(editable.toString());
                                            }
                                        }
                                        else if (views[i] instanceof CheckBox) {
                                            if (positiveTask.items == null) {
                                                positiveTask.items = new GameUtils.ItemList<Object>();
                                            }
                                            positiveTask.items.add(views[i]);
                                        }
                                    }
                                }
                                positiveTask.invoke();
                            }
                            // Cancels the dialog passed to the listener; release then nulls every
                            // handler field, so tasks must be assigned again before the next
                            // showDialog.
                            dialog.cancel();
                            release(); // 해당 폼에서 사용한 자원 모두 해제
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // Negative and neutral buttons are added only when their text is non-empty, unlike the
        // positive button.
        if (GameUtils.isNotEmpty(negativeBtnText)) {
            this.builder.setNegativeButton(
                    negativeBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (negativeTask != null) {
                                    // Same collection as the positive listener, into
                                    // negativeTask.items.
                                    View[] views = InfoDialog.this.views;
                                    if (views == null) views = new View[0];
                                    for (int i = 0; i < views.length; i++) {
                                        if (views[i] != null) {
                                            if (views[i] instanceof DatePicker) {
                                                DatePicker dp = (DatePicker) views[i];
                                                String date = dp.getYear() + "." + (dp.getMonth() + 1) + "." + dp.getDayOfMonth();
                                                if (negativeTask.items == null) {
                                                    negativeTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                negativeTask.items.add(date);
                                            }
                                            else if (views[i] instanceof RadioGroup) {
                                                if (negativeTask.items == null) {
                                                    negativeTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                negativeTask.items.add(views[i]);
                                            }
                                            else if (views[i] instanceof EditText) {
                                                Editable editable = ((EditText) views[i]).getText();
                                                if (editable != null) {
                                                    if (negativeTask.items == null) {
                                                        negativeTask.items = new GameUtils.ItemList<Object>();
                                                    }
                                                    negativeTask.items.add(editable.toString());
                                                }
                                            }
                                            else if (views[i] instanceof CheckBox) {
                                                if (negativeTask.items == null) {
                                                    negativeTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                negativeTask.items.add(views[i]);
                                            }
                                        }
                                    }
                                    negativeTask.invoke();
                                }
                                dialog.cancel();
                                release(); // 해당 폼에서 사용한 자원 모두 해제
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
        if (GameUtils.isNotEmpty(neutralBtnText)) {
            this.builder.setNeutralButton(
                    neutralBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (neutralTask != null) {
                                    // Same collection as the positive listener, into
                                    // neutralTask.items.
                                    View[] views = InfoDialog.this.views;
                                    if (views == null) views = new View[0];
                                    for (int i = 0; i < views.length; i++) {
                                        if (views[i] != null) {
                                            if (views[i] instanceof DatePicker) {
                                                DatePicker dp = (DatePicker) views[i];
                                                String date = dp.getYear() + "." + (dp.getMonth() + 1) + "." + dp.getDayOfMonth();
                                                if (neutralTask.items == null) {
                                                    neutralTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                neutralTask.items.add(date);
                                            }
                                            else if (views[i] instanceof RadioGroup) {
                                                if (neutralTask.items == null) {
                                                    neutralTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                neutralTask.items.add(views[i]);
                                            }
                                            else if (views[i] instanceof EditText) {
                                                Editable editable = ((EditText) views[i]).getText();
                                                if (editable != null) {
                                                    if (neutralTask.items == null) {
                                                        neutralTask.items = new GameUtils.ItemList<Object>();
                                                    }
                                                    neutralTask.items.add(editable.toString());
                                                }
                                            }
                                            else if (views[i] instanceof CheckBox) {
                                                if (neutralTask.items == null) {
                                                    neutralTask.items = new GameUtils.ItemList<Object>();
                                                }
                                                neutralTask.items.add(views[i]);
                                            }
                                        }
                                    }
                                    neutralTask.invoke();
                                }
                                dialog.cancel();
                                release(); // 해당 폼에서 사용한 자원 모두 해제
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
        // Creation and display run on the main looper after a 10 ms delay, so showDialog can be
        // called from a thread other than the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() { // 잠시 지연한 뒤 메인 스레드에서 대화상자 표시
                    @Override
                    public void run() {
                        try {
                            dialog = builder.create();
                            // A dialog closed by back or an outside touch releases its countdown
                            // and handlers, as its buttons do.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    release();
                                }
                            });
                            // When cancelable, back and outside touches cancel the dialog, which
                            // goes through the cancel listener and release.
                            if (nonCancelable) {
                                dialog.setCancelable(false);
                            } else {
                                dialog.setCancelable(true);
                            }
                            if (showTask != null) {
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        try {
                                            // Checked again because release may have cleared the
                                            // field between creation and show.
                                            if (showTask != null) {
                                                showTask.invoke();
                                            }
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Any exception in creation or display is printed and swallowed, so
                            // the dialog simply does not appear.
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                10
        );
        // Only a positive showSeconds starts the countdown; the label exists only if views were
        // passed, but the timer and timeout run either way.
        if (showSeconds > 0) {
            if (timer != null) {
                timer.release();
                timer = null;
            }
            timer = new GameUtils.DelayedTimer();
            GameUtils.ActionTask countdownTask = new GameUtils.ActionTask();
            countdownTask.items = new GameUtils.ItemList<Object>();
            // showSeconds travels at index 0 of the task's items and is read back by the listener
            // on each tick.
            countdownTask.items.add(0, showSeconds);
            countdownTask.listener = new GameUtils.TickListener() {
                @Override
                public void onTouchEvent(GameUtils.ItemList<Object> items) {
                    // A tick with null items neither counts nor updates anything.
                    if(items != null) {
                        try {
                            int showSeconds = (int) items.get(0);
                            ++InfoDialog.this.tickCount;
                            // Once the count exceeds showSeconds, the count resets, timeoutTask
                            // runs if set, and release cancels the dialog and releases the timer.
                            if (InfoDialog.this.tickCount > showSeconds) {
                                InfoDialog.this.tickCount = 0;
                                if (timeoutTask != null) {
                                    if (timeoutTask.items == null) {
                                        timeoutTask.items = new GameUtils.ItemList<Object>();
                                    }
                                    if(timeoutTask.items != null) {
                                        // The task is placed at index 0 of its own items, ahead of
                                        // anything already there, before invoke.
                                        timeoutTask.items.add(0, timeoutTask);
                                    }
                                    timeoutTask.invoke();
                                }
                                release();
                            }
                            else {
                                // The label is a UI view, so it is written through the Activity's
                                // UI thread; without views or an Activity, ticks still count
                                // toward the timeout but nothing is shown.
                                if (InfoDialog.this.views != null && activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (activity != null) {
                                                    View[] views = InfoDialog.this.views;
                                                    // When showSeconds is positive and views were
                                                    // passed, the last element is the TextView appended
                                                    // by showDialog, which makes this cast hold.
                                                    TextView textView = (TextView) views[views.length - 1]; // 항상 마지막 텍스트뷰에 반영
                                                    if (textView != null) {
                                                        // With showSeconds 5, ticks 1 to 5 show 5, 4, 3, 2,
                                                        // 1 through (5 - tickCount) + 1, and tick 6 exceeds
                                                        // 5 and triggers the timeout.
                                                        int showRemain = (showSeconds - InfoDialog.this.tickCount) + 1;
                                                        if (timeoutTask != null) {
                                                            // With timeoutTask set, the text says an action will
                                                            // run automatically; otherwise it says the box will
                                                            // close by itself.
                                                            textView.setText(showRemain + "초 후 자동으로 실행됩니다\n");
                                                        }
                                                        else {
                                                            textView.setText("이 메시지 박스는 " + showRemain + "초 후 자동으로 닫힙니다\n");
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Reset just before scheduling so the count from an earlier countdown does not carry
            // into this one.
            InfoDialog.this.tickCount = 0;
            timer.schedule(1000, countdownTask); // 1초에 한 번씩 실행
        }
    }
}
