package net.cylalix.app.eyu.ui.archives.views;

import java.util.Random;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * Background templates of growth-album entries. A template is stored with the entry by its
 * number, "1" to "4"; an unknown number shows the first.
 */
public class ArchivesTemplate {

	private static final int[] TEMPLATES = { R.color.archives_template_1,
			R.color.archives_template_2, R.color.archives_template_3,
			R.color.archives_template_4 };

	private static final Random RANDOM = new Random();

	/**
	 * The background resource of a template number.
	 */
	public static int getItemTemplate(String template) {
		try {
			int index = Integer.parseInt(template) - 1;
			if (index >= 0 && index < TEMPLATES.length) {
				return TEMPLATES[index];
			}
		} catch (NumberFormatException e) {
			// falls back to the first template
		}
		return TEMPLATES[0];
	}

	/**
	 * A random template number, for entries saved without one.
	 */
	public static String rndTemplate() {
		return String.valueOf(RANDOM.nextInt(TEMPLATES.length) + 1);
	}
}
