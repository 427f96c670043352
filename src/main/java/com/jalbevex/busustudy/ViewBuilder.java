package com.jalbevex.busustudy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 화면에 글자, 버튼, 이미지 등을 보여주는
 * View 객체를 만들어 주는 클래스.
 * */
public class ViewBuilder {

	private Context context;

	public ViewBuilder(Context context) {		
		this.context = context;					
	}
	/**
	 * 줄바꿈 문자를 HTML의 &lt;br&gt; 태그로 바꾸는 메소드		
	 * @throws Exception */		
	public String toHtml(String text) throws Exception {
		// Null or empty input is returned as is, so a null stays null.
		if (GameUtils.isEmpty(text)) {
			return text;
		}
		StringBuilder buf = new StringBuilder();		
		int length = text.length();
		for (int i = 0 ; i < length ; i++ ) {
			char ch = text.charAt(i);
			// Only '\n' is replaced. In "\r\n" the '\r' stays, and characters such as '<' or '&'
			// pass through unescaped. Example: "a\nb" becomes "a<br>b".
			if (ch == '\n') {
				buf.append("<br>");
			}
			else
				buf.append(ch);
		}		
		return buf.toString();		
	}
	/** 
	 * 글자를 화면에 보여주는 TextView 객체를 만들어 주는 메소드
	 * @throws Exception */ 
	public TextView createTextView(String text) throws Exception {
		TextView tv = new TextView(context);
		if (GameUtils.isNotEmpty(text)) {
			tv.setText(text);
		}
		return tv;
	}
	/**
	 * 글자를 화면에 보여주는 TextView 객체를 만들어주는 메소드
	 * @throws Exception */
	public TextView createTextView(String text, int color) throws Exception {
		TextView tv = new TextView(context);
		if (GameUtils.isNotEmpty(text)) {
			tv.setText(text);
		}
		// A color of 0 means the default color is kept. Fully transparent black (0x00000000)
		// therefore cannot be set through this overload.
		if (color != 0) {
			tv.setTextColor(color);
		}
		return tv;
	}
	/**
	 * 글자를 화면에 보여주는 TextView 객체를 만들어 주는 메소드
	 * @throws Exception */
	public TextView createTextView(String text, boolean selectable) throws Exception {
		TextView tv = new TextView(context);
		if (GameUtils.isNotEmpty(text)) {
			tv.setText(text);
		}
		if (selectable) {
			tv.setTextIsSelectable(true);
		}
		return tv;
	}
	/**
	 * 클릭 가능 글자 보여주는 TextView 객체를 만들어 주는 메소드
	 * @throws Exception 
	 * */
	public TextView createLinkTextView(String text, int flag) throws Exception {
		TextView tv = new TextView(context);
		// The auto-link mask is set before setText because links are detected when the text is
		// set; setting it afterwards would not link the current text. A flag of 0 keeps the view's
		// default mask.
		if (flag != 0) {
			tv.setAutoLinkMask(flag);
		}
		if (GameUtils.isNotEmpty(text)) {
			tv.setText(text);
		}
		return tv;
	}
	/**
	 * 사용자로부터 글자를 입력 받기 위한 EditText 객체를 만들어주는 메소드
	 * @throws Exception 
	 * */
	public EditText createEditText(String text) throws Exception {
		EditText edit = new EditText(context);
		if (GameUtils.isNotEmpty(text)) {
			// The text becomes the hint, not the content, so getText() starts empty.
			edit.setHint(text);
		}
		return edit;
	}
	/**
	 * 눌릴 수 있는 버튼 객체를 만들어 주는 메소드
	 * @throws Exception 	 
	 * */
	public Button createButton(String text) throws Exception {
		Button button = new Button(context);
		if (GameUtils.isNotEmpty(text)) {
			button.setText(text);
		}
		return button;
	}
	/**
	 * 선택 가능한 객체를 만들어주는 메소드	
	 * @throws Exception 
	 * */
	public CheckBox createCheckBox(String text) throws Exception {
		CheckBox check = new CheckBox(context);
		if (GameUtils.isNotEmpty(text)) {
			check.setText(text);
		}	
		return check;
	}	
	/** 
	 * 단일 선택이 가능한 버튼을 만들어주는 메소드
	 * @throws Exception */
	public RadioButton createRadioButton(String text) throws Exception {
		RadioButton radio = new RadioButton(context);
		if (GameUtils.isNotEmpty(text)) {
			radio.setText(text);
		}
		return radio;
	}	
	/** 이미지를 화면에 보여주기 위한 객체를 만들어주는 메소드
	 */
	public ImageView createImageView(int resId) {
		ImageView view = new ImageView(context);
		view.setImageResource(resId);
		return view;
	}
	/**
	 * Bitmap 데이타를 화면에 보여주기 위한 객체를 만들어주는 메소드 */
	public ImageView createImageView(Bitmap bitmap) {
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		return view;
	}
}
