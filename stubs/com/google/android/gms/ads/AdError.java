// Stand-in for Google Mobile Ads' AdError: why an ad could not be shown. The stand-in ad service
// never fails, so none is made.
package com.google.android.gms.ads;

public class AdError {
}
