/*
 * Shows a most-read news screen: on creation an AsyncTask fetches the list off the main thread
 * behind a cancelable spinner. When it finishes, the first five items (or fewer) become ViewPager
 * pages with a circle indicator, and the rest are inflated as rows below it. Each row gets its own
 * AsyncTask that downloads a smaller thumbnail and then makes the row open MultiNewDetail at that
 * item's position. The list reaches MultiNewDetail through its static catData and currentPage
 * fields. The pager fragments sit in a static array that setManset builds before FormShow reads
 * it.
 */
package com.obdevio.bgnnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.server.Services;
import com.obdevio.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MostRead extends BaseSampleActivity  implements OnPageChangeListener {

	private ArrayList<IManset> itemList;
	/**
	 * Static, so the array outlives one instance of this screen; setManset replaces it after each
	 * non-empty load and FormShow hands it to the adapter.
	 */
	private static Fragment[] CONTENT2=null;
	RestBase restMgr;
	private CirclePageIndicator cpi;
	Bitmap mnsImg;
	ImageView back;
	TextView nName;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
			
		setContentView(R.layout.mostread);
		// Overwrites the static heading that News otherwise sets from its "name" extra.
		News.newsName ="ÇOK OKUNANLAR";
		nName = (TextView)findViewById(R.id.catname);
		nName.setText("MOST READ");
		itemList = new ArrayList<IManset>();
		back = (ImageView) findViewById(R.id.ustmenu_geri);
		// No back arrow here, unlike News, where it finishes the activity.
		back.setVisibility(View.GONE);
		restMgr = new RestBase();	
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
        mCircleIndicator = (CirclePageIndicator)findViewById(R.id.circleIndicator);
		// Comes last because the task's callbacks use mPager and mCircleIndicator, which are
		// looked up above.
		startDownload();
	}

	/**
	 * Needs CONTENT2 from setManset; binds a fresh adapter to the pager, ties the indicator to it
	 * and jumps to the first page without animation.
	 */
	private void FormShow(){		
		mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(), CONTENT2);
		mPager.setAdapter(mCircleAdapter);
		mCircleIndicator.setViewPager(mPager);
		mCircleIndicator.setOnPageChangeListener(this);
		cpi = (CirclePageIndicator)findViewById(R.id.circleIndicator);
		mPager.setCurrentItem(0, false);		
	}

	private void startDownload() {
		new DownloadFileAsync().execute();
	}

	class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog builds the spinner through onCreateDialog on first use; cancelling it
			// calls onBackPressed, which the isFinishing check below depends on.
			showDialog(DIALOG_DOWNLOAD_PROGRESS); 
		}

		@Override
		protected List<IManset> doInBackground(String... params) {
			itemList = new ArrayList<IManset>();						
			String url="http://news.example/m.ashx?cmd=getmostread";
			// Replaces the field on the worker thread; onPostExecute reads this field rather than
			// its result parameter, and AsyncTask makes the write visible on the main thread.
			itemList =Services.getMostRead(url);
			return itemList;
		}
		
		@Override
		protected void onPostExecute(List<IManset> result) {
			super.onPostExecute(result);
			// Cancelling the spinner closed the screen: nothing left to show.
			if (isFinishing())
				return;
			// Shallow copy handed over before any row is tapped; getActivity later replaces it
			// with the list itself plus the tapped index.
			MultiNewDetail.catData = (ArrayList<IManset>) itemList.clone();			
			
			// Builds CONTENT2 from items 0 to 4 before FormShow needs it.
			setManset();
			
			// Items after the first five are listed below the pager
			if (itemList!= null && itemList.size() != 0)
			{				
				LinearLayout myLayout=(LinearLayout) findViewById(R.id.tmpMainLay);
								
				// Starts at 5 because indices 0 to 4 are pager pages: with 8 items, rows are made
				// for 5, 6 and 7, and with 5 or fewer the loop does nothing.
				for(int j=5;j<itemList.size();j++)
				{
					View itemInfo;
					// Alternates two row layouts: odd j (5, 7, ...) uses fg_item and even j (6, 8,
					// ...) uses fg_item_x.
					if((j % 2) != 0)
						itemInfo =getLayoutInflater().inflate(R.layout.fg_item,myLayout,false);
					else
						itemInfo =getLayoutInflater().inflate(R.layout.fg_item_x,myLayout,false);								
						
					TextView tv = (TextView)itemInfo.findViewById(R.id.news_header);					
					tv.setText(itemList.get(j).title);									
					ImageView iv = (ImageView)itemInfo.findViewById(R.id.news_image);
					// The index travels as text and is parsed back in getActivity, so tapping row
					// j opens MultiNewDetail at position j of the full list.
					ImgDownloadAsync task = new ImgDownloadAsync(iv,itemInfo,Integer.toString(j));
					task.execute(itemList.get(j).image);		
					
					// The row is added at once with only its title; the image and click handlers
					// arrive when its download task finishes.
					myLayout.addView(itemInfo);	
				}						
			}
			// Closes the spinner before the pager is bound; FormShow runs only once setManset has
			// produced an array.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if(CONTENT2!=null)
				FormShow();
		}			
	}
		
	/**
	 * One task per row: doInBackground stores the bitmap in a field, and onPostExecute hands it,
	 * with the row view and index string, to setImageBitmap2 on the main thread.
	 */
	class ImgDownloadAsync  extends AsyncTask<String, String, String>{

		ImageView imgView;
		View tikla;
		Bitmap bmp;
		String git;
		public ImgDownloadAsync(ImageView img,View tik, String git){
			imgView = img;
			tikla = tik;
			this.git = git;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
				
		@Override
		protected String doInBackground(String... aurl) {
					 
			 bmp = getImageBitmap(aurl[0]);
			return null;
		}
				
		@Override
		protected void onProgressUpdate(String... progress) {
		}
				
		@Override
		protected void onPostExecute(String unused) {				
			setImageBitmap2(imgView,tikla, bmp, git);
		}
	}
	
	/**
	 * Called by showDialog for DIALOG_DOWNLOAD_PROGRESS; any other id gets no dialog. Cancelling
	 * the spinner calls onBackPressed, which closes the screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) { 
		switch (id) {			
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) { 
					onBackPressed();	
				}
			});
			mProgressDialog.show();
			return mProgressDialog; 
		default: 
			return null; 
		}
	}
		
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 
	private ProgressDialog mProgressDialog;
	
	private void setImageBitmap2(final ImageView img,final View tik, final Bitmap bmp,final  String git) {
		
		// The bitmap is null when the URL was empty or the download failed, and the row is still
		// made clickable.
		img.setImageBitmap(bmp);
		tik.setClickable(true);
		tik.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) 
		    {	  
				getActivity(git);

		     }
			});
		img.setClickable(true);
		img.setOnClickListener(new View.OnClickListener(){			
			@Override
		    public void onClick(View v) 
		    {
				getActivity(git);		      
		     }
			});		
	}
	
	private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
                // A null or empty URL skips the network and returns null.
                if(url!= null && url.length() != 0){
                         URL aURL = new URL(url);
                         URLConnection conn = aURL.openConnection();
                         conn.connect();
                         InputStream is = conn.getInputStream();                         
                         BufferedInputStream bis = new BufferedInputStream(is);
                         BitmapFactory.Options o = new BitmapFactory.Options();                        
                         // Subsamples to save memory: the decoder rounds 3 down to the power of
                         // two 2, so a 600x400 image decodes to 300x200.
                         o.inSampleSize = 3;
                         bm = BitmapFactory.decodeStream(bis,null,o);                         
                         bis.close();
                         is.close();
                }
        } catch (IOException e) {
                        // An IOException is logged and also yields null.
                        Log.e("","Error getting bitmap", e);
        }
        
        return bm;
	}
	
	// The first (up to) five items fill the headline pager
	private void setManset(){		
		// A null or empty list gives nothing to page, and CONTENT2 keeps its previous value.
		if(itemList == null || itemList.size() == 0)
			return;
				
		// Length is min(size, 5): 12 items give 5 slots, 3 items give 3; the loop bound below uses
		// the same rule.
		CONTENT2= itemList.size() > 4? new Fragment[5]:new Fragment[itemList.size()];
		
		for(int i=0;i < (itemList.size() > 4?5:itemList.size());i++){
						
			// A null item leaves its slot null.
			if(itemList.get(i) != null){
				FragmentNews item = FragmentNews.getNewInstance();
				item.content.image=itemList.get(i).image;
				item.content.itemId=itemList.get(i).itemId;
				item.content.text=itemList.get(i).title;
				item.index = i;				
				CONTENT2[i] = item;
			}				
		}
	}

	private void getActivity(String activity){
		
		
		Intent intent = new Intent(this,MultiNewDetail.class);
		// Passes the live list, not a copy, with the index parsed from the row's index string.
		MultiNewDetail.catData = itemList;
		MultiNewDetail.currentPage = Integer.parseInt(activity);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * These page callbacks are required by OnPageChangeListener and do nothing here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
	}	
	
	
}
