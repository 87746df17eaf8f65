/*
 * Routes BaseAdapter.getView to the abstract getCoverFlowItem, passing convertView as the reusable
 * cover. Counts, items and ids are left to subclasses.
 */
package com.prirefen.fitnesschair.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow: subclasses give each cover through getCoverFlowItem; the cover
 * flow itself scales and fades them.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}

	/** The cover at position; reusableView is an earlier cover of this adapter, or null. */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
