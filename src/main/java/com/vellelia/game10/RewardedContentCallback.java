/*
 * Reacts to one AdMob rewarded show. When the ad appears, the ad object is dropped and
 * GameContext.onHide runs. On dismissal, the loaded flag is cleared, the next load is scheduled
 * and GameContext.onStop runs. A failed show may be logged and may trigger a reload.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class RewardedContentCallback extends FullScreenContentCallback
{
    final AdMobManager owner;

	RewardedContentCallback(AdMobManager adManager )
	{
		this.owner = adManager;
	}

	@Override
	public final void onAdDismissedFullScreenContent()
	{
		AdMobManager.rewardedLoaded = false;
        this.owner.loadRewarded( AndroidLauncher.rewardedLoadNextDelay * 1000 );

		GameContext.onStop();

	}

	@Override
	public final void onAdFailedToShowFullScreenContent(AdError adError )
	{
		int code = adError.getCode();
		if( AdsController.logRewardedErrors )
		{
			try
			{
                this.owner.launcher.logEventParams("ads_rewarded_failed", new String[]{"errorCode", "description", "status", "place"}, new Object[]{adError.getCode(), adError.getMessage(), AdMobManager.describeInitStatus(), "onAdFailedToShowFullScreenContent"} );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		// Only codes 0, 1 and 4 drop the ad and retry after 5000; any other code leaves the ad and
		// the ready flag as they were.
		switch( code )
		{
		case 0:
		case 1:
        case 4:
            this.owner.rewardedAd = null;
            GameContext.rewardedReady = false;
            this.owner.loadRewarded( 5000L );
        default:
		}
	}

	@Override
	public final void onAdImpression()
	{
		super.onAdImpression();
	}

	@Override
	public final void onAdShowedFullScreenContent()
	{
		this.owner.rewardedAd = null;
		GameContext.onHide();
	}
}
