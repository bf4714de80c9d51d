/*
 * Robolectric tests drive the photo screens (PhotoMain, PhotoCategory, PhotoDetail and
 * ImageGridActivity) against live HTTP answers from the portal. Each test first fetches the
 * expected JSON directly through RestBase or a URL stream. It then checks what each screen shows
 * and which activity each tap starts. Static helpers open activities, wait on background work
 * through Wait, and read or edit screen fields by reflection. openChanged lets a test alter a
 * screen's downloaded list before the screen renders it, which is how the empty and short cases
 * are built. The category helpers take the screen class as a parameter, so they are not tied to
 * the photo screens.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.bgnnews.ui.ImageGridActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 10: PhotoMain, PhotoCategory, PhotoDetail with its share popup, ImageGridActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

	@Before
	public void setUp() {
		// Both resets run before every test so that state kept in statics by an earlier test, such
		// as PhotoDetail's full-screen flag, does not carry into the next one.
		FirstRun.reset();
		PhotoDetail.isFullScreen = false;
	}

	/** The portal's answer, as a raw array (the first key's value). */
	static JSONArray portal(String url) throws Exception {
		// The portal wraps its list under a single key, and keys().next() takes the first key the
		// iterator yields. An answer of the form {"Items":[...]} therefore gives the Items array.
		JSONObject o = new JSONObject(new RestBase().getRestResult(url));
		return o.getJSONArray(o.keys().next());
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() runs the activity through create, start and resume, so the returned activity
		// already has its views attached.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Opens the screen with its first download held back, and lets change() alter what that
	 * download got before the screen shows it: the portal's answers, fewer or emptier.
	 */
	static <T extends Activity> T openChanged(Class<T> c, Intent intent, final Consumer<T> change) throws Exception {
		// held keeps the screen's first download from completing until it is counted down. changed
		// is counted down once change has run, whether or not change threw.
		final CountDownLatch held = Wait.holdTasks(), changed = new CountDownLatch(1);
		final T a = open(c, intent);
		// The serial executor runs one task at a time in submission order. change is queued behind
		// the held download, so it sees the list that download filled. The test thread does not
		// idle the main looper until changed fires, so the result only reaches the screen after it
		// has been edited.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				change.accept(a);
			} finally {
				changed.countDown();
			}
		});
		// Releasing the download only after change is queued is what fixes that order.
		held.countDown();
		// A false result after 30 seconds means the download or the change never ran, and the test
		// fails instead of hanging.
		assertTrue(changed.await(30, TimeUnit.SECONDS));
		return a;
	}

	/** The category list the screen downloaded, as the screen holds it. */
	static List<ICategory> categories(Activity a) {
		// The field's value is the list object itself, so adding to or clearing it changes what
		// the screen will show.
		return ReflectionHelpers.getField(a, "allCatData");
	}

	/** A category that the portal has nothing for. */
	static ICategory emptyCategory() {
		// Id "0" is the one the portal has no entries for.
		ICategory none = new ICategory();
		none.itemId = "0";
		none.title = "BOŞ";
		return none;
	}

	static int pages(Activity a) {
		// This counts the pages the adapter reports, not the page views that have been created so
		// far.
		return ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount();
	}

	/** PhotoMain and VideoMain: the rows after a category with nothing, and an end to loading with none. */
	static void listsTheCategoriesAfterAnEmptyOne(Class<? extends Activity> c, String categoriesUrl) throws Exception {
		// The expected rows are read from the portal before the screen opens, so the portal's own
		// answer is the reference.
		JSONArray cats = portal(categoriesUrl);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		// An empty category is inserted ahead of the real ones. The screen must skip it, so the
		// row count still equals the portal's count and row 0 still shows the portal's first name.
		Activity main = openChanged(c, intent, a -> categories(a).add(0, emptyCategory()));
		// The latest dialog is the loading dialog. Loading has ended once it stops showing.
		Wait.until("the end of loading", () -> !ShadowDialog.getLatestDialog().isShowing());
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.tmpMainLay);
		assertEquals(cats.length(), rows.getChildCount());
		assertEquals(cats.getJSONObject(0).getString("Name"), text(rows.getChildAt(0), R.id.catTitleDisp));

		// With every category removed, the only check is that the loading dialog still closes.
		openChanged(c, intent, a -> categories(a).clear());
		Wait.until("the end of loading", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** PhotoCategory and VideoCategory: a page for each of few items, and none for none. */
	static void hasAPageForEachOfFewItemsAndNoneForNone(Class<? extends Activity> c) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		// as if the portal listed eight: three after the five the screen skips
		Activity few = openChanged(c, intent, a -> {
			List<IManset> list = ReflectionHelpers.getField(a, "itemList");
			// subList(3, size).clear() keeps only the first three items. A list of ten shrinks to
			// three, so the pager must show exactly three pages.
			list.subList(3, list.size()).clear();
		});
		// The pager is filled after the download, so the remaining tasks have to finish before the
		// pages are counted.
		Wait.forTasks();
		assertEquals(3, pages(few));

		// An emptied list must give a pager with zero pages.
		Activity none = openChanged(c, intent,
				a -> ReflectionHelpers.<List<IManset>>getField(a, "itemList").clear());
		Wait.forTasks();
		assertEquals(0, pages(none));
	}

	static Intent started(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start.
		// Tests therefore call this once per tap, in tap order.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started from " + a.getClass().getSimpleName(), next);
		// Only the target class name is compared, not the extras.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static View page(Activity a, int i) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The pager creates a page's fragment view lazily, so the test waits until page i has one
		// before reading from it.
		Wait.until("pager page " + i, () -> ((FragmentAdapter) pager.getAdapter()).getItem(i).getView() != null);
		return ((FragmentAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** A device draws frames while the pager scrolls: here the clock moves on and the pager scrolls. */
	static boolean frame(Activity a) {
		// Advancing the paused main looper by 20 ms runs the messages due in that time.
		// computeScroll then steps the pager's scroller, as a drawn frame would.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		((ViewPager) a.findViewById(R.id.pager)).computeScroll();
		// The method always returns true, so it can lead an && condition in Wait.until and advance
		// one frame on every poll.
		return true;
	}

	static void click(final View v) {
		// Click listeners are set only after the item's data arrives, so the click waits for one
		// to exist.
		Wait.until("a click listener", () -> v.hasOnClickListeners());
		v.performClick();
	}

	/** A category row's item shows the image that the portal serves at this link. */
	static void showsImage(View item, String url) throws Exception {
		final ImageView view = (ImageView) item.findViewById(R.id.si_itemImg);
		Wait.until("the item's image",
				() -> view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
		// The screen's bitmap is compared with an independent decode of the same URL.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		Bitmap served;
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		// The size is compared as a "WxH" string, and the URL is used as the failure message.
		assertEquals(url, served.getWidth() + "x" + served.getHeight(), shown.getWidth() + "x" + shown.getHeight());
		// The centre pixel is compared as well. For a 640x480 image that is the pixel at (320,
		// 240).
		assertEquals(url, served.getPixel(served.getWidth() / 2, served.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	static PhotoMain photoMain() {
		PhotoMain main = open(PhotoMain.class, new Intent(RuntimeEnvironment.getApplication(), PhotoMain.class));
		final LinearLayout rows = (LinearLayout) main.findViewById(R.id.tmpMainLay);
		// Rows appear only after the categories download, so photoMain returns only once at least
		// one row exists.
		Wait.until("the category rows", () -> rows.getChildCount() > 0);
		return main;
	}

	@Test
	public void photoMainShowsHeadlinesAndCategoryRows() throws Exception {
		JSONArray heads = portal("http://www.news.example/mobile/GetPhotoGalleryTitles?count=5");
		JSONArray cats = portal("http://www.news.example/mobile/getcategories?categoryType=2");
		PhotoMain main = photoMain();

		// The pager has one page per headline the portal lists.
		assertEquals(heads.length(), ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		// Page 1 holds the second headline, so PhotoDetail must receive that headline's Id as
		// "item" and its Title as "title".
		click(page(main, 1).findViewById(R.id.fi_itemImg));
		Intent detail = started(main, PhotoDetail.class);
		assertEquals(heads.getJSONObject(1).getString("Id"), detail.getStringExtra("item"));
		assertEquals(heads.getJSONObject(1).getString("Title"), detail.getStringExtra("title"));

		LinearLayout rows = (LinearLayout) main.findViewById(R.id.tmpMainLay);
		assertEquals(cats.length(), rows.getChildCount());
		for (int r = 0; r < cats.length(); r++) {
			JSONObject cat = cats.getJSONObject(r);
			JSONArray items = portal("http://www.news.example/mobile/GetPhotoGalleryTitles?categoryId="
					+ cat.getString("Id") + "&count=5");
			View row = rows.getChildAt(r);
			assertEquals(cat.getString("Name"), text(row, R.id.catTitleDisp));
			// the first child is the "more" label
			ViewGroup line = (ViewGroup) row.findViewById(R.id.scrollLineLay);
			// Each row's line holds the "more" label plus one view per gallery. Five galleries
			// give six children, and the last gallery sits at index 5.
			assertEquals(items.length() + 1, line.getChildCount());
			View last = line.getChildAt(items.length());
			JSONObject gallery = items.getJSONObject(items.length() - 1);
			assertEquals(gallery.getString("Title"), text(last, R.id.si_itemText));
			showsImage(last, gallery.getString("ImageUrl"));
			click(last.findViewById(R.id.si_itemImg));
			assertEquals(gallery.getString("Id"), started(main, PhotoDetail.class).getStringExtra("item"));
		}

		// The "all" control of row 1 must open PhotoCategory with that category's Id and Name as
		// extras.
		rows.getChildAt(1).findViewById(R.id.category_tumu).performClick();
		Intent all = started(main, PhotoCategory.class);
		assertEquals(cats.getJSONObject(1).getString("Id"), all.getStringExtra("id"));
		assertEquals(cats.getJSONObject(1).getString("Name"), all.getStringExtra("name"));
	}

	@Test
	public void photoMainShowsTheCategoriesAfterAnEmptyOneAndEndsLoadingWithNone() throws Exception {
		listsTheCategoriesAfterAnEmptyOne(PhotoMain.class, "http://www.news.example/mobile/getcategories?categoryType=2");
	}

	@Test
	public void photoCategoryShowsAPageForEachOfFewGalleriesAndNoneForNone() throws Exception {
		hasAPageForEachOfFewItemsAndNoneForNone(PhotoCategory.class);
	}

	@Test
	public void photoCategoryShowsGalleriesAfterTheFirstFive() throws Exception {
		// This is the full gallery list the category screen is built from, used to find which
		// entries land on pages and which land in rows.
		JSONArray all = portal("http://www.photo-portal.example/m.ashx?cmd=getphotogalleries");
		PhotoMain main = photoMain();
		((LinearLayout) main.findViewById(R.id.tmpMainLay)).getChildAt(0).findViewById(R.id.category_tumu).performClick();
		// PhotoCategory is opened with the exact intent PhotoMain started.
		PhotoCategory cat = open(PhotoCategory.class, started(main, PhotoCategory.class));
		final LinearLayout rows = (LinearLayout) cat.findViewById(R.id.tmpMainLay);
		Wait.until("the rows", () -> rows.getChildCount() > 0);

		// The pager takes galleries 5 to 9, the first page shows gallery 5, and the rows start at
		// gallery 10. With 23 galleries there are 5 pages and 13 rows.
		assertEquals(5, ((ViewPager) cat.findViewById(R.id.pager)).getAdapter().getCount());
		final TextView first = (TextView) page(cat, 0).findViewById(R.id.news_header);
		Wait.until("the first page", () -> first.getText().length() > 0);
		assertEquals(all.getJSONObject(5).getString("Title"), first.getText().toString());
		assertEquals(all.length() - 10, rows.getChildCount());
		for (int j = 0; j < rows.getChildCount(); j++)
			assertEquals(all.getJSONObject(10 + j).getString("Title"),
					text(rows.getChildAt(j), R.id.news_header));

		click(rows.getChildAt(1));
		Intent detail = started(cat, PhotoDetail.class);
		// Row 1 is gallery 11 in the portal's order.
		assertEquals(all.getJSONObject(11).getString("Id"), detail.getStringExtra("item"));
		assertEquals(all.getJSONObject(11).getString("Title"), detail.getStringExtra("title"));
		page(cat, 1).findViewById(R.id.fi_itemImg).performClick();
		// Pager page 1 is gallery 6, because the pager starts at index 5.
		assertEquals(all.getJSONObject(6).getString("Id"), started(cat, PhotoDetail.class).getStringExtra("item"));
	}

	/** PhotoDetail opened from PhotoMain's first headline; returns its controller. */
	static ActivityController<PhotoDetail> photoDetail() throws Exception {
		PhotoMain main = photoMain();
		page(main, 0).findViewById(R.id.fi_itemImg).performClick();
		// The controller is returned so that callers can drive the later lifecycle steps
		// themselves. The helper waits until the page counter shows text, which means the photos
		// have arrived.
		ActivityController<PhotoDetail> c = Robolectric.buildActivity(PhotoDetail.class, started(main, PhotoDetail.class)).setup();
		final TextView pages = (TextView) c.get().findViewById(R.id.galeri_pages);
		Wait.until("the counter", () -> pages.getText().length() > 0);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void photoDetailShowsThePhotosWithCounterCaptionArrowsAndBars() throws Exception {
		JSONObject head = portal("http://www.news.example/mobile/GetPhotoGalleryTitles?count=5").getJSONObject(0);
		JSONArray photos = portal("http://www.gallery-host.example/m.ashx?cmd=getphotogallerydetail&galleryid="
				+ head.getString("Id"));
		ActivityController<PhotoDetail> c = photoDetail();
		final PhotoDetail d = c.get();
		int m = photos.length();

		assertEquals(head.getString("Title"), text(d, R.id.galeri_header));
		assertEquals(m, ((ViewPager) d.findViewById(R.id.pager)).getAdapter().getCount());
		// The counter is one-based and shows "current / total", so a gallery of 12 photos opens at
		// "1 / 12".
		assertEquals("1 / " + m, text(d, R.id.galeri_pages));
		assertEquals(photos.getJSONObject(0).getString("Text"), text(d, R.id.fi_spot));
		// The first page's ImageView has a drawable only after its photo loads.
		final ImageView photo = (ImageView) page(d, 0).findViewById(R.id.imageView);
		Wait.until("the photo", () -> photo.getDrawable() != null);

		d.findViewById(R.id.galeri_right).performClick();
		// The arrow only starts a scroll. Each poll advances one frame until the counter reaches
		// page 2, and the caption should then follow.
		Wait.until("page 2", () -> frame(d) && text(d, R.id.galeri_pages).equals("2 / " + m));
		assertEquals(photos.getJSONObject(1).getString("Text"), text(d, R.id.fi_spot));
		d.findViewById(R.id.galeri_left).performClick();
		Wait.until("page 1", () -> frame(d) && text(d, R.id.galeri_pages).equals("1 / " + m));

		// Tapping the photo toggles both bars: the first tap hides them and the second shows them
		// again.
		photo.performClick();
		Wait.until("bars hidden", () -> d.findViewById(R.id.sira1).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, d.findViewById(R.id.gallerybottom_bar).getVisibility());
		photo.performClick();
		Wait.until("bars shown", () -> d.findViewById(R.id.sira1).getVisibility() == View.VISIBLE);

		// the photos went through the image cache on disk
		File[] cached = new File(d.getCacheDir(), "thumbs").listFiles();
		assertTrue(cached != null && cached.length > 0);
		// bittibtn must finish the activity. The controller then takes it through pause, stop and
		// destroy.
		d.findViewById(R.id.bittibtn).performClick();
		assertTrue(d.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void photoDetailShowsTheCaptionAgainAfterAPhotoWithout() throws Exception {
		JSONObject head = portal("http://www.news.example/mobile/GetPhotoGalleryTitles?count=5").getJSONObject(0);
		JSONObject second = portal("http://www.gallery-host.example/m.ashx?cmd=getphotogallerydetail&galleryid="
				+ head.getString("Id")).getJSONObject(1);
		// The intent carries the same "item" and "title" extras that PhotoMain sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetail.class)
				.putExtra("item", head.getString("Id")).putExtra("title", head.getString("Title"));
		final PhotoDetail d = openChanged(PhotoDetail.class, intent,
				a -> ReflectionHelpers.<List<IManset>>getField(a, "galleryList").get(0).title = "");
		Wait.forTasks();
		assertEquals(View.INVISIBLE, d.findViewById(R.id.fi_spotLay).getVisibility());
		d.findViewById(R.id.galeri_right).performClick();
		Wait.until("page 2", () -> frame(d) && text(d, R.id.galeri_pages).startsWith("2 / "));
		assertEquals(second.getString("Text"), text(d, R.id.fi_spot));
		assertEquals(View.VISIBLE, d.findViewById(R.id.fi_spotLay).getVisibility());
	}

	@Test
	public void photoDetailOfAnEmptyGalleryShowsNoPhotoToShare() throws Exception {
		// the portal has no gallery 0: its photo list is empty
		PhotoDetail d = open(PhotoDetail.class, new Intent(RuntimeEnvironment.getApplication(), PhotoDetail.class)
				.putExtra("item", "0").putExtra("title", "Galeri"));
		Wait.forTasks();
		assertEquals(0, pages(d));
		d.findViewById(R.id.galeri_paylas).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Either no popup was ever created or it is not showing.
		assertTrue(popup == null || !popup.isShowing());
	}

	@Test
	public void photoDetailSharesTheShownPhotoByMail() throws Exception {
		JSONObject head = portal("http://www.news.example/mobile/GetPhotoGalleryTitles?count=5").getJSONObject(0);
		JSONObject second = portal("http://www.gallery-host.example/m.ashx?cmd=getphotogallerydetail&galleryid="
				+ head.getString("Id")).getJSONObject(1);
		final PhotoDetail d = photoDetail().get();
		d.findViewById(R.id.galeri_right).performClick();
		// The pager is moved to page 2 so the mail must describe the second photo, not the first.
		Wait.until("page 2", () -> frame(d) && text(d, R.id.galeri_pages).startsWith("2 / "));

		d.findViewById(R.id.galeri_paylas).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		items.getChildAt(2).performClick(); // facebook, twitter, mail
		// The checks below read the subject and text extras of the intent that Mail.send returns.
		Intent mail = Mail.send(d, "reader@example.org");
		assertEquals(head.getString("Title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must carry both the caption and the URL of the photo on screen.
		assertTrue(body, body.contains(second.getString("Text")) && body.contains(second.getString("Url")));
	}

	@Test
	public void imageGridShowsTheGalleryThumbnails() throws Exception {
		// The photo URLs of gallery 301 are passed to the grid as the "gallery" string list extra.
		JSONArray photos = portal("http://www.gallery-host.example/m.ashx?cmd=getphotogallerydetail&galleryid=301");
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < photos.length(); i++)
			urls.add(photos.getJSONObject(i).getString("Url"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class);
		intent.putStringArrayListExtra("gallery", urls);
		ImageGridActivity grid = open(ImageGridActivity.class, intent);

		final GridView view = (GridView) grid.findViewById(R.id.gridView);
		assertEquals(urls.size(), view.getAdapter().getCount());
		// The grid is ready once it shows one child per URL and every child's ImageView has a
		// drawable.
		Wait.until("the thumbnails", () -> {
			if (view.getChildCount() != urls.size())
				return false;
			for (int i = 0; i < urls.size(); i++)
				if (((ImageView) view.getChildAt(i)).getDrawable() == null)
					return false;
			return true;
		});
	}
}
