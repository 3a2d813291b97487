// Stand-in for Google Maps' MarkerOptions: a marker's title, snippet and position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private String title;
	private String snippet;
	private LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	public String toString() {
		return title + " (" + snippet + ") at " + position;
	}
}
