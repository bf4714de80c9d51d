/*
 * Builds a photo gallery screen in two background passes, then fills it. onCreate shows a progress
 * spinner and starts DownloadFileAsync with the headline job id. That pass fetches the headline
 * list and the category list over REST. Its onPostExecute turns the headlines into FragmentPhoto
 * pages for the ViewPager and its circle indicator, then starts a second pass with the category
 * job id. That pass fetches gallery items per category, and its onPostExecute inflates one row per
 * category, with one tile per item; each tile loads its image through its own ImgDownloadAsync.
 * The fields mansList, allCatData and CONTENT2 carry the data between the passes, so the jobs must
 * run in that order.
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

import com.obdevio.bgnnews.DAO.CategoryListGaleriDAC;
import com.obdevio.bgnnews.DAO.GaleriMansetDAC;
import com.obdevio.bgnnews.DAO.GetCategoriesDAC;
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

/**
 * The activity is the page-change listener for both the pager and the indicator, but all three
 * callbacks are empty, so paging starts no extra work.
 */
public class PhotoMain extends BaseSampleActivity implements ViewPager.OnPageChangeListener {
    /**
     * The id passed to showDialog and dismissDialog; onCreateDialog builds the spinner only for
     * this value and returns null for any other.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;

    ImageView category_tumu;
    Bitmap mnsImg;
    /**
     * Static, so the array built by setManset is shared by every instance of this activity until
     * the next headline pass replaces it; FormShow hands it to the pager adapter.
     */
    private static Fragment[] CONTENT2 = null;
    private List<IManset> mansList;
    private List<ICategory> allCatData;

    /**
     * Job ids are sent to DownloadFileAsync as strings and switched on in both doInBackground and
     * onPostExecute; for jobGetPhotoGal only onPostExecute has a case, which just closes the
     * spinner.
     */
    private final int jobGetManset = 1;
    private final int jobGetCategory = 4;
    private final int jobGetPhotoGal = 5;
    private CirclePageIndicator cpi;
    /**
     * The shared REST helper used for the category requests inside the background passes;
     * getManset makes its own RestBase instead.
     */
    RestBase restMgr;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fotomain);
        mansList=new ArrayList<IManset>();
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setOnPageChangeListener(this);

        restMgr = new RestBase();
        mCircleIndicator = (CirclePageIndicator)findViewById(R.id.circleIndicator);
        // Must come after the pager and indicator are looked up, because the headline pass ends in
        // FormShow, which uses both.
        startDownload();
    }

    /**
     * Shows a downloaded bitmap in a gallery tile and makes the tile clickable, passing git and
     * baslik on to getActivity, which puts them into the intent as the item and title extras. A
     * null bitmap leaves the image empty, but the tile still opens the detail screen.
     */
    private void setImageBitmap2(ImageView img, Bitmap bmp,final String git,final String baslik) {
        img.setImageBitmap(bmp);
        img.setClickable(true);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoMain.this.getActivity(git,baslik);
            }
        });
    }
    /**
     * Needs setManset to have filled CONTENT2 first, since the adapter is built from that array,
     * one page per slot; the pager then jumps to the first page without animation.
     */
    private void FormShow()
    {
        mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(), CONTENT2);
        mPager.setAdapter(mCircleAdapter);

        mCircleIndicator.setViewPager(mPager);
        mCircleIndicator.setOnPageChangeListener(this);

        cpi=(CirclePageIndicator)findViewById(R.id.circleIndicator);
        mPager.setCurrentItem(0, false);
    }
    /**
     * The spinner shown here stays up through both passes; only the category pass's onPostExecute
     * dismisses it.
     */
    private void startDownload() {
        showDialog(DIALOG_DOWNLOAD_PROGRESS);
        // doInBackground turns the job id back into an int with Integer.parseInt.
        String params[]= { String.valueOf(jobGetManset) };
        new DownloadFileAsync().execute(params);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Yükleniyor");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(true);
                // Cancelling the spinner with back calls onBackPressed, so the user leaves the
                // screen instead of staying on a half-loaded page.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PhotoMain.this.onBackPressed();
                    }
                });
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }
    /**
     * Opens PhotoCategory for one category; it is called from each row's category_tumu image with
     * that row's itemId and title as the id and name extras.
     */
    private void getActivityCat(String id,String name) {

        Intent intent = new Intent(this, PhotoCategory.class);
        intent.putExtra("id",id);
        intent.putExtra("name",name);
        startActivity(intent);
    }
    /**
     * A blocking download, run from ImgDownloadAsync.doInBackground. It returns null for a null or
     * empty URL, after a logged IOException, or when BitmapFactory cannot decode the stream.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        if (url== null || url.length()==0) {
            return bm;
        }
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
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {}
    @Override
    public void onPageScrollStateChanged(int state){}

/**
 * Copies each headline's fields into a new FragmentPhoto's content, giving one page per list slot.
 * A null entry leaves its slot in CONTENT2 null, so a list of five with the third entry null gives
 * an array of five with index 2 empty.
 */
