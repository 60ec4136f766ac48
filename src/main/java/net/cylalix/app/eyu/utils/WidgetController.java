package net.cylalix.app.eyu.utils;

import android.view.View;

/**
 * View size helpers.
 */
public class WidgetController {

	/** The height the view wants, measured without constraints (works before layout). */
	public static int getHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
