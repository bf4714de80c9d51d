/*
 * Checks the video screens against the answers portal gives for the same request URLs. Each test
 * opens an activity with PhotoGalleryTest's helpers and waits with Wait.until for its views to
 * fill in. It then compares texts, images, page and row counts, and the extras of the intent each
 * click starts. videoMain is the common way in, since VideoCategory and VideoDetail are reached by
 * clicking on it. assertOpens holds the six extras every VideoDetail intent must carry, and
 * playIntent rebuilds what VideoPlay receives.
 */
package com.obdevio.bgnnews;

import static com.obdevio.bgnnews.PhotoGalleryTest.click;
import static com.obdevio.bgnnews.PhotoGalleryTest.hasAPageForEachOfFewItemsAndNoneForNone;
import static com.obdevio.bgnnews.PhotoGalleryTest.listsTheCategoriesAfterAnEmptyOne;
import static com.obdevio.bgnnews.PhotoGalleryTest.open;
import static com.obdevio.bgnnews.PhotoGalleryTest.page;
import static com.obdevio.bgnnews.PhotoGalleryTest.portal;
import static com.obdevio.bgnnews.PhotoGalleryTest.showsImage;
import static com.obdevio.bgnnews.PhotoGalleryTest.started;
import static com.obdevio.bgnnews.PhotoGalleryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** Issue 11: VideoMain, VideoCategory, VideoDetail, VideoPlay, Other and TvStream. */
@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest {
	/**
	 * The five headlines in VideoMain's pager; several tests take their expected values from this
	 * answer.
	 */
	static final String HEADS = "http://www.news-portal.example/mobile/GetVideoGalleryTitles?count=5";

	@Before
	public void setUp() {
		FirstRun.reset();
	}

	/**
	 * Waits until at least one category row has been added, so callers can read the pager and rows
	 * straight away; fails after Wait's 30 seconds otherwise.
	 */
	static VideoMain videoMain() {
		VideoMain main = open(VideoMain.class, new Intent(RuntimeEnvironment.getApplication(), VideoMain.class));
		final LinearLayout rows = (LinearLayout) main.findViewById(R.id.tmpMainLay);
		Wait.until("the category rows", () -> rows.getChildCount() > 0);
		return main;
	}

	/** The extras VideoDetail gets for a video of a list answer. */
	static void assertOpens(Intent detail, JSONObject video) throws Exception {
		assertEquals(video.getString("Id"), detail.getStringExtra("id"));
		assertEquals(video.getString("VideoUrl"), detail.getStringExtra("url"));
		assertEquals(video.getString("Title"), detail.getStringExtra("title"));
		assertEquals(video.getString("Spot"), detail.getStringExtra("spot"));
		// IsEmbed is a JSON boolean (read with getBoolean below), and getString turns it into
		// "true" or "false", the text the extra must hold.
		assertEquals(video.getString("IsEmbed"), detail.getStringExtra("isEmbed"));
		assertEquals(video.getString("EmbedCode"), detail.getStringExtra("embedCode"));
	}

	@Test
	public void videoMainShowsHeadlinesAndCategoryRows() throws Exception {
		JSONArray heads = portal(HEADS);
		JSONArray cats = portal("http://www.news-portal.example/mobile/getcategories?categoryType=3");
		VideoMain main = videoMain();

		assertEquals(heads.length(), ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		click(page(main, 1).findViewById(R.id.fi_itemImg));
		Intent detail = started(main, VideoDetail.class);
		assertOpens(detail, heads.getJSONObject(1));
		// Headlines give the image under PhotoUrl, while category items use ImageUrl; both must
		// arrive in the ImageUrl extra.
		assertEquals(heads.getJSONObject(1).getString("PhotoUrl"), detail.getStringExtra("ImageUrl"));

		LinearLayout rows = (LinearLayout) main.findViewById(R.id.tmpMainLay);
		assertEquals(cats.length(), rows.getChildCount());
		for (int r = 0; r < cats.length(); r++) {
			JSONObject cat = cats.getJSONObject(r);
			JSONArray items = portal("http://www.news-portal.example/mobile/GetVideoGalleryTitles?categoryId="
					+ cat.getString("Id") + "&count=5");
			View row = rows.getChildAt(r);
			assertEquals(cat.getString("Name"), text(row, R.id.catTitleDisp));
			ViewGroup line = (ViewGroup) row.findViewById(R.id.scrollLineLay);
			assertEquals(items.length() + 1, line.getChildCount()); // after the "more" label
			// The more label comes first, so the last video sits at the index equal to the item
			// count: with 5 items the row has 6 children and the last video is child 5.
			View last = line.getChildAt(items.length());
			assertEquals(items.getJSONObject(items.length() - 1).getString("Title"),
					text(last, R.id.si_itemText));
			showsImage(last, items.getJSONObject(items.length() - 1).getString("ImageUrl"));
			click(last.findViewById(R.id.si_itemImg));
			detail = started(main, VideoDetail.class);
			assertOpens(detail, items.getJSONObject(items.length() - 1));
			assertEquals(cat.getString("Name"), detail.getStringExtra("name"));
		}

		// The third row's category_tumu opens the whole category, so the portal must list at least
		// three categories.
		rows.getChildAt(2).findViewById(R.id.category_tumu).performClick();
		Intent all = started(main, VideoCategory.class);
		assertEquals(cats.getJSONObject(2).getString("Id"), all.getStringExtra("id"));
		assertEquals(cats.getJSONObject(2).getString("Name"), all.getStringExtra("name"));
	}

	@Test
	public void videoMainShowsTheCategoriesAfterAnEmptyOneAndEndsLoadingWithNone() throws Exception {
		listsTheCategoriesAfterAnEmptyOne(VideoMain.class, "http://www.news-portal.example/mobile/getcategories?categoryType=3");
	}

	@Test
	public void videoCategoryShowsAPageForEachOfFewVideosAndNoneForNone() throws Exception {
		hasAPageForEachOfFewItemsAndNoneForNone(VideoCategory.class);
	}

	@Test
	public void videoCategoryShowsVideosAfterTheFirstFive() throws Exception {
		JSONArray all = portal("http://www.videoportal.example/m.ashx?cmd=getvideogalleries");
		VideoMain main = videoMain();
		((LinearLayout) main.findViewById(R.id.tmpMainLay)).getChildAt(0).findViewById(R.id.category_tumu).performClick();
		VideoCategory cat = open(VideoCategory.class, started(main, VideoCategory.class));
		final LinearLayout rows = (LinearLayout) cat.findViewById(R.id.tmpMainLay);
		Wait.until("the rows", () -> rows.getChildCount() > 0);

		// Five pages, the first showing item 5 of the full list, so items 0 to 4 appear in neither
		// the pager nor the rows.
		assertEquals(5, ((ViewPager) cat.findViewById(R.id.pager)).getAdapter().getCount());
		final View first = page(cat, 0);
		// Rows being present doesn't mean the page is filled, so its header is awaited separately.
		Wait.until("the first page", () -> text(first, R.id.news_header).length() > 0);
		assertEquals(all.getJSONObject(5).getString("Title"), text(first, R.id.news_header));
		first.findViewById(R.id.fi_itemImg).performClick();
		Intent detail = started(cat, VideoDetail.class);
		assertOpens(detail, all.getJSONObject(5));
		assertEquals(all.getJSONObject(5).getString("ImageUrl"), detail.getStringExtra("ImageUrl"));

		// Rows start after the pager's five items. With 14 videos, items 10 to 13 give 4 rows, and
		// row 2, clicked below, is item 12.
		assertEquals(all.length() - 10, rows.getChildCount());
		for (int j = 0; j < rows.getChildCount(); j++)
			assertEquals(all.getJSONObject(10 + j).getString("Title"),
					text(rows.getChildAt(j), R.id.news_header));
		click(rows.getChildAt(2));
		detail = started(cat, VideoDetail.class);
		assertOpens(detail, all.getJSONObject(12));
		assertEquals(all.getJSONObject(12).getString("ImageUrl"), detail.getStringExtra("ImageUrl"));
	}

	@Test
	public void videoDetailShowsTheVideoPlaysAndShares() throws Exception {
		JSONObject head = portal(HEADS).getJSONObject(0);
		// The detail answer, fetched with the headline's Id as galleryid, gives the texts the
		// screen must show.
		JSONObject video = portal("http://www.news-site.example/m.ashx?cmd=getvideogallerydetail&galleryid="
				+ head.getString("Id")).getJSONObject(0);
		VideoMain main = videoMain();
		page(main, 0).findViewById(R.id.fi_itemImg).performClick();
		final VideoDetail d = open(VideoDetail.class, started(main, VideoDetail.class));
		Wait.until("the video", () -> text(d, R.id.nd_header).length() > 0);

		assertEquals(video.getString("Title"), text(d, R.id.nd_header));
		// The spot is loaded as data into a WebView, so only the presence of Text in that data is
		// checked.
		String spot = shadowOf((WebView) d.findViewById(R.id.nd_spot)).getLastLoadData().data;
		assertTrue(spot, spot.contains(video.getString("Text")));
		assertTrue(text(d, R.id.hd_date).length() > 0);
		final ImageView image = (ImageView) d.findViewById(R.id.nd_itemImg);
		// The image is set asynchronously, so its drawable is awaited.
		Wait.until("the image", () -> image.getDrawable() != null);

		d.findViewById(R.id.nd_itemPlayImg).performClick();
		Intent play = started(d, VideoPlay.class);
		// The url comes from the detail answer's Url, while isEmbed and embedCode must match the
		// headline that was clicked.
		assertEquals(video.getString("Url"), play.getStringExtra("url"));
		assertEquals(head.getString("IsEmbed"), play.getStringExtra("isEmbed"));
		assertEquals(head.getString("EmbedCode"), play.getStringExtra("embedCode"));

		d.findViewById(R.id.epostaBut).performClick();
		// Mail.send with the activity and an address yields the mail intent whose subject and body
		// are checked.
		Intent mail = Mail.send(d, "viewer@example.org");
		assertEquals(video.getString("Title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains(video.getString("Url")));

		d.findViewById(R.id.hd_paylas).performClick();
		// The share button must show a popup; its tracks list holds the share options.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(2).performClick(); // mail
		assertEquals(video.getString("Title"), Mail.send(d, "viewer@example.org").getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void videoPlayShowsEmbedCodeOrPlaysTheUrl() throws Exception {
		JSONArray videos = portal(HEADS);
		JSONObject embedded = null, plain = null;
		// Keeps the last embedded and the last plain headline. The two assertions below need the
		// five headlines to hold at least one of each.
		for (int i = 0; i < videos.length(); i++) {
			JSONObject v = videos.getJSONObject(i);
			if (v.getBoolean("IsEmbed"))
				embedded = v;
			else
				plain = v;
		}
		assertNotNull(embedded);
		assertNotNull(plain);

		VideoPlay web = open(VideoPlay.class, playIntent(embedded));
		// Embedded videos hide the VideoView and load the embed code, unchanged, into the WebView.
		assertEquals(View.GONE, web.findViewById(R.id.vview).getVisibility());
		assertEquals(embedded.getString("EmbedCode"),
				shadowOf((WebView) web.findViewById(R.id.contactWeb)).getLastLoadData().data);

		VideoPlay player = open(VideoPlay.class, playIntent(plain));
		assertEquals(View.GONE, player.findViewById(R.id.contactWeb).getVisibility());
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vview));
		// Plain videos hide the WebView and give VideoUrl to the VideoView.
		assertEquals(plain.getString("VideoUrl"), video.getVideoURIString());
		// Firing the prepared listener must start the video, and firing the completion listener
		// must finish the activity; a listener left unset fails with a NullPointerException.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(player.isFinishing());
	}

	/** What VideoDetail's play image sends. */
	static Intent playIntent(JSONObject video) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class);
		intent.putExtra("url", video.getString("VideoUrl"));
		// IsEmbed travels as the text "true" or "false", as in assertOpens.
		intent.putExtra("isEmbed", video.getString("IsEmbed"));
		intent.putExtra("embedCode", video.getString("EmbedCode"));
		return intent;
	}

	@Test
	public void otherOpensTheTvStreamsAndTheRates() throws Exception {
		Other other = open(Other.class, new Intent(RuntimeEnvironment.getApplication(), Other.class));
		ListView list = (ListView) other.findViewById(R.id.listview);
		// Three rows: the first two start TvStream, the third starts Exchangerate.
		assertEquals(3, list.getAdapter().getCount());

		for (int row = 0; row < 2; row++) {
			// A fresh row view from the adapter, with position and id both equal to the row index.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			Intent tv = started(other, TvStream.class);
			String stream = tv.getStringExtra("stream");
			assertTrue(stream, stream.startsWith("http://stream.example/"));
			TvStream screen = open(TvStream.class, tv);
			ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.surface_view));
			assertEquals(stream, video.getVideoURIString());
			// Only checks that TvStream set a prepared listener; an unset one throws here.
			video.getOnPreparedListener().onPrepared(new MediaPlayer());
		}

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		started(other, Exchangerate.class);
	}
}
