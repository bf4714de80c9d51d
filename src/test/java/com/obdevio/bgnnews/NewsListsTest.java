/*
 * Opens each list screen the way the app does and checks its pager and rows against the server's
 * data, read from stubs/portal/data.json. The first five titles go to a five-page pager and the
 * rest to rows below it, so row r stands for list position r + 5. Tapping a row or a page image
 * must leave MultiNewDetail's static list and page on that position and that news. A last test
 * cancels each screen's spinner and checks that the screen closes with no rows.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IManset;
import com.obdevio.server.Services;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Issue 8: a category's news, the most-read list and all headlines, each opened as the app does. */
@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {

	@Before
	public void firstRun() {
		FirstRun.reset();
	}

	/** Job 1: the menu's first category row opens News on that category. */
	@Test
	public void categoryNewsFromTheMenu() throws Exception {
		MainActivity main = home();
		// Taps the menu row titled GÜNDEM, whose intent must target News.
		Intent intent = menuRow(main, "GÜNDEM");
		assertEquals(News.class.getName(), intent.getComponent().getClassName());

		News news = Robolectric.buildActivity(News.class, intent).setup().get();
		List<String> expected = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		// The expected order is the category's news sorted newest first, kept with their ids for
		// the detail checks.
		for (JSONObject n : newsOfCategory(1)) {
			expected.add(n.getString("Title"));
			ids.add(n.getString("Id"));
		}
		assertEquals("GÜNDEM", text(news, R.id.catname));
		showsList(news, expected);

		// a row and a page each open MultiNewDetail on their own title
		opensDetailOn(news, rowsOf(news).getChildAt(0), 5, ids.get(5));
		// Row 0 above stands for position 5 because positions 0 to 4 are pages; page 0's image
		// stands for position 0.
		opensDetailOn(news, pageImage(news, 0), 0, ids.get(0));

		// The back arrow finishes News.
		news.findViewById(R.id.ustmenu_geri).performClick();
		assertTrue(news.isFinishing());
	}

	/** Job 2: the menu's MOST READ row opens the most-read list, shown the same way. */
	@Test
	public void mostReadFromTheMenu() throws Exception {
		MainActivity main = home();
		Intent intent = menuRow(main, "MOST READ");
		MostRead most = Robolectric.buildActivity(MostRead.class, intent).setup().get();
		// The rows appear later, so the test waits for them before fetching the list to compare.
		Wait.until("the most-read rows", () -> rowsOf(most).getChildCount() > 0);
		// what the app's own call gives for the same list (the order moves with reads)
		List<String> expected = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for (IManset m : Services.getMostRead("http://news.example/m.ashx?cmd=getmostread")) {
			expected.add(m.title);
			ids.add(m.itemId);
		}
		// Ten most-read items, each of them a title from the data file's news.
		assertEquals(10, expected.size());
		assertTrue(newsTitles().containsAll(expected));

		assertEquals("MOST READ", text(most, R.id.catname));
		showsList(most, expected);
		// Row 2 stands for position 7, which is 2 + 5.
		opensDetailOn(most, rowsOf(most).getChildAt(2), 7, ids.get(7));
		opensDetailOn(most, pageImage(most, 0), 0, ids.get(0));
	}

	/** Job 3: the home screen's "all headlines" opens MansetAll. */
	@Test
	public void allHeadlinesFromTheHomeScreen() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.mansetbartumu).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MansetAll all = Robolectric.buildActivity(MansetAll.class, intent).setup().get();

		// Headlines are expected in data-file order, unsorted.
		JSONArray headlines = data().getJSONArray("headlines");
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < headlines.length(); i++)
			expected.add(headlines.getJSONObject(i).getString("ShortTitle"));
		assertEquals("HEADLINES", text(all, R.id.catname));
		showsList(all, expected);

		// the indicator fades out two seconds after the pager shows
		View indicator = all.findViewById(R.id.circleIndicator);
		Animation fade = indicator.getAnimation();
		assertNotNull(fade);
		// 2.5 s of looper time is past the two-second delay, and the indicator must then be GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.GONE, indicator.getVisibility());
		// a drag shows it; a drag while the next fade-out runs keeps it shown
		all.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		all.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		// 1.5 s passes, which is less than two seconds, before the second drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		all.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		assertEquals(View.VISIBLE, indicator.getVisibility());

		String id12 = headlines.getJSONObject(12).getString("NewsId");
		// Row 7 stands for position 12, which is 7 + 5.
		opensDetailOn(all, rowsOf(all).getChildAt(7), 12, id12);
		opensDetailOn(all, pageImage(all, 0), 0, headlines.getJSONObject(0).getString("NewsId"));
	}

	/** Cancelling a list's spinner closes the screen; its download's late answer is let go. */
	@Test
	public void cancellingTheSpinnerClosesTheScreen() throws Exception {
		// Each case pairs a screen with the extras it needs; MostRead needs none.
		Intent category = new Intent().putExtra("name", "GÜNDEM").putExtra("id", "1");
		Intent comments = new Intent().putExtra("id", "1001").putExtra("type", "news");
		for (Object[] screen : new Object[][] { { News.class, category }, { MostRead.class, new Intent() },
				{ Comments.class, comments } }) {
			// The latch from Wait.holdTasks is released only after the destroy below, so the
			// download's answer arrives at a screen that is already gone.
			CountDownLatch closed = Wait.holdTasks();
			@SuppressWarnings("unchecked")
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup();
			// Cancelling the spinner dialog and then idling must finish the screen.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			c.pause().stop().destroy();
			closed.countDown();
			Wait.forTasks();
			assertTrue(c.get().isFinishing());
			// The late answer must add no rows.
			assertEquals(0, rowsOf(c.get()).getChildCount());
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** The home screen, loaded: its categories are in the local table, the menu can list them. */
	private static MainActivity home() {
		// Cleared so that the checks after a tap see only what this test's taps stored.
		MultiNewDetail.catData = new ArrayList<>();
		MultiNewDetail.currentPage = 0;
		// Built directly, without Start; its load is done once the bottom ad shows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until("the home screen", () -> main.findViewById(R.id.addDown).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Opens the sliding menu and taps the row with that title; returns the intent it started. */
	private static Intent menuRow(MainActivity main, String title) {
		main.findViewById(R.id.ustmenu_menu).performClick();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		ListAdapter rows = menu.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built fresh from the adapter so its title can be read even off screen,
			// and the built view is passed with the click.
			View row = rows.getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				menu.performItemClick(row, i, rows.getItemId(i));
				return shadowOf(main).getNextStartedActivity();
			}
		}
		// A missing row title fails the test rather than returning null.
		throw new AssertionError("no menu row " + title);
	}

	/** Pages 0-4 carry the first five titles, the rows below the rest, alternating layouts. */
	private static void showsList(FragmentActivity a, List<String> titles) {
		// The row count is the title count minus five: 15 titles give 10 rows.
		Wait.until("the list rows", () -> rowsOf(a).getChildCount() == titles.size() - 5);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			final int p = i;
			// Jumps to page p without animation; the page's fragment is found by tag and waited on
			// until its header shows title p.
			pager.setCurrentItem(p, false);
			Wait.until("page " + p, () -> titles.get(p).equals(
					((TextView) page(a, p).findViewById(R.id.news_header)).getText().toString()));
		}
		// Returns to page 0, which the callers' page 0 taps use.
		pager.setCurrentItem(0, false);
		for (int j = 5; j < titles.size(); j++) {
			// Row j - 5 holds title j.
			View row = rowsOf(a).getChildAt(j - 5);
			assertEquals(titles.get(j), ((TextView) row.findViewById(R.id.news_header)).getText().toString());
			// odd positions use fg_item (no background), even ones fg_item_x
			assertEquals("row " + j, j % 2 == 0, row.getBackground() != null);
		}
	}

	/** Clicks v and checks that it opens MultiNewDetail on that position of the list, on that news. */
	private static void opensDetailOn(Activity a, View v, int position, String newsId) {
		Wait.until("the click handler", () -> v.hasOnClickListeners());
		v.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MultiNewDetail.class.getName(), intent.getComponent().getClassName());
		// A click must start exactly one screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		// MultiNewDetail opens its pager on currentPage of catData
		assertEquals(position, MultiNewDetail.currentPage);
		assertEquals(newsId, MultiNewDetail.catData.get(position).itemId);
	}

	private static View page(FragmentActivity a, int i) {
		// The support FragmentPagerAdapter tags its fragments android:switcher:<pager
		// id>:<position>, so page i is found without going through the adapter.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	private static View pageImage(FragmentActivity a, int i) {
		return page(a, i).findViewById(R.id.fi_itemImg);
	}

	private static android.view.ViewGroup rowsOf(Activity a) {
		return (android.view.ViewGroup) a.findViewById(R.id.tmpMainLay);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static JSONObject data() throws Exception {
		// The path is relative to the working directory the tests run in.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/data.json")),
				StandardCharsets.UTF_8));
	}

	/** The category's news, newest first, as the portal lists them. */
	private static List<JSONObject> newsOfCategory(int id) throws Exception {
		// Keeps only the news whose CategoryId equals id.
		JSONArray all = data().getJSONArray("news");
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("CategoryId") == id)
				out.add(all.getJSONObject(i));
		// Sorts in descending order of the Date string, compared as text, so later dates come
		// first only when the strings sort that way.
		out.sort((x, y) -> y.optString("Date").compareTo(x.optString("Date")));
		return out;
	}

	private static List<String> newsTitles() throws Exception {
		JSONArray all = data().getJSONArray("news");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			out.add(all.getJSONObject(i).getString("Title"));
		return out;
	}
}
