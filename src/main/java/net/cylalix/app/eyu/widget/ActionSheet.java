/*
 * Builds a bottom sheet dialog in code: a column of white option buttons, then a red cancel
 * button, in a window pinned to the bottom at full width. The dialog is returned already shown. An
 * option tap dismisses it and reports the button index, while the cancel button, the back key and
 * outside touches all go through the cancel listener.
 */
package net.cylalix.app.eyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * 底部弹出的选择菜单。
 */
public class ActionSheet {

	/**
	 * Receives the index of the tapped option: 0 for the make-new action, 1 for the pick-existing
	 * one.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheet() {
	}

	/**
	 * Offers the two ways to add a homework attachment of the given type (1 picture, 2 audio,
	 * 3 video): button 0 makes a new one, button 1 picks an existing one. The cancel button, the
	 * back key and a touch outside cancel the sheet.
	 */
	public static Dialog showSheetByWork(int type, Context context,
			final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// Any type other than 2 or 3, such as 1, falls back to the picture labels.
		String[] items;
		if (type == 2) {
			items = new String[] { "录音", "选择音频" };
		} else if (type == 3) {
			items = new String[] { "录像", "选择视频" };
		} else {
			items = new String[] { "拍照", "从相册选择" };
		}

		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		float density = context.getResources().getDisplayMetrics().density;
		// 8 dp in pixels, e.g. 12 px at density 1.5; it pads the sheet and separates the cancel
		// button from the options.
		int margin = (int) (8 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(margin, margin, margin, margin);

		for (int i = 0; i < items.length; i++) {
			final int which = i;
			Button button = newButton(context, items[i], Color.BLACK);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Leaves a 1 dp gap above every option except the first.
			params.topMargin = i == 0 ? 0 : (int) density;
			button.setLayoutParams(params);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed, not cancelled, before the callback, so
					// cancelListener is not told about a chosen option.
					dialog.dismiss();
					if (actionSheetSelected != null) {
						actionSheetSelected.onClick(which);
					}
				}
			});
			layout.addView(button);
		}
		Button cancel = newButton(context, "取消", Color.RED);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = margin;
		cancel.setLayoutParams(cancelParams);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so cancelListener runs just as it does for the
				// back key and outside touches.
				dialog.cancel();
			}
		});
		layout.addView(cancel);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Pins the sheet to the bottom edge and stretches it to the screen width.
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.show();
		return dialog;
	}

	private static Button newButton(Context context, String text, int textColor) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setBackgroundColor(Color.WHITE);
		return button;
	}
}
