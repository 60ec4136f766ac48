package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's drawables by name, e.g. the emoji images "emoji_12".
 */
public class ThemeManager {
	private static ThemeManager instance;
	private final Context context;

	private ThemeManager(Context context) {
		this.context = context;
	}

	/** Called once from the Application. */
	public static void init(Context context) {
		instance = new ThemeManager(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	public static ThemeManager getInstance() {
		return instance;
	}

	/**
	 * @throws android.content.res.Resources.NotFoundException if there is no such drawable
	 */
	public Drawable getDrawable(String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return context.getResources().getDrawable(id);
	}
}
