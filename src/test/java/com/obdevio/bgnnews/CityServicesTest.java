/*
 * Drives the prayer times, weather and exchange rate screens under Robolectric along the user's
 * path: build Start, build MainActivity from the intent Start launched, open the sliding menu, tap
 * a row, and build the screen from the intent that tap started. Expected values are read fresh
 * from the portal's JSON data file and compared with view text, drawables and visibility once the
 * screen shows them. State is shared across screens and tests: FirstRun.reset runs before each
 * test, the picked city is persisted in the "preferences" SharedPreferences, the static
 * Exchangerate.exchangerates is cleared and watched, and the default time zone is replaced by one
 * test and restored after every test.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IExchangerates;
import com.obdevio.bgnnews.base.IPraytime;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12: the prayer times, weather and exchange rate screens, opened as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class CityServicesTest {
	@Before
	public void firstRun() {
		FirstRun.reset();
	}


	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
	 * index 6; checkForecast also wraps into it with modulo 7.
	 */
	private static final String[] DAYS = { "PAZAR", "PAZARTESİ", "SALI", "ÇARŞAMBA", "PERŞEMBE", "CUMA",
			"CUMARTESİ" };
	/**
	 * Indexed by LocalDate month value minus one, so month 1 maps to index 0.
	 */
	private static final String[] MONTHS = { "Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz",
			"Ağustos", "Eylül", "Ekim", "Kasım", "Aralık" };
	/**
	 * JSON keys of a city's prayer object, in the same order as TIME_VIEWS, so index k pairs a key
	 * with the view that should show its value.
	 */
	private static final String[] TIMES = { "Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi" };
	private static final int[] TIME_VIEWS = { R.id.imsakTime, R.id.gunesTime, R.id.ogleTime, R.id.ikindiTime,
			R.id.aksamTime, R.id.yatsiTime };
	/**
	 * JUnit builds a new instance for each test, so this captures the zone in force before that
	 * test body can call setLocalTime.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Runs after every test so a zone set by setLocalTime never leaks into later tests that
		// derive day names from Calendar.
		TimeZone.setDefault(zone);
	}

	/**
	 * The spinner must hold 81 cities with ADANA selected, show ADANA's six times, today's day and
	 * date, and a next-prayer label; picking another city must show its times and persist it.
	 */
	@Test
	public void prayerTimesFromTheMenuFollowThePickedCity() throws Exception {
		MainActivity main = openHome();
		final PraytimeActivity pray = Robolectric
				.buildActivity(PraytimeActivity.class, fromMenu(main, "PRAYER TIMES")).setup().get();
		final Spinner cities = (Spinner) pray.findViewById(R.id.sehir_spinner);
		assertEquals(81, cities.getCount());
		assertEquals("ADANA", cities.getSelectedItem());
		waitForTimes(pray, "ADANA");
		assertEquals(DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], text(pray, R.id.prayCurrentDay));
		// The date is expected as the unpadded day of month, a space, the Turkish month name, a
		// space, and the year.
		LocalDate today = LocalDate.now(ZoneId.of("Europe/Istanbul"));
		assertEquals(today.getDayOfMonth() + " " + MONTHS[today.getMonthValue() - 1] + " " + today.getYear(),
				text(pray, R.id.prayCurrentDate));
		// The shown text is passed as the failure message; the label uses the Turkish spellings,
		// not the ASCII keys in TIMES.
		assertTrue(text(pray, R.id.currentPrayTime),
				text(pray, R.id.currentPrayTime).matches("(İmsak|Güneş|Öğle|İkindi|Akşam|Yatsı) VAKTİNE KALAN SÜRE"));
		assertTrue(text(pray, R.id.leftTimeCurrentPray).matches("\\d\\d:\\d\\d"));

		Wait.forTasks(); // the download of the saved city's data ends first
		// Spinner position 5 is expected to persist as id 6, so the saved id here is the position
		// plus one.
		cities.setSelection(5);
		waitForTimes(pray, "ANKARA");
		assertSaved(6, "ANKARA");
	}

	@Test
	public void weatherFromTheMenuStartsOnTheSavedCityAndFollowsThePick() throws Exception {
		// Seeded before the home screen is built, so the weather screen must start on this saved
		// city rather than the spinner's first entry.
		prefs().edit().putInt("currentCityId", 35).putString("currentCityName", "İZMİR").commit();
		MainActivity main = openHome();
		final WeatherforecastActivity weather = Robolectric
				.buildActivity(WeatherforecastActivity.class, fromMenu(main, "WEATHER")).setup().get();
		Spinner cities = (Spinner) weather.findViewById(R.id.sehir_spinner);
		assertEquals("İZMİR", cities.getSelectedItem());
		checkForecast(weather, "İZMİR");

		Wait.forTasks(); // the download of the saved city's data ends first
		cities.setSelection(5);
		checkForecast(weather, "ANKARA");
		assertSaved(6, "ANKARA");
	}

	@Test
	public void exchangeRatesFromOtherKeepTheFirstLoadAsBaseline() throws Exception {
		// With the static cleared, the first openRates has no earlier rates to compare with, which
		// is why every change and arrow view is expected GONE after it.
		Exchangerate.exchangerates = null; // the first load of this process
		MainActivity main = openHome();
		Activity other = Robolectric.buildActivity(Other.class, fromMenu(main, "OTHER")).setup().get();

		Exchangerate first = openRates(other);
		IExchangerates base = Exchangerate.exchangerates;
		JSONObject data = data().getJSONObject("rates");
		// The tolerance is 1% of the file's value; for example, a Bist of 10000 allows 100 points
		// either way.
		assertEquals(data.getDouble("Bist"), base.bist, data.getDouble("Bist") * 0.01);
		// Order BIST, gold, USD, EUR, matching the view id arrays below index for index.
		double[] shown = { base.bist, base.gold, base.usd, base.eur };
		int[] values = { R.id.borsaValue, R.id.altinValue, R.id.dolarValue, R.id.euroValue };
		int[] changes = { R.id.borsaChange, R.id.altinChange, R.id.dolarChange, R.id.euroChange };
		int[] arrows = { R.id.borsaArrow, R.id.altinArrow, R.id.dolarArraow, R.id.euroArrow };
		for (int k = 0; k < 4; k++) {
			// Two decimals with rounding, for example 36.456 is expected as "36.46".
			assertEquals(String.format("%.02f", shown[k]), text(first, values[k]));
			assertEquals(View.GONE, first.findViewById(changes[k]).getVisibility());
			assertEquals(View.GONE, first.findViewById(arrows[k]).getVisibility());
		}

		// openRates waits for the static to be a new object, so base still holds the first load
		// while now holds the second.
		Exchangerate next = openRates(other);
		IExchangerates now = Exchangerate.exchangerates;
		assertNotSame(base, now);
		double[] old = { base.bist, base.gold, base.usd, base.eur };
		double[] cur = { now.bist, now.gold, now.usd, now.eur };
		int rose = 0, fell = 0;
		for (int k = 0; k < 4; k++) {
			assertEquals(String.format("%.02f", cur[k]), text(next, values[k]));
			assertEquals(View.VISIBLE, next.findViewById(changes[k]).getVisibility());
			// the signed percent change from the first load
			assertEquals("% " + String.format("%.02f", (cur[k] - old[k]) / old[k] * 100), text(next, changes[k]));
			// Strictly greater: an unchanged rate expects the dususte arrow and counts toward
			// neither rose nor fell.
			boolean up = cur[k] > old[k];
			int arrow = up ? R.drawable.yukseliste : R.drawable.dususte;
			rose += up ? 1 : 0;
			fell += cur[k] < old[k] ? 1 : 0;
			Drawable shownArrow = ((ImageView) next.findViewById(arrows[k])).getDrawable();
			// Robolectric's drawable shadow records the resource id the drawable was created from,
			// which identifies which arrow image is set.
			assertEquals("arrow " + k, arrow, shadowOf(shownArrow).getCreatedFromResId());
		}
		// the stand-in moves its rates apart: some go up and some down between two loads
		assertTrue(rose > 0 && fell > 0);
	}

	/**
	 * Three clock settings around ADANA's times, each expecting the named next prayer and the
	 * exact minutes until it.
	 */
	@Test
	public void nextPrayerBeforeImsakBetweenPrayersAndAfterYatsi() throws Exception {
		JSONObject adana = data().getJSONObject("prayer").getJSONObject("ADANA");
		int imsak = minutes(adana.getString("Imsak"));
		int ogle = minutes(adana.getString("Ogle"));
		int ikindi = minutes(adana.getString("Ikindi"));
		int yatsi = minutes(adana.getString("Yatsi"));
		// Worked example: İmsak 300, Öğle 750, İkindi 930 and Yatsı 1230 give clocks 220, 840 and
		// 1350 minutes past midnight.
		int[] clock = { imsak - 80, (ogle + ikindi) / 2, yatsi + 120 };
		String[] next = { "İmsak", "İkindi", "İmsak" };
		// After Yatsı the target is the next day's İmsak, taken as today's İmsak plus 1440
		// minutes; with the numbers above, 300 + 1440 − 1350 = 390.
		int[] target = { imsak, ikindi, imsak + 24 * 60 };
		for (int c = 0; c < 3; c++) {
			setLocalTime(clock[c]);
			// what MainActivity leaves for the screens it opens
			MainActivity.currentCityId = 1;
			MainActivity.currentCityName = "ADANA";
			// A new IPraytime on every pass, so no pass starts from times loaded in an earlier
			// pass.
			MainActivity.praytime = new IPraytime();
			final PraytimeActivity pray = Robolectric.buildActivity(PraytimeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PraytimeActivity.class)).setup().get();
			waitForTimes(pray, "ADANA");
			int left = target[c] - clock[c];
			assertEquals(next[c] + " VAKTİNE KALAN SÜRE", text(pray, R.id.currentPrayTime));
			// Minutes split into zero-padded hours and minutes, for example 390 becomes "06:30"
			// and 90 becomes "01:30".
			assertEquals(String.format("%02d:%02d", left / 60, left % 60), text(pray, R.id.leftTimeCurrentPray));
		}
	}

	// ---- helpers -----------------------------------------------------------------------------

	private static MainActivity openHome() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// getNextStartedActivity takes the intent Start launched, so MainActivity is built with
		// the same intent a real launch passes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		// the category rows come after the home call has filled the city statics the screens read
		Wait.until("the home screen", () -> ((ViewGroup) main.findViewById(R.id.tmpMainLay)).getChildCount() > 0);
		return main;
	}

	/** Opens the sliding menu and taps the row with this title; returns the intent it started. */
	private static Intent fromMenu(MainActivity main, String title) {
		// The menu button is tapped before the adapter is read; each row is built fresh through
		// getView and its title must equal the given one exactly.
		main.findViewById(R.id.ustmenu_menu).performClick();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
				// Robolectric hands out each started intent once, so this is the intent the tap
				// just started when none was pending before it.
				return shadowOf(main).getNextStartedActivity();
			}
		}
		// A missing title fails the test here instead of returning null into buildActivity.
		throw new AssertionError("no menu row " + title);
	}

	/** Taps ECONOMY in Other and waits until the rates screen it opens has loaded. */
	private static Exchangerate openRates(Activity other) {
		// Snapshot taken before the tap; the wait below needs a non-null object different from
		// this one, so rates left by an earlier load cannot end it.
		final IExchangerates before = Exchangerate.exchangerates;
		ListView list = (ListView) other.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Exchangerate rates = Robolectric.buildActivity(Exchangerate.class, shadowOf(other).getNextStartedActivity())
				.setup().get();
		Wait.until("the rates", () -> Exchangerate.exchangerates != null && Exchangerate.exchangerates != before);
		return rates;
	}

	private static void waitForTimes(final Activity pray, String city) throws Exception {
		// The file is read once; the condition checks all six views in TIMES order and fails on
		// the first mismatch, so a screen still showing the previous city keeps the wait going.
		final JSONObject times = data().getJSONObject("prayer").getJSONObject(city);
		Wait.until(city + "'s prayer times", () -> {
			for (int k = 0; k < 6; k++)
				if (!times.getString(TIMES[k]).equals(text(pray, TIME_VIEWS[k])))
					return false;
			return true;
		});
	}

	/**
	 * Each day is an array whose element 0 is always shown and element 1 only from the second day;
	 * for example [21, 12, ...] is "21°C" on day 0 and "21/12°C" later.
	 */
	private static boolean forecastShown(Activity weather, String city) throws Exception {
		JSONArray days = data().getJSONObject("weather").getJSONArray(city);
		for (int d = 0; d < 5; d++)
			if (!(days.getJSONArray(d).getInt(0) + (d == 0 ? "" : "/" + days.getJSONArray(d).getInt(1)) + "°C")
					.equals(text(weather, DEGREES[d])))
				return false;
		// The city name must match too, so another city's forecast with the same degrees does not
		// pass.
		return city.equals(text(weather, R.id.weatherCityName));
	}

	private static final int[] DEGREES = { R.id.weaterDegree, R.id.weatherDayDegree1, R.id.weatherDayDegree2,
			R.id.weatherDayDegree3, R.id.weatherDayDegree4 };
	private static final int[] ICONS = { R.id.weatherIcon, R.id.weatherIcon1, R.id.weatherIcon2, R.id.weatherIcon3,
			R.id.weatherIcon4 };
	private static final int[] DAY_VIEWS = { R.id.weatherDay, R.id.weatherDay1, R.id.weatherDay2, R.id.weatherDay3,
			R.id.weatherDay4 };

	/**
	 * Element 3 of day 0 is the description and element 2 of each day names drawable "d" plus that
	 * number.
	 */
	private static void checkForecast(final Activity weather, final String city) throws Exception {
		Wait.until(city + "'s forecast", () -> forecastShown(weather, city));
		JSONArray days = data().getJSONObject("weather").getJSONArray(city);
		assertEquals(days.getJSONArray(0).getString(3), text(weather, R.id.weatherDescription));
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		for (int d = 0; d < 5; d++) {
			// Day names start at today's weekday and wrap, for example index 5 with d = 3 gives (5
			// + 3) % 7 = 1.
			assertEquals(DAYS[(today + d) % 7], text(weather, DAY_VIEWS[d]));
			int icon = weather.getResources().getIdentifier("d" + days.getJSONArray(d).getInt(2), "drawable",
					weather.getPackageName());
			assertEquals("icon of day " + d, icon,
					shadowOf(((ImageView) weather.findViewById(ICONS[d])).getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * The defaults 0 and null make a missing key fail rather than pass.
	 */
	private static void assertSaved(int id, String name) {
		SharedPreferences sp = prefs();
		assertEquals(id, sp.getInt("currentCityId", 0));
		assertEquals(name, sp.getString("currentCityName", null));
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject data() throws Exception {
		// The file is read from the working directory on every call; a missing file throws and
		// fails the test.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/data.json")),
				StandardCharsets.UTF_8));
	}

	/**
	 * "HH:MM" to minutes since midnight, for example "05:12" gives 312; the input is not checked.
	 */
	private static int minutes(String hm) {
		String[] p = hm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/**
	 * The screen reads the wall clock through Calendar in the default time zone, which the test
	 * controls: pick the zone whose local time now is half a minute into minuteOfDay.
	 */
	private static void setLocalTime(int minuteOfDay) {
		// Local time equals the current UTC time plus the zone offset, so the offset is the target
		// time minus now, reduced modulo one day.
		long day = 24 * 3600000L;
		// Worked example: a target of 600 minutes is 36,000,000 ms, plus 30,000; if now is
		// 34,000,000 ms into the UTC day the offset is 2,030,000 ms, about 34 minutes ahead. The
		// half minute keeps a few seconds of test run time inside the target minute.
		long offset = Math.floorMod(minuteOfDay * 60000L + 30000L - System.currentTimeMillis(), day);
		// Offsets above 12 hours are moved a day back, keeping the offset within −12 to +12 hours.
		if (offset > day / 2)
			offset -= day;
		// The cast is exact because the offset is at most 43,200,000 ms; SimpleTimeZone with no
		// rules applies the offset all year.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "TEST"));
	}
}
