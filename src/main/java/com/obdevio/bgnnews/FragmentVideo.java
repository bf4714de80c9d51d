/*
 * Shows one video headline as a header text over a banner image as wide as the screen and half as
 * tall, and opens VideoDetail with the item's fields when the image is tapped. The public content
 * field has to be set before the view is built, since the layout setup, the background download
 * and the click handler all read it. The first view creation downloads content.image at half
 * resolution on a background task, then fills in the header and image. A bitmap already held in
 * mnsImg is reused when the view is rebuilt.
 */
package com.obdevio.bgnnews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FragmentVideo extends Fragment{

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private View rootView;
    /**
     * Item this fragment shows; title, id, url, spot, isEmbed, embedCode and image are all read
     * from it.
     */
    public IManset content=new IManset();
    static String NewsDetailUrl;
    TextView test;
    ImageView imageView;
    TextView headerView;
    /**
     * Holds the downloaded preview; null until a download succeeds, which makes startDownload
     * fetch it.
     */
    Bitmap mnsImg;
    
/**
 * Neither factory takes arguments; callers set content on the returned fragment.
 */
public static FragmentVideo newInstance() {
    	
        FragmentVideo fragment = new FragmentVideo();
        return fragment;
    }
    
    public static FragmentVideo getNewInstance(){
    	FragmentVideo fragment = new FragmentVideo();
	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
    
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		 rootView = inflater.inflate(R.layout.fragment_video, container, false);
		 imageView=(ImageView)rootView.findViewById(R.id.fi_itemImg);
		 headerView=(TextView)rootView.findViewById(R.id.news_header);
		 
		 // The display comes from the context stored in GlbVars.HbrCtx.
		 WindowManager wm = (WindowManager) GlbVars.HbrCtx.getSystemService(
		            Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 int width=0;
		 
		try{
			Point size = new Point();
			// The point receives the display size in pixels, and only x is kept as the width.
			display.getSize(size);
			width = size.x;
		}
		catch(java.lang.NoSuchMethodError ignore){ // Older device
			Log.d("MOBILOG","Error while getting screen size");
			width = display.getWidth();
		}
		// width/2 is an int division before the rounding, so a width of 1080 gives a height of
		// 540, and 1081 also gives 540.
		int height = Math.round(width/2);
		Log.d("MOBILOG","Width: "+width+" Height : "+height);
		// Setting the layout params before the first layout pass makes the view take this size
		// rather than the size given in the XML layout.
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				// Sends an event with a fixed category, the title as its action and the id, turned
				// into a string, as its label.
				easyTracker.send(MapBuilder.createEvent("haber_detay",     // Event category (required)
								content.title,  // Event action (required)
						""+content.id,          // Event label
		                          null)            // Event value
		                          .build()
		                      );
				 // Every field VideoDetail may need is copied into extras, so the detail screen
				 // does not have to fetch the item again.
				 Intent intent = new Intent();
				 intent.setClass(getActivity(), VideoDetail.class);
				 intent.putExtra("id",content.id);
				 intent.putExtra("url",content.url);
				 intent.putExtra("title",content.title);
				 intent.putExtra("spot",content.spot);
				 intent.putExtra("isEmbed",content.isEmbed);
				 intent.putExtra("embedCode",content.embedCode);
				 intent.putExtra("ImageUrl",content.image);
				 startActivity(intent);
				   
			}

			
		});
	
		startDownload();
        return rootView;
    
    }
	
	private void startDownload() {

		// A null bitmap starts a new fetch; a bitmap kept from an earlier view is shown at once.
		if(mnsImg==null){
			new DownloadFileAsync().execute();
		}
		else{
			setFragment();
		}
	    }
	
	private void setFragment(){
		headerView.setText(content.title);
		setImageBitmap();
	}
	
	private void setImageBitmap(){
		imageView.setImageBitmap(mnsImg);
	}


	/**
	 * Gives null when the URL is null or empty or when an IOException is thrown; any other result
	 * is what the decoder returns for the stream.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		if(url==null || url.length()==0){
			return bm;
		}
	    try {
	        URL aURL = new URL(url);
	        URLConnection conn = aURL.openConnection();
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Decodes every second pixel in each direction, so an 800x600 picture becomes 400x300.
	        options.inSampleSize = 2;
	        bm=BitmapFactory.decodeStream(bis, null, options);
	        bis.close();
	        is.close();
	    } catch (IOException e) {
	        Log.e("", "Error getting bitmap", e);
	    }
	    return bm;
	}
	/**
	 * Wraps the fetch so it runs off the main thread; the progress hook and the String results are
	 * unused.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
	    
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... aurl) {
	        
	        // Runs on a worker thread; the result is handed over through the field, not through
	        // the return value.
	        mnsImg=getImageBitmap(content.image);

	        return null;

	    }
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {
	    }

	    @Override
	    protected void onPostExecute(String unused) {
	       
	       // Called on the main thread once the fetch ends, so the title and image are set
	       // together, even when the image is null.
	       setFragment();
	    	
	        
	    }
	}

}
