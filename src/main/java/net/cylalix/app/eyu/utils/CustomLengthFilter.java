package net.cylalix.app.eyu.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text length as counted by {@link EduTools#getCharacterNum}, where a Chinese character
 * takes two units: a limit of 600 holds 300 Chinese characters. Input that does not fit is cut.
 */
public class CustomLengthFilter implements InputFilter {
	private final int max;
	private onFullListener listener;

	public interface onFullListener {
		/** Called when the input fits, with the units still free. */
		void keep(int len);

		/** Called when input was cut or refused because the limit is reached. */
		void isFull();
	}

	public CustomLengthFilter(int max) {
		this.max = max;
	}

	public void setOnFullListener(onFullListener listener) {
		this.listener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		int keep = max - (EduTools.getCharacterNum(dest.toString())
				- EduTools.getCharacterNum(dest.subSequence(dstart, dend).toString()));
		int len = 0;
		int i = start;
		for (; i < end; i++) {
			int w = EduTools.getCharacterNum(String.valueOf(source.charAt(i)));
			if (len + w > keep) {
				break;
			}
			len += w;
		}
		if (i == end) {
			if (listener != null) {
				listener.keep(keep - len);
			}
			return null;
		}
		// Never leave half of a surrogate pair.
		if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
			i--;
		}
		if (listener != null) {
			listener.isFull();
		}
		return source.subSequence(start, i);
	}
}
