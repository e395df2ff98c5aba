package com.ralvonia.smartess.video.maker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ralvonia.smartess.video.maker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class Splash extends Activity {
	private InterstitialAd mInterstitialAd;
	/**
	 * Guards the move to MainActivity. Only the first of ad close, ad failure plus 3 s, or the 10
	 * s timeout opens it. The others see false and do nothing. Leaving the splash first clears it in
	 * onDestroy, so nothing opens after the user has left.
	 */
	boolean ADmob_Watch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		this.mInterstitialAd = new InterstitialAd(this);
		this.mInterstitialAd.setAdUnitId(this.getString(R.string.google_full_id));
		this.mInterstitialAd.loadAd(new AdRequest.Builder().build());

		ADmob_Watch = true;
		this.mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				if (ADmob_Watch) {
					Intent localIntent = new Intent(Splash.this, MainActivity.class);
					ADmob_Watch = false;
					Splash.this.startActivity(localIntent);
					Splash.this.finish();
				}
			}

			public void onAdFailedToLoad(int errorCode) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (ADmob_Watch) {
							Intent localIntent = new Intent(Splash.this,
									MainActivity.class);
							ADmob_Watch = false;
							Splash.this.startActivity(localIntent);
							Splash.this.finish();
						}
					}

				}, 3000);
			}

			public void onAdLoaded() {
				// The ad is shown only if the hand-off has not happened yet, so a late load after
				// the timeout shows nothing.
				if (Splash.this.mInterstitialAd.isLoaded() && ADmob_Watch) {
					Splash.this.mInterstitialAd.show();
				}
			}
		});

		// Fallback, so the splash screen never waits longer than 10 s for an ad.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (ADmob_Watch) {
					Intent localIntent = new Intent(Splash.this, MainActivity.class);
					ADmob_Watch = false;
					Splash.this.startActivity(localIntent);
					Splash.this.finish();
				}
			}

		}, 10000);
	}

	@Override
	protected void onDestroy() {
		ADmob_Watch = false;
		super.onDestroy();
	}

}
