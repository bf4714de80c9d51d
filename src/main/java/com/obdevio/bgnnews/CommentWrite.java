/*
 * Lets the user write a comment on one news item or article and posts it through Services.
 * onCreate reads the item id and type from the intent. The send button checks the text length,
 * then SendCommentAsync shows a fixed spinner, posts in the background and shows the server's
 * reply string in an alert.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdevio.server.Services;

public class CommentWrite extends Activity {
	int itemID;
	Button send, cancel;
	EditText name, email, body;
	String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentwrite);

		name = (EditText) findViewById(R.id.commentusername);
		email = (EditText) findViewById(R.id.commentusermail);
		body = (EditText) findViewById(R.id.commentusertext);
		cancel = (Button) findViewById(R.id.commentcancel);
		cancel.setClickable(true);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentWrite.this.finish();
			}
		});

		send = (Button) findViewById(R.id.commentsend);
		send.setClickable(true);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startComment();
			}
		});

		Bundle extras = getIntent().getExtras();
		// The item extra must be a decimal string: "57" gives 57, and anything else makes
		// Integer.valueOf throw while the screen opens.
		itemID = Integer.valueOf(extras.getString("item"));
		type = extras.getString("type");
	}

	private void startComment() {
		// Bodies shorter than three characters, such as "ok", are refused with a warning, and
		// nothing is sent.
		if (body.getText().toString() == null || body.getText().length() < 3) {
			WarnUser("Please write a comment first");
			return;
		}
		new SendCommentAsync().execute();
	}

	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Sending");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user waits until the post returns and onPostExecute dismisses
			// it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	private void WarnUser(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(msg);
		alertDialog.setTitle("WARNING!");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	class SendCommentAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			// The type value "article" selects the article endpoint, and any other non-null value
			// posts to the news endpoint; a null type throws here.
			if (type.equals("article")) {
				return Services.sendCommentArticle(itemID, body.getText()
						.toString());
			} else {
				return Services.sendCommentNew(itemID, body.getText().toString());
			}

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			// Whatever string Services returns is shown as it stands in the WARNING dialog, and
			// the screen stays open.
			Alert(result);
		}
	}

	private void Alert(String result) {
		WarnUser(result);

	}
}
