// Stand-in for the install referrer library's details object: getInstallReferrer() the referrer,
// getReferrerClickTimestampSeconds() the click time and getInstallBeginTimestampSeconds() the
// install-begin time (seconds), getGooglePlayInstantParam() whether an instant app was launched.
package referrer;

/**
 * Built from plain values rather than the library's Bundle, and lacks the library's server-side
 * timestamp getters and install version.
 */
public final class ReferrerDetails {
    private final String referrer;
    private final long clickTime;
    private final long installBeginTime;
    private final boolean instantLaunched;

    public ReferrerDetails(String referrer, long clickTime, long installBeginTime, boolean instantLaunched) {
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installBeginTime = installBeginTime;
        this.instantLaunched = instantLaunched;
    }

    public String getInstallReferrer() {
        return referrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickTime;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTime;
    }

    public boolean getGooglePlayInstantParam() {
        return instantLaunched;
    }
}
