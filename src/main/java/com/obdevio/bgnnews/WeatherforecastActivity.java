/*
 * Shows a city picker and a five-day weather view built from MainActivity's static forecast data.
 * Picking a city updates MainActivity.currentCityId and currentCityName and saves both in the
 * "preferences" SharedPreferences. It then starts DownloadFileAsync. That task calls
 * Services.getWeatherforecast on a background thread and afterwards redraws from
 * MainActivity.weatherforecasts on the UI thread.
 */
package com.obdevio.bgnnews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IWeatherforecast;
import com.obdevio.server.Services;

import java.util.Calendar;
import java.util.List;

public class WeatherforecastActivity extends BaseSampleActivity {

	
	/**
	 * Supplies the city names from R.array.sehirler; list position p stands for city id p + 1.
	 */
	ArrayAdapter<CharSequence> adapter;
	private List<IWeatherforecast> weatherList;
	private ProgressDialog mProgressDialog;
	/**
	 * Assigned on each city selection rather than in onCreate.
	 */
	public SharedPreferences SP;
	public SharedPreferences.Editor edit;

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_weatherforecast);

	    Spinner spinner = (Spinner) findViewById(R.id.sehir_spinner);
	    adapter = ArrayAdapter.createFromResource(this,R.array.sehirler, R.layout.spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    // City ids start at 1 and spinner positions at 0, so id 1 selects position 0.
	    spinner.setSelection(MainActivity.currentCityId - 1);
	    // The spinner also reports its initial selection after layout, so a download also runs
	    // when the screen first opens.
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	            MainActivity.currentCityName = (String) parentView.getItemAtPosition(position);
	            // Converts back to the 1-based id, so position 0 becomes city id 1.
	            MainActivity.currentCityId = position + 1;
	            
	            // remember the selected city
	            SP = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
				edit = SP.edit();
				edit.putInt("currentCityId", MainActivity.currentCityId);
				edit.putString("currentCityName", MainActivity.currentCityName);
				// commit writes to disk on the UI thread, and its result is ignored.
				edit.commit();
	            
	            // Each selection needs a new task, because an AsyncTask instance can run only
	            // once.
	            new DownloadFileAsync().execute();
			}
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
	    ImageView backButton = (ImageView)findViewById(R.id.ustmenu_geri);
	    backButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            finish();
	        }
	    });
	    // Draws whatever forecast data is already loaded, before any download finishes.
	    setWeatherInfo();
	}
	private void setWeatherInfo(){
		((TextView)findViewById(R.id.weatherDate)).setText(MainActivity.praytime.MiladiTarih);
		// today and the next four days are shown
		if(MainActivity.weatherforecasts.size() > 4)
		{
			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The offsets below wrap with % 7
			// and map 0 to 7; for example, gun 6 plus 1 gives 0, which becomes 7, and gun 6 plus 2
			// gives 1. Apart from the date, the view is filled only when at least five entries
			// exist. Entry 0 shows only MX, and entries 1 to 4 show MX/MN.
			int gun = calendar.get(Calendar.DAY_OF_WEEK);
			
			((TextView)findViewById(R.id.weatherCityName)).setText(MainActivity.currentCityName);
			((TextView)findViewById(R.id.weaterDegree)).setText(String.valueOf(MainActivity.weatherforecasts.get(0).MX) + "\u00B0C");
			((ImageView)findViewById(R.id.weatherIcon)).setImageResource(getImageResource(MainActivity.weatherforecasts.get(0).i));
			((TextView)findViewById(R.id.weatherDescription)).setText(MainActivity.weatherforecasts.get(0).weatherDescribe);
		
			((TextView)findViewById(R.id.weatherDay)).setText(getDayNameByNum(gun));
			((TextView)findViewById(R.id.weatherDayDegree1)).setText(String.valueOf(MainActivity.weatherforecasts.get(1).MX) + "/" + String.valueOf(MainActivity.weatherforecasts.get(1).MN)+ "\u00B0C");
			((ImageView)findViewById(R.id.weatherIcon1)).setImageResource(getImageResource(MainActivity.weatherforecasts.get(1).i));
			((TextView)findViewById(R.id.weatherDay1)).setText(getDayNameByNum((gun + 1) % 7 == 0 ? 7 : (gun + 1) % 7));
			((TextView)findViewById(R.id.weatherDayDegree2)).setText(String.valueOf(MainActivity.weatherforecasts.get(2).MX) + "/" + String.valueOf(MainActivity.weatherforecasts.get(2).MN)+ "\u00B0C");
			((ImageView)findViewById(R.id.weatherIcon2)).setImageResource(getImageResource(MainActivity.weatherforecasts.get(2).i));
			((TextView)findViewById(R.id.weatherDay2)).setText(getDayNameByNum((gun + 2) % 7 == 0 ? 7 : (gun + 2) % 7));
			((TextView)findViewById(R.id.weatherDayDegree3)).setText(String.valueOf(MainActivity.weatherforecasts.get(3).MX) + "/" + String.valueOf(MainActivity.weatherforecasts.get(3).MN)+ "\u00B0C");
			((ImageView)findViewById(R.id.weatherIcon3)).setImageResource(getImageResource(MainActivity.weatherforecasts.get(3).i));
			((TextView)findViewById(R.id.weatherDay3)).setText(getDayNameByNum((gun + 3) % 7 == 0 ? 7 : (gun + 3) % 7));
			((TextView)findViewById(R.id.weatherDayDegree4)).setText(String.valueOf(MainActivity.weatherforecasts.get(4).MX) + "/" + String.valueOf(MainActivity.weatherforecasts.get(4).MN)+ "\u00B0C");
			((ImageView)findViewById(R.id.weatherIcon4)).setImageResource(getImageResource(MainActivity.weatherforecasts.get(4).i));
			((TextView)findViewById(R.id.weatherDay4)).setText(getDayNameByNum((gun + 4) % 7 == 0 ? 7 : (gun + 4) % 7));
		}
	}
	/**
	 * Maps a forecast icon code to the drawable of the same number. Codes 9, 10, 27 and 28, and
	 * any code outside 1 to 45, fall back to d2.
	 */
	private int getImageResource(int id){
		int icon = R.drawable.d2;
		if(id == 1){
			icon = R.drawable.d1;
		}
		else if(id == 2){
			icon = R.drawable.d2;
		}
		else if(id == 3){
			icon = R.drawable.d3;
		}
		else if(id == 4){
			icon = R.drawable.d4;
		}
		else if(id == 5){
			icon = R.drawable.d5;
		}
		else if(id == 6){
			icon = R.drawable.d6;
		}
		else if(id == 7){
			icon = R.drawable.d7;
		}
		else if(id == 8){
			icon = R.drawable.d8;
		}
		else if(id == 11){
			icon = R.drawable.d11;
		}
		else if(id == 12){
			icon = R.drawable.d12;
		}
		else if(id == 13){
			icon = R.drawable.d13;
		}
		else if(id == 14){
			icon = R.drawable.d14;
		}
		else if(id == 15){
			icon = R.drawable.d15;
		}
		else if(id == 16){
			icon = R.drawable.d16;
		}
		else if(id == 17){
			icon = R.drawable.d17;
		}
		else if(id == 18){
			icon = R.drawable.d18;
		}
		else if(id == 19){
			icon = R.drawable.d19;
		}
		else if(id == 20){
			icon = R.drawable.d20;
		}
		else if(id == 21){
			icon = R.drawable.d21;
		}
		else if(id == 22){
			icon = R.drawable.d22;
		}
		else if(id == 23){
			icon = R.drawable.d23;
		}
		else if(id == 24){
			icon = R.drawable.d24;
		}
		else if(id == 25){
			icon = R.drawable.d25;
		}
		else if(id == 26){
			icon = R.drawable.d26;
		}
		else if(id == 29){
			icon = R.drawable.d29;
		}
		else if(id == 30){
			icon = R.drawable.d30;
		}
		else if(id == 31){
			icon = R.drawable.d31;
		}
		else if(id == 32){
			icon = R.drawable.d32;
		}
		else if(id == 33){
			icon = R.drawable.d33;
		}
		else if(id == 34){
			icon = R.drawable.d34;
		}
		else if(id == 35){
			icon = R.drawable.d35;
		}
		else if(id == 36){
			icon = R.drawable.d36;
		}
		else if(id == 37){
			icon = R.drawable.d37;
		}
		else if(id == 38){
			icon = R.drawable.d38;
		}
		else if(id == 39){
			icon = R.drawable.d39;
		}
		else if(id == 40){
			icon = R.drawable.d40;
		}
		else if(id == 41){
			icon = R.drawable.d41;
		}
		else if(id == 42){
			icon = R.drawable.d42;
		}
		else if(id == 43){
			icon = R.drawable.d43;
		}
		else if(id == 44){
			icon = R.drawable.d44;
		}
		else if(id == 45){
			icon = R.drawable.d45;
		}
		return icon;
	}
	/**
	 * Maps Calendar's 1 to 7, with Sunday first, to the upper-case labels in that order; any other
	 * number gives an empty string.
	 */
	private String getDayNameByNum(int num){
		return num == 1 ? "PAZAR" : num == 2 ? "PAZARTES\u0130" : num == 3 ? "SALI" : num == 4 ? "\u00c7AR\u015eAMBA" : num == 5 ? "PER\u015eEMBE" : num == 6 ? "CUMA" : num == 7 ? "CUMARTES\u0130" : "";
	}
	/**
	 * Ignores its String parameters and uses MainActivity.currentCityId as it stands when the task
	 * runs.
	 */
	class DownloadFileAsync extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Runs off the UI thread. Any result of the call is discarded, and setWeatherInfo
			// reads only MainActivity.weatherforecasts.
			Services.getWeatherforecast(MainActivity.currentCityId);
		    // The returned "1" only fills the result type; onPostExecute ignores it.
		    return "1";
		}
		
		
		@Override
		protected void onPostExecute(String unused) {
		    super.onPostExecute(unused);
		    // Runs on the UI thread, which is why the views can be updated here.
		    setWeatherInfo();
		}
	}
}
