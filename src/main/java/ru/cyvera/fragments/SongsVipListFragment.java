/*
 * Shows a searchable, sortable list of tracks read from KaraokeVipTracksTable, loaded through a
 * CursorLoader and drawn by a custom cursor adapter. The search text and sort order live in fields
 * that the loader's background query reads each time refreshData restarts loader 0, so changing
 * either field and then refreshing is what updates the list. Typing in the search view is
 * debounced through a Handler: the reload runs 600 ms after the last change. Each row's favorite
 * checkbox starts an AsyncTask that writes the flag and then requeries the adapter's cursor. A
 * long-press context menu and a per-row icon open web searches for the song in a browser.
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

import ru.cyvera.App;
import ru.cyvera.AppLog;
import ru.cyvera.PlaceholderFragment;
import ru.cyvera.R;
import ru.cyvera.db.KaraokeVipTracksTable;

/**
 * The fragment is its own loader callback and search-query listener, so both the loader and the
 * search view call back into the methods below.
 */
public class SongsVipListFragment extends PlaceholderFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    private ListView mListView;

    SearchView searchView;

    private TextView m_EmptyView;

    private SimpleCursorAdapter mAdapter;

    /**
     * The sort fields hold ORDER BY fragments, with an optional " desc" suffix that the sort menu
     * handlers toggle.
     */
    private String m_NameOrder = "title";
    private String m_AuthorOrder = "author";
    /**
     * The column whose sort item was clicked last goes first, e.g. clicking sort-by-name from the
     * start gives "title desc,author".
     */
    private String m_SortOrder = m_AuthorOrder + "," + m_NameOrder;
    /**
     * Starts empty and is compared in search, so a repeated identical query does not schedule a
     * reload.
     */
    private String m_SearchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu would not be invoked and the search
        // view and sort items would never be wired.
        setHasOptionsMenu(true);

        // Create an empty adapter we will use to display the loaded data.
        // We pass null for the cursor, then update it in onLoadFinished()
        mAdapter = new CustomCursorAdapter(getActivity(), R.layout.item_track,
                null,
                new String[]{"karaoke_id", "title", "author", "favorite"},
                new int[]{R.id.tv_track_code, R.id.tv_track_name, R.id.tv_track_author, R.id.tv_track_favorite}, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.songs_list_fragment, container, false);
        assert v != null;
        mListView = (ListView) v.findViewById(R.id.lvListSong);
        m_EmptyView = (TextView)v.findViewById(R.id.empty_view);
        // The list shows this text view whenever the adapter has no rows; refreshData and the
        // loader callbacks switch its text between loading and no-data.
        mListView.setEmptyView(m_EmptyView);
        mListView.setFastScrollEnabled(true);
        // Registering the list makes a long press on a row call onCreateContextMenu with that
        // row's AdapterContextMenuInfo.
        registerForContextMenu(mListView);
        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is shared with refreshData; initLoader reconnects to an existing loader with
        // that id instead of querying again.
        mListView.setAdapter(mAdapter);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * menuInfo is final so both click listeners can read the pressed row's position when an item
     * is chosen, after the menu was built.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    final ContextMenu.ContextMenuInfo menuInfo){
        SubMenu subMenu = menu.addSubMenu(R.string.find_song_text);
        subMenu.add("alloflyrics.com").setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // getItem on a cursor adapter returns the adapter's cursor moved to that
                    // position, so the column reads below come from the pressed row.
                    Cursor c = (Cursor)mAdapter.getItem(info.position);
                    String name = c.getString(c.getColumnIndex("title"));
                    String author = c.getString(c.getColumnIndex("author"));
                    try {
                        // Author and title are joined with a space and encoded together in
                        // Windows-1251, e.g. "A B" becomes "A+B" before it is appended to the
                        // query.
                        String url = "http://www.alloflyrics.com/search/?s=" + java.net.URLEncoder.encode(author + " " + name, "Windows-1251");
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(searchIntent);
                    } catch (UnsupportedEncodingException e) {
                        // On an encoding failure the trace is printed and no browser is started;
                        // the item still reports the click as handled.
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        subMenu.add("karaoke.ru").setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    Cursor c = (Cursor)mAdapter.getItem(info.position);
                    String name = c.getString(c.getColumnIndex("title"));
                    String author = c.getString(c.getColumnIndex("author"));
                    try {
                        // Here author and title are each encoded in UTF-8 separately and joined in
                        // the URL string.
                        String url = "http://www.karaoke.ru/catalog/search/page/?q=" + java.net.URLEncoder.encode(author, "UTF-8") + " " + java.net.URLEncoder.encode(name, "UTF-8");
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
     * Passed as the third argument of getAllCursor only when the search text is all digits or
     * empty; this class returns null.
     */
    protected String getFilter()
    {
        return null;
    }

    public void refreshData()
    {
        // The empty view shows the loading text until onLoadFinished replaces it with the no-data
        // text. The loader restarts only while the fragment is added.
        m_EmptyView.setText(R.string.loading);
        if (isAdded())
            getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public String getUniqueName() 
    {
        return "SongsVipListFragment";
    }
    
    /**
     * Each change cancels any pending reload and posts a new one, so typing "abc" quickly leaves
     * only the reload posted after "c", which runs 600 ms later.
     */
    private void search(String s)
    {
        if(!m_SearchText.equals(s))
        {
            m_SearchText = s;

            mRefreshDelayHandler.removeCallbacksAndMessages(null);
            mRefreshDelayHandler.removeCallbacks(mRefreshRunnable);
            mRefreshDelayHandler.postDelayed(mRefreshRunnable, 600);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from list_menu, so calling this again does not add
        // duplicate search or sort items.
        menu.clear();
        inflater.inflate(R.menu.list_menu, menu);
        configureOptionsMenu(menu);
    }

    /**
     * The listener is detached while the query is cleared, because setQuery fires
     * onQueryTextChange, which would call search and schedule a reload.
     */
    @Override
    public void beforeChange()
    {
        if(searchView != null)
        {
            searchView.setOnQueryTextListener(null);
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(this);
        }

        // The field is reset directly, with no reload; the next loader run uses the empty search.
        m_SearchText = "";
    }
    
    protected void configureOptionsMenu(Menu menu) 
    {
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        assert searchItem != null;
        searchView = (SearchView) searchItem.getActionView();
        assert searchView != null;
        // Not iconified by default keeps the search field expanded rather than showing only an
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(this);

        MenuItem item = menu.findItem(R.id.menu_item_sort_by_name);
        assert item != null;
        item.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() 
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // desc is true when the current order is ascending, so each click flips
                        // it: "title" becomes "title desc", and a second click gives "title"
                        // again. The item title changes along with it.
                        Boolean desc = !m_NameOrder.contains("desc");
                        item.setTitle(desc ? R.string.sort_by_name_hint : R.string.sort_by_name_desc_hint);
                        m_NameOrder = "title" + (desc ? " desc" : "");
                        m_SortOrder = m_NameOrder + "," + m_AuthorOrder; 
                        refreshData();
                        return true;
                    }
        });
        
        item = menu.findItem(R.id.menu_item_sort_by_author);
        assert item != null;
        item.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() 
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Same toggle for author; the author fragment is put first in m_SortOrder,
                        // so "author desc,title" sorts by author and then by title.
                        Boolean desc = !m_AuthorOrder.contains("desc");
                        item.setTitle(desc ? R.string.sort_by_author_hint : R.string.sort_by_author_desc_hint);
                        m_AuthorOrder = "author" + (desc ? " desc" : "");
                        m_SortOrder = m_AuthorOrder + "," + m_NameOrder; 
                        refreshData();
                        return true;
                    }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
        // loadInBackground is overridden to query the table directly instead of a content provider
        // URI. It reads m_SearchText and m_SortOrder at load time, so a restart sees their current
        // values.
        return new CursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() 
            {
                // TextUtils.isDigitsOnly is true for "" and for text such as "123", which then
                // goes with getFilter(); text such as "abc" goes with a null filter.
                return (!TextUtils.isDigitsOnly(m_SearchText)) ? 
                        	new KaraokeVipTracksTable(App.getInstance()).getAllCursor(m_SortOrder, m_SearchText, null) :
                        	new KaraokeVipTracksTable(App.getInstance()).getAllCursor(m_SortOrder, m_SearchText, getFilter());
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loading text is replaced by the no-data text, so the empty view shows it only when
        // the result has no rows.
        m_EmptyView.setText(R.string.nodata);
        // swapCursor does not close the old cursor, since the loader owns the cursors it delivers.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        m_EmptyView.setText(R.string.nodata);
        mAdapter.swapCursor(null);
    }

    /**
     * Submitting and typing both go through search, so a submit with unchanged text does not
     * reload; returning true marks the event handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        search(query);
        return true;
    }
    
    @Override
    public boolean onQueryTextChange(String newText)
    {
        search(newText);
        return true;
    }

    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so refreshData
     * runs on that thread when the delay ends.
     */
    Handler mRefreshDelayHandler = new Handler();
    Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            refreshData();
        }
    };

    /**
     * Row views keep their child views in a ViewHolder tag, and the adapter itself listens to
     * every row's favorite checkbox.
     */
    public class CustomCursorAdapter extends SimpleCursorAdapter implements CompoundButton.OnCheckedChangeListener
    {
        /**
         * Column indexes stay -1 until the first bindView and are then kept for every later
         * cursor, so swapped cursors must have the same column layout.
         */
        private int COLUMN_NAME_INDEX = -1;
        private int COLUMN_AUTHOR_INDEX = -1;
        private int COLUMN_ID_INDEX = -1;
        private int COLUMN_IS_FAVORITE_INDEX = -1;
        private int COLUMN_BACK_VOCAL_INDEX = -1;

        LayoutInflater mInflater;
        int mLayout;

        public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            mInflater = LayoutInflater.from(context);
            mLayout = layout;
        }

        class ViewHolder
        {
            TextView title;
            TextView author;
            TextView id;
            ImageView text_search;
            CheckBox favorite;
            ImageView music_note;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Views are inflated only here; recycled views skip this and go straight to bindView,
            // which reads the holder from the tag.
            View convertView = mInflater.inflate(mLayout, parent, false);
            assert convertView != null;
            ViewHolder holder = new ViewHolder();
            convertView.setBackgroundResource(android.R.color.transparent);
            holder.title = (TextView) convertView.findViewById(R.id.tv_track_name);
            holder.author = (TextView) convertView.findViewById(R.id.tv_track_author);
            holder.id = (TextView) convertView.findViewById(R.id.tv_track_code);
            holder.text_search = (ImageView)convertView.findViewById(R.id.text_search);

            holder.favorite = (CheckBox) convertView.findViewById(R.id.tv_track_favorite);
            // The listener is set once here; bindView detaches and reattaches it around each
            // programmatic state change.
            holder.favorite.setOnCheckedChangeListener(this);
            holder.music_note = (ImageView) convertView.findViewById(R.id.music_note);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag holds the row's karaoke_id text, set in bindView, which names the track to
            // update.
            new FavoritesTask(compoundButton.getTag().toString(), isChecked).execute();
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            ViewHolder holder = (ViewHolder) view.getTag();
            fillIndexes(cursor);
            final String title = cursor.getString(COLUMN_NAME_INDEX);
            final String author = cursor.getString(COLUMN_AUTHOR_INDEX);
            holder.title.setText(title);
            
            // A new listener is set on every bind so it captures this row's title and author even
            // when the view is recycled for another row.
            holder.text_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = "https://www.google.ru/search?q=http://a-minus.org%20" + java.net.URLEncoder.encode(author + " " + title, "UTF-8");
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(searchIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.author.setText(author);
            holder.id.setText(cursor.getString(COLUMN_ID_INDEX));
            // Without detaching, setChecked on a recycled view would fire onCheckedChanged and
            // write the previous row's state to this track.
            holder.favorite.setOnCheckedChangeListener(null);
            holder.favorite.setChecked(cursor.getInt(COLUMN_IS_FAVORITE_INDEX)==1);
            holder.favorite.setOnCheckedChangeListener(this);
            // The tag is set after the checked state, but the listener only reads it on a user
            // toggle, when it is already current.
            holder.favorite.setTag(holder.id.getText());

            // INVISIBLE rather than GONE keeps the note's space, so rows line up whether back
            // vocals are flagged or not.
            holder.music_note.setVisibility(cursor.getInt(COLUMN_BACK_VOCAL_INDEX)==1 ? View.VISIBLE : View.INVISIBLE);
        }

        private void fillIndexes(Cursor cursor)
        {
            if(COLUMN_NAME_INDEX == -1)
            {
                COLUMN_NAME_INDEX = cursor.getColumnIndex("title");
                COLUMN_AUTHOR_INDEX = cursor.getColumnIndex("author");
                COLUMN_ID_INDEX = cursor.getColumnIndex("karaoke_id");
                COLUMN_IS_FAVORITE_INDEX = cursor.getColumnIndex("favorite");
                COLUMN_BACK_VOCAL_INDEX = cursor.getColumnIndex("back_vocal");
            }
        }

        /**
         * Shows a non-cancelable progress dialog, writes the favorite flag on a background thread,
         * then requeries the adapter's cursor on the UI thread.
         */
        public class FavoritesTask extends AsyncTask<Void, Void, Void> {

            private ProgressDialog dialog;

            private String mId;
            private Boolean mAdd;
            protected Throwable mEx;

            public FavoritesTask(String id, Boolean add) {
                mId = id;
                mAdd = add;
                // The dialog is built with the current activity, so the task must be created while
                // the fragment is attached.
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setMessage(add?"Добавление в избранное":"Удаление из избранного");
                dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The write runs off the UI thread; the result is seen only after onPostExecute
                // requeries.
                KaraokeVipTracksTable karaokeVipTracksTable = new KaraokeVipTracksTable(getActivity());
                karaokeVipTracksTable.setIsFavorite(mId, mAdd);
                return null;
            }

            @Override
            protected void onPreExecute() {
                try {
                    // A failure to show the dialog, such as when the window is gone, is swallowed
                    // and the write still proceeds.
                    dialog.show();
                } catch(Throwable e) {
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try
                {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch(Throwable e){
                }

                try
                {
                    if (mEx != null) {
                        AppLog.e(getActivity(), mEx);
                    } else {
                        // Requerying re-runs the cursor's query so the checkbox state reflects the
                        // stored flag, and notifyDataSetChanged redraws the rows.
                        getCursor().requery();
                        CustomCursorAdapter.this.notifyDataSetChanged();
                    }
                } catch(Throwable e) {
                    // Any failure while refreshing is logged against the activity rather than
                    // thrown.
                    AppLog.e(getActivity(), e);
                }
            }
        }
    }
}
