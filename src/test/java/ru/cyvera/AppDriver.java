package ru.cyvera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import karaokefeed.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and reads its screen. */
public final class AppDriver {
    private AppDriver() {
    }

    /** App, then the launcher activity MainActivtiy. */
    public static MainActivtiy start() {
        // setup() runs create, start, resume and makes the window visible; the App has already run
        // onCreate by then.
        return Robolectric.buildActivity(MainActivtiy.class).setup().get();
    }

    /** Runs the main looper until the condition holds: loaders and image loads use other threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 400 rounds with 25 ms sleeps give background work about 10 s before the condition fails.
        for (int i = 0; i < 400; i++) {
            // With no clock advance, this runs only main-looper tasks already due, such as results
            // posted by other threads.
            idle(0);
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs each task as its time comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper for this long, drawing the window every 16 ms as the screen does: the
     * drawer slides only as it is drawn.
     */
    public static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 1000 ms gives 63 frames, at 0, 16, ... 992.
        for (long time = 0; time < millis; time += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    public static ListView drawer(MainActivtiy activity) {
        // The drawer is a framework fragment, and its view is the ListView it builds itself.
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Picks a drawer item by its NavItems id, as a tap on its row does. */
    public static void pick(MainActivtiy activity, String id) {
        List<NavItem> items = NavItems.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                ListView drawer = drawer(activity);
                // A fresh row stands in for the tapped view; position and id are both i.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                // Lets the pick's fragment transaction or started intent settle.
                idle(0);
                return;
            }
        }
        throw new AssertionError("no NavItem " + id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T content(MainActivtiy activity) {
        // Unlike the drawer, the content holders are support fragments, so they live in the
        // support manager.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static ViewPager pager(MainActivtiy activity) {
        return (ViewPager) content(activity).getView().findViewById(R.id.pager);
    }

    /** The content holder's page, made current, as a swipe does. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivtiy activity, int position) {
        ViewPager pager = pager(activity);
        // false skips the scroll animation, so the page becomes current without drawing frames.
        pager.setCurrentItem(position, false);
        idle(0);
        PagerAdapter adapter = pager.getAdapter();
        // Wrapping instantiateItem in startUpdate and finishUpdate commits any page it has to
        // create; an existing page comes back as it is.
        adapter.startUpdate(pager);
        T page = (T) adapter.instantiateItem(pager, position);
        adapter.finishUpdate(pager);
        return page;
    }

    /** A song page's list once its loader has delivered rows. */
    public static ListView songs(final Fragment page, final int rows) throws Exception {
        final ListView list = (ListView) page.getView().findViewById(R.id.lvListSong);
        // The adapter stays null until the loader delivers, so both checks are needed.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The feed stand-in over a copy of stubs/feed/menu, reached through the JVM's proxy settings. */
    public static FeedServer startFeed(File copy) throws IOException {
        // Relative to the test's working directory.
        Path from = Paths.get("stubs/feed/menu");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The walk starts at from itself, which resolves to copy. createDirectories
                // accepts that existing folder, but Files.copy fails on an existing file, so copy
                // must start empty.
                Path to = copy.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        FeedServer feed = new FeedServer(0, copy);
        // Plain-http requests made through HttpURLConnection anywhere in the JVM now go to the
        // feed, and these properties stay set after it stops.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.getPort()));
        return feed;
    }

    /** A gallery page's grid once it holds this many pictures. */
    public static GridView grid(Fragment page, final int pictures) throws Exception {
        final GridView grid = (GridView) page.getView().findViewById(R.id.gridView1);
        idleUntil(() -> grid.getAdapter().getCount() == pictures);
        return grid;
    }

    /** The colour of the picture that a grid cell or viewer page shows, once it has loaded. */
    public static int shownColour(final ImageView view) throws Exception {
        // A drawable not loaded from a resource reports -1, so a resource placeholder keeps this
        // waiting.
        idleUntil(() -> view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
        // The mask drops alpha: an opaque 0xffff9800 pixel gives 0xff9800.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) & 0xffffff;
    }

    /** The options menu as the action bar last built it. */
    public static Menu menu(MainActivtiy activity) {
        // Lets any posted rebuild of the action bar menu run first.
        idle(0);
        return shadowOf(activity).getOptionsMenu();
    }

    /** Types into the action bar's SearchView. */
    public static void type(MainActivtiy activity, String text) {
        ((SearchView) menu(activity).findItem(R.id.menu_item_search).getActionView()).setQuery(text, false);
    }

    /** Types into the action bar's SearchView and waits out its 600 ms debounce. */
    public static void search(MainActivtiy activity, String text) {
        type(activity, text);
        // The query is applied, but results still come through a loader, so callers follow this
        // with awaitCodes.
        idle(600);
    }

    /** The codes of the rows, once the list shows exactly these. */
    public static void awaitCodes(final ListView list, String... codes) throws Exception {
        final List<String> expected = Arrays.asList(codes);
        // Order counts, so this also checks sorting.
        idleUntil(() -> list.getAdapter() != null && expected.equals(column(list, R.id.tv_track_code)));
    }

    /** Whether the row, bound afresh from the list's cursor, shows a ticked favourite box. */
    public static boolean isFavourite(ListView list, int row) {
        // A null convertView makes the adapter bind a new row, so the row reflects the current
        // cursor.
        View view = list.getAdapter().getView(row, null, list);
        return ((CheckBox) view.findViewById(R.id.tv_track_favorite)).isChecked();
    }

    /** The text that each row shows in the view with this id. */
    public static List<String> column(ListView list, int viewId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
