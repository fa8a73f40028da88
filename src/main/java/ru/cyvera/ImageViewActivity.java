/*
 * Shows a list of image URLs as swipeable full-screen pages, each filled by ListImageLoader.
 * Callers go through startActivity, which packs the list and the starting index into the intent
 * that onCreate reads back.
 */
package ru.cyvera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.cyvera.imageloaders.ListImageLoader;

/**
 * Full-screen viewer of big images: opens on one of them and swipes through the rest.
 */
public class ImageViewActivity extends Activity {
	private static final String URLS_KEY = "URLS_KEY";
	private static final String INDEX_KEY = "INDEX_KEY";

	/**
	 * urls must not be null, since the adapter's page count is its size.
	 */
	public static void startActivity(Context context, ArrayList<String> urls, int index) {
		Intent intent = new Intent(context, ImageViewActivity.class);
		intent.putStringArrayListExtra(URLS_KEY, urls);
		intent.putExtra(INDEX_KEY, index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra(URLS_KEY);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a bare ImageView added here and removed in destroyItem, and the
				// view itself is the page's key, so isViewFromObject compares by identity.
				ImageView imageView = new ImageView(container.getContext());
				ListImageLoader.getInstance().displayImage(urls.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so there are pages to move to; with no index extra the viewer
		// opens on the first image.
		pager.setCurrentItem(getIntent().getIntExtra(INDEX_KEY, 0));
		setContentView(pager);
	}
}
