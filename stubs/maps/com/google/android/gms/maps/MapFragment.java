// Stand-in for Google Maps' MapFragment (not served by Maven Central; a map renderer).
// A framework fragment whose view shows its GoogleMap as plain text.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new TextView(inflater.getContext());
		return map.view;
	}

	/**
	 * Always the same map, never null here; the real getMap could give null before the map was
	 * ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
