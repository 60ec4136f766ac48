package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Chinese text to pinyin, for sorting and searching names, through the ICU Han-Latin
 * transliterator (names reading, so a family name like 曾 gives "zeng").
 */
public class HanziConver {
	private static HanziConver inst;
	private final Transliterator transliterator;

	private HanziConver() {
		transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
	}

	public static synchronized HanziConver getInst(Context context) {
		if (inst == null) {
			inst = new HanziConver();
		}
		return inst;
	}

	/**
	 * @return [0] the full pinyin in lower case without spaces ("张三" gives "zhangsan"),
	 *         [1] the first letter of each syllable or word ("zs"); other text is kept as it is
	 *         apart from case and spaces
	 */
	public synchronized String[] getPinYinFromFile(String text) {
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		if (text != null) {
			for (String word : transliterator.transliterate(text).trim().split("\\s+")) {
				if (word.length() > 0) {
					full.append(word);
					initials.append(word.charAt(0));
				}
			}
		}
		return new String[] { full.toString(), initials.toString() };
	}
}
