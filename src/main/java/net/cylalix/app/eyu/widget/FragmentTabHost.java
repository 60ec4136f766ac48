package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 主界面底部标签：每个标签对应一个 Fragment，切换标签即切换 Fragment
 * （setup(context, fragmentManager, containerId)，addTab(tabSpec, class, args)）。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
