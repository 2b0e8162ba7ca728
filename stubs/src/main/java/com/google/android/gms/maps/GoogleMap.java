// Stand-in for the Google Maps Android API's GoogleMap (not served by any registry here), in place
// of the renderer: it keeps the camera's centre, and a tap on the map view taps that centre. A
// marker's info window is a TextView in the map view, and a tap on it reaches the
// OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private TextView infoWindow;
	private LatLng target = new LatLng(0, 0);
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(FrameLayout view) {
		this.view = view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onMapClickListener != null) {
					onMapClickListener.onMapClick(target);
				}
			}
		});
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, this);
	}

	public void clear() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
	}

	public void showInfoWindow(final Marker marker) {
		if (infoWindow == null) {
			infoWindow = new TextView(view.getContext());
			infoWindow.setBackgroundColor(0xFFFFFFFF);
			infoWindow.setTextColor(0xFF000000);
			view.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		}
		infoWindow.setText(marker.getTitle() + "\n" + marker.getSnippet());
		infoWindow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
	}
}
