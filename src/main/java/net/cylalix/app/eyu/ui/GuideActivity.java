/*
 * Shows the first-run guide as three swipeable image pages, with a radio-button indicator tracking
 * the current page and a start button on the last page. The ColorAnimationView receives the pager
 * and page count and relays page changes to the listener set here. The start button opens the main
 * or login screen depending on the stored login flag, unless the launching intent set "gone". In
 * every case it then finishes the guide.
 */
package net.cylalix.app.eyu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.ColorAnimationView;

public class GuideActivity extends BaseActivity {
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private ColorAnimationView colorAnimationView;
	private int[] resource = { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03 };
	private boolean gone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		initUI();
	}

	private void initUI() {
		gone = getIntent().getBooleanExtra("gone", false);
		colorAnimationView = (ColorAnimationView) findViewById(R.id.colorAnimationView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuideAdapter());
		colorAnimationView.setmViewPager(viewPager, resource.length);
		colorAnimationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// radioGroup is assigned only after this listener is installed, hence the null
				// check. Selecting the position of the group's last child hides the indicator; any
				// other position checks the matching button.
				if (radioGroup != null) {
					if (position == (radioGroup.getChildCount()) - 1) {
						radioGroup.setVisibility(View.GONE);
					} else {
						radioGroup.setVisibility(View.VISIBLE);
						((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public int getCount() {
			return resource.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh and added to the pager; destroyItem removes the same
			// view object, which isViewFromObject compares against.
			View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.guideImage);
			ImageButton start = (ImageButton) view.findViewById(R.id.start);
			image.setBackgroundResource(resource[position]);
			// Index 2 is the last of the three images, so only the final page shows the start
			// button.
			start.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
			start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// With "gone" true the guide just closes without opening another screen.
					if (!gone) {
						if (EyuPreference.I().getBoolean("ifhaslogin", false)) {
							Intent intent = new Intent(GuideActivity.this, MainActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
					finish();
				}
			});
			((ViewPager) container).addView(view);
			return view;
		}

	}
}
