// Stand-in for Google Mobile Ads (no registry here serves it): an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
