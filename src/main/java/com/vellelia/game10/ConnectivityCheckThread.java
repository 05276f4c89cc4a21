/*
 * A background thread that checks once whether a probe host answers, then reports the host and the
 * result through the launcher as an ads_connectivity event.
 */
package com.vellelia.game10;

/**
 * Started after every second interstitial load failure: probes whether the ad server can be
 * reached and logs the answer, so failures from a missing connection or a blocked server show up.
 */
final class ConnectivityCheckThread extends Thread {
    final AndroidLauncher launcher;

    ConnectivityCheckThread(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        super.run();
        // The game10.probe.host system property overrides the host; without it, the default ad
        // host is probed.
        String host = System.getProperty("game10.probe.host", "googleads.g.doubleclick.net");
        // The probe can block for up to 10 s, which is why this runs on its own thread.
        boolean reachable = AndroidLauncher.isHostReachable(launcher, host);
        launcher.logEventParams("ads_connectivity", new String[]{"host", "reachable"}, new Object[]{host, reachable});
    }
}