private void setManset() {
        if (mansList != null || mansList.size() != 0) {
            CONTENT2 = new Fragment[mansList.size()];
            for (int i = 0; i<mansList.size(); i++) {
                if (mansList.get(i) != null) {
                    FragmentPhoto item = FragmentPhoto.getNewInstance();
                    item.content.image =mansList.get(i).image;
                    item.content.itemId =mansList.get(i).itemId;
                    item.content.image2 =mansList.get(i).image2;
                    item.content.title =mansList.get(i).title;
                    item.content.spot =mansList.get(i).spot;
                    item.content.id =mansList.get(i).id;
                    CONTENT2[i] = item;

                }
            }
        }
    }
    /**
     * Opens PhotoDetail with the title and item extras; the click listeners that setImageBitmap2
     * puts on the tiles call it.
     */
    private void getActivity(String activity,String baslik) {

        Intent intent = new Intent(this, PhotoDetail.class);
        intent.putExtra("title",baslik);
        intent.putExtra("item",activity);
        startActivity(intent);
    }
    /**
     * Runs on the background thread within the headline pass, and replaces mansList with the
     * parsed result of a request for five gallery titles.
     */
    private void getManset()
    {
        String url="http://www.news.example/mobile/GetPhotoGalleryTitles?count=5";
        RestBase restMgr = new RestBase();
        mansList=GaleriMansetDAC.getMansetList(restMgr.getRestResult(url));
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    /**
     * Each task runs one job. doInBackground parses the job id and keeps it in jobID, so
     * onPostExecute, on the UI thread, branches on the same job. An AsyncTask can execute only
     * once, so the chain creates a new task for the next job.
     */
    class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
        private int jobID = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<IManset> doInBackground(String... params) {
            //params comes from the execute() call: params[0] is the job id.
            jobID = Integer.parseInt(params[0]);
            List<IManset> itemList = null ;
            switch (jobID) {
                case jobGetManset:
                    PhotoMain.this.getManset();
                    String url_sc = "http://www.news.example/mobile/getcategories?categoryType=2";
                    // Categories are fetched in the headline pass so that the category pass can
                    // loop over allCatData.
                    allCatData = GetCategoriesDAC.getCategories(restMgr.getRestResult(url_sc));
                    Log.d("MOBILOG", "AllCatData.Size = " + allCatData.size());
                    break;
                case jobGetCategory : {
                    Log.d("MOBILOG", "jobGetCategory : " + allCatData.size());
                    if (allCatData != null && allCatData.size() != 0) {
                        for (int i = 0; i < allCatData.size(); i++) {
                            // Sends one request per category, each for five gallery titles, so
                            // three categories mean three sequential requests. The parsed list is
                            // stored on the category's own dataList, where the row builder reads
                            // it.
                            String url = "http://www.news.example/mobile/GetPhotoGalleryTitles?categoryId=" + allCatData.get(i).itemId + "&count=5";
                            allCatData.get(i).dataList = CategoryListGaleriDAC.getCategory(restMgr.getRestResult(url));
                        }
                    }
                    break;
                }
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(List<IManset> result) {
            super.onPostExecute(result);
            String [] params = {""};
            switch (jobID) {
                case jobGetManset :
                    // The headline pager is built and shown before the category pass starts, so it
                    // appears while the rows are still loading.
                    PhotoMain.this.setManset();
                    PhotoMain.this.FormShow();
                    // Chains the category pass, which reads the allCatData that this pass filled.
                    params[0] = "" + jobGetCategory;
                    new DownloadFileAsync().execute(params);
                    break;
                case jobGetCategory :
                    LinearLayout myLayout = (LinearLayout) findViewById(R.id.tmpMainLay);
                    LinearLayout hiddenLayout = (LinearLayout) findViewById(R.id.listLineLay);
                    Log.d("MOBILOG", "hiddenLayout");
                    // Rows are built only while no view with the listLineLay id is in the
                    // activity's tree. With no categories, the spinner is closed and the switch is
                    // left early.
                    if (hiddenLayout == null) {
                        if (allCatData == null || allCatData.size() == 0) {
                            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                            break;
                        }
                        for (ICategory tmpList : allCatData) {
                            Log.d("MobiLog", "Kategori Eleman Sayısı : " + tmpList.dataList.size());
                            // Inflated with attachToRoot false, so the row takes myLayout's layout
                            // params but is only added at the end, once its tiles are in place.
                            View hiddenInfo = getLayoutInflater().inflate(R.layout.listline, myLayout, false);
                            LinearLayout scrLineLayout = (LinearLayout) hiddenInfo.findViewById(R.id.scrollLineLay);
                            final String catId = tmpList.itemId;
                            final String catName = tmpList.title;
                            category_tumu = (ImageView) hiddenInfo.findViewById(R.id.category_tumu);
                            category_tumu.setClickable(true);
                            category_tumu.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    PhotoMain.this.getActivityCat(catId,catName);
                                }
                            });
                            TextView catTitleDisp = (TextView) hiddenInfo.findViewById(R.id.catTitleDisp);
                            catTitleDisp.setText(tmpList.title);
                            // A category with no items still gets its title and click handler set,
                            // but the continue skips the addView below, so its row never appears.
                            if (tmpList.dataList == null || tmpList.dataList.size() == 0) continue;
                            for (int j = 0; j < tmpList.dataList.size(); j++) {
                                View itemInfo = getLayoutInflater().inflate(R.layout.single_item, scrLineLayout, false);
                                TextView tv22 = (TextView) itemInfo.findViewById(R.id.si_itemText);
                                tv22.setText(tmpList.dataList.get(j).title);
                                ImageView iv = (ImageView) itemInfo.findViewById(R.id.si_itemImg);
                                // Each tile gets its own task, so its image fills in later on the
                                // UI thread and rows first appear with empty images.
                                ImgDownloadAsync task = new ImgDownloadAsync(iv,tmpList.dataList.get(j).id,tmpList.dataList.get(j).title );
                                task.execute(tmpList.dataList.get(j).image);
                                scrLineLayout.addView(itemInfo);
                            }
                            myLayout.addView(hiddenInfo);
                        }
                    }
                    // Closes the spinner opened in startDownload once the rows are laid out.
                    dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                    break;
                case jobGetPhotoGal :
                    dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                    break;
            }
        }
    }
/**
 * An inner class, so it can call the activity's getImageBitmap and setImageBitmap2. The bitmap is
 * kept in a field between doInBackground and onPostExecute instead of being returned, and the
 * String result is always null.
 */
class ImgDownloadAsync extends AsyncTask<String, String, String> {
        ImageView imgView;
        Bitmap bmp;
    String git,baslik;
        public ImgDownloadAsync(ImageView img,String git,String baslik)
        {
            this.imgView = img;
            this.git = git;
            this.baslik = baslik;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... aurl) {
            // Only the first URL passed to execute is used.
            bmp = getImageBitmap(aurl[0]);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String unused) {
            setImageBitmap2(this.imgView, bmp,git,baslik);
        }
    }
}
