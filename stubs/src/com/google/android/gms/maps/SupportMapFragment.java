/* Stand-in for the Google Maps support fragment: a blank view holding one GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns an empty view, unlike the SDK fragment, which shows a map.
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap() {
		return map;
	}
}
