/*
 * Process-wide singleton, created eagerly when the class loads, whose public screen, context and
 * layout fields are filled in and read by other code. Each message helper builds a new
 * AlertDialogHelper on the stored context, so context must be set before any dialog call.
 * showFailure and showErrorCode catch and print errors, while showMessage lets them reach its
 * caller.
 */
package com.jalbevex.busustudy;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

/**
 * 전체 화면을 구성하기 위한 요소들을 
 * 관리하는 singleton Class
 * */
public class GameState {
	public int levelOffset = 0, expOffset = 4;	
	public boolean flag;
	public String externalPath;
	public RelativeLayout layout;
	public Context context;
	public int screenWidth;
	public int screenHeight;
	public Resources resources;
	public String deviceModel;

	private static GameState INSTANCE = new GameState();
	private GameState() {}

	public static GameState getInstance() {		
		return INSTANCE;
	}	

	/**외부 영역 읽기 쓰기가 허용될 때 호출되도록 한다.*/
	public void initExternalPath() {	
		try {
			if (this.context != null) {
				// getExternalFilesDir can return null; the resulting exception is caught and
				// externalPath stays unset. On success the path gets a trailing slash so file
				// names can be appended directly.
				this.externalPath = this.context.getExternalFilesDir(null).getAbsolutePath() + "/";
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int percent(int value, int per) {
		// Integer arithmetic truncates: percent(250, 30) is 7500/100 = 75, and percent(7, 10) is
		// 70/100 = 0. A large value times per can overflow int.
		int newValue = (value * per / 100);			
		return newValue;
	}

	public void showMessage(String text) {
		AlertDialogHelper helper = new AlertDialogHelper(this.context);
		helper.showMessage(text);			
	}

	public void showFailure(String text) {
		try {
			AlertDialogHelper helper = new AlertDialogHelper(this.context);
			helper.showDialog(true, "실패(fail)", text, "닫기(close)");		
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}

	public void showErrorCode(int errorCode) {
		try {
			AlertDialogHelper helper = new AlertDialogHelper(this.context);
			String message = "오류(Error)";
			String text = "오류 코드 : " + errorCode + " : 정의되지 않은 오류";
			// Produces a Korean line and an English line in parentheses, both carrying the same
			// code.
			String info = text + "\n(Error code: " + errorCode + " : undefined error)";
			helper.showDialog(true, message, info, "닫기(close)");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
}
