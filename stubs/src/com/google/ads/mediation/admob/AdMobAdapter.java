/* Stand-in for the Google Mobile Ads SDK's AdMob adapter: only the class that keys network extras. */
package com.google.ads.mediation.admob;

/**
 * Empty here, unlike the SDK's adapter, which does mediation work; only its class object is used,
 * as a key.
 */
public final class AdMobAdapter {
}
