// Stand-in for the install referrer library's connection callback. Setup codes: 0 OK,
// 1 service unavailable, 2 feature not supported.
package referrer;

public interface ReferrerConnectionListener {
    void onSetupFinished(int responseCode);

    void onDisconnected();
}
