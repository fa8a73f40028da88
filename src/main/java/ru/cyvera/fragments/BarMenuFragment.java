/*
 * Shows one bar-menu category, picked by the folder argument, as a grid of preview images fetched
 * from a JSON endpoint and cached in a private file. On first activity creation with an empty
 * list, loadCache shows the previously saved items, then loadData starts OrdersListLoader, which
 * reads the array under menu.<folder> into BarMenuItems. onLoadFinished refills mData's item list
 * in place, saves the cache and notifies the adapter, which was built over that same list in
 * onCreate. mData and mFolder survive recreation through the instance-state bundle. Tapping a cell
 * opens ImageViewActivity over all large-image URLs, starting at the tapped position.
 */
package ru.cyvera.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.cyvera.App;
import ru.cyvera.AppLog;
import ru.cyvera.BarMenuItem;
import ru.cyvera.BarMenuItemsListData;
import ru.cyvera.Http;
import ru.cyvera.ImageViewActivity;
import ru.cyvera.PlaceholderFragment;
import ru.cyvera.R;
import ru.cyvera.imageloaders.ListImageLoader;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class BarMenuFragment extends PlaceholderFragment implements
		LoaderManager.LoaderCallbacks<BarMenuItemsListData>,
		AdapterView.OnItemClickListener {
	private static final String CURRENT_CATEGORY_INDEX_KEY = "CURRENT_CATEGORY_INDEX_KEY";
	private final static String TAG = "BarMenuFragment";
	private GridView mListView;

	protected PullToRefreshLayout mPullToRefreshLayout;
	private int currentCategoryIndex = 0;

	@Override
	public String getUniqueName() {
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the options menu so this screen shows no action items.
		menu.clear();
	}

	private static final String FIRST_VISIBLE_POSITION_KEY = "ListFragment.FIRST_VISIBLE_POSITION_KEY";
	private static final String FIRST_VISIBLE_VIEW_KEY = "ListFragment.FIRST_VISIBLE_VIEW_KEY";
	private static final String DATA_KEY = "ListFragment.DATA_KEY";
	public static final String PAGE_KEY = "ListFragment.URL_KEY";
	private static final String IS_REFRESH_KEY = "ListFragment.IS_REFRESH_KEY";

	private BaseAdapter mAdapter;

	public static final String FOLDER_KEY = "FOLDER_KEY";

	private String mFolder;

	private BarMenuItemsListData mData = new BarMenuItemsListData();

	private TextView mEmptyTextView;

	private ListViewLoadMoreFooter mListViewLoadMoreFooter;

	/**
	 * Restores mData before initAdapter, because the adapter keeps the list it receives; replacing
	 * mData afterwards would leave the grid showing a stale list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(DATA_KEY)) {
				mData = (BarMenuItemsListData) savedInstanceState
						.getSerializable(DATA_KEY);
			}
			if (savedInstanceState.containsKey(FOLDER_KEY)) {
				mFolder = savedInstanceState.getString(FOLDER_KEY);
			}
			currentCategoryIndex = savedInstanceState.getInt(
					CURRENT_CATEGORY_INDEX_KEY, 0);

		}

		// Applied after the saved state, so a folder passed in arguments wins over the restored
		// one.
		if (getArguments() != null) {
			if (getArguments().containsKey(FOLDER_KEY))
				mFolder = getArguments().getString(FOLDER_KEY);
		}

		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bar_menu_fragment, container,
				false);
		assert rootView != null;
		mListView = (GridView) rootView.findViewById(R.id.gridView1);
		mListView.setOnItemClickListener(this);

		mEmptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
		// Shown while the list is empty and hidden when items exist.
		mEmptyTextView.setVisibility(mData.getItems().size() > 0 ? View.GONE
				: View.VISIBLE);

		ListImageLoader.getInstance();
		return rootView;
	}

	protected void addLoadMoreFooter(Context context) {
	}

	private void refreshLoadMoreFooter() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pulling down reloads from the network from the first page.
		mPullToRefreshLayout = App.createPullToRefreshLayout(getActivity(),
				view, new Runnable() {
					@Override
					public void run() {
						reloadData();
					}
				});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setAdapter(mAdapter);
		// Runs only when nothing was restored. Cached items appear at once while the loader
		// fetches fresh ones, which then replace them.
		if (mData.getItems().size() == 0) {
			loadCache();
			loadData(1, true);
		}

	}

	protected AsyncTaskLoader<BarMenuItemsListData> createLoader(int id,
			Bundle args) {
		return new OrdersListLoader(getActivity(), mFolder);
	}

	@Override
	public Loader<BarMenuItemsListData> onCreateLoader(int id, Bundle args) {

		AsyncTaskLoader<BarMenuItemsListData> loader = null;
		// Only this fragment's loader id gets a loader; any other id gets null.
		if (id == this.getLoaderId()) {
			setLoading(true);
			loader = createLoader(id, args);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<BarMenuItemsListData> loader,
			BarMenuItemsListData result) {
		// On error the current items stay on screen and only the error is logged. A null result
		// changes nothing, but loading is still switched off below.
		if (result != null && result.getError() != null) {
			AppLog.e(getActivity(), result.getError());
		} else if (result != null) {

			// Clears and refills rather than assigning a new list, so the adapter's reference
			// stays valid.
			mData.getItems().clear();

			mData.getItems().addAll(result.getItems());
			saveCache();
			notifyDataSetChanged();
			mListView.refreshDrawableState();
		}
		refreshLoadMoreFooter();
		setLoading(false);
	}

	@Override
	public void onLoaderReset(Loader<BarMenuItemsListData> loader) {
		// Stops the pull-to-refresh indicator when the loader is discarded.
		mPullToRefreshLayout.setRefreshComplete();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mListView != null) {
			outState.putInt(FIRST_VISIBLE_POSITION_KEY,
					mListView.getFirstVisiblePosition());

			View itemView = mListView.getChildAt(0);
			// Pixel offset of the first visible cell, or 0 when the grid has no children.
			outState.putInt(FIRST_VISIBLE_VIEW_KEY,
					itemView != null ? itemView.getTop() : 0);
		}

		outState.putSerializable(DATA_KEY, mData);
		outState.putString(FOLDER_KEY, mFolder);
		outState.putInt(CURRENT_CATEGORY_INDEX_KEY, currentCategoryIndex);
	}

	public void reloadData() {
		loadData(1, true);
	}

	/**
	 * restartLoader discards any existing loader and its kept result, so a fresh fetch always
	 * starts. initLoader is used only the first time, when no loader exists yet.
	 */
	public void loadData(int pageNumber, boolean isPullToRefresh) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAGE_KEY, pageNumber);
		bundle.putBoolean(IS_REFRESH_KEY, isPullToRefresh);
		setLoading(true);
		if (getLoaderManager().getLoader(getLoaderId()) != null) {
			getLoaderManager().restartLoader(getLoaderId(), bundle, this);
		} else {
			getLoaderManager().initLoader(getLoaderId(), bundle, this);
		}
	}

	private int getLoaderId() {
		// An app-wide unique int taken once at AppListAdapter class load, so it stays the same for
		// the whole process.
		return AppListAdapter.ID;
	}

	protected void setEmptyText(String text) {
		mEmptyTextView.setText(text);

	}

	/**
	 * Called from loader callbacks that can arrive after detachment, hence the activity check. Any
	 * Throwable is logged only, such as the layout still being null before onViewCreated. The
	 * empty view shows a loading text while loading and is cleared afterwards.
	 */
	protected void setLoading(Boolean loading) {
		try {
			if (getActivity() != null) {
				mPullToRefreshLayout.setRefreshing(loading);

				if (loading) {
					setEmptyText("Загрузка..");
				} else {
					setEmptyText("");
				}
			}
		} catch (Throwable ex) {
			Log.e("TAG", ex.toString());
		}
	}

	protected void initAdapter() {
		mAdapter = createAdapter();
	}

	protected BaseAdapter createAdapter() {
		return new AppListAdapter(getActivity(), getData().getItems());
	}

	protected BaseAdapter getAdapter() {
		return mAdapter;
	}

	protected void notifyDataSetChanged() {
		getAdapter().notifyDataSetChanged();
	}

	protected BarMenuItemsListData getData() {
		return mData;
	}

	private void saveCache() {
		try {
			// The file name is per category, for example drinks.ListFragment.DATA_KEY for the
			// folder drinks. Mode 0 is private and overwrites the old file. Failures are only
			// printed.
			FileOutputStream fos = getActivity().openFileOutput(
					mFolder + "." + DATA_KEY, 0);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mData);
			os.close();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the list that saveCache wrote into mData's list, in place.
	 */
	protected void loadCache() {
		try {
			ObjectInputStream is = new ObjectInputStream(getActivity().openFileInput(
					mFolder + "." + DATA_KEY));
			BarMenuItemsListData cache = (BarMenuItemsListData) is.readObject();
			is.close();
			// Appends rather than replaces, which is why it is called only while the list is
			// empty.
			mData.getItems().addAll(cache.getItems());
			notifyDataSetChanged();
		} catch (FileNotFoundException ignored) {
			// nothing saved yet
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static class OrdersListLoader extends
			AsyncTaskLoader<BarMenuItemsListData> {

		BarMenuItemsListData mResult;

		private String mFolder;

		public OrdersListLoader(Context context, String folder) {
			super(context);

			mFolder = folder;
		}

		@Override
		public BarMenuItemsListData loadInBackground() {
			BarMenuItemsListData res = new BarMenuItemsListData();

			try {

				// Clearing both image caches before each fetch makes every preview download again.
				ListImageLoader.getInstance().clearDiskCache();
				ListImageLoader.getInstance().clearMemoryCache();
				Http http = new Http();
				String url = "http://karaoke-bar.example/menu/json.php";
				String response = http.performGet(url);
				JSONObject jobject = new JSONObject(response);

				// A response without menu, or without this folder, yields an empty list with no
				// error, so onLoadFinished clears the grid.
				if (jobject.has("menu")) {
					JSONObject menuObj = jobject.getJSONObject("menu");
					if (menuObj.has(mFolder)) {
						JSONArray pictures = menuObj.getJSONArray(mFolder);
						for (int i = 0; i < pictures.length(); i++) {
							JSONObject itemObj = pictures.getJSONObject(i);
							BarMenuItem item = new BarMenuItem();
							if (itemObj.has("img_preview")) {
								item.setPreviewImgSrc(itemObj
										.getString("img_preview"));
							}
							if (itemObj.has("img_big")) {
								item.setBigImgSrc(itemObj.getString("img_big"));
							}
							res.getItems().add(item);
						}
					}
				}

			} catch (Throwable ex) {
				// Any failure, network or JSON, travels back inside the result instead of being
				// thrown, and onLoadFinished checks it.
				res.setError(ex);
			}
			return res;
		}

		@Override
		public void deliverResult(BarMenuItemsListData result) {

			// Keeps the result so a later start can hand it back without another fetch.
			mResult = result;

			if (isStarted()) {
				super.deliverResult(result);
			}
		}

		@Override
		protected void onStartLoading() {
			// Redelivers a kept result first, then fetches only if content changed or nothing was
			// kept yet.
			if (mResult != null) {
				deliverResult(mResult);
			}

			if (takeContentChanged() || mResult == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		protected void onReset() {
			super.onReset();
			onStopLoading();
		}
	}

	public static class AppListAdapter extends BaseAdapter {
		public static final int ID = App.getInstance().getUniqueIntValue();

		private final LayoutInflater mInflater;

		protected ArrayList<? extends BarMenuItem> mData;

		public AppListAdapter(Context context,
				ArrayList<? extends BarMenuItem> data) {

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mData = data;
		}

		public void setData(ArrayList<? extends BarMenuItem> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is the position, which onItemClick passes on as the starting index.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Inflates and looks up views only for new rows; recycled rows reuse the holder stored
			// in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.bar_menu_item, parent,
						false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.progressView = convertView
						.findViewById(R.id.progressBar2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BarMenuItem item = mData.get(position);
			// While a preview loads, the image is hidden and the spinner shown. On completion they
			// swap back; on failure or cancel only the spinner is hidden.
			if (item.getPreviewImgSrc() != null) {
				ListImageLoader.getInstance().displayImage(
						item.getPreviewImgSrc(), holder.imageView,

						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								view.setVisibility(View.INVISIBLE);
								holder.progressView
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

								holder.progressView.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								view.setVisibility(View.VISIBLE);
								holder.progressView
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

								holder.progressView.setVisibility(View.INVISIBLE);
							}
						}

				);

			} else {
				// Views are recycled, so this reset keeps an old picture from showing in a row
				// without a preview, and a load started for the old item neither shows nor hides it.
				ListImageLoader.getInstance().cancelDisplayTask(holder.imageView);
				holder.imageView.setImageResource(R.drawable.no_image);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			View progressView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			ArrayList<String> imageUrls = new ArrayList<String>();
			// Collects URLs in grid order, so index id in this list is the tapped item. An item
			// without a big image adds null.
			for (BarMenuItem item : mData.getItems()) {
				imageUrls.add(item.getBigImgSrc());
			}
			ImageViewActivity.startActivity(getActivity(), imageUrls, (int) id);
		} catch (Throwable ex) {
			AppLog.e(getActivity(), ex);
		}
	}
}
