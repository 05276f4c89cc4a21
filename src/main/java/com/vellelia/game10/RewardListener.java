/*
 * When a user earns a reward, this notifies GameContext, logs ads_rewarded_shown with the owner's
 * pending reward id, then has the owner load another rewarded ad.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

final class RewardListener implements OnUserEarnedRewardListener {

	final AdMobManager owner;

	RewardListener(AdMobManager manager) {
		owner = manager;
	}

	@Override
	public final void onUserEarnedReward(RewardItem item) {
		item.getType();
		item.getAmount();

		GameContext.onRewardEarned();

		owner.launcher.logEventParam("ads_rewarded_shown", "id", owner.pendingRewardId);
		owner.loadRewardedNow();
	}
}
