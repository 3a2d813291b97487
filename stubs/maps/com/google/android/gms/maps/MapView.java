// Stand-in for Google Maps' MapView: the code only names the type.
package com.google.android.gms.maps;

/**
 * Empty here, unlike the real MapView, which is a view.
 */
public class MapView {
}
