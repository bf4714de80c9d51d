/*
 * Posts a JSON object to a URL and parses the reply as either a JSONObject or a JSONArray,
 * recording success in the static connectionOK flag. Both methods build a fresh client per call
 * with TIMEOUT_MILLISEC on connecting and reading, send the JSON as the UTF-8 body and again as a
 * json header, and return null on any failure.
 */
package com.obdevio.server;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class jsonSendGet {
		
	
	/**
	 * Shared by both methods and set by every call, so it reflects only whichever request finished
	 * last.
	 */
	public static boolean connectionOK=false;
	/**
	 * Read whenever a client is built, so a change affects later calls only.
	 */
	public static int TIMEOUT_MILLISEC = 15000;  // = 15 seconds
	public static HttpParams httpParams ;
	public static HttpClient client ;
	public static HttpPost request ;
	
	public static JSONObject jsonGetSend(JSONObject jObject,String serviceName){
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost request = new HttpPost(serviceName);
		JSONObject jObjectReturn =null;

		   try {			 
			   
			   request.setEntity(new ByteArrayEntity(jObject.toString().getBytes("UTF8")));
			   request.setHeader("json",jObject.toString());			
				
			   
			    
			    ResponseHandler<String> responseHandler = new BasicResponseHandler();
			    // BasicResponseHandler throws for a status of 300 or above, so a server error
			    // lands in the catch and yields null.
			    String response=client.execute(request, responseHandler);
				
			    jObjectReturn= new JSONObject(response);
			    connectionOK=true;	
				
		   } catch (Exception e) {
			    connectionOK=false;
			    e.printStackTrace();
			}
		   client.getConnectionManager().shutdown();
		   return jObjectReturn; 
		
	}	
	
	public static JSONArray jsonArrayGetSend(JSONObject jObject,String serviceName){
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost request = new HttpPost(serviceName);
		JSONArray jObjectReturn =null;
		try {			 
			   
			   request.setEntity(new ByteArrayEntity(jObject.toString().getBytes("UTF8")));
			   request.setHeader("json",jObject.toString());	
			   
			   ResponseHandler<String> responseHandler = new BasicResponseHandler();
			    String response=client.execute(request, responseHandler);
			    
			    Log.e("gelen String: ",response);
				
				// A reply that is an object rather than an array fails here, making the method
				// return null.
				jObjectReturn= new JSONArray(response);
				
					    
				connectionOK=true;		
				
			   } catch (Exception e) {
				    connectionOK=false;
				    e.printStackTrace();
				}
		client.getConnectionManager().shutdown();

		return jObjectReturn;
		
		
	}
	

}
