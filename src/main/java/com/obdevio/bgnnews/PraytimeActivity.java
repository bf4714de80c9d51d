/*
 * Shows today's prayer times for a chosen city and names the time that comes next, with a
 * countdown. The spinner starts on MainActivity.currentCityId. Choosing a city updates
 * MainActivity's city fields, saves them to the private "preferences" store and runs
 * DownloadFileAsync, which calls Services.getPrayInfo in the background and then setPrayInfo on
 * the UI thread. setPrayInfo reads every value from the shared MainActivity.praytime object, so
 * the screen shows whatever that object holds when it runs.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PraytimeActivity extends BaseSampleActivity {
    ArrayAdapter<CharSequence> adapter;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    private List<IWeatherforecast> weatherList;
    /**
     * The preferences and editor are fetched again on each city selection, not once at creation.
     */
    public SharedPreferences SP;
    public SharedPreferences.Editor edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praytime);
        Spinner spinner = (Spinner) findViewById(R.id.sehir_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        adapter = ArrayAdapter.createFromResource(this, R.array.sehirler, R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // City ids start at 1 and spinner positions at 0, so id 5 selects position 4; the listener
        // below adds the 1 back.
        spinner.setSelection(MainActivity.currentCityId-1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                MainActivity.currentCityName = (String)parentView.getItemAtPosition(position);
                MainActivity.currentCityId = position + 1;

                SP = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                edit = SP.edit();
                edit.putInt("currentCityId", MainActivity.currentCityId);
                edit.putString("currentCityName", MainActivity.currentCityName);
                // commit writes synchronously on the UI thread, so both values are stored before
                // the download starts.
                edit.commit();
                // A new task is made for each selection, since a task runs once. No parameters are
                // passed, because doInBackground reads the city from MainActivity.
                new DownloadFileAsync().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        ImageView geri = (ImageView)findViewById(R.id.ustmenu_geri); // Ustmenuden butonu alıyoruz.
        geri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                PraytimeActivity.this.finish();
            }
        });
        // Fills the labels at once from whatever MainActivity.praytime already holds, before any
        // download started by this screen finishes.
        setPrayInfo();
    }
    /**
     * Formats the device's current time as HH:mm for getCurrentPrayTime, which also writes the
     * countdown label. Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday, the range
     * getDayNameByNum maps.
     */
    private void setPrayInfo() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(c.getTime());
        ((TextView)findViewById(R.id.prayCurrentDay)).setText(getDayNameByNum(c.get(Calendar.DAY_OF_WEEK)));
        ((TextView)findViewById(R.id.prayCurrentDate)).setText(MainActivity.praytime.MiladiTarih);
        ((TextView)findViewById(R.id.currentPrayTime)).setText(getCurrentPrayTime(formattedDate)+" VAKTİNE KALAN SÜRE");
        ((TextView)findViewById(R.id.imsakTime)).setText(MainActivity.praytime.imsak);
        ((TextView)findViewById(R.id.gunesTime)).setText(MainActivity.praytime.gunes);
        ((TextView)findViewById(R.id.ogleTime)).setText(MainActivity.praytime.ogle);
        ((TextView)findViewById(R.id.ikindiTime)).setText(MainActivity.praytime.ikindi);
        ((TextView)findViewById(R.id.aksamTime)).setText(MainActivity.praytime.aksam);
        ((TextView)findViewById(R.id.yatsiTime)).setText(MainActivity.praytime.yatsi);
    }
    /**
     * Walks the six times in day order and picks the first that is still ahead of now, writing the
     * gap to it into leftTimeCurrentPray. Each HH:mm string parses to milliseconds past midnight
     * of the epoch day, so the difference, formatted back as HH:mm, is the hours and minutes left.
     * For 13:05 with ogle at 13:20, the Öğle branch shows 00:15. On any exception the stack trace
     * is printed and the name stays empty.
     */
    private String getCurrentPrayTime(String currentTime) {
        String currentPrayName = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // Using GMT for both parsing and formatting keeps the local offset out of the difference;
        // in a +2 zone, a 15-minute gap would otherwise print as 02:15.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Before imsak the gap is positive; 03:10 against imsak at 04:40 shows 01:30.
            if (formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.imsak)) < 0) {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.imsak).getTime()-formatter.parse(currentTime).getTime())));
                currentPrayName = "İmsak";
            }
            else if (formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.imsak)) >= 0 &&
                     formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.gunes)) < 0 ) {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.gunes).getTime()-formatter.parse(currentTime).getTime())));
                currentPrayName = "Güneş";
            }
            else if (formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.gunes)) >= 0 &&
                    formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.ogle)) < 0) {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.ogle).getTime()-formatter.parse(currentTime).getTime())));
                currentPrayName = "Öğle";
            }
            else if (formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.ogle)) >= 0 &&
                    formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.ikindi)) < 0) {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.ikindi).getTime()-formatter.parse(currentTime).getTime())));
                currentPrayName = "İkindi";
            }
            else if (formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.ikindi)) >= 0 &&
                    formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.aksam)) < 0) {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.aksam).getTime()-formatter.parse(currentTime).getTime())));
                currentPrayName = "Akşam";
            }
            else if (formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.aksam)) >= 0 &&
                    formatter.parse(currentTime).compareTo(formatter.parse(MainActivity.praytime.yatsi)) < 0) {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.yatsi).getTime()-formatter.parse(currentTime).getTime())));
                currentPrayName = "Yatsı";
            }
            else {
                ((TextView)findViewById(R.id.leftTimeCurrentPray)).setText(formatter.format((formatter.parse(MainActivity.praytime.imsak).getTime()-formatter.parse(currentTime).getTime())));
                // After yatsi the next time is tomorrow's imsak. The difference is then negative
                // and formatting wraps it past midnight: 23:00 against imsak at 05:00 is minus 18
                // hours, shown as 06:00.
                currentPrayName = "İmsak";
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return currentPrayName;
    }
    /**
     * Maps Calendar.DAY_OF_WEEK values to upper-case Turkish day names; any value outside 1 to 7
     * returns an empty string.
     */
    private String getDayNameByNum(int num) {
        String dayName = "";
        if (num == 1)
            dayName = "PAZAR";
        else if (num == 2)
            dayName = "PAZARTESİ";
        else if (num == 3)
            dayName = "SALI";
        else if (num == 4)
            dayName = "ÇARŞAMBA";
        else if (num == 5)
            dayName = "PERŞEMBE";
        else if (num == 6)
            dayName = "CUMA";
        else if (num == 7)
            dayName = "CUMARTESİ";
        return dayName;
    }
    /**
     * Calls Services.getPrayInfo off the UI thread with the city chosen last, then redraws through
     * setPrayInfo; nothing reads the "1" it returns.
     */
    class DownloadFileAsync extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Services.getPrayInfo(MainActivity.currentCityName);
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            PraytimeActivity.this.setPrayInfo();

        }
    }
}
