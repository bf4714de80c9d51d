/*
 * Feeds generated JSON to the static parse methods of the DAO classes and checks which keys end up
 * in which IManset, ICategory or IPraytime fields. entry(n) builds an object in which every key's
 * value is the key name followed by n, so a parsed field shows both the key it came from and the
 * entry index. firstKeyParsers and skippingParsers keep labelled lambdas in insertion order; for
 * first-key parsers the label itself spells the expected output, which expected() rebuilds. The
 * tests group parsers by rule: which array they read, how many leading entries they drop, and what
 * they return for malformed input.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.DAO.CategoryListGaleriDAC;
import com.obdevio.bgnnews.DAO.CategoryListVideoDAC;
import com.obdevio.bgnnews.DAO.CommentsDAC;
import com.obdevio.bgnnews.DAO.GaleriDetailDAC;
import com.obdevio.bgnnews.DAO.GaleriMansetDAC;
import com.obdevio.bgnnews.DAO.GetCategoriesDAC;
import com.obdevio.bgnnews.DAO.GetVideoCategoryDAC;
import com.obdevio.bgnnews.DAO.HeadLineDAC;
import com.obdevio.bgnnews.DAO.HomeServiceDAC;
import com.obdevio.bgnnews.DAO.LastMinuteDAC;
import com.obdevio.bgnnews.DAO.MansetDAC;
import com.obdevio.bgnnews.DAO.MostReadDAC;
import com.obdevio.bgnnews.DAO.NewsDetailDAC;
import com.obdevio.bgnnews.DAO.NewsTitleDAC;
import com.obdevio.bgnnews.DAO.PraytimeDAC;
import com.obdevio.bgnnews.DAO.ThreeMansetDAC;
import com.obdevio.bgnnews.DAO.VideoDetailDAC;
import com.obdevio.bgnnews.DAO.VideoMansetDAC;
import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.IPraytime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: the JSON parsers of the DAO package, grouped by the rule they follow. */
@RunWith(RobolectricTestRunner.class)
public class DaoParsersTest {

	/** An entry carrying every key some parser reads, each with a value of its own. */
	private static String entry(int n) {
		// For example entry(3) gives {"Id":"Id3","NewsId":"NewsId3", ... ,"Extra":0}; the final
		// non-string key closes the comma-separated list.
		StringBuilder sb = new StringBuilder("{");
		for (String key : new String[] { "Id", "NewsId", "ItemId", "MainItemId", "VideoThumbnailId", "Title",
				"ShortTitle", "SpotTitle", "Spot", "Summary", "Name", "Url", "Text", "Color", "ImageUrl",
				"ImageUrl_200_133", "HeadlineImageUrl", "HeadlinePhotoMansetUrl", "PhotoUrl", "PhotoMiniUrl",
				"BinaryPath", "VideoUrl", "Fullname", "Body", "CreateDate" })
			sb.append('"').append(key).append("\":\"").append(key).append(n).append("\",");
		return sb.append("\"Extra\":0}").toString();
	}

	/**
	 * Entries from inclusive to exclusive, for example list("Liste", 0, 3) holds entry(0) to
	 * entry(2); only entries after the first get a leading comma.
	 */
	private static String list(String key, int from, int to) {
		StringBuilder sb = new StringBuilder("{\"" + key + "\":[");
		for (int i = from; i < to; i++)
			sb.append(i > from ? "," : "").append(entry(i));
		return sb.append("]}").toString();
	}

