/*
 * Turns the texts from getItemText into item views for a wheel. getItem builds a view only when no
 * convert view is offered: either a padded, centred TextView or an inflated layout. It then finds
 * the TextView, sets the text and applies the typeface and size. The setters only change fields
 * that getItem reads on every call, so they affect items fetched afterwards; no observer is ever
 * notified.
 */
package com.prirefen.fitnesschair.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are texts. Each item is the layout set by setItemResource (its text
 * view found by setItemTextResource), or a plain centred TextView when no layout is set.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Colour of the default TextView items. */
	private static final int DEFAULT_TEXT_COLOR = 0xFF888888;
	/**
	 * Size in sp for the default TextView items.
	 */
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private Typeface textTypeface;
	/** In sp; 0 keeps the size of the item layout (or the default size for a TextView item). */
	private int textSize;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** Text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextTypeface(Typeface typeface) {
		this.textTypeface = typeface;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index out of range gives null, and WheelVerticalView skips null items.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// A resource id of 0 means no layout was set, since int fields start at 0.
			if (itemResourceId == 0) {
				TextView view = new TextView(context);
				// Full width and content height; WRAP_CONTENT is negative, so the wheel measures
				// these items at their natural height.
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setGravity(Gravity.CENTER);
				// 6 dp of padding, in pixels, on every side.
				int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
				view.setPadding(pad, pad, pad, pad);
				view.setTextColor(DEFAULT_TEXT_COLOR);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
				convertView = view;
			} else {
				// Inflating against parent without attaching gives the item layout params from
				// parent and leaves parent's children unchanged.
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
		}
		// With no text id set, the item's root view must itself be the TextView.
		TextView textView = itemTextResourceId == 0 ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResourceId);
		textView.setText(getItemText(index));
		// Runs on reused views too, so a recycled item picks up the current typeface and size.
		configureTextView(textView);
		return convertView;
	}

	/** Applies the typeface and size that were set. */
	protected void configureTextView(TextView view) {
		if (textTypeface != null) {
			view.setTypeface(textTypeface);
		}
		// A size of 0 or less keeps whatever size the view already has.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}

	/** Out-of-range places of a wheel that is not cyclic stay empty. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	/** The items don't change while a wheel shows them. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
