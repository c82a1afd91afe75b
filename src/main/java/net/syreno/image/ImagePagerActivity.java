/*
 * Full-screen swipeable viewer for a list of image URLs. onCreate reads the URL array and the
 * start index from the intent. A ViewPager adapter creates one ImageView per page and loads it
 * through ShowImage, and a page-change listener keeps the "n/total" indicator current. Tapping any
 * image finishes the activity.
 */
package net.syreno.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.syreno.leader.R;
import net.syreno.util.ShowImage;

/**
 * 图片全屏浏览：extra "image_urls"（完整地址）从 "image_index" 张开始左右滑动，点图片关闭
 */
public class ImagePagerActivity extends Activity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager pager;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing array becomes empty so urls.length can be read everywhere; the pager then has
		// no pages.
		if (urls == null) {
			urls = new String[0];
		}
		pager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_pager_indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// ViewPager clamps the index into range, so the indicator reads the real page back from
		// getCurrentItem, e.g. index 7 with 3 urls shows "3/3".
		pager.setCurrentItem(index);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// position is zero-based, so the first page reads "1/N".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the ImageView itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView per page; ViewPager keeps only pages near the current one and hands
			// the rest to destroyItem.
			ImageView img = new ImageView(ImagePagerActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ShowImage.showNetworkPicByGlide(ImagePagerActivity.this, urls[position], img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view that instantiateItem added to the container.
			container.removeView((View) object);
		}
	}
}
