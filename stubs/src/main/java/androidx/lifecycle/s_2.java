// Stand-in for the install referrer library's details object, under the name the launcher uses:
// h() the referrer, i() the click time and g() the install-begin time (seconds), f() whether an
// instant app was launched.
package androidx.lifecycle;

public final class s_2 {
    private final String referrer;
    private final long clickTime;
    private final long installBeginTime;
    private final boolean instantLaunched;

    public s_2(String referrer, long clickTime, long installBeginTime, boolean instantLaunched) {
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installBeginTime = installBeginTime;
        this.instantLaunched = instantLaunched;
    }

    public String h() {
        return referrer;
    }

    public long i() {
        return clickTime;
    }

    public long g() {
        return installBeginTime;
    }

    public boolean f() {
        return instantLaunched;
    }
}
