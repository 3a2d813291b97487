// Stand-in for Google Maps' GoogleMap: keeps the camera and the markers it is given, until clear(),
// and writes them, as plain text, into its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	TextView view;
	private CameraUpdate camera;
	private final StringBuilder markers = new StringBuilder();

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	/**
	 * Returns nothing here, whereas the real addMarker returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions options) {
		markers.append("\nmarker ").append(options);
		show();
	}

	public void clear() {
		markers.setLength(0);
		show();
	}

	private void show() {
		if (view != null) {
			view.setText((camera == null ? "" : "camera " + camera) + markers);
		}
	}
}
