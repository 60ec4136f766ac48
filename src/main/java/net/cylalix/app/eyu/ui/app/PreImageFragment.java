/*
 * Makes a fragment that carries a picture URL in its arguments and loads it into the layout's
 * image view when its view is created. Create it with newInstance, because onCreateView reads the
 * "url" argument without checking it.
 */
package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * One page of PreImageActivity: the picture at the url argument, fitted to the screen.
 */
public class PreImageFragment extends Fragment {

	public static Fragment newInstance(String url) {
		PreImageFragment fragment = new PreImageFragment();
		Bundle args = new Bundle();
		// Keeping the URL in the arguments rather than in a field lets it survive the system
		// recreating the fragment.
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_pre_image_fragment, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), image,
				EyuApplication.displayOptions(true, true));
		return view;
	}
}
