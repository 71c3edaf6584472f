// Stand-in for Google Mobile Ads' SDK start-up: there is no ad network to initialise here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
