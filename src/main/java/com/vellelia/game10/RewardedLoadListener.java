/*
 * Handles the outcome of a rewarded-ad load request from the Google Mobile Ads SDK. On success it
 * stores the ad with its content callback and marks it ready; on failure it records the error code
 * and time, may log the error, then either reloads at once or schedules a delayed retry.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

final class RewardedLoadListener extends RewardedAdLoadCallback
{
    final AdMobManager owner;

	RewardedLoadListener( AdMobManager adManager )
	{
        this.owner = adManager;
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError loadAdError )
	{
		super.onAdFailedToLoad( loadAdError );
		int code = loadAdError.getCode();
		AdMobManager.rewardedLoaded = false;
        GameContext.rewardedStateCode = loadAdError.getCode();
        GameContext.rewardedRequestTime = System.currentTimeMillis();
		if( AdsController.logRewardedErrors )
		{
			if( !AdMobManager.rewardedVariant )
			{
				try
				{
                    this.owner.launcher.logEventParams("ads_rewarded_failed", new String[]{"errorCode", "description", "status", "place"}, new Object[]{loadAdError.getCode(), loadAdError.getMessage(), AdMobManager.describeInitStatus(), "onAdFailedToLoad"} );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		if( AdMobManager.rewardedVariant )
		{
			// In this mode a failure reloads right away and is not counted in rewardedFailures.
			this.owner.loadRewardedAd( false );
		}
		else
		{
            AdMobManager manager = this.owner;
			manager.rewardedFailures += 1;
            long retryDelay = 10000L;
			// Codes 0 and 3 wait 30000 ms before retrying; any other code keeps 10000 ms.
			switch( code )
			{
			case 0:
			case 3:
                retryDelay = 30000L;
			default:
			}

			manager = this.owner;
			// After more than two failures each of interstitial and rewarded loads, with a known
			// country, this stops retrying and calls initUnityAds instead.
			if( manager.interstitialFailures > 2 && manager.rewardedFailures > 2 && manager.launcher.isCountryKnown() )
			{
                this.owner.launcher.initUnityAds();
			}
			else
			{
                this.owner.loadRewarded( retryDelay );
			}

		}

	}

	@Override
	public final void onAdLoaded(RewardedAd ad)
	{

		ad.setFullScreenContentCallback( this.owner.rewardedContentCallback );

		this.owner.rewardedAd = ad;
        GameContext.rewardedReady = true;

		// Resets the counter so the fallback check above starts over after a successful load.
		this.owner.rewardedFailures = 0;
		AdMobManager.rewardedLoaded = true;
        GameContext.rewardedStateCode = -700;
        GameContext.rewardedRequestTime = System.currentTimeMillis();
	}
}
