/*
 * Stand-in for the interstitial-ad service (ads are not rebuilt here): it only logs and counts
 * that an ad was shown, so MainActivity.showADS() runs.
 */
package ads;

import android.app.Activity;
import android.util.Log;

public final class InterstitialAd {

    public static int shown;

    private InterstitialAd() {}

    public static void show(Activity activity) {
        shown++;
        Log.i("InterstitialAd", "ad shown over " + activity.getLocalClassName());
    }
}
