// Stand-in for the consent SDK: receives a loaded consent form.
package consent;

public interface OnFormLoadSuccessListener {
    void onConsentFormLoadSuccess(LoadedConsentForm form);
}
