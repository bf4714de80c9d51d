/*
 * Lists three fixed entries, each an icon and a label, bound through SimpleAdapter to the row
 * layout's image and text views. A tap on the first two rows starts TvStream with that row's
 * playlist URL in its "stream" extra, and the third starts Exchangerate.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Other extends Activity {

	/**
	 * Parallel arrays: imgs[i] and txt[i] form row i, so the loop bound of 3 must match both
	 * lengths.
	 */
	int imgs[]={R.drawable.buguntv_icon, R.drawable.kanalturk_icon, R.drawable.borsa};
	String txt[]={"BUGUN TV", "KANALTURK TV", "ECONOMY"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.other);
		
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		
		for(int i=0;i<3;i++){
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("text", txt[i]);
			// SimpleAdapter treats a numeric string bound to an ImageView as a drawable resource
			// id, so the id is stored as text.
			hm.put("images", Integer.toString(imgs[i]));			
			aList.add(hm);			
		}				

		// from[k] is shown in to[k]: "images" goes to R.id.img and "text" to R.id.txt.
		String[] from = { "images", "text" };
        int[] to = { R.id.img, R.id.txt};
        
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.otheritem, from, to);
        ListView listView= (ListView)findViewById(R.id.listview );         
        listView.setAdapter(adapter);
        listView.setClickable(true);
        
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
						
				// Positions follow the array order above; a position outside 0 to 2 does nothing.
				if(position==0){
					Intent intent = new Intent(Other.this,TvStream.class);
					intent.putExtra("stream", "http://stream.example/er/channel1/playlist.m3u8");
					startActivity(intent);
				}
				else if(position==1){
					Intent intent = new Intent(Other.this,TvStream.class);
					intent.putExtra("stream", "http://stream.example/er/channel2/playlist.m3u8");
					startActivity(intent);
				}
				else if(position==2){
					Intent intent = new Intent(Other.this,Exchangerate.class);
					startActivity(intent);
				}
			}
		});
        
	}

}
