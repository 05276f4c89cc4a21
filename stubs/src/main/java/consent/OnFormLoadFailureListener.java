// Stand-in for the consent SDK: told that no consent form could be loaded.
package consent;

public interface OnFormLoadFailureListener {
    void onConsentFormLoadFailure(FormLoadError error);
}
