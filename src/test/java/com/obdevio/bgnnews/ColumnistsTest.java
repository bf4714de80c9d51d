/*
 * Walks the columnists screens under Robolectric: the home screen's columnists row to AuthorList,
 * a row to AuthorArticle, then Comments, CommentWrite and both mail routes. Expected values come
 * from the "authors" array of NewsListsTest.data(); each author has a Name, a Color and an
 * Articles array whose Date strings are compared as text. Every test enters through latest() and
 * usually article(), which build each next activity from the intent the previous tap started and
 * wait until its content has loaded. The statics AuthorList.lastArticle and
 * AuthorArticle.authorName carry state between screens, so lastArticle is cleared on every entry.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: the columnists' lists, an article, its comments and its mail share. */
@RunWith(RobolectricTestRunner.class)
public class ColumnistsTest {

	@Before
	public void firstRun() {
		FirstRun.reset();
	}

	/** Job 1: the home row's "all" lists every author's last article with the author's photo. */
	@Test
	public void latestArticlesFromTheHomeRow() throws Exception {
		// Row i is checked against author i, so the list must keep the order of the authors array.
		AuthorList list = latest();
		JSONArray authors = NewsListsTest.data().getJSONArray("authors");
		ListView rows = (ListView) list.findViewById(R.id.authorList);
		assertEquals(authors.length(), rows.getAdapter().getCount());
		for (int i = 0; i < authors.length(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(newest(authors.getJSONObject(i)).getString("Title"), text(row, R.id.news_header));
			isPhotoOf(authors.getJSONObject(i), (ImageView) row.findViewById(R.id.news_image));
		}

		JSONObject second = authors.getJSONObject(1);
		// The click goes to the row view from getView, not performItemClick, so only a click
		// handler on the row itself can start the activity.
		rows.getAdapter().getView(1, null, rows).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AuthorArticle.class.getName(), intent.getComponent().getClassName());
		assertEquals(newest(second).getString("Id"), intent.getStringExtra("item"));
		// The article travels by Id in the "item" extra, while the author's name is expected in a
		// static set before AuthorArticle is built.
		assertEquals(second.getString("Name"), AuthorArticle.authorName);
	}

	/** Job 2: the authors button's picker names every author; a pick lists that author's articles. */
	@Test
	public void pickingAnAuthor() throws Exception {
		AuthorList list = latest();
		JSONArray authors = NewsListsTest.data().getJSONArray("authors");
		list.findViewById(R.id.authorsBut).performClick();
		// The dialog most recently shown, which the authors button opens.
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView names = (ListView) picker.findViewById(R.id.pickerListView);
		ListAdapter adapter = names.getAdapter();
		assertEquals(authors.length(), adapter.getCount());
		for (int i = 0; i < authors.length(); i++)
			assertEquals(authors.getJSONObject(i).getString("Name"),
					text(adapter.getView(i, null, names), R.id.tv_title));

		JSONObject third = authors.getJSONObject(2);
		adapter.getView(2, null, names).performClick();
		List<String> titles = titles(third);
		ListView rows = (ListView) list.findViewById(R.id.authorList);
		// Order counts: the rows must equal the author's titles newest first, so leftover latest
		// rows or an unsorted list never end the wait.
		Wait.until("that author's articles", () -> rowTitles(rows).equals(titles));
	}