	/** Each first-key list parser, labelled with the keys whose values the function shows. */
	private static Map<String, Function<String, String[]>> firstKeyParsers() {
		// Each lambda joins the parsed fields in label order; m handles IManset lists and c
		// handles ICategory lists.
		Map<String, Function<String, String[]>> p = new LinkedHashMap<>();
		p.put("MansetDAC: NewsId ShortTitle SpotTitle HeadlineImageUrl", s -> m(MansetDAC.getMansetList(s), x -> x.itemId + x.title + x.spot + x.image));
		p.put("HeadLineDAC: ItemId Title Spot HeadlinePhotoMansetUrl", s -> m(HeadLineDAC.getMansetList(s), x -> x.itemId + x.title + x.spot + x.image));
		p.put("ThreeMansetDAC: ItemId Title ImageUrl", s -> m(ThreeMansetDAC.getCategory(s), x -> x.itemId + x.title + x.image));
		p.put("NewsTitleDAC: NewsId Title ImageUrl_200_133", s -> m(NewsTitleDAC.getNewsTitles(s), x -> x.itemId + x.title + x.image));
		p.put("NewsTitleDAC.getNewsTitlesHome: NewsId ImageUrl_200_133", s -> m(NewsTitleDAC.getNewsTitlesHome(s), x -> x.itemId + x.image));
		p.put("MostReadDAC: NewsId Summary BinaryPath", s -> m(MostReadDAC.getMostReadNews(s), x -> x.itemId + x.spot + x.image));
		p.put("MostReadDAC.getMostReadNewsManset: Summary BinaryPath", s -> m(MostReadDAC.getMostReadNewsManset(s), x -> x.spot + x.image));
		p.put("CategoryDAC: Id Name Url Color", s -> m(CategoryDAC.getCategories(s), x -> x.itemId + x.title + x.itemUrl + x.color));
		p.put("GetCategoriesDAC: Id Name Url", s -> c(GetCategoriesDAC.getCategories(s), x -> x.itemId + x.title + x.itemUrl));
		p.put("CategoryListGaleriDAC: Id Title ImageUrl", s -> m(CategoryListGaleriDAC.getCategory(s), x -> x.id + x.title + x.image));
		p.put("CategoryListVideoDAC: Id VideoThumbnailId VideoUrl", s -> m(CategoryListVideoDAC.getCategory(s), x -> x.id + x.itemId + x.url));
		p.put("HomeServiceDAC: Id Title ImageUrl", s -> m(HomeServiceDAC.getCategory(s), x -> x.id + x.title + x.image));
		p.put("GaleriDetailDAC: Text Url", s -> m(GaleriDetailDAC.getGalleryData(s), x -> x.title + x.image));
		p.put("GaleriMansetDAC: MainItemId PhotoUrl PhotoMiniUrl", s -> m(GaleriMansetDAC.getMansetList(s), x -> x.itemId + x.image + x.image2));
		p.put("VideoMansetDAC: VideoThumbnailId PhotoUrl VideoUrl", s -> m(VideoMansetDAC.getMansetList(s), x -> x.itemId + x.image + x.url));
		p.put("CommentsDAC: Fullname Body CreateDate", s -> m(CommentsDAC.GetComments(s), x -> x.name + x.body + x.date));
		return p;
	}

	/** What the parser labelled "Name: Key1 Key2 ..." shows for entry n. */
	private static String expected(String label, int n) {
		// Worked example: "ThreeMansetDAC: ItemId Title ImageUrl" with n = 2 drops the text
		// through ": ", splits into three keys, joins them with "2" and appends "2", giving
		// "ItemId2Title2ImageUrl2"; the label needs exactly one space after the colon.
		return String.join(n + "", label.substring(label.indexOf(':') + 2).split(" ")) + n;
	}

	@Test
	public void firstKeyListsTakeTheArrayUnderTheFirstKeyWhateverItsName() {
		// a second key after the list is not read
		String src = list("Liste", 0, 3).replaceFirst("]}$", "],\"Items\":[" + entry(9) + "]}");
		for (Map.Entry<String, Function<String, String[]>> p : firstKeyParsers().entrySet()) {
			String[] got = p.getValue().apply(src);
			assertEquals(p.getKey(), 3, got.length);
			assertEquals(p.getKey(), expected(p.getKey(), 0), got[0]);
			assertEquals(p.getKey(), expected(p.getKey(), 2), got[2]);
		}
	}

	@Test
	public void itemsListIsFoundByItsNameWherever() {
		// Count precedes Items, so the list is found by name and not by position; a document with
		// only Liste must give an empty list.
		List<IManset> got = LastMinuteDAC.getLastMinuteNews(
				"{\"Count\":2,\"Items\":[{\"Id\":\"5\",\"Title\":\"A\"},{\"Id\":\"6\",\"Title\":\"B\"}]}");
		assertEquals(2, got.size());
		assertEquals("5", got.get(0).itemId);
		assertEquals("B", got.get(1).title);
		assertEquals(0, LastMinuteDAC.getLastMinuteNews(list("Liste", 0, 3)).size());
	}

	/** The parsers that skip the first five entries, then the one that skips fourteen. */
	private static Map<String, Function<String, List<IManset>>> skippingParsers() {
		Map<String, Function<String, List<IManset>>> p = new LinkedHashMap<>();
		p.put("CategoryListGaleriDAC", s -> CategoryListGaleriDAC.getCategoryManset(s));
		p.put("CategoryListVideoDAC", s -> CategoryListVideoDAC.getCategoryManset(s));
		p.put("HomeServiceDAC", s -> HomeServiceDAC.getCategoryManset(s));
		p.put("MansetDAC.getMansetListBack", s -> MansetDAC.getMansetListBack(s));
		return p;
	}

