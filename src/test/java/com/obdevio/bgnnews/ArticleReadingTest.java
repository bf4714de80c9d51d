/*
 * Robolectric tests that drive the news app end to end. They open a home headline into the article
 * pager, check each page against what the portal's m.ashx answers, page through articles, resize
 * text, follow the ad, list and post comments, and mail an article. The static helpers chain:
 * openHeadline starts Start and follows its started intent into MainActivity, taps a headline, and
 * hands the next intent to detail, after which shownPage waits for the current page's title.
 * Assertions compare screen text with JSON fetched separately through portal, so they hold for
 * whatever content the portal serves.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IManset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** Issue 6: reading an article from a home headline, its comments, and sharing it by mail. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadingTest {

	@Before
	public void firstRun() {
		// FirstRun is reset before every test, so no test sees first-launch state left by another.
		FirstRun.reset();
	}

	/** Start → home screen → taps headline `index` → the MultiNewDetail that tap starts. */
	static MultiNewDetail openHeadline(int index) {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		ViewPager home = (ViewPager) main.findViewById(R.id.pager);
		// The test waits for the pager to get an adapter before it indexes any page.
		Wait.until("the headlines", () -> home.getAdapter() != null);
		// false means no smooth scroll, so the page switch happens at once.
		home.setCurrentItem(index, false);
		FragmentManset headline = (FragmentManset) ((FragmentAdapter) home.getAdapter()).getItem(index);
		// A click before the listener is attached would do nothing, so the test waits for it.
		Wait.until("the headline image", () -> headline.imageView.hasOnClickListeners());
		headline.imageView.performClick();
		return detail(shadowOf(main).getNextStartedActivity());
	}

	/** The MultiNewDetail that `next` starts, on MultiNewDetail.catData. */
	static MultiNewDetail detail(Intent next) {
		// On a device the screen is drawn long before any answer comes over the network, while
		// here the stand-in answers within the host's slow activity start: hold the app's
		// AsyncTasks until the pager has laid out its pages, as the first frame would.
		CountDownLatch drawn = Wait.holdTasks();
		MultiNewDetail detail = Robolectric.buildActivity(MultiNewDetail.class, next).setup().get();
		// The held tasks are released only once setup has laid out the activity.
		drawn.countDown();
		return detail;
	}

	/** The page the pager shows, once its article has loaded. */
	static FragmentNewDetail shownPage(MultiNewDetail detail) {
		FragmentNewDetail page = (FragmentNewDetail) ((FragmentAdapter) detail.mPager.getAdapter())
				.getItem(detail.mPager.getCurrentItem());
		// An empty title means the page's article has not arrived yet.
		Wait.until("the article", () -> page.header.getText().length() > 0);
		return page;
	}

	/** What the portal stand-in answers for an m.ashx command. */
	static String portal(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://portal.example/m.ashx?cmd=" + query)
				.openConnection();
		// try-with-resources closes the stream, and the whole body is read as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONObject article(String newsId) throws Exception {
		return new JSONObject(portal("getnewsdetail&newsid=" + newsId));
	}

	static JSONArray comments(String newsId) throws Exception {
		return new JSONObject(portal("GetComments&newsid=" + newsId)).getJSONArray("Items");
	}

	/** Taps row `row` of the QuickActionPopup the activity shows. */
	static void tapPopupRow(android.app.Activity activity, int row) {
		// Popups live in their own windows, so the row is found through the window manager's views
		// rather than the activity's tree; the first shown view that holds a tracks group is used.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		for (View v : windows.getViews()) {
			ViewGroup rows = (ViewGroup) v.findViewById(R.id.tracks);
			if (rows != null && v.isShown()) {
				rows.getChildAt(row).performClick();
				return;
			}
		}
		throw new AssertionError("no popup shown");
	}

	/** A finger drags the pager one page to the left and lets go. */
	static void swipeToNext(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// The drag starts one pixel inside the right edge and ends a full width past the left
		// edge, which is farther than any page change needs.
		float x = pager.getWidth() - 1, y = pager.getHeight() / 2f;
		float[] xs = { x, x - 40, -pager.getWidth(), -pager.getWidth() };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, actions[i], xs[i], y, 0));
		Wait.until("the swipe", () -> true);
	}

	/**
	 * Takes characters 0 to 9 with dashes turned into dots, then characters 11 to 15, so the input
	 * must be at least 16 characters long in that ISO layout.
	 */
	static String displayed(String publishDate) {
		// "2026-12-15T14:05:00.000+03:00" is shown as "2026.12.15 14:05"
		return publishDate.substring(0, 10).replace('-', '.') + " " + publishDate.substring(11, 16);
	}

	@Test
	public void showsTheArticlesOfTheListPageByPage() throws Exception {
		MultiNewDetail detail = openHeadline(2);
		// The pager holds at most 18 articles from the home list.
		assertEquals(Math.min(18, MainActivity.mansList.size()), detail.mPager.getAdapter().getCount());
		// The index of the tapped headline becomes the pager's current page.
		assertEquals(2, detail.mPager.getCurrentItem());

		FragmentNewDetail page = shownPage(detail);
		JSONObject news = article(MainActivity.mansList.get(2).itemId);
		assertEquals(news.getString("Title"), page.header.getText().toString());
		assertEquals(news.getString("Spot"), page.spot.getText().toString());
		assertEquals(displayed(news.getString("PublishDate")), page.date.getText().toString());
		// Only containment is checked, so markup around the body in the web view's data is
		// allowed.
		assertTrue(shadowOf(page.browser).getLastLoadData().data.contains(news.getString("Body")));
		Wait.until("the image", () -> page.imageView.getDrawable() != null);

		page.haberurl.performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(news.getString("WebUrl"), web.getDataString());

		// The font buttons move the title by 4 px between their limits.
		float size = page.header.getTextSize();
		detail.fontarti.performClick();
		// One tap of fontarti grows the title by exactly 4.
		assertEquals(size + 4, page.header.getTextSize(), 0.01);
		for (int i = 0; i < 10; i++)
			detail.fontarti.performClick();
		// After eleven taps in all, the size must sit in the top step, above 30 and at most 34.
		// Twenty fonteksi taps must then pin it in the lowest step, from 8 up to below 12.
		assertTrue(page.header.getTextSize() > 30 && page.header.getTextSize() <= 34);
		for (int i = 0; i < 20; i++)
			detail.fonteksi.performClick();
		assertTrue(page.header.getTextSize() >= 8 && page.header.getTextSize() < 12);

		// The detail ad: shown on the page, a tap counts its click and opens its link.
		JSONObject ad = new JSONObject(portal("getadd&location=67"));
		String clicks = "getaddclicks&addid=" + ad.getString("AddId");
		// The count is read before the tap, so the assertion below checks that the portal counted
		// exactly one click.
		int before = new JSONObject(portal(clicks)).getInt("Clicks");
		Wait.until("the ad", () -> page.addLinearLayout.getVisibility() == View.VISIBLE
				&& page.addImageView.getDrawable() != null);
		page.addImageView.performClick();
		assertEquals(before + 1, new JSONObject(portal(clicks)).getInt("Clicks"));
		assertEquals(ad.getString("ClickUrl"), shadowOf(detail).getNextStartedActivity().getDataString());

		// Next, previous, and a swipe.
		detail.bileri.performClick();
		assertEquals(article(MainActivity.mansList.get(3).itemId).getString("Title"),
				shownPage(detail).header.getText().toString());
		detail.bgeri.performClick();
		assertEquals(2, detail.mPager.getCurrentItem());
		swipeToNext(detail.mPager);
		assertEquals(3, detail.mPager.getCurrentItem());
		// MultiNewDetail.currentPage must follow swipes as well as button taps.
		assertEquals(3, MultiNewDetail.currentPage);
	}

	@Test
	public void anArticleLeftAndReachedAgainWhileLoadingIsShown() throws Exception {
		MultiNewDetail detail = openHeadline(2);
		shownPage(detail);
		detail.bileri.performClick();
		// Article 4 has come but is not shown yet when the user goes back and on again; the page's
		// new download is the slower one.
		CountDownLatch fetched = new CountDownLatch(1), slow = new CountDownLatch(1);
		// This task blocks AsyncTask's serial executor: fetched signals that it has started, and
		// slow keeps it parked so later tasks queue behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			fetched.countDown();
			try {
				slow.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		fetched.await();
		// Going back and forward again while the queue is blocked, the page at index 4 must still
		// end up with article 4's title after the main looper runs.
		detail.bgeri.performClick();
		detail.bileri.performClick();
		FragmentNewDetail four = (FragmentNewDetail) ((FragmentAdapter) detail.mPager.getAdapter()).getItem(4);
		String title = article(MainActivity.mansList.get(4).itemId).getString("Title");
		try {
			// Everything queued on the main looper runs before the title is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(title, four.header.getText().toString());
		} finally {
			// The release is in finally, so the parked task is freed and queued tasks drain even
			// when the assertion fails; otherwise later tests could hang.
			slow.countDown();
			Wait.forTasks();
		}
	}

	/** The portal has no such article: the page says so and offers nothing to share. */
	@Test
	public void anArticleThePortalLacksIsNotFound() throws Exception {
		IManset gone = new IManset();
		gone.itemId = "999999";
		// catData is static, and detail with an empty intent shows that list, so the pager holds
		// just this missing id.
		MultiNewDetail.catData.add(gone);
		MultiNewDetail detail = detail(new Intent());
		Wait.forTasks();
		assertEquals("News not found!", ShadowToast.getTextOfLatestToast());
		((FragmentNewDetail) ((FragmentAdapter) detail.mPager.getAdapter()).getItem(0)).epostaBut.performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// The author-column screen must show its own not-found toast, which has no exclamation
		// mark, and then finish.
		AuthorArticle column = Robolectric.buildActivity(AuthorArticle.class,
				new Intent().putExtra("item", "999999")).setup().get();
		Wait.forTasks();
		assertEquals("News not found", ShadowToast.getTextOfLatestToast());
		assertTrue(column.isFinishing());
	}

	@Test
	public void listsTheCommentsOfTheArticleAndSizesThem() throws Exception {
		MultiNewDetail detail = openHeadline(0);
		String id = MainActivity.mansList.get(0).itemId;
		detail.yorum.performClick();
		Comments screen = Robolectric.buildActivity(Comments.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		JSONArray expected = comments(id);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.tmpMainLay);
		// The test waits for one row per comment the portal lists, then compares the row texts in
		// order.
		Wait.until("the comments", () -> rows.getChildCount() == expected.length());
		// At least two comments are needed for the per-row size checks to mean anything.
		assertTrue(expected.length() >= 2);
		for (int i = 0; i < expected.length(); i++)
			assertEquals(expected.getJSONObject(i).getString("Text"), text(rows, i));

		float size = commentSize(rows, 0);
		// Comment text moves by 2 per tap on every row, so one step larger and then two smaller
		// ends 2 below the start.
		screen.fontarti.performClick();
		for (int i = 0; i < rows.getChildCount(); i++)
			assertEquals(size + 2, commentSize(rows, i), 0.01);
		screen.fonteksi.performClick();
		screen.fonteksi.performClick();
		for (int i = 0; i < rows.getChildCount(); i++)
			assertEquals(size - 2, commentSize(rows, i), 0.01);
	}

	static String text(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.news_spot)).getText().toString();
	}

	static float commentSize(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.news_spot)).getTextSize();
	}

	@Test
	public void postsACommentThatCommentsThenLists() throws Exception {
		MultiNewDetail detail = openHeadline(0);
		String id = MainActivity.mansList.get(0).itemId;
		detail.yorum.performClick();
		Intent toComments = shadowOf(detail).getNextStartedActivity();
		Comments screen = Robolectric.buildActivity(Comments.class, toComments).setup().get();
		// A set screen.type is taken as the sign that the comments screen is ready for its write
		// button.
		Wait.until("the comments", () -> screen.type != null);
		screen.yorumyaz.performClick();
		CommentWrite write = Robolectric.buildActivity(CommentWrite.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();

		// nanoTime makes the body unique, so finding it first in the list proves this post arrived
		// and not an older one.
		String mine = "Okudum, teşekkürler " + System.nanoTime();
		write.body.setText(mine);
		write.send.performClick();
		// The dialog text must match the portal's acceptance reply exactly.
		Wait.until("the portal's reply", () -> "Yorumunuz alındı. Teşekkür ederiz.".equals(message()));

		write.finish();
		detail.yorum.performClick();
		Comments again = Robolectric.buildActivity(Comments.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		LinearLayout rows = (LinearLayout) again.findViewById(R.id.tmpMainLay);
		Wait.until("the comments", () -> rows.getChildCount() == comments(id).length());
		// The new comment is expected in the top row.
		assertEquals(mine, text(rows, 0));
	}

	@Test
	public void commentsShorterThanThreeCharactersAreNotSent() throws Exception {
		// CommentWrite as Comments starts it, for news 1001.
		Intent intent = new Intent().putExtra("item", "1001").putExtra("type", "news");
		CommentWrite write = Robolectric.buildActivity(CommentWrite.class, intent).setup().get();
		int stored = comments("1001").length();
		// Empty, one-character and two-character bodies must each raise the warning, which is
		// dismissed before the next try.
		for (String body : new String[] { "", "a", "ab" }) {
			write.body.setText(body);
			write.send.performClick();
			Wait.until("the warning", () -> "Please write a comment first".equals(message()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// None of the short bodies may reach the portal.
		assertEquals(stored, comments("1001").length());
		// Three characters is the shortest body that must be accepted and stored.
		write.body.setText("iyi");
		write.send.performClick();
		Wait.until("the portal's reply", () -> "Yorumunuz alındı. Teşekkür ederiz.".equals(message()));
		assertEquals(stored + 1, comments("1001").length());
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// message returns null when no dialog was shown or it has closed, so the waits keep
		// polling.
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	@Test
	public void mailsTheArticleShown() throws Exception {
		MultiNewDetail detail = openHeadline(2);
		shownPage(detail);
		detail.bileri.performClick();
		FragmentNewDetail page = shownPage(detail);
		JSONObject news = article(MainActivity.mansList.get(3).itemId);

		detail.shareBtn.performClick();
		// Row 2 of the share popup is expected to open the mail dialog.
		tapPopupRow(detail, 2);
		checkMail(detail, news, "okur@example.org");

		page.epostaBut.performClick();
		// The page's own mail button must lead to the same mail content as the share popup.
		checkMail(detail, news, "ikinci@example.org");
	}

	/** Types the address into the mail dialog, sends, and checks the chooser that opens. */
	static void checkMail(android.app.Activity screen, JSONObject news, String address) throws Exception {
		Intent mail = Mail.send(screen, address);
		assertEquals(news.getString("Title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(news.getString("Spot")));
		// The text must end with a space, a newline, a space and the article's web URL.
		assertTrue(text, text.endsWith(" \n " + news.getString("WebUrl"))); // the link as served
	}
}
