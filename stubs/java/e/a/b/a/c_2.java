// Stand-in for the consent SDK's consent information, under the name the app imports: the
// update always succeeds and ads may be requested unless a test sets adsAllowed to false.
package e.a.b.a;

import android.app.Activity;

public class c_2 {
    public static boolean adsAllowed = true;

    public interface OnUpdated {
        void onUpdated();
    }

    public interface OnFailed {
        void onFailed(String formError);
    }

    public void requestConsentInfoUpdate(Activity activity, d_2 params, OnUpdated onUpdated, OnFailed onFailed) {
        onUpdated.onUpdated();
    }

    public boolean canRequestAds() {
        return adsAllowed;
    }
}
