/*
 * Draws a vertical A–Z plus "#" index and reports the letter under the finger. onTouchEvent maps
 * the touch y to an index, stores it in choose, calls the listener and shows the letter in the
 * dialog TextView. onDraw then paints the chosen letter in the highlight color. setTextView and
 * setOnTouchingLetterChangedListener must both be called before the first touch, since the handler
 * uses both fields directly.
 */
package com.synerex.phonecloudplatform.custom.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 本地通讯录右侧的字母索引条，按到的字母显示在中间的提示框里
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	/**
	 * -1 means nothing is pressed, so no letter is highlighted.
	 */
	private int choose = -1;// 按住的字母
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal band of the height; 27 letters in a 540 px view give 20 px
		// bands.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#0097e6") : Color
					.parseColor("#666666"));
			// getWidth() / 2 is integer division; subtracting half the text width centers each
			// letter horizontally.
			float xPos = getWidth() / 2 - paint.measureText(LETTERS[i]) / 2;
			// The text baseline sits at the bottom of band i, e.g. letter 0 at y = 20 with 20 px
			// bands.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The band math in reverse. y = 45 in a 540 px view gives 45 / 540 * 27 = 2.25, which is
		// cast to 2, the letter "C". A y above or below the view yields an index outside 0..26,
		// which the range check filters out.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing or cancelling clears the highlight and hides the dialog letter.
			choose = -1;
			mTextDialog.setVisibility(View.INVISIBLE);
			invalidate();
			break;
		default:
			// Fires only when the finger enters a new band, so moving within one letter does not
			// repeat the callback.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
				invalidate();
			}
			break;
		}
		// Returning true for every action keeps the following moves and the release coming to this
		// view.
		return true;
	}
}
