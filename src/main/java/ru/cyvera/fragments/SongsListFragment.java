/*
 * Shows karaoke tracks from the local tracks table in a list that can be searched, re-sorted and
 * marked as favourites. A CursorLoader queries the table with the current sort order and search
 * text, adding the subclass filter when the text is empty or digits only, and its cursor feeds
 * CustomCursorAdapter. Typing in the SearchView and clicking the sort menu items change the shared
 * fields m_SearchText and m_SortOrder, then restart the loader through refreshData; typing is
 * debounced by 600 ms. Row checkboxes run FavoritesTask to store the flag and requery the cursor,
 * and context menu items and a row icon open web searches for the track.
 */
package ru.cyvera.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.cyvera.App;
import ru.cyvera.AppLog;
import ru.cyvera.PlaceholderFragment;
import ru.cyvera.R;
import ru.cyvera.db.KaraokeTracksTable;

public class SongsListFragment extends PlaceholderFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private ListView mListView;
    private SimpleCursorAdapter mAdapter;

    /**
     * Shown by the list while it has no rows; its text switches between the loading and no-data
     * strings.
     */
    private TextView m_EmptyView;

    /**
     * Each order part holds a column name with an optional " desc" suffix. m_SortOrder joins them
     * with the last clicked column first and is passed as the sort argument of the table query.
     */
    private String m_NameOrder = "title";
    private String m_AuthorOrder = "author";
    private String m_SortOrder = m_AuthorOrder + "," + m_NameOrder;
    /**
     * Starts empty, so the first search with any non-empty text differs from it and schedules a
     * load.
     */
    private String m_SearchText = "";

    public SongsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created with no cursor, so rows appear only after onLoadFinished swaps one in. The
        // from/to arrays bind four columns, while back_vocal is read directly in bindView.
        mAdapter = new CustomCursorAdapter(getActivity(), R.layout.item_track, null,
                new String[]{"karaoke_id", "title", "author", "favorite"},
                new int[]{R.id.tv_track_code, R.id.tv_track_name, R.id.tv_track_author, R.id.tv_track_favorite}, 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.songs_list_fragment, container, false);
        assert v != null;
        mListView = (ListView) v.findViewById(R.id.lvListSong);
        m_EmptyView = (TextView) v.findViewById(R.id.empty_view);
        mListView.setEmptyView(m_EmptyView);
        mListView.setFastScrollEnabled(true);
        registerForContextMenu(mListView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setAdapter(mAdapter);
        // Loader 0 is started only after the adapter is attached, so the first result has an
        // adapter to fill.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both items read the long-pressed row from this call's menuInfo and look it up in the
        // adapter's current cursor by position.
        SubMenu subMenu = menu.addSubMenu(R.string.find_song_text);
        subMenu.add("alloflyrics.com").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                Cursor c = (Cursor) mAdapter.getItem(info.position);
                String title = c.getString(c.getColumnIndex("title"));
                String author = c.getString(c.getColumnIndex("author"));
                try {
                    // Author and title are joined with a space and encoded together in
                    // Windows-1251, so "ABBA SOS" becomes ABBA+SOS.
                    String url = "http://www.alloflyrics.com/search/?s=" + URLEncoder.encode(author + " " + title, "Windows-1251");
                    Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(searchIntent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        subMenu.add("karaoke.ru").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                Cursor c = (Cursor) mAdapter.getItem(info.position);
                String title = c.getString(c.getColumnIndex("title"));
                String author = c.getString(c.getColumnIndex("author"));
                try {
                    // Here author and title are encoded separately in UTF-8 and joined with a raw
                    // space, unlike the item above.
                    String url = "http://www.karaoke.ru/catalog/search/page/?q=" + URLEncoder.encode(author, "UTF-8") + " " + URLEncoder.encode(title, "UTF-8");
                    Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(searchIntent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Null means no extra condition. Subclasses return a condition such as favorite=1, which the
     * loader applies only to empty or digit-only search text.
     */
    protected String getFilter() {
        return null;
    }

    public void refreshData() {
        // The loading text is set even when the fragment is detached; the loader restarts only
        // while the fragment is added.
        m_EmptyView.setText(R.string.loading);
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public String getUniqueName() {
        return "SongsListFragment";
    }

    /**
     * The handler and runnable debounce searches: each new text cancels the pending refresh and
     * schedules another one.
     */
    Handler mRefreshDelayHandler = new Handler();
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };
    SearchView searchView;

    private void search(String text) {
        // Text equal to the current search, such as a submit right after the same change,
        // schedules nothing.
        if (!m_SearchText.equals(text)) {
            m_SearchText = text;
            // Clearing every pending message and then the runnable leaves at most one refresh
            // queued. Typing a and then ab 200 ms apart loads once, 600 ms after ab.
            mRefreshDelayHandler.removeCallbacksAndMessages(null);
            mRefreshDelayHandler.removeCallbacks(mRefreshRunnable);
            mRefreshDelayHandler.postDelayed(mRefreshRunnable, 600);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so this fragment's items replace whatever the menu already
        // held.
        menu.clear();
        inflater.inflate(R.menu.list_menu, menu);
        configureOptionsMenu(menu);
    }

    @Override
    public void beforeChange() {
        // The listener is detached while the query is cleared, so setQuery does not reach
        // onQueryTextChange and schedule a search. m_SearchText is then reset without a reload.
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(this);
        }
        m_SearchText = "";
    }

    protected void configureOptionsMenu(Menu menu) {

        MenuItem item;

        item = menu.findItem(R.id.menu_item_search);
        assert item != null;
        searchView = (SearchView) item.getActionView();
        assert searchView != null;
        // The query is emptied and the listener attached each time the menu is built; m_SearchText
        // itself is not changed here.
        searchView.setIconifiedByDefault(false);
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(this);

        item = menu.findItem(R.id.menu_item_sort_by_name);
        assert item != null;
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each click flips the direction. Starting from "title" with the author ascending,
                // the order becomes "title desc,author", and the next click returns it to
                // "title,author".
                Boolean desc = !m_NameOrder.contains("desc");
                // The item title alternates between the two hint strings with each click.
                item.setTitle(desc ? R.string.sort_by_name_hint : R.string.sort_by_name_desc_hint);
                m_NameOrder = "title" + ((desc) ? " desc" : "");
                m_SortOrder = m_NameOrder + "," + m_AuthorOrder;
                refreshData();
                return true;
            }
        });

        item = menu.findItem(R.id.menu_item_sort_by_author);
        assert item != null;
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Mirrors the name toggle but puts the author column first: from "author" with the
                // title ascending, the order becomes "author desc,title".
                Boolean desc = !m_AuthorOrder.contains("desc");
                item.setTitle(desc ? R.string.sort_by_author_hint : R.string.sort_by_author_desc_hint);
                m_AuthorOrder = "author" + ((desc) ? " desc" : "");
                m_SortOrder = m_AuthorOrder + "," + m_NameOrder;
                refreshData();
                return true;
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The load runs on a background thread and reads m_SearchText and m_SortOrder only when it
        // runs, so a restart picks up their latest values. For the text 123 the subclass filter is
        // added; for abc the filter is null.
        return new CursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                // The subclass filter only applies to empty or digit-only queries
                if (!TextUtils.isDigitsOnly(m_SearchText)) {
                    return new KaraokeTracksTable(App.getInstance()).getAllCursor(m_SortOrder, m_SearchText, null);
                } else {
                    return new KaraokeTracksTable(App.getInstance()).getAllCursor(m_SortOrder, m_SearchText, getFilter());
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The empty view shows only when the cursor has no rows, so switching to the no-data text
        // here marks the load as finished.
        m_EmptyView.setText(R.string.nodata);
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        m_EmptyView.setText(R.string.nodata);
        // Dropping the cursor empties the list when the loader releases its data.
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        return true;
    }

    public class CustomCursorAdapter extends SimpleCursorAdapter implements CompoundButton.OnCheckedChangeListener {
        /**
         * Column positions are looked up on the first bind and cached. A value of -1 means not yet
         * filled, and later cursors are assumed to have the same column layout.
         */
        private int COLUMN_NAME_INDEX = -1,
                COLUMN_AUTHOR_INDEX = -1,
                COLUMN_ID_INDEX = -1,
                COLUMN_IS_FAVORITE_INDEX = -1,
                COLUMN_BACK_VOCAL_INDEX = -1;

        LayoutInflater mInflater;
        int mLayout;

        public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            mInflater = LayoutInflater.from(context);
            mLayout = layout;
        }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
            // The ViewHolder saves each child lookup, so bindView only updates text, state and
            // listeners on recycled rows.
            View convertView = mInflater.inflate(mLayout, parent, false);
            assert convertView != null;
            ViewHolder holder = new ViewHolder();
            convertView.setBackgroundResource(android.R.color.transparent);
            holder.title = (TextView) convertView.findViewById(R.id.tv_track_name);
            holder.author = (TextView) convertView.findViewById(R.id.tv_track_author);
            holder.id = (TextView) convertView.findViewById(R.id.tv_track_code);
            holder.text_search = (ImageView) convertView.findViewById(R.id.text_search);
            holder.favorite = (CheckBox) convertView.findViewById(R.id.tv_track_favorite);
            holder.favorite.setOnCheckedChangeListener(this);
            holder.music_note = (ImageView) convertView.findViewById(R.id.music_note);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The checkbox tag holds the row's karaoke_id text, which bindView sets.
            new FavoritesTask(compoundButton.getTag().toString(), isChecked).execute();
        }

        @Override
        public void bindView(View v, Context ctx, Cursor c) {
            ViewHolder holder = (ViewHolder) v.getTag();

            fillIndexes(c);

            String title = c.getString(COLUMN_NAME_INDEX);
            String author = c.getString(COLUMN_AUTHOR_INDEX);

            holder.title.setText(title);
            // A new click listener is made on each bind so it captures this row's author and
            // title, not those of the row the view showed before.
            holder.text_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The search query puts the site address before the encoded "author title"
                        // text, joined by an encoded space.
                        String url = "https://www.google.ru/search?q=http://a-minus.org%20"
                                + URLEncoder.encode(author + " " + title, "UTF-8");
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(searchIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.author.setText(author);
            holder.id.setText(c.getString(COLUMN_ID_INDEX));
            // The listener is removed while the checkbox is set from the cursor, so reusing a view
            // for another row does not start a FavoritesTask.
            holder.favorite.setOnCheckedChangeListener(null);
            holder.favorite.setChecked(c.getInt(COLUMN_IS_FAVORITE_INDEX) == 1);
            holder.favorite.setOnCheckedChangeListener(this);
            // The tag is refreshed on every bind because recycled views move between rows.
            holder.favorite.setTag(holder.id.getText());
            // INVISIBLE rather than GONE keeps the note's space, so rows stay aligned whether or
            // not the track has back vocals.
            holder.music_note.setVisibility(c.getInt(COLUMN_BACK_VOCAL_INDEX) == 1 ? View.VISIBLE : View.INVISIBLE);
        }

        private void fillIndexes(Cursor c) {
            if (COLUMN_NAME_INDEX == -1) {
                COLUMN_NAME_INDEX = c.getColumnIndex("title");
                COLUMN_AUTHOR_INDEX = c.getColumnIndex("author");
                COLUMN_ID_INDEX = c.getColumnIndex("karaoke_id");
                COLUMN_IS_FAVORITE_INDEX = c.getColumnIndex("favorite");
                COLUMN_BACK_VOCAL_INDEX = c.getColumnIndex("back_vocal");
            }
        }

        /**
         * Writes the favourite flag off the main thread behind a non-cancelable progress dialog,
         * then requeries the adapter's cursor so the rows show the stored value.
         */
        public class FavoritesTask extends AsyncTask<Void, Void, Void> {
            private String mId;
            private Boolean mAdd;
            private ProgressDialog dialog;
            protected Throwable mEx;

            public FavoritesTask(String id, Boolean add) {
                super();
                mId = id;
                mAdd = add;
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(false);
                // The Russian message says whether the track is being added to or removed from
                // favourites.
                dialog.setMessage(add ? "Добавление в избранное" : "Удаление из избранного");
                dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A new table object is created for each task, with the activity as its context.
                KaraokeTracksTable karaokeTracksTable = new KaraokeTracksTable(getActivity());
                karaokeTracksTable.setIsFavorite(mId, mAdd);
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Errors from showing the dialog are ignored, so the update still runs.
                try {
                    dialog.show();
                } catch (Throwable ignored) {
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Dismissal errors are swallowed, so the refresh below still runs.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Throwable ignored) {
                }

                try {
                    if (mEx != null) {
                        AppLog.e(getActivity(), mEx);
                    } else {
                        // Requery reloads the current cursor in place and notifyDataSetChanged
                        // redraws the rows; any failure is logged instead of thrown.
                        getCursor().requery();
                        notifyDataSetChanged();
                    }
                } catch (Throwable ex) {
                    AppLog.e(getActivity(), ex);
                }
            }
        }

        /**
         * Holds the child views of one row; newView stores it as the row view's tag and bindView
         * reads it back.
         */
        class ViewHolder {
            TextView title,
                    author,
                    id;
            ImageView text_search, music_note;
            CheckBox favorite;
        }
    }
}
