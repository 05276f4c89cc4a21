/*
 * Handles an earned AdMob reward: GameContext is told first, then the launcher logs the event with
 * AdMobManager's pending reward id.
 */
package com.vellelia.game10;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

final class RewardEarnedListener implements OnUserEarnedRewardListener {
	
	final AdMobManager adManager;

	RewardEarnedListener(AdMobManager adManager) {
		this.adManager = adManager;
	}

	@Override
	public final void onUserEarnedReward(RewardItem reward) {
		reward.getType();
		reward.getAmount();

		GameContext.onRewardEarned();

		adManager.launcher.logEventParam("ads_rewarded_shown", "id", adManager.pendingRewardId);

		// Reset after the log, so the event carries the id of this show.
		adManager.pendingRewardId = -1;
	}

}
