/*
 * Overlays a full-screen loading indicator on a given view group and shows or hides it by
 * switching the visibility of its progress layout; no dialog window is involved.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratia.android.roommate.R;

public class CustomProgressBarDialog {

	private LayoutInflater inflater;
	View layout;
	private LinearLayout progressLayout;

	public CustomProgressBarDialog(Context context, ViewGroup viewGroup) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout and returns that root, so the lookup
		// below searches the whole group.
		layout = inflater.inflate(R.layout.fullscreen_loading_indicator, viewGroup);
		progressLayout = (LinearLayout) layout.findViewById(R.id.progress_ll);
	}

	public void show() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void cancel() {
		progressLayout.setVisibility(View.GONE);
	}
}
