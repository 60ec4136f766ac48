package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.utils.ThemeManager;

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
		if (TextUtils.isEmpty(content) || !EMOJI.matcher(content).find()) {
			return content;
		}
		SpannableString ss = new SpannableString(content);
		int size = (int) (getLineHeight() * 1.2);
		Matcher matcher = EMOJI.matcher(content);
		while (matcher.find()) {
			String key = matcher.group();
			Drawable drawable = ThemeManager.getInstance().getDrawable(key.substring(1, key.length() - 1));
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
