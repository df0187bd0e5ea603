// Stand-in for Google Mobile Ads' InitializationStatus: handed to the listener once ads are ready.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
