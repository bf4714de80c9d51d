/*
 * Lists the headlines: on creation a background task fetches the list while a spinner dialog is
 * shown. The first five items, or as many as there are, become FragmentMansetAll pages in a
 * ViewPager with a circle indicator, and each later item becomes a row below it, with its image
 * loaded by its own task. Tapping a row opens MultiNewDetail, passing the whole list and the row's
 * index through static fields. setManset has to run before FormShow, because the adapter is built
 * from CONTENT2. The fade animations used by the scroll listener are created in FormShow, after
 * the list has loaded.
 */
package com.obdevio.bgnnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.DAO.MansetDAC;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MansetAll extends BaseSampleActivity implements ViewPager.OnPageChangeListener{
	TextView nName;
	ImageView back;
	
	private CirclePageIndicator cpi;
	Animation fadeIn;
	Animation fadeOut;
	Bitmap mnsImg;
	RestBase restMgr;
	/**
	 * Static, so every instance shares it; each call to setManset replaces it with a new array.
	 */
	private static Fragment[] CONTENT2 = null;
	/**
	 * Replaced on the worker thread by the fetch and then read on the main thread in onPostExecute
	 * and openDetail.
	 */
	private ArrayList<IManset> itemList;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	
	@Override
	 public void onCreate(Bundle savedInstanceState){
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.mansetall);
	     News.newsName="MANŞET";
	     
	     nName=(TextView)findViewById(R.id.catname);
	     nName.setText("HEADLINES");
	     itemList=new ArrayList<IManset>();
	     back=(ImageView)findViewById(R.id.ustmenu_geri);
	     back.setClickable(true);
	     back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					finish();
					
			    }
				
		 });
	     
	     restMgr =new RestBase();
	     mPager = (ViewPager) findViewById(R.id.pager);
	     // The pager reports scroll state to this activity, which drives the indicator fades;
	     // FormShow also registers this activity as the indicator's page listener.
	     mPager.setOnPageChangeListener(this);
	     
	     mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
	     startDownload();
	 
	}
	/**
	 * Called once the list is in: it binds the pager pages, ties the indicator to the pager and
	 * starts the indicator's first fade-out.
	 */
	private void FormShow(){
		
	   mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(), CONTENT2);
	   mPager.setAdapter(mCircleAdapter);
	   mCircleIndicator.setViewPager(mPager);
	   mCircleIndicator.setOnPageChangeListener(this);
	   
	   // This looks up the same view as mCircleIndicator; cpi is the reference the animations and
	   // listeners use.
	   cpi=(CirclePageIndicator)findViewById(R.id.circleIndicator);

       // Fade-in runs from transparent to opaque over 1000 ms and slows down toward the end.
       fadeIn = new AlphaAnimation(0.0f, 1.0f);
       fadeIn.setInterpolator(new DecelerateInterpolator());
       fadeIn.setDuration(1000);

       fadeIn.setAnimationListener(new Animation.AnimationListener() {

           public void onAnimationEnd(Animation animation) {
               cpi.setVisibility(View.VISIBLE);

           }

           public void onAnimationRepeat(Animation animation) {
           }

           public void onAnimationStart(Animation animation) {
           }
       });

       // Fade-out waits 1000 ms, then goes from opaque to transparent over another 1000 ms and
       // speeds up, so the indicator disappears about 2 s after it starts.
       fadeOut = new AlphaAnimation(1.0f, 0.0f);
       fadeOut.setInterpolator(new AccelerateInterpolator());
       fadeOut.setStartOffset(1000);
       fadeOut.setDuration(1000);

       fadeOut.setAnimationListener(new Animation.AnimationListener() {

           public void onAnimationEnd(Animation animation) {
           	// An AlphaAnimation without fillAfter snaps back to full alpha when it ends. Setting
           	// GONE keeps the indicator hidden until a drag sets it VISIBLE again.
           	cpi.setVisibility(View.GONE);

           }

           public void onAnimationRepeat(Animation animation) {
           }

           public void onAnimationStart(Animation animation) {
           }
       });
		
       // Jumps to the first page without a scroll animation before the first fade-out starts.
       mPager.setCurrentItem(0,false);
       cpi.startAnimation(fadeOut);
	}
    private void startDownload() {
    	
    	new DownloadFileAsync().execute();
	    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog; showDialog calls this with that id from the download task.
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading");
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		mProgressDialog.setCancelable(true);
    		// Cancelling the spinner, for example with Back, runs onBackPressed, which leaves this
    		// screen while the fetch is still loading.
    		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    					public void onCancel(DialogInterface arg0) {
    						onBackPressed();
    					}
    				});
    		mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
    
    /**
     * Both the row and its image open the same detail page, so a tap on either one works.
     */
    private void setImageBitmap2(ImageView img,View tik,Bitmap bmp,String Pindex){

		img.setImageBitmap(bmp);
	
	    tik.setClickable(true);
	    tik.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDetail(Pindex);
			}
			
	    });
	    img.setClickable(true);
	    img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDetail(Pindex);
				
			}
			
	    });

	    
	}

    /**
     * Same fetch as in the fragments, but at full resolution; it returns null for a null or empty
     * URL or when an IOException is thrown.
     */
    private Bitmap getImageBitmap(String url) {
	    Bitmap bm = null;
	    if(url!=null && url.length()!=0){
		    try {
		        URL aURL = new URL(url);
		        URLConnection conn = aURL.openConnection();
		        conn.connect();
		        InputStream is = conn.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(is);
		        bm = BitmapFactory.decodeStream(bis);
		        bis.close();
		        is.close();
		    } catch (IOException e) {
		        Log.e("", "Error getting bitmap", e);
		    }
	    }
	    return bm;
	}
    	
    private void setManset(){	
    	
    	// When the list is null, CONTENT2 keeps whatever value it already had.
    	if(itemList!=null){
    	  // The pager pages take indexes 0 to 4 of the list, or as many as there are.
    	  CONTENT2 = new Fragment[itemList.size() >= 5 ? 5 : itemList.size()];
    	  for (int i = 0; i < CONTENT2.length; i++){
    		  // A null entry leaves its page slot null in the array.
    		  if(itemList.get(i)!=null){
	   			  FragmentMansetAll item = FragmentMansetAll.getNewInstance();
	   			  item.content.image=itemList.get(i).image;
	   			  item.content.image2=itemList.get(i).image;
	   			  item.content.image3=itemList.get(i).image;
	   			  item.content.image4=itemList.get(i).image4;
	   			  item.content.image5=itemList.get(i).image5;
	   			  item.content.itemId=itemList.get(i).itemId;
	   			  item.content.text=itemList.get(i).title;
	   			  // The page keeps its index in the list, which also matches its position in the
	   			  // pager.
	   			  item.index=i;
	   			  CONTENT2[i]=item;
    		  }
    	  }
    	}
    }
    
    /**
     * The index comes from the row's decimal string; because catData is the whole list, index 7
     * opens the detail screen on the eighth item.
     */
    private void openDetail(String pageIndex){
   	 	 
    	 Intent intent = new Intent(this, MultiNewDetail.class);     
   	 	 intent.putExtra("name","MANSET");
   	 	 MultiNewDetail.catData=itemList;
   	 	 MultiNewDetail.currentPage=Integer.parseInt(pageIndex);
   	 	 startActivity(intent);   	 
   	 	 
   }
    /**
     * Fetches and parses the headline list off the main thread, then builds the pager and the rows
     * on the main thread.
     */
    class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
	    
	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading spinner through onCreateDialog before the fetch starts.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		
		@Override
		protected List<IManset> doInBackground(String... params) {

			itemList=new ArrayList<IManset>();
			String url="http://headlines.example/m.ashx?cmd=getheadlines";
			
			// The REST result is parsed by MansetDAC, and its return value replaces the empty list
			// made just above.
			itemList=MansetDAC.getMansetList(restMgr.getRestResult(url));
			
			return itemList;
			
				
		}

		@Override
		protected void onPostExecute(List<IManset> result) {
			super.onPostExecute(result);
			
			// The page array has to exist before FormShow hands it to the adapter.
			setManset();
			
			
			// MultiNewDetail receives the list here as well as in openDetail.
			MultiNewDetail.catData=itemList;
			
			if(itemList!=null && itemList.size()!=0){
			LinearLayout myLayout = (LinearLayout)findViewById(R.id.tmpMainLay);
			// the first five items go to the pager, the rest are listed below it
			for (int i =5; i < itemList.size(); i++){
			 
			
				  View itemInfo;
				  // The two row layouts take turns: odd indexes such as 5 and 7 use fg_item, even
				  // ones such as 6 and 8 use fg_item_x.
				  if(i%2!=0){
				  itemInfo = getLayoutInflater().inflate(R.layout.fg_item, myLayout, false);
				  }
				  else{
					  itemInfo=getLayoutInflater().inflate(R.layout.fg_item_x, myLayout, false);
				  }
				  TextView tv22 =(TextView)itemInfo.findViewById(R.id.news_header);
				  tv22.setText(itemList.get(i).title);
			
				  ImageView iv=(ImageView)itemInfo.findViewById(R.id.news_image);
				  // Each row gets its own image task; the index is passed as a string so that a
				  // tap opens that item.
				  ImgDownloadAsync item=new ImgDownloadAsync(iv,itemInfo,""+i);
				  item.execute(itemList.get(i).image);
				  
				  myLayout.addView(itemInfo);
			}
			}
			// The pager is set up even when the list is empty or null, and the spinner is
			// dismissed only after that.
			FormShow();
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

	
	}
    
    /**
     * Holds one row's views and index so that, when the download finishes, the bitmap and the
     * click handlers go to that row.
     */
    class ImgDownloadAsync extends AsyncTask<String, String, String> {
    	ImageView imgView;
    	Bitmap bmp;
    	View tikla;
    	String pageIndex;
    	
    	public ImgDownloadAsync(ImageView img,View tik,String Pindex){
    		imgView=img;
    		tikla=tik;
    		pageIndex=Pindex;
    	}
    	
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... aurl) {
	        
	    	// Runs on a worker thread and keeps the bitmap in the task until onPostExecute.
	    	bmp=getImageBitmap(aurl[0]);
	    	return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {
	    }

	    @Override
	    protected void onPostExecute(String unused) {
	    		// Runs on the main thread; the row becomes clickable only after its image task
	    		// ends, even when the bitmap is null.
	    		setImageBitmap2(imgView,tikla,bmp,pageIndex);
	       
	    	        
	    }
	}

   @Override
   public void onResume() {
       super.onResume();
  
   }
   
   @Override
   public void onPageScrollStateChanged(int state) {
           // While dragging, a fade-out that has finished is followed by a fade-in, and one still
           // running is cancelled so the indicator stays shown.
           if (state == ViewPager.SCROLL_STATE_DRAGGING) {
               if(fadeOut.hasEnded()){
                   cpi.startAnimation(fadeIn);
               }else{
                   fadeOut.cancel();
               }
               // A GONE view runs no fade-in, and cancel fires the fade-out's end that sets GONE.
               cpi.setVisibility(View.VISIBLE);
           }else if(state == ViewPager.SCROLL_STATE_IDLE){
               // When the pager settles, a new fade-out hides the indicator again after the 1000
               // ms delay.
               cpi.startAnimation(fadeOut);
           }
   }
   
   @Override
   public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
           
   }
   @Override
   public void onPageSelected(int position) {
          
   }
}
