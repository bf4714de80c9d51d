/*
 * Builds Start under Robolectric, takes the intent it starts from its shadow and builds
 * MainActivity from that intent, so the home screen gets exactly the extras Start passed. The
 * bottom ad becoming visible is the sign that loading is done. Everything printed after that is
 * read from the view tree and from MainActivity's static list.
 */
package com.obdevio.bgnnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches Start, follows it into MainActivity, waits for the home
 * screen and prints what it shows. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

	@Test
	public void run() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Null if Start started nothing, and the next line then fails with a NullPointerException.
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("Start opened " + next.getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Wait.until("the home screen", () -> main.findViewById(R.id.addDown).getVisibility() == View.VISIBLE);

		System.out.println("== Headlines");
		// Prints at most the first 18 titles; mansList is static, so it holds whatever the load
		// put there.
		for (int i = 0; i < MainActivity.mansList.size() && i < 18; i++)
			System.out.println("  " + MainActivity.mansList.get(i).title);
		System.out.println("  pages in the pager: "
				+ ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		print((ViewGroup) main.findViewById(R.id.author));
		print((ViewGroup) main.findViewById(R.id.tmpMainLay));
		System.out.println("== Ads: top " + visible(main, R.id.addUp) + ", bottom " + visible(main, R.id.addDown));
	}

	private static String visible(MainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	/**
	 * Each child of rows is a category row with a title and a line of items. Items without an
	 * si_itemText view are skipped, and the author name goes in front only where the item has one.
	 */
	private static void print(ViewGroup rows) {
		for (int r = 0; r < rows.getChildCount(); r++) {
			View row = rows.getChildAt(r);
			System.out.println("== " + ((TextView) row.findViewById(R.id.catTitleDisp)).getText());
			LinearLayout items = (LinearLayout) row.findViewById(R.id.scrollLineLay);
			for (int i = 0; i < items.getChildCount(); i++) {
				TextView name = (TextView) items.getChildAt(i).findViewById(R.id.authorName);
				TextView text = (TextView) items.getChildAt(i).findViewById(R.id.si_itemText);
				if (text != null)
					System.out.println("  " + (name != null ? name.getText() + ": " : "") + text.getText());
			}
		}
	}
}
