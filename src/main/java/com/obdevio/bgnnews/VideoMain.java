/*
 * Shows a video screen with a swipeable pager of headline videos on top and, below it, one
 * horizontal row of video thumbnails per category. onCreate calls startDownload, which shows a
 * spinner and runs DownloadFileAsync as job 1. That job fetches the headline list and the category
 * list into the mansList and allCatData fields. Its onPostExecute builds the pager fragments into
 * CONTENT2, attaches the pager, then starts a new task as job 4. Job 4 fetches each category's
 * items; its onPostExecute inflates the rows, starts one ImgDownloadAsync per thumbnail and
 * dismisses the spinner. Job 4 relies on job 1 having filled allCatData first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.DAO.CategoryListVideoDAC;
import com.obdevio.bgnnews.DAO.GetCategoriesDAC;
import com.obdevio.bgnnews.DAO.VideoMansetDAC;
import com.obdevio.bgnnews.base.ICategory;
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

public class VideoMain extends BaseSampleActivity implements ViewPager.OnPageChangeListener {
    RestBase restMgr;
    private List<IManset> mansList;
    private List<ICategory> allCatData;
    Bitmap mnsImg;
    
    private CirclePageIndicator cpi;
	/**
	 * Static, so it is shared by every instance of this activity and replaced whole by each
	 * setManset call; FormShow hands this array to the adapter.
	 */
	private static Fragment[] CONTENT2;
	ImageView category_tumu;
	private ProgressDialog mProgressDialog;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    
	/**
	 * Job ids travel as decimal text in the task's single String parameter and are parsed back in
	 * doInBackground; they must stay constant ints so they can serve as switch case labels.
	 */
	private final int jobGetManset = 1;
    private final int jobGetCategory = 4;
    private final int jobGetPhotoGal = 5;
        
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.videomain);
    	
    	mansList = new ArrayList<IManset>();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);

		restMgr = new RestBase();
    	mCircleIndicator = (CirclePageIndicator)findViewById(R.id.circleIndicator);
		// Starts the two-step load chain; the screen stays empty behind the spinner until job 1
		// finishes.
		startDownload();           
    }
	/**
	 * Called on the UI thread from ImgDownloadAsync.onPostExecute. bmp is null when the download
	 * failed, which leaves the image empty. Both the whole item view and its image open the same
	 * detail screen, and the listeners are attached only here, so an item cannot be tapped until
	 * its image task has finished.
	 */
	private void setImageBitmap2(ImageView img, View tik, Bitmap bmp, final String git, final String url, final String title,  final String spot, final String isEmbed,  final String embedCode, final String name) {
		img.setImageBitmap(bmp);
		
		tik.setClickable(true);
		tik.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	getActivity(git, url, title, spot, isEmbed, embedCode, name);
	        }
	    });
		
		img.setClickable(true);
		img.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
			// Go to Activity
	        	getActivity(git, url, title, spot, isEmbed, embedCode, name);
		}});
	}
	/**
	 * Must run after setManset, because the adapter is built over CONTENT2 as it stands at that
	 * moment; slots for null headline entries remain null in the array.
	 */
	private void FormShow(){
		mCircleAdapter = new FragmentAdapter(this.getSupportFragmentManager(), CONTENT2);
		mPager.setAdapter(mCircleAdapter);
		mCircleIndicator.setViewPager(mPager);
		mCircleIndicator.setOnPageChangeListener(this);
		cpi = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		mPager.setCurrentItem(0, false);
    }
	
	/**
	 * showDialog with id 0 creates the spinner through onCreateDialog; the parameter "1" selects
	 * the headline job in DownloadFileAsync.
	 */
	private void startDownload() {
		showDialog(DIALOG_DOWNLOAD_PROGRESS);
		String[] params = new String[1];
		params[0] = "" + jobGetManset; // Manset Bilgisi
        new DownloadFileAsync().execute(params);
    }
    
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					onBackPressed();
				}});
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	
	/**
	 * Opens VideoCategory for one category row; id and name come from the values captured when
	 * that row was built.
	 */
	private void getActivityCat(String id, String name) {
		Intent intent = new Intent(VideoMain.this, com.obdevio.bgnnews.VideoCategory.class);
      	intent.putExtra( "id", id);
      	intent.putExtra( "name", name);

      	startActivity(intent);
	}
	/**
	 * Blocking network read, so it must run off the UI thread (here from
	 * ImgDownloadAsync.doInBackground). It returns null for a null or empty url, on IOException,
	 * and when BitmapFactory cannot decode the bytes.
	 */
	private Bitmap getImageBitmap(String url) {
		 Bitmap bm = null;

		 if(url == null  || url.length() == 0)
			 return null;
		 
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
		  return bm;
	}
	/**
	 * Passes all seven values to VideoDetail as String extras. The key for the first parameter is
	 * "id", and name is the category title supplied by the caller.
	 */
	private void getActivity(String id, String url, String title, String spot, String isEmbed,  String embedCode, String name) {
		Intent intent = new Intent(VideoMain.this, com.obdevio.bgnnews.VideoDetail.class);
        // passing extra information for detail page
      	intent.putExtra("name", name);
      	intent.putExtra( "id", id);
      	intent.putExtra( "url", url);
      	intent.putExtra( "title", title);
      	intent.putExtra( "spot", spot);
      	intent.putExtra( "isEmbed", isEmbed);
      	intent.putExtra( "embedCode", embedCode);
      	startActivity(intent);
	}
	/**
	 * Copies each headline's fields into the content of a new FragmentVideo, placing each one at
	 * the same index as its list entry. For example, five headlines give CONTENT2 a length of 5
	 * with fragments at indices 0 to 4; a null entry at index 2 leaves CONTENT2[2] null.
	 */
	private void setManset() {

		if (mansList != null || mansList.size() != 0) {
	
			CONTENT2 = new Fragment[mansList.size()];
			for(int i=0; i < mansList.size(); i++){
				if (mansList.get(i) != null){
					FragmentVideo item = FragmentVideo.getNewInstance();
					item.content.image = mansList.get(i).image;
					item.content.id = mansList.get(i).id;
					item.content.image2 = mansList.get(i).image2;
					item.content.url = mansList.get(i).url;
					item.content.title = mansList.get(i).title;
					item.content.spot = mansList.get(i).spot;
					item.content.isEmbed = mansList.get(i).isEmbed;
					item.content.embedCode = mansList.get(i).embedCode;
					CONTENT2[i] = item;
				}
			}
		}
	}

    /**
     * Runs on the background thread of job 1 and replaces mansList with the parsed result. It uses
     * its own local RestBase rather than the restMgr field; count=5 in the query asks the server
     * for five headline titles.
     */
    private void  getManset(){
    	String url = "http://www.news-portal.example/mobile/GetVideoGalleryTitles?count=5";
    	RestBase restMgr = new RestBase();
    	String jsonStr = restMgr.getRestResult(url);

    	mansList = VideoMansetDAC.getMansetList(jsonStr);
    	
    }
    @Override 
    public void onResume() { 
        super.onResume();
    }
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override 
    public void onPageScrolled(int arg0, float arg1, int arg2) {
	 
    } 
	@Override 
    public void onPageSelected(int arg0) {
	 
    }
	
	/**
	 * A single task class serves both jobs. jobID is kept in a field so that onPostExecute knows
	 * which job this instance ran. Because an AsyncTask instance executes only once, the next job
	 * in the chain is started with a new instance.
	 */
	class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
		private int jobID = 0;

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<IManset> doInBackground(String... params) {
        	// Integer.parseInt throws NumberFormatException on non-numeric text; the callers shown
        	// pass only "1" and "4".
        	jobID = Integer.parseInt(params[0]);
        	List<IManset> tlist = null;
            
        	switch(jobID){
        	case jobGetManset:
        		getManset();
            	String url_sc = "http://www.news-portal.example/mobile/getcategories?categoryType=3"; //Video : categoryType=3
            	// allCatData is written here in job 1 and read in job 4 on another background run,
            	// then read again on the UI thread.
            	allCatData = GetCategoriesDAC.getCategories(restMgr.getRestResult(url_sc));
            	Log.d("MOBILOG", "AllCatData.Size = " + allCatData.size());
            	break;
        	case jobGetCategory:
        		Log.d("MOBILOG", "jobGetCategory : " + allCatData.size());
        		if (allCatData != null && allCatData.size() != 0){
	        		for (int i=0; i < allCatData.size(); i++){
	        			// Makes one sequential blocking request per category; for example, with
	        			// four categories this makes four requests, each storing its items in that
	        			// category's dataList.
	        			String url = "http://www.news-portal.example/mobile/GetVideoGalleryTitles?categoryId=" + allCatData.get(i).itemId + "&count=5";
	        			allCatData.get(i).dataList = CategoryListVideoDAC.getCategory(restMgr.getRestResult(url));	         			
	        		}
        		}
        		break;
        	}
            // Always returns null; the real results reach onPostExecute through the mansList and
            // allCatData fields.
            return tlist;
        }

        @Override
        protected void onPostExecute(List<IManset> result) {
            super.onPostExecute(result);
            String[] params = new String[1];
            params[0] = "";
            View hiddenInfo;
        
        	switch(jobID){
        	case jobGetManset:
        		// The order matters: the fragments must exist before FormShow sets the adapter,
        		// and the category job is started only now, so allCatData is already filled when
        		// it runs.
        		setManset();
                FormShow();
                params[0] = "" + jobGetCategory;
                new DownloadFileAsync().execute(params);
                break;
        	case jobGetCategory:
                LinearLayout myLayout = (LinearLayout)findViewById(R.id.tmpMainLay);
                LinearLayout hiddenLayout = (LinearLayout)findViewById(R.id.listLineLay);
                Log.d("MOBILOG", "hiddenLayout");
                // Rows are built only when no view with id listLineLay is found in the activity's
                // layout.
                if (hiddenLayout == null){

                	// With no categories, the spinner is dismissed here and the break leaves the
                	// switch, skipping the dismiss call at the end of this case.
                	if (allCatData == null || allCatData.size() == 0) {
                		dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                		break;
                	}
                	for (ICategory catData:allCatData){
                		Log.d("MobiLog", "Kategori Eleman Sayısı : " + catData.dataList.size());
                		hiddenInfo = getLayoutInflater().inflate(R.layout.listline, myLayout, false);
        	            LinearLayout scrLineLayout = (LinearLayout)hiddenInfo.findViewById(R.id.scrollLineLay);
        	            
        	            // Copied into final locals so that the click listener created for this row
        	            // keeps this category's values.
        	            final String catId = catData.itemId;
        	            final String catName = catData.title;
        	            category_tumu = (ImageView)hiddenInfo.findViewById(R.id.category_tumu);
        	            category_tumu.setClickable(true);
        	            category_tumu.setOnClickListener(new View.OnClickListener() {
            				public void onClick(View v) {
            					getActivityCat(catId, catName);
            				}});
        	            
        	            TextView catTitleDisp = (TextView) hiddenInfo.findViewById(R.id.catTitleDisp);
        	            catTitleDisp.setText(catData.title);

        	            // A category with no items still has its row inflated and titled, but
        	            // continue skips the addView below, so that row never appears.
        	            if (catData.dataList == null || catData.dataList.size() == 0)
                    		continue;
                		for (int j = 0; j < catData.dataList.size(); j++){
                			View itemInfo = getLayoutInflater().inflate(R.layout.single_item, scrLineLayout, false);
                			TextView tv22 = (TextView) itemInfo.findViewById(R.id.si_itemText);
                			tv22.setText(catData.dataList.get(j).title);
                			ImageView iv = (ImageView)itemInfo.findViewById(R.id.si_itemImg);
                			
                			// Goto Item Detail Page
                			ImgDownloadAsync task = new ImgDownloadAsync(iv, itemInfo, catData.dataList.get(j).id, 
                					catData.dataList.get(j).url, catData.dataList.get(j).title, 
                					catData.dataList.get(j).spot, catData.dataList.get(j).isEmbed,
                					catData.dataList.get(j).embedCode, catName);
                			task.execute(catData.dataList.get(j).image);
                            // The item is added right away with its title; its image and click
                            // handling arrive later through setImageBitmap2.
                            scrLineLayout.addView(itemInfo);

                		}
                		myLayout.addView(hiddenInfo);
                	}
                }
        		dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        		break;
        	// This case only closes the spinner.
        	case jobGetPhotoGal:
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        		break;
        	
        	}
        }
    }
	/**
	 * Holds the target views and the detail values for one item. doInBackground stores the
	 * downloaded bitmap in bmp, and onPostExecute hands it to setImageBitmap2 on the UI thread.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {
		ImageView imgView;
		Bitmap bmp;
		View tikla;
		String git;
		String url;
		String title;
		String spot;
		String isEmbed;
		String embedCode;
		String name;
		
		public ImgDownloadAsync(ImageView img, View tik, final String git, final String url, final String title,  final String spot, final String isEmbed, final String embedCode, final String name){
			imgView = img;
			tikla = tik;
			this.git = git;
			this.url = url;
			this.title = title;
			this.spot = spot;
			this.isEmbed = isEmbed;
			this.embedCode = embedCode;
			this.name = name;
		}
		
	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	  }

	  protected String doInBackground(String... aurl) {

	    // bmp is null when the url is empty or the download or decode fails.
	    bmp = getImageBitmap(aurl[0]);
		return null;
	  }

	  @Override
	  protected void onProgressUpdate(String... progress) {
	  }

	  @Override
	  protected void onPostExecute(String unused) {
		setImageBitmap2(imgView, tikla, bmp, git, url, title, spot, isEmbed, embedCode, name);
	  }
	}
}
