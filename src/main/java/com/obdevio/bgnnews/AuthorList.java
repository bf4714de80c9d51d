/*
 * Shows a list of article rows loaded from Services: either the latest articles, with a picker of
 * authors, or the articles of one author. onCreate reads the static lastArticle and itemId to pick
 * the mode, then starts DownloadFileAsync. That task shows a spinner, fetches in the background
 * and binds the result to the main list through AuthorAdapter. In latest mode the result also
 * feeds the authors button; picking a name in its dialog clears lastArticle and reruns the
 * download for that author, replacing the list.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obdevio.bgnnews.base.IAuthor;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.lazyLoad.ImageLoader;
import com.obdevio.server.Services;
import com.obdevio.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class AuthorList extends BaseActivity {
	/**
	 * Author id as a decimal string, read only when lastArticle is false; it goes through
	 * Integer.parseInt, so a null or non-numeric value throws in the background task.
	 */
	public static String itemId;

	public ImageLoader iLoader;
	private CirclePageIndicator cpi;
	private static Fragment[] CONTENT2 = null;

	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	ImageView back;
	TextView nName;
	ArrayAdapter<CharSequence> adapter;
	Bitmap mnsImg;
	RestBase restMgr;
	/**
	 * Shared mode flag: true lists the latest articles, false lists one author's.
	 * DownloadFileAsync reads it when it runs, not when it is started, so it must be set before
	 * execute.
	 */
	public static boolean lastArticle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorlist);

		iLoader = new ImageLoader(this);

		back = (ImageView) findViewById(R.id.ustmenu_geri);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthorList.this.finish();
			}
		});

		// Either list the latest articles or the articles of the selected author
		if (lastArticle) {
			// No argument is passed here because the latest-articles branch never reads params.
			new DownloadFileAsync().execute();
		} else {
			new DownloadFileAsync().execute(itemId);
		}
	}

	/**
	 * The listener captures result, so the picker always shows the author list from the load that
	 * called this, even after the main list has been replaced.
	 */
	public void setAuthorsButton(final ArrayList<IAuthor> result) {
		Button authorsBut = (Button) findViewById(R.id.authorsBut);
		authorsBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(AuthorList.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.picker_view);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.WHITE));
				ListView lv = (ListView) dialog.findViewById(R.id.pickerListView);
				lv.setAdapter(new AuthorListAdapter(AuthorList.this, result));

				dialog.show();

			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(AuthorList.this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling the spinner hands control to onBackPressed instead of leaving the user on
			// an empty list while the load runs.
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AuthorList.this.onBackPressed();
						}
					});
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	class DownloadFileAsync extends AsyncTask<String, Void, ArrayList<IAuthor>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// showDialog builds the spinner through onCreateDialog the first time; dismissDialog
			// in onPostExecute hides it again.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected ArrayList<IAuthor> doInBackground(String... params) {
			if (lastArticle) {
				return Services.getAuthors();
			} else {
				return Services.getAuthorArticles(Integer.parseInt(params[0]));
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<IAuthor> result) {
			super.onPostExecute(result);
			if (lastArticle) {
				// Only the latest-articles load supplies the author list for the picker, and a
				// single author's articles leave the button as it was.
				setAuthorsButton(result);
			}
			ListView lv = (ListView) findViewById(R.id.authorList);
			lv.setAdapter(new AuthorAdapter(AuthorList.this, result));
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

	};

	public class AuthorAdapter extends ArrayAdapter<IAuthor> {
		private final Activity context;
		private final ArrayList<IAuthor> authors;

		public AuthorAdapter(Activity context, ArrayList<IAuthor> authors) {
			super(context, R.layout.fg_item, authors);
			this.context = context;
			this.authors = authors;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.fg_item, null);

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// AuthorArticle gets the author name through its static field and the article
					// id as a string extra; for example, ArticleId 57 is sent as "57".
					Intent intent = new Intent(AuthorList.this,
							AuthorArticle.class);
					AuthorArticle.authorName = authors.get(position).AuthorName;
					intent.putExtra("item", authors.get(position).ArticleId + "");
					EasyTracker easyTracker = EasyTracker
							.getInstance(AuthorList.this);
					// Analytics event with category makale_detay, the title as action and the
					// article id as label. It is sent before the new screen starts.
					easyTracker.send(MapBuilder
							.createEvent("makale_detay",
									authors.get(position).Title,
									authors.get(position).ArticleId + "", null)
							.build());
					startActivity(intent);
				}
			});

			TextView nHeader = (TextView) rowView.findViewById(R.id.news_header);
			nHeader.setText(authors.get(position).Title);
			iLoader.DisplayImage(authors.get(position).AuthorImageUrl,
					(ImageView) rowView.findViewById(R.id.news_image));
			return rowView;
		}
	}

	public class AuthorListAdapter extends ArrayAdapter<IAuthor> {
		private final Activity context;
		private final ArrayList<IAuthor> authors;

		public AuthorListAdapter(Activity context, ArrayList<IAuthor> authors) {
			// The layout given to super is not the one getView inflates; because getView is
			// overridden, each row comes from action_item_horizontal.
			super(context, R.layout.action_item_vertical, authors);
			this.context = context;
			this.authors = authors;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.action_item_horizontal, null);

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the flag first makes the new task's doInBackground take the
					// single-author branch with the tapped AuthorId. Its onPostExecute then
					// replaces the main list's adapter.
					lastArticle = false;
					new DownloadFileAsync().execute(authors.get(position).AuthorId
							+ "");
				}
			});
			((TextView) rowView.findViewById(R.id.tv_title)).setTextColor(Color.BLACK);
			((TextView) rowView.findViewById(R.id.tv_title)).setText(authors
					.get(position).AuthorName);
			return rowView;
		}
	}
}
