package com.vellelia.game10;

/**
 * What MissionWidget.attach and CoinScatter hold as the mission's listener: GameScreen.MissionListener
 * implements it, and both cast it back to that class to reach its counter and outer screen.
 */
interface MissionRewardListener {
}
