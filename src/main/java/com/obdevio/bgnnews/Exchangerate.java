/*
 * Shows four market values (bist, gold, usd, eur) fetched in the background. From the second load
 * onward it also shows each value's percent change and an up or down arrow against the set shown
 * before. onCreate makes the back image finish the activity and starts ExchangerateAsync. That
 * task shows a non-cancelable spinner, calls Services.getExchangerateInfo off the UI thread,
 * dismisses the spinner and passes any non-null result to LoadForm. The static exchangerates field
 * outlives the activity, so it carries the last result across visits; LoadForm compares against it
 * and then replaces it.
 */
package com.obdevio.bgnnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IExchangerates;
import com.obdevio.server.Services;

public class Exchangerate extends BaseSampleActivity {

	/**
	 * Static, so the previous result survives the activity being finished and created again; it
	 * stays null until the first LoadForm.
	 */
	static public IExchangerates exchangerates;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangerate);

		ImageView geriBtn = (ImageView) findViewById(R.id.ustmenu_geri);

		geriBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// AsyncTask runs doInBackground on a worker thread, and onPreExecute and onPostExecute on
		// the main thread.
		new ExchangerateAsync().execute();

	}

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			// Built when showDialog is called from onPreExecute; because it is not cancelable, the
			// user waits until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	class ExchangerateAsync extends AsyncTask<String, Void, IExchangerates> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);

		}

		@Override
		protected IExchangerates doInBackground(String... params) {
			return Services.getExchangerateInfo();

		}

		@Override
		protected void onPostExecute(IExchangerates result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the null check, so it closes even when the fetch
			// returns nothing; in that case the screen keeps its current texts.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (result != null) {
				LoadForm(result);

			}

		}
	}

	/**
	 * Each value is printed with two decimals, for example 2.3456 becomes "2.35"; String.format
	 * uses the default locale, so the decimal separator can be a comma.
	 */
	public void LoadForm(IExchangerates result) {
		((TextView) findViewById(R.id.borsaValue)).setText(String.format(
				"%.02f", result.bist));
		((TextView) findViewById(R.id.altinValue)).setText(String.format(
				"%.02f", result.gold));
		((TextView) findViewById(R.id.dolarValue)).setText(String.format(
				"%.02f", result.usd));
		((TextView) findViewById(R.id.euroValue)).setText(String.format(
				"%.02f", result.eur));

		// Change is (new - old) / old * 100; old usd 2.00 and new 2.10 gives "% 5.00". With no
		// earlier result, the change texts and arrows are set to GONE instead.
		if (exchangerates != null) {

			((TextView) findViewById(R.id.borsaChange))
					.setText("% " + String.format("%.02f",
							(result.bist - exchangerates.bist)
							/ exchangerates.bist * 100));
			((TextView) findViewById(R.id.altinChange))
					.setText("% " + String.format("%.02f",
							(result.gold - exchangerates.gold)
							/ exchangerates.gold * 100));
			((TextView) findViewById(R.id.dolarChange))
					.setText("% " + String.format("%.02f",
							(result.usd - exchangerates.usd)
							/ exchangerates.usd * 100));
			((TextView) findViewById(R.id.euroChange))
					.setText("% " + String.format("%.02f",
							(result.eur - exchangerates.eur)
							/ exchangerates.eur * 100));

			// yukseliste is used only when the current value is higher than the previous one.
			// Equal values get dususte.
			if (result.eur - exchangerates.eur > 0)
				((ImageView) findViewById(R.id.euroArrow))
						.setImageResource(R.drawable.yukseliste);
			else
				((ImageView) findViewById(R.id.euroArrow))
						.setImageResource(R.drawable.dususte);

			// Same rule as the euro arrow: the rising image is used only for a strictly positive
			// difference.
			if (result.usd - exchangerates.usd > 0)
				((ImageView) findViewById(R.id.dolarArraow))
						.setImageResource(R.drawable.yukseliste);
			else
				((ImageView) findViewById(R.id.dolarArraow))
						.setImageResource(R.drawable.dususte);
			if (result.bist - exchangerates.bist > 0)
				((ImageView) findViewById(R.id.borsaArrow))
						.setImageResource(R.drawable.yukseliste);
			else
				((ImageView) findViewById(R.id.borsaArrow))
						.setImageResource(R.drawable.dususte);

			if (result.gold - exchangerates.gold > 0)
				((ImageView) findViewById(R.id.altinArrow))
						.setImageResource(R.drawable.yukseliste);
			else
				((ImageView) findViewById(R.id.altinArrow))
						.setImageResource(R.drawable.dususte);

		} else {
			((TextView) findViewById(R.id.borsaChange)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.altinChange)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.dolarChange)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.euroChange)).setVisibility(View.GONE);

			((ImageView) findViewById(R.id.euroArrow)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.dolarArraow)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.borsaArrow)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.altinArrow)).setVisibility(View.GONE);
		}
		// Stored only after the comparison, so the next LoadForm measures change against this
		// result.
		exchangerates = result;
	}
}
