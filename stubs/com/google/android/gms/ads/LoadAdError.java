// Stand-in for Google Mobile Ads' LoadAdError: why an ad could not be loaded. The stand-in ad
// service never fails, so none is made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
