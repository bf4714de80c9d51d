/*
 * The menu layout is the activity's content view and must hold the root, menu frame, content frame
 * and list ids looked up in onCreate. The menu rows are rebuilt each time the menu opens, so
 * category changes made elsewhere show on the next open. A row tap starts that row's intent and
 * slides the content back. menuShown is the single flag that toggleMenu flips and that the hide
 * animation's end action checks.
 */
package com.obdevio.bgnnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.base.ICategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager screen with the app's navigation menu under its content. The subclass sets the layout
 * ids before super.onCreate; the content layout is inflated into the content frame, and
 * toggleMenu slides that frame aside to show the menu, or back to hide it.
 */
public class SlidingMenuActivity extends BaseSampleActivity {

	/**
	 * Both are 0 until setLayoutIds; onCreate inflates them, so a call after onCreate has no
	 * effect.
	 */
	private int menuLayout;
	private int contentLayout;
	/**
	 * Milliseconds for each slide, used for both opening and closing.
	 */
	private int animationDuration = 300;
	private int animationType = 0;
	private boolean menuShown = false;

	private View rootLayout;
	private View menuFrame;
	private View contentFrame;
	private ListView menuList;

	/** One menu row: its text, its icon (0 for none) and the screen it opens. */
	private class MenuRow {
		String title;
		int icon;
		Intent intent;

		MenuRow(String title, int icon, Intent intent) {
			this.title = title;
			this.icon = icon;
			this.intent = intent;
		}
	}

	public void setLayoutIds(int menuLayout, int contentLayout) {
		this.menuLayout = menuLayout;
		this.contentLayout = contentLayout;
	}

	public void setAnimationDuration(int ms) {
		this.animationDuration = ms;
	}

	/** 1 accelerates, 2 decelerates, 3 does both, anything else is linear. */
	public void setAnimationType(int type) {
		this.animationType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated as the whole window, so every id looked up below comes from the menu layout.
		setContentView(menuLayout);

		rootLayout = findViewById(R.id.slidingmenu_root_layout);
		menuFrame = findViewById(R.id.slidingmenu_menu_frame);
		contentFrame = findViewById(R.id.slidingmenu_content_frame);
		menuList = (ListView) findViewById(R.id.listmenu);

		// attachToRoot true puts the content layout's views inside the content frame, which is the
		// view that slides.
		getLayoutInflater().inflate(contentLayout, (ViewGroup) contentFrame, true);

		// Hidden until the first toggle so the menu does not sit under the content from the start.
		menuFrame.setVisibility(View.GONE);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item comes from MenuAdapter, so the cast holds for every position.
				MenuRow row = (MenuRow) parent.getItemAtPosition(position);
				// Compared by class name: the columnists row raises AuthorList's static flag
				// before that screen starts.
				if (AuthorList.class.getName().equals(
						row.intent.getComponent().getClassName())) {
					AuthorList.lastArticle = true;
				}
				startActivity(row.intent);
				// The content is back in place when the user returns.
				toggleMenu();
			}
		});
	}

	/** Slides the content frame aside to show the menu, or back over it to hide it. */
	public void toggleMenu() {
		// Opening with a root 500 px wide slides the content 400 px right, because the integer
		// math multiplies the width by 4 and then divides by 5.
		if (!menuShown) {
			fillMenu();
			menuFrame.setVisibility(View.VISIBLE);
			// The content keeps its last fifth on screen, so its menu button stays reachable.
			contentFrame.animate().translationX(rootLayout.getWidth() * 4 / 5)
					.setDuration(animationDuration)
					.setInterpolator(getInterpolator());
		} else {
			// Closing slides the content back first, and the menu is hidden only when the slide
			// ends.
			contentFrame.animate().translationX(0)
					.setDuration(animationDuration)
					.setInterpolator(getInterpolator())
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// Checked again because a toggle during the closing slide reopens the
							// menu, and hiding the menu then would leave an empty gap.
							if (!menuShown) {
								menuFrame.setVisibility(View.GONE);
							}
						}
					});
		}
		// Flipped at once, before either animation ends, so a second call reverses direction
		// straight away.
		menuShown = !menuShown;
	}

	/**
	 * Returns a new interpolator on each call, chosen by animationType.
	 */
	private Interpolator getInterpolator() {
		switch (animationType) {
		case 1:
			return new AccelerateInterpolator();
		case 2:
			return new DecelerateInterpolator();
		case 3:
			return new AccelerateDecelerateInterpolator();
		default:
			return new LinearInterpolator();
		}
	}

	/** Builds the rows: the active categories of the local table, then the fixed screens. */
	private void fillMenu() {
		List<MenuRow> rows = new ArrayList<MenuRow>();

		// Each category opens News with its title as "name" and its id as "id" extras.
		for (ICategory cat : CategoryDAC.getActiveCategories()) {
			Intent intent = new Intent(this, News.class);
			intent.putExtra("name", cat.title);
			intent.putExtra("id", cat.id);
			rows.add(new MenuRow(cat.title, 0, intent));
		}

		// The fixed screens follow the categories, in this order, on every open.
		rows.add(new MenuRow("MOST READ", 0, new Intent(this, MostRead.class)));
		rows.add(new MenuRow("PHOTO GALLERY", R.drawable.sol_fotogaleri,
				new Intent(this, PhotoMain.class)));
		rows.add(new MenuRow("VIDEO GALLERY", R.drawable.sol_videogaleri,
				new Intent(this, VideoMain.class)));
		rows.add(new MenuRow("COLUMNISTS", R.drawable.sol_yazarlar,
				new Intent(this, AuthorList.class)));
		rows.add(new MenuRow("PRAYER TIMES", R.drawable.cami,
				new Intent(this, PraytimeActivity.class)));
		rows.add(new MenuRow("WEATHER", 0,
				new Intent(this, WeatherforecastActivity.class)));
		rows.add(new MenuRow("OTHER", R.drawable.diger,
				new Intent(this, Other.class)));
		rows.add(new MenuRow("CATEGORY ORDER", R.drawable.editcategory_but,
				new Intent(this, DragNDropListActivity.class)));

		// A new adapter each time replaces the previous rows.
		menuList.setAdapter(new MenuAdapter(this, rows));
	}

	private class MenuAdapter extends ArrayAdapter<MenuRow> {

		MenuAdapter(Context context, List<MenuRow> rows) {
			super(context, R.layout.slidingmenu_item, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused when given, and its text and icon are set again, so each
			// row shows its own values.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.slidingmenu_item, parent, false);
			}
			MenuRow row = getItem(position);
			((TextView) v.findViewById(R.id.title)).setText(row.title);
			((ImageView) v.findViewById(R.id.icon)).setImageResource(row.icon);
			return v;
		}
	}
}
