package com.vellelia.game10;

/**
 * What Animation2.attach and CoinScatter hold as the mission's listener: GameScreen.MissionListener
 * implements it, and both cast it back to that class to reach its counter and outer screen.
 */
interface GridListener {
}
