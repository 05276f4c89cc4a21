// Stand-in for the consent SDK: told that the consent info update failed.
package consent;

public interface OnConsentInfoUpdateFailureListener {
    void onConsentInfoUpdateFailure(FormLoadError error);
}
