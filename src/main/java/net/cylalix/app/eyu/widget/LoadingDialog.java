/*
 * Builds the dialog's content in code: a centred vertical column with a rounded, translucent dark
 * background that holds a spinner above a message line.
 */
package net.cylalix.app.eyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行提示文字。主题由调用方给出（R.style.Loading）。
 */
public class LoadingDialog extends Dialog {

	private final TextView mMessageView;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels pads the column, and half of it separates the message from the spinner.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth((int) (120 * density));
		GradientDrawable background = new GradientDrawable();
		// Black at about 80% opacity behind the white text.
		background.setColor(0xcc000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		layout.addView(new ProgressBar(context));
		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mMessageView.setPadding(0, padding / 2, 0, 0);
		layout.addView(mMessageView);

		setContentView(layout);
		// Touches outside do not close it, but the back key still cancels it, since a Dialog is
		// cancelable by default.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Can be called before or after show, because the text view exists from construction.
	 */
	public void setMessage(String msg) {
		mMessageView.setText(msg);
	}
}
