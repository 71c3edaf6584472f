package com.syvemex.cel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import e.a.b.a.f;

/**
 * Loads the URL from the "tranurlref" extra into a WebView with a banner ad. Ads stop once the
 * stored click count passes the limit, and onResume resets the count after a day.
 */
public class TransActivity extends Activity 
{
	private AdView adView;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setTitle("Translate Check Engine Results");
		setContentView(R.layout.activity_trans);

		// Retrieve the url passed in the intent
		String translateUrl = this.getIntent().getStringExtra("tranurlref");
		
		// Set an OnClickListener to the Back control
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The back control has been pressed. End this screen and return to the parent
				finish();
			}
		});
		
		// Ad. Units Start
		adView = this.findViewById(R.id.adView);
		
		// Strictly greater: with a limit of 6, ads load until a seventh open has been counted.
		if (MainActivity.adClickCount > MainActivity.adClickLimit)
		{
			if (adView != null)
			{
				adView.destroy();
				adView.setVisibility(View.GONE);
			}
		}
		else if (f.a(this).canRequestAds())
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
			
		adView.setAdListener(new AdListener()
		{
			public void onAdClosed()
			{
				
			}
			public void onAdOpened()
			{
				// Each ad open counts as a click and is saved at once, so the limit holds across
				// restarts.
				MainActivity.adClickCount = MainActivity.adClickCount + 1;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TransActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("ad_click_count", MainActivity.adClickCount);
				editor.commit();
				
				if (MainActivity.adClickCount > MainActivity.adClickLimit)
				{
					if (adView != null)
					{
						adView.destroy();
						adView.setVisibility(View.GONE);
					}
				}
			}
			public void onAdLoaded()
			{
				
			}
		}
		);
		
		// Ad. Units End
		
		// Get the webview
		WebView wv = findViewById(R.id.web_view);
		// Set the webviews page zoom in/out function on
		WebSettings settings = wv.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setUserAgentString("1");
		settings.setJavaScriptEnabled(true);

		// Create the webview client
		// This is necessary to make sure the webview does not
		// fire off an intent for an external browser
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) 
			{
				// Use the local webview to display the contents of the url
				wv.loadUrl(url);
				// Return true to prevent execution of external default browser
				return true;
			}

		});
		// Load the url passed in the intent into the webview
		wv.loadUrl(translateUrl);

	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (adView != null)
			adView.destroy();
	}

	// Check to see if time limit has reached to try loading more ads during app session
	@Override
	public void onResume() 
	{
		super.onResume();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		Long timeNow = System.currentTimeMillis();
		Long lastUsageDate = prefs.getLong("date_lastused", 0L);
		MainActivity.adClickCount = prefs.getInt("ad_click_count", 0);
		
		// A missing "date_lastused" reads as 0, so the first resume always resets. The day is
		// measured from the last reset, not from the last visit.
		if (timeNow >= lastUsageDate + DateUtils.DAY_IN_MILLIS)
		{
			MainActivity.adClickCount = 0;
			
			lastUsageDate = System.currentTimeMillis();
			editor.putInt("ad_click_count", MainActivity.adClickCount);
			editor.putLong("date_lastused", lastUsageDate);
			editor.commit();
			
			// Loads (where ads may be requested) and shows the banner again, since onCreate may
			// have hidden it when the limit was passed.
			adView = this.findViewById(R.id.adView);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			if (f.a(this).canRequestAds())
				adView.loadAd(adRequest);
			
			adView.setVisibility(View.VISIBLE);
		}

	}
}
