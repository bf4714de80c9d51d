/*
 * Tests call Services, CommentsDAC, RestBase and the DAO parsers directly, with no screen
 * involved. Headlines are checked field by field against the portal's data file. The other tests
 * cover failure answers, concurrent calls and a comment round trip. unreachable runs a call with
 * the calling thread's connections refused while other threads still reach the portal. That lets a
 * test compare each call's answer when the portal is reachable and when it is not.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.DAO.GaleriDetailDAC;
import com.obdevio.bgnnews.DAO.MansetDAC;
import com.obdevio.bgnnews.DAO.NewsTitleDAC;
import com.obdevio.bgnnews.DAO.CommentsDAC;
import com.obdevio.bgnnews.base.IComment;
import com.obdevio.bgnnews.base.IExchangerates;
import com.obdevio.bgnnews.base.IHeadline;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.IPraytime;
import com.obdevio.bgnnews.base.IWeatherforecast;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.server.Services;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 14: the public calls of Services, CommentsDAC and RestBase against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesCallsTest {

	@Test
	public void headlinesReadEachFieldFromItsOwnKey() throws Exception {
		// The data file is read relative to the working directory, so the test must run from the
		// project root.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/data.json")),
				StandardCharsets.UTF_8));
		JSONArray wanted = data.getJSONArray("headlines");
		JSONArray news = data.getJSONArray("news");
		List<IHeadline> got = Services.getHeadLines();
		assertEquals(wanted.length(), got.size());
		for (int i = 0; i < got.size(); i++) {
			IHeadline h = got.get(i);
			JSONObject n = null;
			// Each headline is matched to its news entry by NewsId. If no entry matches, n stays
			// null and the assertions below throw.
			for (int k = 0; k < news.length(); k++)
				if (news.getJSONObject(k).getInt("Id") == wanted.getJSONObject(i).getInt("NewsId"))
					n = news.getJSONObject(k);
			assertEquals(n.getInt("Id"), h.NewsId);
			assertEquals(n.getString("Title"), h.Title);
			assertEquals(wanted.getJSONObject(i).getString("ShortTitle"), h.ShortTitle);
			assertEquals(n.getString("Spot"), h.SpotTitle);
			// The dates are compared by prefix because the headline's dates may carry more than
			// the date the data holds.
			assertTrue(h.PublishDate.startsWith(n.getString("Date")));
			assertTrue(h.SortingDate.startsWith(n.getString("Date")));
			assertEquals(n.getInt("CategoryId"), h.CategoryId);
			// Weight is the one-based position, so the first headline has weight 1.
			assertEquals(i + 1, h.Weight);
			assertEquals(0, h.GallaryId);
			assertEquals(0, h.VideoId);
			assertEquals("", h.RedirectLink);
		}
	}

	/** Every call with the portal out of reach: the null, empty or failed answer each one gives. */
	@Test
	public void unreachablePortalGivesEachCallsEmptyAnswer() throws Exception {
		// The statics get fresh objects so that the checks at the end see only what the failing
		// calls left in them.
		MainActivity.praytime = new IPraytime();
		MainActivity.exchangerates = new IExchangerates();
		MainActivity.weatherforecasts = new ArrayList<IWeatherforecast>();
		final List<Object> answers = new ArrayList<Object>();
		// Every call runs inside one unreachable block. The returned objects are collected and
		// checked outside it.
		unreachable(() -> {
			answers.add(Services.getHeadLines());
			answers.add(Services.getAuthors());
			answers.add(Services.getAuthorArticles(1));
			answers.add(Services.getHomeServices(1, "ADANA", null));
			answers.add(Services.getExchangerateInfo());
			answers.add(Services.getNewsComments("1001"));
			answers.add(Services.getArticleComments("1"));
			answers.add(Services.getAdd("64"));
			// The boolean calls report failure as false, getMostRead gives an empty list,
			// getVideoDetail gives an object with null fields, and both comment sends return the
			// failure text. sendAddCode only has to return without throwing.
			assertFalse(Services.getWeatherforecast(1));
			assertFalse(Services.getPrayInfo("ADANA"));
			assertEquals(Collections.emptyList(),
					Services.getMostRead("http://www.portal.example/m.ashx?cmd=getmostread"));
			IManset video = Services.getVideoDetail("http://www.portal.example/m.ashx?cmd=getvideogallerydetail&galleryid=1");
			assertNull(video.id);
			assertNull(video.url);
			assertEquals("Yorum iletilemedi", Services.sendCommentNew(1001, "erişilemez"));
			assertEquals("Yorum iletilemedi", Services.sendCommentArticle(1, "erişilemez"));
			Services.sendAddCode("7064");
			return null;
		});
		// Every collected answer must be null. The index in the message shows which call broke the
		// rule.
		for (int k = 0; k < answers.size(); k++)
			assertNull("answer " + k, answers.get(k));
		assertNull(MainActivity.praytime.imsak);
		assertTrue(MainActivity.weatherforecasts.isEmpty());
	}

	/** The app's tasks call the portal from several threads at once: each gets its own answer. */
	@Test
	public void callsAtOnceEachGetTheirOwnAnswer() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> answers = new ArrayList<Future<Boolean>>();
		// Two threads work through 200 mixed calls, so two calls can be in flight at the same
		// moment.
		for (int i = 0; i < 100; i++) {
			answers.add(threads.submit(() -> Services.getAdd("64") != null));
			answers.add(threads.submit(() -> Services.getExchangerateInfo() != null));
		}
		for (Future<Boolean> answer : answers)
			assertTrue(answer.get());
		threads.shutdown();
	}

	@Test
	public void sentCommentIsAmongTheItemsComments() {
		IComment comment = new IComment();
		// nanoTime makes the body unique, so a match can only be the comment sent in this run.
		comment.body = "CommentsDAC yorumu " + System.nanoTime();
		CommentsDAC.sendComment(1002, comment);
		boolean found = false;
		for (IComment c : Services.getNewsComments("1002"))
			found |= comment.body.equals(c.body);
		assertTrue(found);
	}

	@Test
	public void unreachablePortalGivesEmptyTextAndEmptyParses() throws Exception {
		String home = "http://www.portal.example/m.ashx?cmd=getCategories&onlymenu=1";
		// A first call proves the URL answers, so the empty text afterwards comes from the refused
		// connection.
		assertFalse(new RestBase().getRestResult(home).isEmpty()); // reachable: the portal's answer
		String result = unreachable(() -> new RestBase().getRestResult(home));
		assertEquals("", result);
		// Each parser must turn empty text into an empty list rather than failing.
		assertTrue(CategoryDAC.getCategories(result).isEmpty());
		assertTrue(MansetDAC.getMansetList(result).isEmpty());
		assertTrue(NewsTitleDAC.getNewsTitles(result).isEmpty());
		assertTrue(GaleriDetailDAC.getGalleryData(result).isEmpty());
	}

	/**
	 * Runs call with the portal out of reach for this thread: the JVM's proxy selector sends its
	 * sockets to a SOCKS proxy on a port where nothing listens, so every connection the app's own
	 * HTTP clients open is refused. The shared stand-in server keeps running for everyone else.
	 */
	private static <T> T unreachable(Callable<T> call) throws Exception {
		final int closedPort;
		// Port 0 picks a free port. Closing the socket at once leaves a port where nothing
		// listens.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		final Thread caller = Thread.currentThread();
		final ProxySelector old = ProxySelector.getDefault();
		// The default selector is JVM-wide, so the thread check is what keeps the refusal to the
		// caller's own thread.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only connections opened on the calling thread are routed to the closed port, so
				// they are refused. Other threads fall through to the previous selector.
				if (Thread.currentThread() == caller)
					return Collections.singletonList(
							new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", closedPort)));
				return old.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			return call.call();
		} finally {
			// The previous selector is restored even when call throws, so later tests reach the
			// portal normally.
			ProxySelector.setDefault(old);
		}
	}
}
