// Stand-in for the AdMob SDK, written for this project; not the real SDK. Nothing is drawn.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
