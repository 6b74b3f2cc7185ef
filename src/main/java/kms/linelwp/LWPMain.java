/*
 * Launcher screen of the wallpaper app. It wires four buttons to their listeners, starts GCM
 * registration, and loads a banner that AdLoadListener reveals through its a callback. It also
 * preloads an interstitial that ExitClickListener shows when the user closes the screen. adView
 * and interstitialAd are assigned in onCreate, so the listeners depend on onCreate having run.
 */
package kms.linelwp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import kms.gcm.GcmRegistrar;

public class LWPMain extends Activity
{
	AdView adView;
	Button btnWall, btnRate, btnMore, btnClose;
	private InterstitialAd interstitialAd;

	/**
	 * interstitialAd is assigned only near the end of onCreate, so calling this earlier throws
	 * NullPointerException.
	 */
	final void showInterstitial()
	{
		// Show the ad if it's ready
		if (interstitialAd.a())
		{
			interstitialAd.b();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		btnWall = findViewById(R.id.btnWall);
		btnRate = findViewById(R.id.btnRate);
		btnMore = findViewById(R.id.btnMore);
		btnClose = findViewById(R.id.btnClose);

		btnWall.setOnClickListener(new ChangeWallpaperListener(this));
		btnRate.setOnClickListener(new RateClickListener(this));
		btnMore.setOnClickListener(new MoreClickListener(this));
		btnClose.setOnClickListener(new ExitClickListener(this));

		// GCM registration; failures are ignored
		try
		{
			final GcmRegistrar registrar = new GcmRegistrar();
			registrar.register(getApplicationContext());
		}
		catch (final Exception e)
		{
		}

		// Start adView
		adView = findViewById(R.id.adView);

		// Ad load callback
		adView.setAdListener(new AdLoadListener(this));
		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Load the interstitial ad
		interstitialAd = new InterstitialAd(this);
		// The interstitial's ad unit id comes from a string resource, so it changes without code
		// edits.
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id_interstitial));
		final AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialRequest);

	}
}