	@Test
	public void skippingParsersDropTheFirstFiveOrFourteen() {
		// Each call builds a new map, so this removal leaves the other tests' maps untouched.
		Map<String, Function<String, List<IManset>>> fives = skippingParsers();
		fives.remove("MansetDAC.getMansetListBack");
		for (Map.Entry<String, Function<String, List<IManset>>> p : fives.entrySet()) {
			// Worked example: 16 entries minus 5 skipped leaves 11, indexes 5 to 15; exactly 5
			// entries leave none.
			List<IManset> got = p.getValue().apply(list("Liste", 0, 16));
			assertEquals(p.getKey(), 11, got.size());
			assertEquals(p.getKey(), "Id5", got.get(0).id);
			assertEquals(p.getKey(), "Id15", got.get(10).id);
			assertEquals(p.getKey(), 0, p.getValue().apply(list("Liste", 0, 5)).size());
		}
		// Skipping 14 of 16 leaves entries 14 and 15; exactly 14 entries leave none.
		List<IManset> back = MansetDAC.getMansetListBack(list("Liste", 0, 16));
		assertEquals(2, back.size());
		assertEquals("NewsId14", back.get(0).itemId);
		assertEquals("NewsId15", back.get(1).itemId);
		assertEquals(0, MansetDAC.getMansetListBack(list("Liste", 0, 14)).size());
	}

	@Test
	public void badInputGivesEmptyOrPartialListsAndBlankRecords() {
		// The number at position 1 is not an object, so parsing stops there and only entry 0 is
		// kept.
		String broken = "{\"Liste\":[" + entry(0) + ",7," + entry(2) + "]}";
		for (Map.Entry<String, Function<String, String[]>> p : firstKeyParsers().entrySet()) {
			// Non-JSON text and an object with no array both give an empty result rather than an
			// exception.
			assertEquals(p.getKey(), 0, p.getValue().apply("<html>hata</html>").length);
			assertEquals(p.getKey(), 0, p.getValue().apply("{\"Message\":\"yok\"}").length);
			// an entry that is not an object ends the list; the entries before it are kept
			String[] partial = p.getValue().apply(broken);
			assertEquals(p.getKey(), 1, partial.length);
			assertEquals(p.getKey(), expected(p.getKey(), 0), partial[0]);
		}
		// The last of 16 entries becomes a number: skipping five keeps entries 5 to 14, which is
		// 10, and skipping fourteen keeps only entry 14.
		String brokenLong = list("Liste", 0, 16).replace(entry(15), "7");
		for (Function<String, List<IManset>> skipping : skippingParsers().values()) {
			assertEquals(0, skipping.apply("<html>hata</html>").size());
			assertEquals(0, skipping.apply("{\"Message\":\"yok\"}").size());
		}
		assertEquals(10, CategoryListGaleriDAC.getCategoryManset(brokenLong).size());
		assertEquals(1, MansetDAC.getMansetListBack(brokenLong).size());
		assertEquals(1, LastMinuteDAC.getLastMinuteNews(broken.replace("Liste", "Items")).size());
		// A document cut off after the key gives an empty list.
		assertEquals(0, LastMinuteDAC.getLastMinuteNews("{\"Items\":").size());

		// the single-record parsers give a blank record, never null
		for (IManset blank : new IManset[] { NewsDetailDAC.getDetailFromJSON("yok"),
				VideoDetailDAC.getDetailFromJSON("yok"), GetVideoCategoryDAC.getVideoCategoryFromJSON("yok"),
				MansetDAC.getMansetFromJSON("yok"), CategoryDAC.getCategoryFromJSON("yok") }) {
			assertNotNull(blank);
			assertNull(blank.title);
			assertNull(blank.id);
		}
		IPraytime times = PraytimeDAC.getPraytimeFromJSON("yok");
		assertNotNull(times);
		assertNull(times.imsak);
	}

	@Test
	public void newsDetailKeepsItsImageBesideTheAuthorsImage() {
		// The article image comes from ImageUrl even with AuthorImageUrl in the same object.
		IManset detail = NewsDetailDAC.getDetailFromJSON("{\"ImageUrl\":\"haber.png\",\"AuthorImageUrl\":\"yazar.png\"}");
		assertEquals("haber.png", detail.image);
	}

	private static String[] m(List<IManset> items, Function<IManset, String> f) {
		return items.stream().map(f).toArray(String[]::new);
	}

	private static String[] c(List<ICategory> items, Function<ICategory, String> f) {
		return items.stream().map(f).toArray(String[]::new);
	}
}
