// Stand-in for Google Mobile Ads (no registry here serves it): the status handed to the listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
