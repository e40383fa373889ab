// Stand-in for the ad service's ad request, which no registry reached here serves. It carries
// nothing; it holds only the members that GameActivity calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
