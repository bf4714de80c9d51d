/*
 * Tests share to Twitter and Facebook from the article, video and photo screens and check the
 * toasts the app shows. For Twitter, the test reads the posted tweets back from the timeline over
 * plain HTTP. For Facebook, it reads the feed request from Robolectric's log under the
 * FacebookRequest tag. Sign-in is completed by fetching the page the dialog's WebView loaded,
 * taking its allow link, and handing that link to the WebView's client as a navigation. Several
 * steps rely on ArticleReadingTest helpers, such as opening a headline and tapping a row of the
 * share popup.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 7: sharing on Twitter and Facebook through the screens that offer them. */
@RunWith(RobolectricTestRunner.class)
public class SocialSharingTest {

	@Before
	public void firstRun() {
		FirstRun.reset();
	}

	static String http(String method, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// Codes from 400 up are read from the error stream, so an error body is returned as text
		// instead of the read throwing.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONArray timeline() throws Exception {
		// The timeline is asked for up to 200 statuses. The tests treat entry 0 as the newest
		// tweet.
		return new JSONArray(http("GET", "http://twitter.example/1.1/statuses/user_timeline.json?count=200"));
	}

	static String text(JSONObject status) {
		// When "full_text" is absent, "text" is used, and a status with neither gives an empty
		// string.
		return status.optString("full_text", status.optString("text")); // twitter4j asks for full_text
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Taps Twitter in the screen's share popup; in the sign-in dialog that opens, the user allows
	 * the app: the WebView is sent on to the link of the stand-in's authorization page.
	 */
	static void tweetFromPopup(MultiNewDetail detail) throws Exception {
		detail.shareBtn.performClick();
		// Row 1 of the share popup is Twitter, and row 0 is Facebook.
		ArticleReadingTest.tapPopupRow(detail, 1);
		allowInSignInDialog();
	}

	static void allowInSignInDialog() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		// The test fetches the page itself, because the WebView loads nothing under Robolectric
		// beyond recording the URL.
		String page = http("GET", shadowOf(web).getLastLoadedUrl());
		// The href of the element with id "allow" is the link the user would follow to allow the
		// app.
		Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, allow.find());
		// The href is HTML-escaped, so "&amp;" must become "&" before the link is used as a URL.
		String callback = allow.group(1).replace("&amp;", "&");
		// The client must claim the link, which is how the app receives the sign-in callback.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		// Idling the main looper runs the posted work that follows the sign-in, including the
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tweetsTheArticleOnceThenHearsItIsADuplicate() throws Exception {
		MultiNewDetail detail = ArticleReadingTest.openHeadline(4);
		ArticleReadingTest.shownPage(detail);
		JSONObject news = ArticleReadingTest.article(MainActivity.mansList.get(4).itemId);
		// Earlier runs left this article's tweet with the stand-in: take it away first.
		JSONArray before = timeline();
		// Any earlier tweet that contains the title is deleted first. Otherwise the first share
		// below would already count as a duplicate.
		for (int i = 0; i < before.length(); i++)
			if (text(before.getJSONObject(i)).contains(news.getString("Title")))
				http("POST", "http://twitter.example/1.1/statuses/destroy/"
						+ before.getJSONObject(i).getString("id_str") + ".json");

		tweetFromPopup(detail);
		assertEquals("Successfully shared", ShadowToast.getTextOfLatestToast());
		String tweet = text(timeline().getJSONObject(0));
		// The first "http" run in the tweet must be exactly the article's WebUrl.
		Matcher link = Pattern.compile("http\\S+").matcher(tweet);
		assertTrue(tweet, tweet.contains(news.getString("Title")) && link.find());
		assertEquals(news.getString("WebUrl"), link.group());

		// Sharing the same text a second time must give the duplicate toast.
		tweetFromPopup(detail);
		assertEquals("Already shared...", ShadowToast.getTextOfLatestToast());

		// The article page's own Twitter button, under the article.
		ArticleReadingTest.shownPage(detail).twitterBut.performClick();
		allowInSignInDialog();
		assertEquals("Successfuly sent", ShadowToast.getTextOfLatestToast());
		tweet = text(timeline().getJSONObject(0));
		// The article page's button posts the title, a space, the WebUrl, a space and the handle.
		assertTrue(tweet, tweet.contains(news.getString("Title") + " " + news.getString("WebUrl") + " @Bugun"));

		// The user closes the sign-in dialog: no login.
		detail.shareBtn.performClick();
		ArticleReadingTest.tapPopupRow(detail, 1);
		// Cancelling the sign-in dialog stands for the user closing it without allowing the app.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postsToTheFacebookFeedFromTheVideoAndPhotoScreens() throws Exception {
		// The log is cleared so assertFeedPost reads only the request from this share.
		ShadowLog.clear();
		VideoMain videos = Robolectric.buildActivity(VideoMain.class).setup().get();
		ViewPager pager = (ViewPager) videos.findViewById(R.id.pager);
		Wait.until("the videos", () -> pager.getAdapter() != null);
		FragmentVideo first = (FragmentVideo) ((FragmentAdapter) pager.getAdapter()).getItem(0);
		Wait.until("the first video", () -> first.imageView != null);
		first.imageView.performClick();
		VideoDetail video = Robolectric.buildActivity(VideoDetail.class,
				shadowOf(videos).getNextStartedActivity()).setup().get();
		Wait.until("the video", () -> video.header.getText().length() > 0);
		// The expected post is built from the first item of the video gallery that was tapped.
		JSONObject item = new JSONObject(ArticleReadingTest.portal("getvideogallerydetail&galleryid="
				+ first.content.id)).getJSONArray("Items").getJSONObject(0);
		video.findViewById(R.id.facebookBut).performClick();
		Wait.until("the answer", () -> "Successfully shared.".equals(ShadowToast.getTextOfLatestToast()));
		// The name is the item's title, the description is its text, and the message is the text,
		// a space and the URL.
		assertFeedPost(item.getString("Title"), item.getString("Text"),
				item.getString("Text") + " " + item.getString("Url"));

		// The log is cleared again so the photo share's request is read alone.
		ShadowLog.clear();
		PhotoMain photos = Robolectric.buildActivity(PhotoMain.class).setup().get();
		ViewPager photoPager = (ViewPager) photos.findViewById(R.id.pager);
		Wait.until("the galleries", () -> photoPager.getAdapter() != null);
		FragmentPhoto gallery = (FragmentPhoto) ((FragmentAdapter) photoPager.getAdapter()).getItem(0);
		Wait.until("the first gallery", () -> gallery.imageView != null && gallery.imageView.hasOnClickListeners());
		gallery.imageView.performClick();
		PhotoDetail detail = Robolectric.buildActivity(PhotoDetail.class,
				shadowOf(photos).getNextStartedActivity()).setup().get();
		Wait.until("the photos", () -> detail.mPager.getAdapter() != null);
		JSONObject photo = new JSONObject(ArticleReadingTest.portal("getphotogallerydetail&galleryid="
				+ gallery.content.id)).getJSONArray("Items").getJSONObject(0);
		// The toast from the video share is cleared so the wait below cannot pass on it.
		ShadowToast.reset();
		detail.shareBtn.performClick();
		ArticleReadingTest.tapPopupRow(detail, 0);
		Wait.until("the answer", () -> "Successfully shared.".equals(ShadowToast.getTextOfLatestToast()));
		// The name comes from the gallery's title on PhotoMain, while the description and message
		// come from the gallery's first photo.
		assertFeedPost(gallery.content.title, photo.getString("Text"),
				photo.getString("Text") + " " + photo.getString("Url"));
	}

	/** The stand-in logs the feed request it got: one line per parameter. */
	static void assertFeedPost(String name, String description, String message) {
		String post = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookRequest"))
			post = item.msg;
		assertTrue(String.valueOf(post), post != null && post.startsWith("POST me/feed"));
		// The name must end either at a newline or at the end of the entry, so a longer name that
		// only starts with it does not pass.
		assertTrue(post, post.contains("\n  name=" + name + "\n") || post.endsWith("\n  name=" + name));
		assertTrue(post, post.contains("\n  description=" + description));
		assertTrue(post, post.contains("\n  message=" + message));
	}
}
