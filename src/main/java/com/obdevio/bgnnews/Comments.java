/*
 * Loads the comments of one news item or article and lists them as rows, with buttons to enlarge
 * or shrink their text and to open CommentWrite. onCreate wires the buttons and starts
 * CommentsAsync. That task reads the id and type extras in the background, fetches from Services
 * and stores the list and type in fields. onPostExecute then inflates one row per comment into
 * tmpMainLay and attaches font-size listeners that act on every row present at click time.
 */
package com.obdevio.bgnnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IComment;
import com.obdevio.server.Services;
import com.obdevio.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Comments extends BaseSampleActivity implements ViewPager.OnPageChangeListener {

	ImageView fonteksi, fontarti, yorumyaz, back;
	Animation fadeIn, fadeOut;
	TextView nName, date;
	private CirclePageIndicator cpi;
	private List<IComment> itemList;
	Bitmap mnsImg;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Filled in by CommentsAsync.doInBackground from the type extra. getActivity forwards it to
	 * CommentWrite, so until that task has run it is still null.
	 */
	String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);

		nName = (TextView) findViewById(R.id.catname);
		nName.setText("COMMENTS");

		itemList = new ArrayList<IComment>();

		fonteksi = (ImageView) findViewById(R.id.hd_fonteksi);
		fontarti = (ImageView) findViewById(R.id.hd_fontarti);
		yorumyaz = (ImageView) findViewById(R.id.hd_yorumyaz);
		back = (ImageView) findViewById(R.id.ustmenu_geri);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comments.this.finish();
			}
		});

		yorumyaz.setClickable(true);
		yorumyaz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = getIntent().getExtras();
				// The comment screen gets the same id extra this screen loaded, passed on under
				// the key item.
				getActivity(extras.getString("id"));
			}
		});

		new CommentsAsync().execute();

	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(Comments.this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Comments.this.onBackPressed();
						}
					});
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	private void getActivity(String activity) {
		Intent intent = new Intent(Comments.this, CommentWrite.class);
		// CommentWrite parses this value as an integer, so the id extra must be numeric.
		intent.putExtra("item", activity);

		intent.putExtra("type", type);
		startActivity(intent);
	}

	class CommentsAsync extends AsyncTask<String, Void, List<IComment>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showDialog(DIALOG_DOWNLOAD_PROGRESS);

		}

		@Override
		protected List<IComment> doInBackground(String... params) {
			itemList = new ArrayList<IComment>();

			Bundle extras = getIntent().getExtras();
			String itemId = extras.getString("id");
			type = extras.getString("type");
			// "article" selects article comments, and any other type loads news comments.
			if (type.equals("article")) {
				itemList = Services.getArticleComments(itemId);
			} else {
				itemList = Services.getNewsComments(itemId);
			}

			return itemList;
		}

		@Override
		protected void onPostExecute(List<IComment> result) {
			super.onPostExecute(result);
			// Cancelling the spinner closed the screen: nothing left to show.
			if (isFinishing())
				return;
			// A null or empty result adds no rows, and the spinner is still dismissed below.
			if (itemList != null && itemList.size() != 0) {

				final LinearLayout myLayout = (LinearLayout) findViewById(R.id.tmpMainLay);
				for (int j = 0; j < itemList.size(); j++) {
					View itemInfo = getLayoutInflater().inflate(
							R.layout.yorum_item, myLayout, false);

					final TextView tv22 = (TextView) itemInfo
							.findViewById(R.id.news_header);

					final TextView tv23 = (TextView) itemInfo
							.findViewById(R.id.news_time);

					final TextView tv24 = (TextView) itemInfo
							.findViewById(R.id.news_spot);

					// Only the comment body is written into the row.
					tv24.setText(itemList.get(j).body);

					myLayout.addView(itemInfo);

					fontarti.setClickable(true);
					// Both listeners are replaced on every pass of the loop, so only the last pair
					// remains, and it reads all children of myLayout when clicked.
					fontarti.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Every row, not only the last one built.
							for (int r = 0; r < myLayout.getChildCount(); r++) {
								TextView tv22 = (TextView) myLayout.getChildAt(r).findViewById(R.id.news_header);
								TextView tv24 = (TextView) myLayout.getChildAt(r).findViewById(R.id.news_spot);
								// getTextSize returns pixels, so the new size is set in pixels
								// too. Growth stops once a view passes 36: for example, 34 becomes
								// 36, then 38, then stays.
								float sz = tv22.getTextSize();
								if (sz <= 36) {
									tv22.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											sz += 2);
								}
								float sz2 = tv24.getTextSize();
								if (sz2 <= 36) {
									tv24.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											sz2 += 2);
								}
							}
						}
					});

					fonteksi.setClickable(true);
					fonteksi.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (int r = 0; r < myLayout.getChildCount(); r++) {
								TextView tv22 = (TextView) myLayout.getChildAt(r).findViewById(R.id.news_header);
								TextView tv24 = (TextView) myLayout.getChildAt(r).findViewById(R.id.news_spot);
								float sz = tv22.getTextSize();
								// Shrinks by 2 pixels while the size is at least 10: for example,
								// 12 becomes 10, then 8, then stays.
								if (sz >= 10)
									tv22.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											sz -= 2);
								float sz2 = tv24.getTextSize();
								if (sz2 >= 10)
									tv24.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											sz2 -= 2);
							}
						}
					});
				}
			}
			// Reached for an empty list too, so the spinner never stays up after a load finishes
			// on a screen that is still open.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			if (fadeOut.hasEnded()) {
				cpi.startAnimation(fadeIn);
			} else {
				fadeOut.cancel();
			}
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			cpi.startAnimation(fadeOut);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

}
