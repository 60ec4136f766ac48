/*
 * A pager adapter base with one page per string in the list, where each page object is its own
 * view. isViewFromObject compares by identity and destroyItem removes that view, so a subclass's
 * instantiateItem must add the view to the container and return that same view.
 */
package net.cylalix.app.eyu.widget.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览页的适配器基类：每个地址一页，页面由子类的 instantiateItem 建出。
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	protected final Context mContext;

	protected final List<String> mResources;

	public BasePagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager rather than an exception.
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object object) {
		collection.removeView((View) object);
	}
}