	/** Job 3: AuthorArticle shows the article; font, "all articles" and web-link buttons work. */
	@Test
	public void theArticle() throws Exception {
		JSONObject author = NewsListsTest.data().getJSONArray("authors").getJSONObject(0);
		JSONObject article = newest(author);
		// Row 0 belongs to author 0, as latestArticlesFromTheHomeRow checks.
		AuthorArticle page = article(latest(), 0);

		assertEquals(author.getString("Name"), text(page, R.id.topbarcatname));
		assertEquals(article.getString("Title"), text(page, R.id.nd_header));
		// "2026-12-15T07:00:00" is shown as "2026.12.15 07:00"
		String d = article.getString("Date");
		// Characters 0 to 9 give the date with '-' turned into '.', and 11 to 15 give hours and
		// minutes; seconds are dropped.
		assertEquals(d.substring(0, 10).replace('-', '.') + " " + d.substring(11, 16), text(page, R.id.hd_date));
		// The page's HTML is loaded through loadData and only has to contain the body.
		String body = shadowOf((WebView) page.findViewById(R.id.contactWeb)).getLastLoadData().data;
		assertTrue(body, body.contains(article.getString("Body")));
		isPhotoOf(author, (ImageView) page.findViewById(R.id.authorImage));

		TextView header = (TextView) page.findViewById(R.id.nd_header);
		float size = header.getTextSize();
		page.findViewById(R.id.hd_fontarti).performClick();
		// Worked example: 20 px becomes 24 after one increase, then 16 after two decreases, which
		// is size − 4 and shows each step is 4.
		assertEquals(size + 4, header.getTextSize(), 0.01);
		page.findViewById(R.id.hd_fonteksi).performClick();
		page.findViewById(R.id.hd_fonteksi).performClick();
		assertEquals(size - 4, header.getTextSize(), 0.01);

		page.findViewById(R.id.allArticleBut).performClick();
		Intent all = shadowOf(page).getNextStartedActivity();
		assertEquals(AuthorList.class.getName(), all.getComponent().getClassName());
		// The "all articles" intent is built into a real AuthorList to prove it lists this
		// author's articles only, newest first.
		AuthorList theirs = Robolectric.buildActivity(AuthorList.class, all).setup().get();
		ListView rows = (ListView) theirs.findViewById(R.id.authorList);
		List<String> titles = titles(author);
		Wait.until("the author's articles", () -> rowTitles(rows).equals(titles));

		page.findViewById(R.id.haberurl).performClick();
		// Earlier intents were already taken, so this is the one the link button started.
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://portal.example/makale/" + article.getString("Id"), web.getDataString());
	}

