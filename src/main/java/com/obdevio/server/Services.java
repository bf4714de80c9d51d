/*
 * Wraps the portal's m.ashx commands as static calls that fetch JSON through jsonSendGet and map
 * it into the base model types. Each reader builds its URL from a cmd plus query values passed
 * through encodeParam, posts an empty JSON object, then copies named fields into new model objects
 * inside one try block. Most list readers return null on any failure, while getMostRead and
 * getVideoDetail keep what was filled so far. getHomeServices, getWeatherforecast and getPrayInfo
 * also write into MainActivity's static exchangerates, praytime and weatherforecasts, so callers
 * read those after the call returns.
 */
package com.obdevio.server;

import com.obdevio.bgnnews.MainActivity;
import com.obdevio.bgnnews.base.IAdd;
import com.obdevio.bgnnews.base.IAuthor;
import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IComment;
import com.obdevio.bgnnews.base.IExchangerates;
import com.obdevio.bgnnews.base.IHeadline;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.IWeatherforecast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Services {
		// get headlines
		public static ArrayList<IHeadline> getHeadLines() {
			JSONObject jIn = new JSONObject();
			ArrayList<IHeadline> lHeadlines = new ArrayList<IHeadline>();
			JSONObject jObject = jsonSendGet.jsonGetSend(jIn,"http://portal.example/m.ashx?cmd=getheadlines");
			try {
				JSONArray headlinesJSON = new JSONArray(jObject
						.getString("Items"));
				for (int i = 0; i < headlinesJSON.length(); i++) {
					IHeadline tmp = new IHeadline();
					// Each field re-parses the element's JSON text with new JSONObject, so every
					// key costs a full parse of that element.
					tmp.NewsId = new JSONObject(headlinesJSON.getString(i))
							.getInt("restRef");
					tmp.Title = new JSONObject(headlinesJSON.getString(i))
							.getString("Title");
					tmp.ShortTitle = new JSONObject(headlinesJSON.getString(i))
							.getString("ShortTitle");
					tmp.SpotTitle = new JSONObject(headlinesJSON.getString(i))
							.getString("SpotTitle");
					tmp.PublishDate = new JSONObject(headlinesJSON.getString(i))
							.getString("PublishDate");
					tmp.GallaryId = new JSONObject(headlinesJSON.getString(i))
							.getInt("GallaryId");
					tmp.VideoId = new JSONObject(headlinesJSON.getString(i))
							.getInt("VideoId");
					tmp.RedirectLink = new JSONObject(headlinesJSON.getString(
							i)).getString("RedirectLink");
					tmp.CategoryId = new JSONObject(headlinesJSON.getString(i))
							.getInt("CategoryId");
					tmp.SortingDate = new JSONObject(headlinesJSON.getString(i))
							.getString("SortingDate");
					tmp.Weight = new JSONObject(headlinesJSON.getString(i))
							.getInt("Weight");
					lHeadlines.add(tmp);
				}
			} catch (Exception e) {
				lHeadlines = null;
				e.printStackTrace();
			}
			return lHeadlines;

		}


		// get authors
		public static ArrayList<IAuthor> getAuthors() {
			JSONObject jIn = new JSONObject();
			ArrayList<IAuthor> lAuthors = new ArrayList<IAuthor>();
			JSONArray ArrayGelen = jsonSendGet.jsonArrayGetSend(jIn,
					"http://www.portal.example/m.ashx?cmd=getauthors");
			try {
				// When jsonArrayGetSend returned null, length() throws inside the try and the
				// method returns null, the same as for a malformed element.
				for (int i = 0; i < ArrayGelen.length(); i++) {
					IAuthor tmpAuthor = new IAuthor();
					tmpAuthor.AuthorId = new JSONObject(ArrayGelen.getString(i))
							.getInt("AuthorId");
					tmpAuthor.AuthorName = new JSONObject(ArrayGelen
							.getString(i)).getString("AuthorName");

					tmpAuthor.ArticleId = new JSONObject(ArrayGelen
							.getString(i)).getInt("LastArticleId");
					tmpAuthor.Title = new JSONObject(ArrayGelen.getString(i))
							.getString("LastArticleTitle");

					tmpAuthor.AuthorImageUrl = new JSONObject(ArrayGelen
							.getString(i)).getString("AuthorImageUrl");
					lAuthors.add(tmpAuthor);
				}

			} catch (Exception e) {
				lAuthors = null;
				e.printStackTrace();
			}
			return lAuthors;
		}

		// get articles of author
		public static ArrayList<IAuthor> getAuthorArticles(int AuthorID) {
			JSONObject jIn = new JSONObject();
			ArrayList<IAuthor> lAuthorArticles = new ArrayList<IAuthor>();
			JSONObject jObject = jsonSendGet.jsonGetSend(jIn,"http://portal.example/m.ashx?cmd=getarticlelistofauthor&authorid="+ AuthorID);
			try {
				JSONArray ArticlesJSON = new JSONArray(jObject
						.getString("Items"));
				for (int i = 0; i < ArticlesJSON.length(); i++) {
					IAuthor tmpAuthor = new IAuthor();
					tmpAuthor.AuthorId = new JSONObject(ArticlesJSON.getString(i))
							.getInt("AuthorId");
					tmpAuthor.ArticleId = new JSONObject(ArticlesJSON.getString(i))
							.getInt("Id");
					tmpAuthor.Title = new JSONObject(ArticlesJSON.getString(i))
							.getString("Title");
					tmpAuthor.AuthorImageUrl = new JSONObject(ArticlesJSON.getString(i))
							.getString("AuthorImageUrl");
					lAuthorArticles.add(tmpAuthor);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lAuthorArticles = null;
			}
			return lAuthorArticles;
		}
		
		/**
		 * Fetches the whole home page in one request and returns a map from each category's
		 * CategoryId string to its items, filling MainActivity's exchange rates, prayer times and
		 * weather as side effects.
		 */
		public static HashMap<String,ArrayList<IManset>> getHomeServices(int cityid,String cityname,ArrayList<ICategory> catlist) {
			
			JSONObject jIn = new JSONObject();
			String catStrUrl="";
			// A null or empty catlist drops the categories parameter; otherwise the ids are joined
			// by commas, so ids 3 and 7 add "&categories=3,7".
			if(catlist!=null && catlist.size()>0)
			{
				catStrUrl="http://www.portal.example/m.ashx?cmd=gethomepage"+"&cityid="+cityid+"&cityname="+encodeParam(cityname)+"&categories=";
				for(int k=0;k<catlist.size();k++)
				{
					catStrUrl+=catlist.get(k).id;
					if(k!=catlist.size()-1)
						catStrUrl+=",";
				}
			}			
			else	
				catStrUrl="http://www.portal.example/m.ashx?cmd=gethomepage"+"&cityid="+cityid+"&cityname="+encodeParam(cityname);
			JSONObject jObjectHome = jsonSendGet.jsonGetSend(jIn,catStrUrl);
			HashMap<String,ArrayList<IManset>> mansetHash=null;
			try
			{					 
				
				// The sections are read in this order and share one try, so a failure in a later
				// section leaves the earlier MainActivity values already overwritten while the
				// method still returns null.
				JSONObject exchangeJSON = new JSONObject(jObjectHome.getString("Currencies"));
				MainActivity.exchangerates.bist = exchangeJSON.getDouble("Bist");
				MainActivity.exchangerates.eur = exchangeJSON.getDouble("Eur");
				MainActivity.exchangerates.usd = exchangeJSON.getDouble("Usd");
				MainActivity.exchangerates.gold = exchangeJSON.getDouble("Gold");
				
				JSONObject praytimeJSON = new JSONObject(jObjectHome.getString("NamazVakitleri"));
				MainActivity.praytime.imsak = praytimeJSON.getString("Imsak");
				MainActivity.praytime.gunes = praytimeJSON.getString("Gunes");
				MainActivity.praytime.ogle = praytimeJSON.getString("Ogle");
				MainActivity.praytime.aksam = praytimeJSON.getString("Aksam");
				MainActivity.praytime.ikindi = praytimeJSON.getString("Ikindi");
				MainActivity.praytime.yatsi = praytimeJSON.getString("Yatsi");
				MainActivity.praytime.MiladiTarih = praytimeJSON.getString("MiladiTarih");			
				
				JSONArray weatherforecastJSON = new JSONArray(jObjectHome.getString("WeatherData"));
				// Cleared before refilling, so a bad element part-way leaves
				// MainActivity.weatherforecasts holding only the forecasts before it.
				MainActivity.weatherforecasts.clear();
				for (int i = 0; i < weatherforecastJSON.length(); i++) {
					IWeatherforecast tmpweatherforecast = new IWeatherforecast();
					tmpweatherforecast.MX= new JSONObject(weatherforecastJSON.getString(i)).getInt("MX");
					tmpweatherforecast.MN= new JSONObject(weatherforecastJSON.getString(i)).getInt("MN");
					tmpweatherforecast.i= new JSONObject(weatherforecastJSON.getString(i)).getInt("I");
					tmpweatherforecast.weatherDescribe= new JSONObject(weatherforecastJSON.getString(i)).getString("S");
					MainActivity.weatherforecasts.add(tmpweatherforecast);
						
				}
				
				// Created only after the currency, prayer and weather sections succeed; the catch
				// resets it to null, so callers never receive a half-built map.
				mansetHash = new HashMap<String, ArrayList<IManset>>();					
				JSONArray catsJSON = new JSONArray(jObjectHome.getString("Categories"));
				
				for (int i = 0; i < catsJSON.length(); i++) {
					String catName="";
					catName = new JSONObject(catsJSON.getString(i)).getString("CategoryId");
					
					ArrayList<IManset> catProp = new ArrayList<IManset>();
					
					JSONArray items = new JSONArray(
							new JSONObject(catsJSON.getString(i)).getString("Items"));
					for (int k = 0; k < items.length(); k++) {
						IManset tmp = new IManset();				
						tmp.itemId = new JSONObject(items.getString(k)).getString("NewsId");
						tmp.title = new JSONObject(items.getString(k)).getString("Title");
						tmp.spot = new JSONObject(items.getString(k)).getString("Title");
						tmp.image = new JSONObject(items.getString(k)).getString("ImageUrl_200_133");
						
						catProp.add(tmp);						
					}
					
					// put replaces an earlier entry, so if two categories share a CategoryId only
					// the last one's items survive.
					mansetHash.put(catName, catProp);	
					
				}				
								
			} catch (Exception e) { 
				mansetHash=null;
				e.printStackTrace();
			}
			return mansetHash; 
		}	
		
		/**
		 * Replaces MainActivity.weatherforecasts with the forecast array for cityid and returns
		 * true; false means the request or parsing failed, and the list may then be empty or
		 * partly filled.
		 */
		public static boolean getWeatherforecast(int cityid) {
			JSONObject jIn = new JSONObject();
			
			JSONArray weatherforecastJSON = jsonSendGet.jsonArrayGetSend(jIn,"http://www.portal.example/m.ashx?cmd=getweatherforecast&cityid="+cityid);
			try {
				MainActivity.weatherforecasts.clear();
				for (int i = 0; i < weatherforecastJSON.length(); i++) {
					IWeatherforecast tmpweatherforecast = new IWeatherforecast();
					tmpweatherforecast.MX= new JSONObject(weatherforecastJSON.getString(i)).getInt("MX");
					tmpweatherforecast.MN= new JSONObject(weatherforecastJSON.getString(i)).getInt("MN");
					tmpweatherforecast.i= new JSONObject(weatherforecastJSON.getString(i)).getInt("I");
					tmpweatherforecast.weatherDescribe= new JSONObject(weatherforecastJSON.getString(i)).getString("S");
					MainActivity.weatherforecasts.add(tmpweatherforecast);
						
				}
				return true; 
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return false; 
		}
		

		/**
		 * Writes the seven prayer-time strings for cityname straight into MainActivity.praytime;
		 * on failure it returns false, and fields written before the failing key keep their new
		 * values.
		 */
		public static boolean getPrayInfo(String cityname) {
			JSONObject jIn = new JSONObject();
			boolean bReturn=true;
			JSONObject praytimeJSON = jsonSendGet.jsonGetSend(jIn,"http://www.portal.example/m.ashx?cmd=getpraytimes&cityname="+encodeParam(cityname));
			try
			{
				MainActivity.praytime.imsak = praytimeJSON.getString("Imsak");
				MainActivity.praytime.gunes = praytimeJSON.getString("Gunes");
				MainActivity.praytime.ogle = praytimeJSON.getString("Ogle");
				MainActivity.praytime.aksam = praytimeJSON.getString("Aksam");
				MainActivity.praytime.ikindi = praytimeJSON.getString("Ikindi");
				MainActivity.praytime.yatsi = praytimeJSON.getString("Yatsi");
				MainActivity.praytime.MiladiTarih = praytimeJSON.getString("MiladiTarih");
			} catch (Exception e) { 
				bReturn=false;
				e.printStackTrace();
			}
			
			
			return bReturn; 
		}
		

		/**
		 * Returns a new IExchangerates holding the four rates, or null if the request failed or
		 * any of Bist, Eur, Usd or Gold is missing or non-numeric; unlike getHomeServices it
		 * leaves MainActivity.exchangerates untouched.
		 */
		public static IExchangerates getExchangerateInfo() {
			IExchangerates exchanges = new IExchangerates();
			JSONObject jIn = new JSONObject();
			
			JSONObject exchangeJSON = jsonSendGet.jsonGetSend(jIn,"http://portal.example/m.ashx?cmd=getexchangerates");
			try {
				
				exchanges.bist = exchangeJSON.getDouble("Bist");
				exchanges.eur = exchangeJSON.getDouble("Eur");
				exchanges.usd = exchangeJSON.getDouble("Usd");
				exchanges.gold = exchangeJSON.getDouble("Gold");
			} catch (Exception e) { 
				exchanges=null;
				e.printStackTrace();
			}
			return exchanges; 
		}
		

		/**
		 * serviceName is the complete URL of a service that answers with a bare array. Failures
		 * are only logged: the list returned holds the items parsed before the error, and is empty
		 * if the request itself failed.
		 */
		public static ArrayList<IManset> getMostRead(String serviceName) {
			ArrayList<IManset> lMostRead = new ArrayList<IManset>();
			JSONObject jIn = new JSONObject();
			
			JSONArray ArticlesJSON = jsonSendGet.jsonArrayGetSend(jIn,serviceName);
			try {
				for (int i = 0; i < ArticlesJSON.length(); i++) {
					IManset tmp = new IManset();				
					tmp.itemId = new JSONObject(ArticlesJSON.getString(i)).getString("NewsId");
					tmp.title = new JSONObject(ArticlesJSON.getString(i)).getString("Title");
					tmp.spot=new JSONObject(ArticlesJSON.getString(i)).getString("Summary");
					tmp.image = new JSONObject(ArticlesJSON.getString(i)).getString("BinaryPath");
					lMostRead.add(tmp);						
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return lMostRead; 
		
		}
		

		
		
		/**
		 * itemID is used as the full request URL. Only the first element of Items is read; on
		 * failure the returned IManset is still non-null but has only whichever of id, title, spot
		 * and url were set before the error.
		 */
		public static IManset getVideoDetail(String itemID) {
			
			IManset res = new IManset();
			JSONObject jIn = new JSONObject();
			JSONObject jObject = jsonSendGet.jsonGetSend(jIn,itemID);
			try {
				
				JSONArray items = new JSONArray(jObject.getString("Items"));
				
				res.id= new JSONObject(items.getString(0)).getString("Id");
				res.title= new JSONObject(items.getString(0)).getString("Title");
				res.spot= new JSONObject(items.getString(0)).getString("Text");
				res.url= new JSONObject(items.getString(0)).getString("Url");
				} catch (Exception e) { 
					e.printStackTrace();
				}
		
			return res;
		}
		
		/**
		 * Posts a comment on a news item with the text URL-encoded into the query string and an
		 * empty body, returning the server's reply text, or the fixed default message when the
		 * request fails or the reply has no entity.
		 */
		public static String sendCommentNew(int newsID,String comment) {
			
	    	String response = "Yorum iletilemedi";	    	
	    	String encodedComment = String.valueOf(comment);
	    	try {
	    	    encodedComment = URLEncoder.encode(encodedComment, "UTF-8");
	    	} catch (UnsupportedEncodingException e) {}
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpPost httppost = new HttpPost("http://www.portal.example/m.ashx?cmd=addcomment&newsid="+newsID+"&comment="+encodedComment);
	    	String text = null;
	    	try {
	    	    HttpResponse httpresponse = httpclient.execute(httppost); 
	    	    HttpEntity entity= httpresponse.getEntity();
	    	    if (entity != null) {
	    	        text = EntityUtils.toString(entity);
	    	        response=text;
	    	    }
	    	} catch (IOException e) {}
	    	// Every call builds its own DefaultHttpClient, so shutting down its connection manager
	    	// here releases that call's connections on success and failure alike.
	    	httpclient.getConnectionManager().shutdown();
			return response;
		}

		
		/**
		 * Same flow as sendCommentNew but against addarticlecomment, with newsID sent as
		 * articleid.
		 */
		public static String sendCommentArticle(int newsID,String comment) {
			
	    	String response = "Yorum iletilemedi";	    	
	    	String encodedComment = String.valueOf(comment);
	    	try {
	    	    encodedComment = URLEncoder.encode(encodedComment, "UTF-8");
	    	} catch (UnsupportedEncodingException e) {}
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpPost httppost = new HttpPost("http://www.portal.example/m.ashx?cmd=addarticlecomment&articleid="+newsID+"&comment="+encodedComment);
	    	String text = null;
	    	try {
	    	    HttpResponse httpresponse = httpclient.execute(httppost); 
	    	    HttpEntity entity= httpresponse.getEntity();
	    	    if (entity != null) {
	    	        text = EntityUtils.toString(entity);
	    	        response=text;
	    	    }
	    	} catch (IOException e) {}
	    	httpclient.getConnectionManager().shutdown();
			return response;
		}
		
		/**
		 * Maps the Items array of the GetComments response to IComment body and date strings;
		 * returns an empty list when there are no comments and null on any failure.
		 */
		public static ArrayList<IComment> getNewsComments(String itemID) {
			
			JSONObject jIn = new JSONObject();
			ArrayList<IComment> lComments = new ArrayList<IComment>();
			String articleUrl="http://portal.example/m.ashx?cmd=GetComments&newsid="+encodeParam(itemID);
			JSONObject jObject = jsonSendGet.jsonGetSend(jIn,articleUrl);
			try {
				JSONArray commentsJSON = new JSONArray(jObject.getString("Items"));
				for (int i = 0; i < commentsJSON.length(); i++) {
					IComment tmp = new IComment();
					tmp.body= new JSONObject(commentsJSON.getString(i)).getString("Text");
					tmp.date= new JSONObject(commentsJSON.getString(i)).getString("RecordDate");					
					lComments.add(tmp);					
				}
			} catch (Exception e) { 
				lComments=null;
				e.printStackTrace();
			}
			return lComments;
		}
		
		/**
		 * Same as getNewsComments but queried by articleid through getarticlecomments.
		 */
		public static ArrayList<IComment> getArticleComments(String itemID) {
			
			JSONObject jIn = new JSONObject();
			ArrayList<IComment> lComments = new ArrayList<IComment>();
			String articleUrl="http://portal.example/m.ashx?cmd=getarticlecomments&articleid="+encodeParam(itemID);
			JSONObject jObject = jsonSendGet.jsonGetSend(jIn,articleUrl);
			try {
				JSONArray commentsJSON = new JSONArray(jObject.getString("Items"));
				for (int i = 0; i < commentsJSON.length(); i++) {
					IComment tmp = new IComment();
					tmp.body= new JSONObject(commentsJSON.getString(i)).getString("Text");
					tmp.date= new JSONObject(commentsJSON.getString(i)).getString("RecordDate");					
					lComments.add(tmp);					
				}
			} catch (Exception e) { 
				lComments=null;
				e.printStackTrace();
			}
			return lComments;
		}		
		
		/**
		 * Returns the ad for location, or null when the response is missing or lacks AddId,
		 * ImageUrl or ClickUrl.
		 */
		public static IAdd getAdd(String location) {
			IAdd add = new IAdd();
			JSONObject jIn = new JSONObject();
			
			JSONObject jObject = jsonSendGet.jsonGetSend(jIn,"http://www.portal.example/m.ashx?cmd=getadd&location="+encodeParam(location));
			try {				
				add.AddId= jObject.getString("AddId");
				add.ImageUrl=jObject.getString("ImageUrl");
				add.ClickUrl=jObject.getString("ClickUrl");
			} catch (Exception e) { 
				add=null;
				e.printStackTrace();
			}		
		 
			return add; 
		}
		/**
		 * Reports a click on addID and ignores the reply; the only trace of failure is
		 * jsonSendGet.connectionOK becoming false.
		 */
		public static void sendAddCode(String addID) {
			JSONObject jIn = new JSONObject();
			
			jsonSendGet.jsonGetSend(jIn,"http://www.portal.example/m.ashx?cmd=addclick&addid="+encodeParam(addID));	 			
		}

		/**
		 * Form-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c"; String.valueOf turns
		 * null into the text "null" instead of throwing.
		 */
		private static String encodeParam(String value) {
			String text = String.valueOf(value);
			try {
				return URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return text;
			}
		}
}
