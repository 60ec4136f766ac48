/*
 * EditText that turns [emoji_N] tags into inline image spans, with drawables taken from
 * ThemeManager. Every setText call, pasted clipboard text, and emojis added with setEmoji all use
 * the same tag pattern. replaceEmoji wraps text in a SpannableString, and dealPattern walks the
 * tags and attaches one ImageSpan over each.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.ThemeManager;

/**
 * 表情编辑框
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	/**
	 * 设置带表情的文本内容
	 */
	public void setEmojiText(CharSequence cs) {
		// Empty input is ignored, so the current text is kept.
		if (!TextUtils.isEmpty(cs)) {
			setText(cs);
		}
	}

	@Override
	public void setText(CharSequence cs, TextView.BufferType bt) {
		// Empty input makes replaceEmoji return null, which TextView shows as empty text.
		SpannableString spannableString = replaceEmoji(cs);
		super.setText(spannableString, bt);
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		// Paste is handled here so pasted emoji tags become images; the text replaces the
		// current selection.
		if (android.R.id.paste == id) {
			// An empty clipboard gives a null SpannableString below, so nothing is inserted, yet
			// the paste is still reported as handled.
			String copyString = ClipboardHelp.paste(getContext());
			Editable ed = getText();
			int startSelection = getSelectionStart();
			int endSelection = getSelectionEnd();
			SpannableString pasted = this.replaceEmoji(copyString);
			if (pasted != null) {
				// The ends are ordered with min and max because the selection start can lie after
				// its end when the text was selected backwards.
				ed.replace(Math.min(startSelection, endSelection), Math.max(startSelection, endSelection), pasted);
			}
			consumed = true;
		} else {
			consumed = super.onTextContextMenuItem(id);
		}

		return consumed;
	}

	/**
	 * 添加一个表情
	 */
	public void setEmoji(String drawableName) {
		Pattern patten = Pattern.compile("\\[emoji_(\\d+)\\]");
		Matcher matcher = patten.matcher(drawableName);
		// For a single tag such as [emoji_3], the loop runs once: the drawable named by the text
		// between the first brackets is looked up and sized to 1.2 times the line height, and the
		// whole string is inserted at the cursor with the image over it.
		while (matcher.find()) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(drawableName);
			Drawable drawable = ThemeManager.getInstance().getDrawable(drawableName.substring(drawableName.indexOf("[") + 1,drawableName.indexOf("]")));
			int boundw = (int)(getLineHeight()*1.2);
			drawable.setBounds(0, 0, boundw,boundw);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			ssb.setSpan(span, 0, drawableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getText().insert(getSelectionStart(), ssb);
		}
	}
	
	/**
	 * 将带表情的文本内容进行分析匹配替换
	 */
	private SpannableString replaceEmoji(CharSequence content) {
		SpannableString ss = null;
		if (!TextUtils.isEmpty(content)) {
			Pattern patten = Pattern.compile("\\[emoji_(\\d+)\\]");
			ss = new SpannableString(content);
			try {
				// Exceptions are swallowed so the text is still set, with any spans already
				// applied kept.
				dealPattern(ss, patten, 0, 0, getLineHeight());
			} catch (Exception e) {
			}
		}
		return ss;
	}

	
	/**
	 * 给每个表情添加不同的背景资源
	 * (also for EmojiTextView; icons are square at 1.2 times lineHeight, and a missing drawable
	 * throws out of ThemeManager.getDrawable, leaving the later tags plain text)
	 */
	static void dealPattern(SpannableString ss, Pattern patten, int start,
			int startcount, int lineHeight) {
		Matcher matcher = patten.matcher(ss);
		// One tag is handled per call. The first match at or after start gets a span, the method
		// recurses from that tag's end, and break ends this loop. Example: for
		// "a[emoji_1]b[emoji_2]", indexes 1 to 10 are spanned; the recursive call from 10 skips
		// the first match and spans 11 to 20, and since 20 is the length, it stops.
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			Drawable drawable = ThemeManager.getInstance().getDrawable(
					key.replace("[", "").replace("]",""));
			int boundw = (int)(lineHeight*1.2);
			drawable.setBounds(0, 0, boundw,boundw);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			int end = matcher.start() + key.length();
			ss.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end < ss.length()) {
				dealPattern(ss, patten, end, startcount + 1, lineHeight);
			}
			break;
		}
	}

}