	/** Job 4: the comment icon opens the article's comments; one written there is listed. */
	@Test
	public void commentingOnTheArticle() throws Exception {
		// Row 3 is author 3's newest article, matched by the Id read on the next line.
		AuthorArticle page = article(latest(), 3);
		String articleId = newest(NewsListsTest.data().getJSONArray("authors").getJSONObject(3)).getString("Id");
		page.findViewById(R.id.hd_yorum).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(Comments.class.getName(), open.getComponent().getClassName());
		assertEquals(articleId, open.getStringExtra("id"));
		assertEquals("article", open.getStringExtra("type"));

		Comments comments = Robolectric.buildActivity(Comments.class, open).setup().get();
		// The progress dialog's disappearing marks the comments as loaded.
		Wait.until("the comments load", () -> !shadowOf(comments).getDialogById(Comments.DIALOG_DOWNLOAD_PROGRESS).isShowing());
		comments.findViewById(R.id.hd_yorumyaz).performClick();
		Intent write = shadowOf(comments).getNextStartedActivity();
		CommentWrite form = Robolectric.buildActivity(CommentWrite.class, write).setup().get();
		// The nanoTime suffix makes the text unique, so finding it later proves this write was
		// stored, not an older comment.
		String mine = "Makaleye yorum " + System.nanoTime();
		((EditText) form.findViewById(R.id.commentusertext)).setText(mine);
		form.findViewById(R.id.commentsend).performClick();
		// Ends once the latest dialog is no longer a progress dialog; the cast on the next line
		// then requires it to be an AlertDialog.
		Wait.until("the portal's reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("Yorumunuz alındı. Teşekkür ederiz.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// A new Comments with the same intent loads the comments again, so the listing reflects
		// what the portal now holds.
		Comments again = Robolectric.buildActivity(Comments.class, open).setup().get();
		Wait.until("the new comment listed", () -> listed(again).contains(mine));
	}

	/** Job 5: the share popup's mail item and the mail button both send the article by mail. */
	@Test
	public void sharingByMail() throws Exception {
		JSONObject article = newest(NewsListsTest.data().getJSONArray("authors").getJSONObject(1));
		AuthorArticle page = article(latest(), 1);

		page.findViewById(R.id.hd_paylas).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		// The popup must hold exactly three items; index 2 is the mail item.
		assertEquals(3, items.getChildCount());
		items.getChildAt(2).performClick();
		// Both routes run the same checks, each with its own recipient.
		mailsTheArticle(page, article, "okur@example.com");

		page.findViewById(R.id.epostaBut).performClick();
		mailsTheArticle(page, article, "baska@example.com");
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** The home screen's columnists row, then its "all": the latest articles, loaded. */
	private static AuthorList latest() {
		// Cleared before every entry so a value set by an earlier test cannot carry into this
		// list.
		AuthorList.lastArticle = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The row appears only once home content has loaded; clicking before then would find no
		// view.
		Wait.until("the columnists row", () -> main.findViewById(R.id.category_tumu) != null);
		main.findViewById(R.id.category_tumu).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		AuthorList list = Robolectric.buildActivity(AuthorList.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.authorList);
		// An adapter set on the list marks the latest articles as loaded.
		Wait.until("the latest articles", () -> rows.getAdapter() != null);
		return list;
	}

	/** Taps row i of the list and opens the article it asks for, loaded. */
	private static AuthorArticle article(AuthorList list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.authorList);
		rows.getAdapter().getView(i, null, rows).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		AuthorArticle page = Robolectric.buildActivity(AuthorArticle.class, intent).setup().get();
		// An empty date text means the article has not loaded yet.
		Wait.until("the article", () -> text(page, R.id.hd_date).length() > 0);
		return page;
	}

	private static void mailsTheArticle(AuthorArticle page, JSONObject article, String to) throws Exception {
		Intent mail = Mail.send(page, to);
		assertEquals(article.getString("Title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(article.getString("Spot")));
		assertTrue(text, text.contains("http://portal.example/makale/" + article.getString("Id")));
	}

	/** The author's photo: the portal draws it as a 120x120 square of the author's colour. */
	private static void isPhotoOf(JSONObject author, ImageView view) throws Exception {
		Wait.until("the author's photo", () -> view.getDrawable() != null);
		Bitmap photo = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(120, photo.getWidth());
		// The centre pixel is forced fully opaque by the OR, so it equals parseColor of a
		// six-digit hex; for example "1E88E5" must read 0xFF1E88E5. Only the width is checked.
		assertEquals(Color.parseColor("#" + author.getString("Color")), photo.getPixel(60, 60) | 0xff000000);
	}

	/**
	 * Dates are compared as strings, which matches time order when they share one zero-padded
	 * format; on a tie the earlier entry wins, and an empty Articles array throws.
	 */
	private static JSONObject newest(JSONObject author) throws Exception {
		JSONArray articles = author.getJSONArray("Articles");
		JSONObject best = articles.getJSONObject(0);
		for (int i = 1; i < articles.length(); i++)
			if (articles.getJSONObject(i).getString("Date").compareTo(best.getString("Date")) > 0)
				best = articles.getJSONObject(i);
		return best;
	}

	/** The author's article titles, newest first. */
	private static List<String> titles(JSONObject author) throws Exception {
		JSONArray articles = author.getJSONArray("Articles");
		List<JSONObject> sorted = new ArrayList<>();
		for (int i = 0; i < articles.length(); i++)
			sorted.add(articles.getJSONObject(i));
		// Newest first; a missing Date reads as "" and sorts last, and the stable sort keeps file
		// order for equal dates.
		sorted.sort((x, y) -> y.optString("Date").compareTo(x.optString("Date")));
		List<String> out = new ArrayList<>();
		for (JSONObject a : sorted)
			out.add(a.getString("Title"));
		return out;
	}

	private static List<String> rowTitles(ListView rows) {
		List<String> out = new ArrayList<>();
		// Rows are read through the adapter, so rows not laid out on screen are included too.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			out.add(text(rows.getAdapter().getView(i, null, rows), R.id.news_header));
		return out;
	}

	private static List<String> listed(Comments comments) {
		// Comments are child views of tmpMainLay rather than a ListView, and each comment's text
		// sits in its news_spot view.
		ViewGroup rows = (ViewGroup) comments.findViewById(R.id.tmpMainLay);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++)
			out.add(text(rows.getChildAt(i), R.id.news_spot));
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
