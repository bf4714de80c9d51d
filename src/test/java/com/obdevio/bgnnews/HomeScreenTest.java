/*
 * Drives the home screen under Robolectric and checks each part against what the server returns
 * for the same command. Every test begins at Start, follows the intent it queues into
 * MainActivity, and waits until the bottom ad is visible before it checks anything. Expected
 * values come from served and get, which fetch and parse one m.ashx command. Taps are checked
 * through the next started intent, and news taps also through the static list and page that
 * MultiNewDetail reads.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.base.IAuthor;
import com.obdevio.bgnnews.base.ICategory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The home screen (issue 5), run from Start against the portal stand-in; one test per job. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void firstRun() {
		// Runs before every test so that the database, context and static lists of an earlier test
		// cannot leak into this one.
		FirstRun.reset();
	}

	/** Job 1. */
	@Test
	public void startShowsSplashOpensHomeAndStoresCategories() throws Exception {
		// Start shows a splash whose first child is the app name, finishes itself at once, and
		// leaves its MainActivity intent queued for home(intent).
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		ViewGroup splash = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(start.getString(R.string.app_name), ((TextView) splash.getChildAt(0)).getText().toString());
		assertTrue(start.isFinishing());
		home(shadowOf(start).getNextStartedActivity());

		// The categories served with onlymenu=1 must be stored in the local table in the same
		// order, field by field.
		JSONArray served = served("getCategories&onlymenu=1").getJSONArray("Items");
		List<ICategory> table = CategoryDAC.getCategories();
		assertEquals(served.length(), table.size());
		for (int i = 0; i < served.length(); i++) {
			JSONObject c = served.getJSONObject(i);
			ICategory row = table.get(i);
			assertEquals(c.getString("Name"), row.title);
			assertEquals(c.getString("Id"), row.id);
			assertEquals(c.getString("Color"), row.color);
			// Only the first three served categories are stored as active (1); for example, with
			// six served, rows 3 to 5 get 0.
			assertEquals(i < 3 ? 1 : 0, row.active);
		}
	}

	/** Job 2. */
	@Test
	public void headlinePagerShowsHeadlinesAndOpensTheTappedOne() throws Exception {
		MainActivity main = home();
		JSONArray heads = served("getheadlines").getJSONArray("Items");
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The pager holds at most 18 headlines: 20 served give 18 pages, and 12 served give 12.
		assertEquals(Math.min(18, heads.length()), pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		// The indicator's current page is a private field, so it is read through reflection to
		// show that the indicator followed the pager to page 2.
		Field current = com.obdevio.viewpagerindicator.CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		current.setAccessible(true);
		assertEquals(2, current.getInt(main.findViewById(R.id.circleIndicator)));

		// The page's image shows up after setup, so the test waits for its drawable before it
		// reads the page's title and spot.
		FragmentManset page = (FragmentManset) ((FragmentAdapter) pager.getAdapter()).getItem(2);
		Wait.until("headline 2", () -> ((ImageView) page.v.findViewById(R.id.fi_itemImg)).getDrawable() != null);
		JSONObject h = heads.getJSONObject(2);
		assertEquals(h.getString("ShortTitle"), text(page.v, R.id.mansetTitle));
		assertEquals(h.getString("SpotTitle"), text(page.v, R.id.mansetSpot));

		page.v.findViewById(R.id.fi_itemImg).performClick();
		// Tapping the image must hand MultiNewDetail the headline list, opened at page 2.
		opensDetail(main, 2, h.getString("NewsId"));
	}

	/** Job 3. */
	@Test
	public void columnistsRowOpensArticleAndAuthorList() throws Exception {
		MainActivity main = home();
		// The authors command answers with a bare array rather than an object with Items, so its
		// body is parsed directly.
		JSONArray authors = new JSONArray(get("getauthors"));
		ViewGroup line = (ViewGroup) main.findViewById(R.id.author).findViewById(R.id.scrollLineLay);
		assertEquals(authors.length(), line.getChildCount());
		for (int i = 0; i < authors.length(); i++) {
			View item = line.getChildAt(i);
			assertEquals(authors.getJSONObject(i).getString("AuthorName"), text(item, R.id.authorName));
			assertEquals(authors.getJSONObject(i).getString("LastArticleTitle"), text(item, R.id.si_itemText));
			ImageView photo = (ImageView) item.findViewById(R.id.si_itemImg);
			// The photo's click listener is checked along with its drawable because the tap on
			// author 1 below depends on it.
			Wait.until("author photo " + i, () -> photo.getDrawable() != null && photo.hasOnClickListeners());
		}

		JSONObject a = authors.getJSONObject(1);
		line.getChildAt(1).findViewById(R.id.si_itemImg).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The article screen is picked by the author's LastArticleId, passed in the extra named
		// item.
		assertEquals(a.getString("LastArticleId"), next.getStringExtra("item"));
		AuthorArticle article = Robolectric.buildActivity(AuthorArticle.class, next).setup().get();
		// AuthorArticle loads the article itself; its header shows the article title and its top
		// bar shows the author's name.
		Wait.until("the article", () -> a.getString("LastArticleTitle").equals(text(article, R.id.nd_header)));
		assertEquals(a.getString("AuthorName"), text(article, R.id.topbarcatname));

		// The author block's own category_tumu button opens AuthorList, which is built here from
		// the intent it started.
		main.findViewById(R.id.author).findViewById(R.id.category_tumu).performClick();
		AuthorList list = Robolectric.buildActivity(AuthorList.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView rows = (ListView) list.findViewById(R.id.authorList);
		// The list fills later, with one row per author, and each row carries the title of that
		// author's latest article.
		Wait.until("the latest articles", () -> rows.getAdapter().getCount() == authors.length());
		for (int i = 0; i < authors.length(); i++)
			assertEquals(authors.getJSONObject(i).getString("LastArticleTitle"),
					((IAuthor) rows.getAdapter().getItem(i)).Title);
	}

	/** Job 4. */
	@Test
	public void categoryRowsShowFiveItemsPageOnAndOpenTheTappedItem() throws Exception {
		MainActivity main = home();
		List<ICategory> active = CategoryDAC.getActiveCategories();
		// homePage fetches the rows for the active categories in their stored order and asserts
		// that the server keeps that order.
		JSONArray served = homePage(active);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.tmpMainLay);
		assertEquals(active.size(), rows.getChildCount());
		for (int r = 0; r < active.size(); r++) {
			View row = rows.getChildAt(r);
			assertEquals(active.get(r).title, text(row, R.id.catTitleDisp));
			// Each row's background is the category's colour string, parsed to an int.
			assertEquals(Color.parseColor(active.get(r).color), ((ColorDrawable) row.getBackground()).getColor());
			// A row starts out with the first five item titles.
			assertEquals(titles(served.getJSONObject(r).getJSONArray("Items"), 5), shown(row));
		}

		View row = rows.getChildAt(0);
		JSONArray items = served.getJSONObject(0).getJSONArray("Items");
		// Each tap on DahaFazlaText adds five titles, up to 18: 5 becomes 10, then 15, then 18,
		// and a fourth tap stays at 18.
		for (int n : new int[] { 10, 15, 18, 18 }) {
			row.findViewById(R.id.DahaFazlaText).performClick();
			assertEquals(titles(items, n), shown(row));
		}

		// Child 7 is the eighth item, and it only exists after the taps above.
		ImageView seventh = (ImageView) ((ViewGroup) row.findViewById(R.id.scrollLineLay)).getChildAt(7)
				.findViewById(R.id.si_itemImg);
		// The item's click listener is attached later, so the test waits for it before tapping.
		Wait.until("item 7", () -> seventh.hasOnClickListeners());
		seventh.performClick();
		opensDetail(main, 7, items.getJSONObject(7).getString("NewsId"));
	}

	/** Job 4: a visible category the portal has no news for leaves no row and stops none after it. */
	@Test
	public void categoryRowsSkipAnEmptyCategoryAndEndTheSpinnerWithNone() throws Exception {
		// Adds a category the server has no news for; as the row count and first title below show,
		// it comes first among the active categories.
		CategoryDAC.insert("YEREL", 99, 1, -1, "#c0392b");
		MainActivity main = home();
		List<ICategory> active = CategoryDAC.getActiveCategories();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.tmpMainLay);
		// The empty category gets no row while the others still do, so there is one row fewer than
		// there are active categories.
		assertEquals(active.size() - 1, rows.getChildCount());
		assertEquals(active.get(1).title, text(rows.getChildAt(0), R.id.catTitleDisp));

		// with every category unchecked the loading spinner still goes
		for (ICategory c : active)
			CategoryDAC.invisible(Integer.valueOf(c.id), 0);
		// With zero categories, home() must still reach the visible bottom ad, and the spinner
		// must be dismissed.
		home();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 5. */
	@Test
	public void adsShowAndCountTheirClicks() throws Exception {
		MainActivity main = home();
		// Each entry holds the location code sent to getadd, the ad's container and its image
		// view.
		int[][] ads = { { 64, R.id.addUp, R.id.addImageViewUp }, { 66, R.id.addDown, R.id.addImageViewDown } };
		for (int[] ad : ads) {
			JSONObject served = served("getadd&location=" + ad[0]);
			ImageView image = (ImageView) main.findViewById(ad[2]);
			assertEquals(View.VISIBLE, main.findViewById(ad[1]).getVisibility());
			Wait.until("ad image " + ad[0], () -> image.getDrawable() != null);

			// Clicks are read from the server before and after the tap, so only the difference
			// counts: 3 before must become 4.
			int before = clicks(served.getString("AddId"));
			image.performClick();
			// The tap opens ClickUrl in a VIEW intent and records one click on the server.
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(served.getString("ClickUrl"), browser.getDataString());
			assertEquals(before + 1, clicks(served.getString("AddId")));
		}
	}

	/** Job 6. */
	@Test
	public void allHeadlinesOpensMansetAll() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.mansetbartumu).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MansetAll.class.getName(), next.getComponent().getClassName());
		MansetAll all = Robolectric.buildActivity(MansetAll.class, next).setup().get();
		JSONArray heads = served("getheadlines").getJSONArray("Items");
		ViewGroup list = (ViewGroup) all.findViewById(R.id.tmpMainLay);
		// MansetAll's list starts after the first five headlines, which go to its pager: 20 served
		// give 15 rows, and the first row is headline 5.
		Wait.until("the headline list", () -> list.getChildCount() == heads.length() - 5);
		assertEquals(heads.getJSONObject(5).getString("ShortTitle"), text(list.getChildAt(0), R.id.news_header));
	}

	/** Job 7. */
	@Test
	public void settingsUncheckReloadsHomeWithoutTheCategory() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.hm_catUpdateImgBtn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
		ListView list = settings.getListView();
		// Runs posted work so that the rows' checked state is set before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(list.isItemChecked(0));
		// Clicking row 0 unchecks the first active category; pressing back then finishes Settings
		// with RESULT_OK.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		List<ICategory> active = CategoryDAC.getActiveCategories();
		// The table already holds the change before the home screen is told about it: the three
		// active categories become two.
		assertEquals(2, active.size());
		// The result is handed back to main as if Settings had returned, which makes main reload
		// its rows.
		shadowOf(main).receiveResult(next, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.tmpMainLay);
		// The reload is asynchronous, so the test waits for the rows; they must then match the two
		// remaining categories in order.
		Wait.until("the reloaded rows", () -> rows.getChildCount() == 2);
		for (int r = 0; r < 2; r++)
			assertEquals(active.get(r).title, text(rows.getChildAt(r), R.id.catTitleDisp));
	}

	/** Job 8. */
	@Test
	public void logoRestartsThroughStart() {
		MainActivity main = home();
		// The logo finishes the home screen and restarts the app through Start, which hands over
		// to MainActivity again.
		main.findViewById(R.id.logohaberdar).performClick();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		Start start = Robolectric.buildActivity(Start.class, next).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 9. */
	@Test
	public void noNetworkSaysSoAndCloses() {
		// Every network is replaced by a disconnected one and no network is active, so the app
		// finds no connection at all.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			shadowOf(cm).setNetworkInfo(ni.getType(), ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
					ni.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(null);
		// Start still starts MainActivity; it is MainActivity that shows the toast and finishes.
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		assertEquals("Connection not found!", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	// ---- helpers

	private static MainActivity home() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		return home(shadowOf(start).getNextStartedActivity());
	}

	/** Builds MainActivity from Start's intent and waits for the last step of its load, the bottom ad. */
	private static MainActivity home(Intent fromStart) {
		// Fails at once if Start targeted anything other than MainActivity.
		assertEquals(MainActivity.class.getName(), fromStart.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, fromStart).setup().get();
		Wait.until("the home screen", () -> main.findViewById(R.id.addDown).getVisibility() == View.VISIBLE);
		return main;
	}

	/** The tap started MultiNewDetail, handed the list and page it opens on: that page is newsId. */
	private static void opensDetail(MainActivity main, int page, String newsId) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MultiNewDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(page, MultiNewDetail.currentPage);
		// catData is the list the tap handed over, and its entry at page must be the tapped news.
		assertEquals(newsId, MultiNewDetail.catData.get(page).itemId);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Item titles of a category row, in order (the "more" control has none). */
	private static List<String> shown(View row) {
		ViewGroup line = (ViewGroup) row.findViewById(R.id.scrollLineLay);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < line.getChildCount(); i++) {
			View t = line.getChildAt(i).findViewById(R.id.si_itemText);
			if (t != null)
				out.add(((TextView) t).getText().toString());
		}
		return out;
	}

	private static List<String> titles(JSONArray items, int n) throws Exception {
		List<String> out = new ArrayList<>();
		// Needs at least n items; otherwise getJSONObject throws and the test fails.
		for (int i = 0; i < n; i++)
			out.add(items.getJSONObject(i).getString("Title"));
		return out;
	}

	private static JSONArray homePage(List<ICategory> cats) throws Exception {
		StringBuilder ids = new StringBuilder();
		// Joins the ids with commas: ids 1, 2 and 3 give 1,2,3.
		for (ICategory c : cats)
			ids.append(ids.length() == 0 ? "" : ",").append(c.id);
		// Sends the same city id as the screen, so the server answers with the rows the screen
		// showed.
		JSONArray out = served("gethomepage&cityid=" + MainActivity.currentCityId + "&categories=" + ids)
				.getJSONArray("Categories");
		// Screen row r is checked against out[r], so the server must answer in category order.
		for (int r = 0; r < cats.size(); r++)
			assertEquals(cats.get(r).id, out.getJSONObject(r).getString("CategoryId"));
		return out;
	}

	private static int clicks(String addId) throws Exception {
		// The current click count for one ad, as the server tallies it.
		return served("getaddclicks&addid=" + addId).getInt("Clicks");
	}

	private static JSONObject served(String cmd) throws Exception {
		return new JSONObject(get(cmd));
	}

	/** What the portal stand-in serves for one m.ashx command. */
	private static String get(String cmd) throws Exception {
		// Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
		// fails.
		try (InputStream in = new URL("http://portal.example/m.ashx?cmd=" + cmd).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
