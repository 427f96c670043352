/*
 * Shows a message in an InfoDialog, its body a single TextView, and routes the two buttons to the
 * confirmEvents and cancelEvents fields. Each show call reads both fields when the dialog is
 * built. Callers therefore set them before showing, and a later change to either field does not
 * reach a dialog that is already open.
 */
package com.jalbevex.busustudy;

import android.content.Context;
import android.view.View;

/**
 * 메시지와 예/아니오 대화상자를 InfoDialog로 보여주는 클래스.
 * The first button fires confirmEvents and the second cancelEvents. InfoDialog posts the dialog
 * to the main looper, so any thread may call these methods.
 * */
public class AlertDialogHelper {
	private Context context;
	public EventDispatcher confirmEvents;
	public EventDispatcher cancelEvents;

	public AlertDialogHelper(Context context) {
		this.context = context;
	}

		public void show(boolean nonCancelable, int iconResId, String title, String message, String confirmText, String cancelText) {
		try {
			InfoDialog dialog = new InfoDialog(context);
			// The dispatcher is captured here, once per dialog; a null one gives a task that does
			// nothing when its button is pressed.
			dialog.positiveTask = dispatchTask(confirmEvents);
			dialog.negativeTask = dispatchTask(cancelEvents);
			View[] views = { new ViewBuilder(context).createTextView(message) };
			dialog.showDialog(nonCancelable, iconResId, title, confirmText, cancelText, null, views);
		} catch (Exception e) {
			// Any failure, such as building the text view, is only printed, so the caller gets no
			// dialog and no exception.
			e.printStackTrace();
		}
	}

	private GameUtils.ActionTask dispatchTask(final EventDispatcher events) {
		GameUtils.ActionTask task = new GameUtils.ActionTask();
		task.listener = new GameUtils.TickListener() {
			@Override
			public void onTouchEvent(GameUtils.ItemList<Object> items) {
				if (events != null) events.dispatch();
			}
		};
		return task;
	}

	public void show(String title, String message, String buttonText) {
		show(false, 0, title, message, buttonText, null);
	}

	public void showConfirm(String title, String message, String confirmText, String cancelText) {
		show(false, 0, title, message, confirmText, cancelText);
	}

	public void showMessage(String message) {
		// With no title and no button texts, only the message is passed on.
		show(false, 0, null, message, null, null);
	}

	public void showDialog(boolean nonCancelable, String title, String message, String buttonText) {
		show(nonCancelable, 0, title, message, buttonText, null);
	}
}
