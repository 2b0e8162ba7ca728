// Stand-in for the Google Maps Android API's SupportMapFragment (not served by any registry here): a
// support-v4 fragment whose view is a plain FrameLayout holding the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE0E8D0);
		map = new GoogleMap(view);
		return view;
	}

	/** Null until the fragment's view exists, as with the real map. */
	public final GoogleMap getMap() {
		return map;
	}
}
