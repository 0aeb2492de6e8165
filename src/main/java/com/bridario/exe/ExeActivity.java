/*
 * Picks the page the Cordova WebView starts on and applies a matching theme. When the stored UUID
 * from ExePreference is not the NO_DEPLOY_AVAILABLE marker, it loads index.html from the
 * app-private directory named after that UUID and passes the UUID to Config.readTheme; otherwise
 * it loads the configured launchUrl and passes null. WebView load errors are logged, and a private
 * helper can POST error details as JSON to a remote endpoint.
 */
package com.bridario.exe;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bridario.exe.increment.ExePreference;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ExeActivity extends CordovaActivity {
	/**
	 * Marker UUID meaning no downloaded version is recorded, so the bundled launchUrl is used
	 * instead of a private deploy directory.
	 */
	public static final String NO_DEPLOY_AVAILABLE = "NO_DEPLOY_AVAILABLE";
	
	ExePreference exePreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        exePreference = new ExePreference(this);
		
        String uuid = exePreference.getUUID();
        
        if (!NO_DEPLOY_AVAILABLE.equals(uuid)) {
            logMessage("MainActivity", "Loading deploy version: " + uuid);
            exePreference.setUUID(uuid);
            // getDir creates the directory if needed, so toURI ends with a slash: for uuid "abc"
            // the result is a file URI of the form ".../app_abc/" plus "index.html".
            File versionDir = this.getDir(uuid, MODE_PRIVATE);
            String deploy_url = versionDir.toURI() + "index.html";
            this.loadUrl(deploy_url);
        } else {
        	this.loadUrl(launchUrl);
        }
        
        // The theme is read after the URL is chosen, from the same UUID test; null selects the
        // theme for the bundled content.
        if (!NO_DEPLOY_AVAILABLE.equals(uuid)) {
        	Config.readTheme(this, uuid);
        } else {
        	Config.readTheme(this, null);
        }
    }
	
	private void logMessage (String tag, String message) {
        // Every tag gets the IONIC.DEPLOY. prefix, so "MainActivity" is logged as
        // "IONIC.DEPLOY.MainActivity".
        Log.i("IONIC.DEPLOY." + tag, message);
    }
	
	 @Override
     public void onReceivedError(int errorCode, String description, String failingUrl) {
             super.onReceivedError(errorCode, description, failingUrl);

             String errorUrl = this.preferences.getString("errorUrl", null);

             String error = "Application Error" + description + " (" + failingUrl + ")";

             Log.e("xxx", error);
       }
	 
	 /**
	  * Builds a JSON body with platform "0", the package name and version, type "error" and the
	  * message, then POSTs it. A failed package lookup leaves app_id and app_version as empty
	  * strings, and every exception is caught here, so callers never see a failure.
	  */
	 private void postErrorDetails (String error) {
 	 	String server = "https://api.vendor.example:800";
 	 	String endpoint = "/api/system/exception";
 	 	JSONObject json = new JSONObject();
 	 	try{
 		 	String app_id = "";
 		 	String app_version = "";
 		 	try{
				PackageInfo info = this.getAppPackageInfo();
 		 	 	app_id = info.packageName;
 		 	 	app_version = info.versionName;
 			}catch (PackageManager.NameNotFoundException e) {
 			}
 	 	 	json.put("platform", "0");
 	 	 	json.put("app_id", app_id);
 	 	 	json.put("app_version", app_version);
 	 	 	json.put("exception_type", "error");
 	 	 	json.put("err_msg", error);
	 	 	// Content-Length counts UTF-8 bytes, not characters, so a message with one three-byte
	 	 	// character adds 3 to the length.
	 	 	byte[] postData = json.toString().getBytes("UTF-8");
 	 	 	int postDataLength = postData.length;
 	 	 	URL url = new URL(server + endpoint);
 	 	 	HttpURLConnection conn= (HttpURLConnection) url.openConnection();           
 	 	 	conn.setDoOutput( true );
 	 	 	conn.setRequestMethod( "POST" );
 	 	 	conn.setRequestProperty("Content-Type", "application/json");
 	 	 	conn.setRequestProperty("Accept","application/json");
 	 	 	conn.setRequestProperty("Charset", "utf-8");
 	 	 	conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
 	 	 	conn.setConnectTimeout(1000);
 	 	 	DataOutputStream wr = new DataOutputStream(conn.getOutputStream()); 
 	 	 	wr.write(postData);
      } catch (JSONException e) {
      } catch(MalformedURLException e){
     } catch (Exception e) {
    }
	 }
	 
	 private PackageInfo getAppPackageInfo() throws PackageManager.NameNotFoundException {
			PackageManager packageManager = this.getPackageManager();
			// Flag 0 asks only for basic package data, which is enough for packageName and
			// versionName.
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			return packageInfo;
	 }
}
