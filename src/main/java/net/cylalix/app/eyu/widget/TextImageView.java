/*
 * Sets text that starts with an inline icon. It builds a spannable made of one placeholder space,
 * spaceCount further spaces and the text, then covers the placeholder with an ImageSpan, so the
 * icon flows like a character at the start of the first line.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字前面插入一个小图标（跟文字在同一行里排版，换行后从行首开始）。
 */
public class TextImageView extends TextView {

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the icon resId at width x height px, then spaceCount spaces, then text.
	 */
	public void insertDrawableLeft(String text, int resId, int width, int height, int spaceCount) {
		// This first space is the character the ImageSpan replaces (range 0 to 1).
		SpannableStringBuilder builder = new SpannableStringBuilder(" ");
		for (int i = 0; i < spaceCount; i++) {
			builder.append(' ');
		}
		// With null text the view still shows the icon and the spaces.
		if (text != null) {
			builder.append(text);
		}
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, width, height);
		// ALIGN_BOTTOM lines the drawable's bottom up with the bottom of the line.
		// EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either edge.
		builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(builder);
	}
}
