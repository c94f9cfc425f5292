/* Stand-in for the Google Maps map object: it draws no tiles and keeps the my-location switch. */
package com.google.android.gms.maps;

public final class GoogleMap {
	private boolean myLocationEnabled;

	/**
	 * No permission check here; the real map throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
