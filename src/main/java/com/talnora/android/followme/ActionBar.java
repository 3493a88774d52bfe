/*
 * Builds a horizontal bar from a title TextView that stretches, followed by a nested LinearLayout
 * of image buttons. Every button added shares this bar as its click listener. A click is turned
 * into that button's position in the nested layout before it reaches the one registered listener.
 * Screens add buttons, register a listener, and can later swap a button's image by that same
 * position.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

/**
 * The screens' own title bar: a title and a row of right buttons, numbered from 0 in the order
 * they were added.
 */
public class ActionBar extends LinearLayout implements View.OnClickListener {

	public interface ActionBarOnItemPressedListener {
		public void onItemPressed(ActionBar actionBar, int index);
	}

	private TextView title;
	private LinearLayout rightButtons;
	private ActionBarOnItemPressedListener listener;

	public ActionBar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setBackgroundResource(R.color.action_bar);
		setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(ctx);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setPadding(16, 16, 16, 16);
		// Width 0 with weight 1 gives the title all the space the buttons leave, so the buttons
		// stay pushed to the right edge.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightButtons = new LinearLayout(ctx);
		addView(rightButtons);
	}

	public void setText(String text) {
		title.setText(text);
	}

	public void addRightButton(Drawable image) {
		ImageButton button = new ImageButton(getContext());
		button.setImageDrawable(image);
		// All buttons share this one listener, so onClick tells them apart only by their position
		// in rightButtons.
		button.setOnClickListener(this);
		rightButtons.addView(button);
	}

	/**
	 * index must name an existing button; getChildAt gives null past the end and the call then
	 * fails.
	 */
	public void setRightButton(Drawable image, int index) {
		((ImageButton) rightButtons.getChildAt(index)).setImageDrawable(image);
	}

	public void removeRightButtons() {
		// After this, the next button added gets index 0 again.
		rightButtons.removeAllViews();
	}

	public void setOnItemPressedListener(ActionBarOnItemPressedListener listener) {
		this.listener = listener;
	}

	/**
	 * Only buttons from addRightButton call this, so indexOfChild always finds them and gives 0 or
	 * more. A click before any listener is set is dropped.
	 */
	public void onClick(View button) {
		if (listener != null) {
			listener.onItemPressed(this, rightButtons.indexOfChild(button));
		}
	}
}
