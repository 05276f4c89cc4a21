// Stand-in for the consent SDK: told that the consent info was updated.
package consent;

public interface OnConsentInfoUpdateSuccessListener {
    void onConsentInfoUpdateSuccess();
}
