/*
 * Shows one news category chosen by the caller: the intent's "name" extra becomes the heading, and
 * its "id" extra selects the category whose titles an AsyncTask fetches behind a cancelable
 * spinner. When the fetch finishes, the first five items (or fewer) become ViewPager pages with a
 * circle indicator, and every later item is inflated as a row below. Each row has its own
 * thumbnail task, which then makes the row open MultiNewDetail at that item's index. The list
 * reaches MultiNewDetail through its static catData and currentPage fields, and the pager
 * fragments sit in a static array that setManset builds before FormShow reads it.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.DAO.NewsTitleDAC;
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

public class News extends BaseSampleActivity implements OnPageChangeListener {

	private ArrayList<IManset> itemList;
	/**
	 * Static, so the array outlives one instance; each finished load rebuilds it in setManset.
	 */
	private static Fragment[] CONTENT2=null;
	RestBase restMgr;
	private CirclePageIndicator cpi;
	Bitmap mnsImg;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 
	private ProgressDialog mProgressDialog;
	ImageView back;
	TextView nName;
	/**
	 * Static heading set here from the "name" extra and also overwritten by MostRead.
	 */
	static String newsName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		// The launching intent must carry extras; "name" is read here and "id" in the download
		// task.
		Bundle extras = getIntent().getExtras(); 
		newsName = extras.getString("name");
		nName = (TextView)findViewById(R.id.catname);
		nName.setText(newsName);
		itemList = new ArrayList<IManset>();
		
		back = (ImageView) findViewById(R.id.ustmenu_geri);
		back.setClickable(true);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The back arrow simply finishes this screen.
				finish();
			}
		});
		
		restMgr = new RestBase();	
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
        mCircleIndicator = (CirclePageIndicator)findViewById(R.id.circleIndicator);
		// Runs last because the task's callbacks need the pager and indicator looked up above.
		startDownload();	
	}

	/**
	 * Binds a new adapter over CONTENT2 to the pager, attaches the indicator and jumps to page 0
	 * without animation.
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
			// The first showDialog call builds the spinner through onCreateDialog; cancelling it
			// finishes the screen, which onPostExecute checks.
			showDialog(DIALOG_DOWNLOAD_PROGRESS); 
		}

		@Override
		protected List<IManset> doInBackground(String... params) {
			// Read on the worker thread; if the "id" extra is absent, newsId is null and string
			// concatenation appends the text "null" to the query.
			String newsId = getIntent().getExtras().getString("id");
			itemList = new ArrayList<IManset>();						
			String url="http://news.example/m.ashx?cmd=getcategorynewstitles&categoryId="+newsId;			
			// RestBase fetches the raw response and NewsTitleDAC turns it into titles; the main
			// thread later reads this field, not the result parameter.
			itemList = NewsTitleDAC.getNewsTitles(restMgr.getRestResult(url));
			
			return itemList;
		}
		
		@Override
		protected void onPostExecute(List<IManset> result) {
			super.onPostExecute(result);
			// Cancelling the spinner closed the screen: nothing left to show.
			if (isFinishing())
				return;
					
			// Unlike MostRead, setManset here accepts an empty list and makes a zero-length
			// CONTENT2, so FormShow below always has an array.
			setManset();
			
			// Items after the first five are listed below the pager
			if (itemList!= null && itemList.size() != 0)
			{				
				LinearLayout myLayout=(LinearLayout) findViewById(R.id.tmpMainLay);
								
				// Indices 0 to 4 are already pager pages; with 9 items this adds rows for 5
				// through 8.
				for(int j=5;j<itemList.size();j++)
				{
					View itemInfo;
					// Odd indices use fg_item and even ones use fg_item_x, giving alternating row
					// styles.
					if((j % 2) != 0)
						itemInfo =getLayoutInflater().inflate(R.layout.fg_item,myLayout,false);
					else
						itemInfo =getLayoutInflater().inflate(R.layout.fg_item_x,myLayout,false);								
						
					TextView tv = (TextView)itemInfo.findViewById(R.id.news_header);					
					tv.setText(itemList.get(j).title);									
					ImageView iv = (ImageView)itemInfo.findViewById(R.id.news_image);
					// The index string is later parsed in getActivity to pick the page
					// MultiNewDetail opens on.
					ImgDownloadAsync task = new ImgDownloadAsync(iv,itemInfo,Integer.toString(j));
					task.execute(itemList.get(j).image);		
					
					// Added now with only its title; the thumbnail and tap handling come when its
					// task completes.
					myLayout.addView(itemInfo);	
				}						
			}
			// Shallow copy for MultiNewDetail, taken after the rows are built; a tap later swaps
			// in the list itself.
			MultiNewDetail.catData = (ArrayList<IManset>) itemList.clone();
			// Runs even with no items, leaving a pager with zero pages.
			FormShow();
			
			// The spinner closes last, after the pager is bound.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}			
	}
		
	/**
	 * Downloads one row's thumbnail on a worker thread and applies it, plus the click handlers, in
	 * onPostExecute.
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
	 * Only DIALOG_DOWNLOAD_PROGRESS yields a dialog; cancelling it calls onBackPressed.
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
		
	/**
	 * Wires both the whole row and its image to the same index, so a tap on either opens the same
	 * item.
	 */
	private void setImageBitmap2(final ImageView img,final View tik, final Bitmap bmp,final  String git) {
		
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
                // A null or empty URL returns null without a connection.
                if(url!= null && url.length() != 0){
                         URL aURL = new URL(url);
                         URLConnection conn = aURL.openConnection();
                         conn.connect();
                         InputStream is = conn.getInputStream();                         
                         BufferedInputStream bis = new BufferedInputStream(is);
                         BitmapFactory.Options o = new BitmapFactory.Options();                        
                         // The decoder rounds 3 down to 2, halving each side: 400x300 becomes
                         // 200x150.
                         o.inSampleSize = 3;
                         bm = BitmapFactory.decodeStream(bis,null,o);                         
                         bis.close();
                         is.close();
                }
        } catch (IOException e) {
                        // On an IOException the error is logged and null is returned.
                        Log.e("","Error getting bitmap", e);
        }
        
        return bm;
	}
	
	// The first (up to) five items fill the headline pager
	private void setManset(){		
		// Only null is rejected: an empty list yields a zero-length array and the loop runs zero
		// times.
		if(itemList == null)
			return;
				
		// At most five slots: 7 items give 5, 2 items give 2.
		CONTENT2= itemList.size() > 4? new Fragment[5]:new Fragment[itemList.size()];
		
		for(int i=0;i < (itemList.size() > 4?5:itemList.size());i++){
						
			// A null entry leaves its slot null.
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
		// Hands over the live list and the tapped index; MultiNewDetail reads both from its static
		// fields.
		MultiNewDetail.catData = itemList;
		MultiNewDetail.currentPage = Integer.parseInt(activity);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * These page callbacks are required by the listener interface and are empty.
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
