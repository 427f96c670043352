// Stand-in for the AdMob SDK, written for this project; not the real SDK. Nothing is drawn.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
