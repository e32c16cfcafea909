// Stand-in for Google Mobile Ads' AdRequest. It carries nothing; it only exists so the app can
// build one and pass it to InterstitialAd.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
