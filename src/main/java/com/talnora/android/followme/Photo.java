package com.talnora.android.followme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.talnora.android.followme.tandd2014.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import net.sf.jtpl.Template;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Photo extends HTMLView implements ActionBar.ActionBarOnItemPressedListener {
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	/**
	 * Both set in onCreate and read when a report is sent: the id part goes into the report URL,
	 * the full URL into the local flag record.
	 */
	String filenameWithoutExtension;
	String fullFilename;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar.setText("Photo");
		Template tpl = null;
		
		Bundle extras = getIntent().getExtras();
		String url = extras.getString("img");
		String caption = extras.getString("caption");

		this.fullFilename = url;

		actionBar.addRightButton(getResources().getDrawable(R.drawable.flag));
		actionBar.setOnItemPressedListener(this);
		
		try{
			tpl = new Template(new InputStreamReader(getResources().openRawResource(R.raw.photo), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Values are HTML-encoded because the template inserts them into markup.
		tpl.assign("IMAGE", TextUtils.htmlEncode(url));

		// The id is the last path segment without its extension. For example,
		// ".../photos/abc123.jpg" gives "abc123", and a URL with no slash starts at index 0. A last
		// segment without a dot is taken whole.
		int lastSlash = url.lastIndexOf('/');
		int lastDot = url.lastIndexOf('.');
		if(lastDot <= lastSlash) {
			filenameWithoutExtension = url.substring(lastSlash+1);
		} else {
			filenameWithoutExtension = url.substring(lastSlash+1, lastDot);
		}
		
		if (caption != null) {
			tpl.assign("CAPTION", TextUtils.htmlEncode(caption));
		} else {
			// A missing caption becomes a single space.
			tpl.assign("CAPTION", " ");
		}
		
		tpl.assign("IMAGEID", TextUtils.htmlEncode(filenameWithoutExtension));
		
		// Zoom is enabled and the page is laid out to its wide viewport, shown zoomed out to fit,
		// starting at 100% scale.
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        this.webView.setInitialScale(100);


		// The asset base URL lets relative references in the template resolve against the app's
		// assets.
		webView.loadDataWithBaseURL("file:///android_asset/index.html", tpl.out(), "text/html", "UTF-8", null);
	}
	
	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, final String url) {
		boolean shouldOverride;
		
		if(url.startsWith("flag://")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle("Would you like to flag this photo?");
			
		    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		String postURL = "http://api.vendor.example/"+SyncEngine.abbreviation(Photo.this)+"/iphone/flagPhoto?id="+url.substring(7);
		        	
					new PostReport().execute(postURL);
				}
		    });

		    alert.setNegativeButton("No", null);
		    alert.create().show();
		    
			shouldOverride = true;
		} else {
			// Every other URL gets HTMLView's handling.
			shouldOverride = super.shouldOverrideUrlLoading(view, url);
		}
		
		return shouldOverride;
	}
	
	/**
	 * Asks for confirmation, then marks the photo as flagged locally and posts the report in the
	 * background. The screen closes without waiting for the request.
	 */
	public void reportAsInappropriate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		alert.setTitle(SyncEngine.localizeString(this, "Would you like to report this photo as inappropriate?"));
		
	    alert.setPositiveButton(SyncEngine.localizeString(this, "Yes"), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		String postURL = "http://api.vendor.example/"+SyncEngine.abbreviation(Photo.this)+"/iphone/flagPhoto?id="+Photo.this.filenameWithoutExtension;
	        	
	    		//mark it as flagged
	    		UserDatabase.flagPhoto(Photo.this, Photo.this.fullFilename);
	    		
				new PostReport().execute(postURL);
				
				Photo.this.finish();
			}
	    });

	    alert.setNegativeButton(SyncEngine.localizeString(this, "No"), null);
	    alert.create().show();
	}

	/**
	 * Posts a report off the main thread, then releases the client's connections.
	 */
	private static class PostReport extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... postURL) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(postURL[0]);
			
			try {
				client.execute(post);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after the request whether it succeeded or failed with one of the caught
			// exceptions; the response is never read.
			client.getConnectionManager().shutdown();
			return null;
		}
	}

	public void onItemPressed(ActionBar actionBar, int index) {
		// Index 0 is the flag button added in onCreate.
		if (index == 0) {
			reportAsInappropriate();
		}
	}

}
