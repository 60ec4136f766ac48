/*
 * Every setText call, including setEmojiText and text from the layout, passes through replaceEmoji
 * before the text view stores it.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 显示带表情的文本：[emoji_N] 换成表情图片，其余文字（含颜色等样式）不变。
 */
public class EmojiTextView extends TextView {

	private static final Pattern EMOJI = Pattern.compile("\\[emoji_(\\d+)\\]");

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置带表情的文本内容
	 */
	public void setEmojiText(CharSequence cs) {
		setText(cs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replaceEmoji(text), type);
	}

	private CharSequence replaceEmoji(CharSequence content) {
		// Text without a match is returned unchanged, so plain text gets no spannable copy.
		if (TextUtils.isEmpty(content) || !EMOJI.matcher(content).find()) {
			return content;
		}
		// The spannable copy keeps the spans of styled input, which is how colours survive the
		// replacement.
		SpannableString ss = new SpannableString(content);
		// unlike EmojiEditText, a missing drawable's exception is not caught here
		EmojiEditText.dealPattern(ss, EMOJI, 0, 0, getLineHeight());
		return ss;
	}
}
