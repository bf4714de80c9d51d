/*
 * Tests the sliding menu, the category order screen, Settings and OtherDetail, starting from a
 * loaded home screen whose categories come from the server's data. Menu checks open the menu, let
 * the main looper run the slide, then read visibility, translation and row titles. The order test
 * lays the list out at a fixed size so that synthetic touches land on real row positions. Category
 * changes are checked by restarting through Start and reading the rebuilt home rows and menu.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevio.bgnnews.DragNDrop.DragNDropListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sliding menu, category order, Settings and OtherDetail (portal categories: data.json). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * The menu rows that follow the active categories, in the order the menu lists them.
	 */
	private static final List<String> FIXED = Arrays.asList("MOST READ", "PHOTO GALLERY",
			"VIDEO GALLERY", "COLUMNISTS", "PRAYER TIMES", "WEATHER", "OTHER", "CATEGORY ORDER");

	@Before
	public void freshDatabase() {
		FirstRun.reset();
	}

	@Test
	public void menuSlidesInOpensItsScreensAndSlidesOut() {
		MainActivity main = home();
		View menu = main.findViewById(R.id.slidingmenu_menu_frame);
		View content = main.findViewById(R.id.slidingmenu_content_frame);
		ListView list = (ListView) main.findViewById(R.id.listmenu);

		// Opening the menu shows its frame and shifts the content to the right; settle lets the
		// slide run.
		main.findViewById(R.id.ustmenu_menu).performClick();
		settle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(content.getTranslationX() > 0);
		List<String> titles = titles(list);
		List<String> expected = new ArrayList<String>(Arrays.asList("GÜNDEM", "EKONOMİ", "DÜNYA"));
		expected.addAll(FIXED);
		assertEquals(expected, titles);

		// The expected screen for each menu row, by index: the three categories open News, then
		// there is one entry per FIXED row, 11 in all.
		Class<?>[] screens = { News.class, News.class, News.class, MostRead.class, PhotoMain.class,
				VideoMain.class, AuthorList.class, PraytimeActivity.class,
				WeatherforecastActivity.class, Other.class, DragNDropListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// getView with no convert view builds a row to pass along with the click.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(titles.get(i), screens[i].getName(), next.getComponent().getClassName());
			// Category rows pass their name and id, and ids 1 to 3 follow menu positions 0 to 2.
			if (i < 3) {
				assertEquals(titles.get(i), next.getStringExtra("name"));
				assertEquals(String.valueOf(i + 1), next.getStringExtra("id"));
			}
			// A row click slides the menu out; the next row is clicked with the menu open again.
			settle();
			assertEquals(0f, content.getTranslationX(), 0f);
			main.findViewById(R.id.ustmenu_menu).performClick();
			settle();
		}
		assertTrue("COLUMNISTS opens the last articles", AuthorList.lastArticle);

		// After the loop the menu is open; one more toggle closes it, moving the content back to 0
		// and hiding the menu frame.
		main.findViewById(R.id.ustmenu_menu).performClick();
		settle();
		assertEquals(0f, content.getTranslationX(), 0f);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void categoryOrderMovesAndChecksRowsAndRestartsTheApp() {
		MainActivity main = home();
		main.findViewById(R.id.ustmenu_menu).performClick();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		// The last menu row is CATEGORY ORDER.
		int last = menu.getAdapter().getCount() - 1;
		menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
		Intent next = shadowOf(main).getNextStartedActivity();
		DragNDropListActivity order = Robolectric.buildActivity(DragNDropListActivity.class, next)
				.setup().get();
		DragNDropListView list = (DragNDropListView) order.getListView();
		// Lays the window out at 480x800 so the list has children with real positions for the
		// touches below.
		layout(order);
		assertEquals(Arrays.asList("GÜNDEM", "EKONOMİ", "DÜNYA", "SPOR", "KÜLTÜR-SANAT",
				"TEKNOLOJİ"), rowTitles(list));
		// All six categories are listed, and only the three active ones are checked.
		assertEquals(Arrays.asList(true, true, true, false, false, false), rowChecks(list));

		// SPOR dragged by its handle onto the first row.
		View handle = list.getChildAt(3).findViewById(R.id.di_dragImg);
		// x and y are the centre of row 3's drag handle in list coordinates: the handle's offsets
		// within the row plus the row's top.
		int x = handle.getLeft() + handle.getWidth() / 2;
		int y = list.getChildAt(3).getTop() + handle.getTop() + handle.getHeight() / 2;
		// Five pixels into row 0, so the drop lands on the first row.
		int top = list.getChildAt(0).getTop() + 5;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// A move halfway there comes before the final one, so the drag passes over the rows in
		// between.
		touch(list, MotionEvent.ACTION_MOVE, x, (y + top) / 2);
		touch(list, MotionEvent.ACTION_MOVE, x, top);
		touch(list, MotionEvent.ACTION_UP, x, top);
		// Laying out again makes the children show the new order.
		layout(order);
		assertEquals(Arrays.asList("SPOR", "GÜNDEM", "EKONOMİ", "DÜNYA", "KÜLTÜR-SANAT",
				"TEKNOLOJİ"), rowTitles(list));
		// Row 0 is now SPOR (unchecked) and row 1 is GÜNDEM (checked); both clicks flip them.
		list.getChildAt(0).findViewById(R.id.di_checkBox).performClick();
		list.getChildAt(1).findViewById(R.id.di_checkBox).performClick();
		assertEquals(Arrays.asList(true, false, true, true, false, false), rowChecks(list));

		// Back saves the order, finishes the screen and restarts the app through Start.
		order.onBackPressed();
		assertTrue(order.isFinishing());
		Intent restart = shadowOf(order).getNextStartedActivity();
		assertEquals(Start.class.getName(), restart.getComponent().getClassName());
		MainActivity again = follow(Robolectric.buildActivity(Start.class, restart).setup().get());
		// Only checked categories appear on the home screen, in the new order: SPOR, then EKONOMİ
		// and DÜNYA.
		List<String> expected = Arrays.asList("SPOR", "EKONOMİ", "DÜNYA");
		ViewGroup rows = (ViewGroup) again.findViewById(R.id.tmpMainLay);
		List<String> shown = new ArrayList<String>();
		for (int r = 0; r < rows.getChildCount(); r++)
			shown.add(text(rows.getChildAt(r), R.id.catTitleDisp));
		assertEquals(expected, shown);
		again.findViewById(R.id.ustmenu_menu).performClick();
		// The menu's first three rows follow the same order.
		assertEquals(expected, titles((ListView) again.findViewById(R.id.listmenu)).subList(0, 3));
	}

	@Test
	public void settingsShowsTheActiveCategoriesAndSavesTheChecks() {
		MainActivity main = home();
		main.findViewById(R.id.hm_catUpdateImgBtn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
		ListView list = settings.getListView();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i));
		assertEquals(Arrays.asList("GÜNDEM", "EKONOMİ", "DÜNYA", "SPOR", "KÜLTÜR-SANAT",
				"TEKNOLOJİ"), rows);
		// The checked positions as a SparseBooleanArray string: the three active rows.
		assertEquals("{0=true, 1=true, 2=true}", list.getCheckedItemPositions().toString());

		// Clicks by position: 0 is unchecked and 4 is checked, leaving 1, 2 and 4.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 4, 4);
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		// Reopening Settings reads the saved choice back.
		main.findViewById(R.id.hm_catUpdateImgBtn).performClick();
		Settings reopened = Robolectric.buildActivity(Settings.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("{1=true, 2=true, 4=true}",
				reopened.getListView().getCheckedItemPositions().toString());
	}

	@Test
	public void otherDetailLoadsItsUrlWithoutTheBackArrow() {
		String url = "http://portal.example/m.ashx?cmd=getnewsdetail&newsid=1001";
		OtherDetail detail = Robolectric.buildActivity(OtherDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherDetail.class).putExtra("itemUrl", url))
				.setup().get();
		WebView web = (WebView) detail.findViewById(R.id.otherWebView);
		// The itemUrl extra is loaded unchanged into the WebView, and the back arrow is hidden.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, detail.findViewById(R.id.ustmenu_geri).getVisibility());
	}

	// --- helpers

	private static MainActivity home() {
		return follow(Robolectric.buildActivity(Start.class).setup().get());
	}

	private static MainActivity follow(Start start) {
		Intent next = shadowOf(start).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Waits until the bottom ad shows, the same readiness mark the other tests use.
		Wait.until("the home screen", () -> main.findViewById(R.id.addDown).getVisibility() == View.VISIBLE);
		return main;
	}

	private static void settle() {
		// Advances the main looper's clock by 500 ms so the slide's posted steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Exact 480x800 measure specs, then a layout at the same size, so row tops are fixed.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Both the down time and the event time are now, with metaState 0.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		// recycle hands the event back after dispatch, so it must not be used afterwards.
		ev.recycle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> res = new ArrayList<String>();
		// Each row is built fresh from the adapter, so the titles include rows that are off
		// screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			res.add(text(list.getAdapter().getView(i, null, list), R.id.title));
		return res;
	}

	private static List<String> rowTitles(ListView list) {
		List<String> res = new ArrayList<String>();
		// Reads only laid-out children, so layout must run first.
		for (int i = 0; i < list.getChildCount(); i++)
			res.add(text(list.getChildAt(i), R.id.di_catName));
		return res;
	}

	private static List<Boolean> rowChecks(ListView list) {
		List<Boolean> res = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++)
			res.add(((CheckBox) list.getChildAt(i).findViewById(R.id.di_checkBox)).isChecked());
		return res;
	}
}
