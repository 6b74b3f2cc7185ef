/*
 * Settings screen backed by the "myPrefs" SharedPreferences file, laid out from R.xml.prefs on a
 * black list background. The file name is set before the preferences are inflated, so they read
 * and write that file. Every preference change calls showInterstitial, which shows a loaded ad and
 * immediately requests the next one. The change listener is registered in onCreate and removed in
 * onDestroy.
 */
package kms.linelwp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private InterstitialAd interstitialAd;

	/**
	 * If no ad is ready, nothing happens and no new load is requested; the load started in
	 * onCreate may still be in progress.
	 */
	private void showInterstitial()
	{
		// Show the ad if it's ready, then load the next one

		if (interstitialAd.a())
		{
			interstitialAd.b();
			final AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id_interstitial));
		final AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// Use a SharedPreferences file called "myPrefs"

		getPreferenceManager().setSharedPreferencesName("myPrefs");

		// Load the preferences from XML

		addPreferencesFromResource(R.xml.prefs);

		// Black list background

		findViewById(android.R.id.list).setBackgroundColor(Color.BLACK);

		// Register an onSharedPreferenceListener so I know when
		// a preference was changed

		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onDestroy()
	{
		// Unregister the listener
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Runs for every changed key, so several quick changes can each try to show an ad.
		showInterstitial();

	}
}
