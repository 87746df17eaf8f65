/*
 * Stands in for kankan android-wheel's kankan.wheel.widget.adapters.AbstractWheelTextAdapter (the
 * library is not on any registry): the app's own view.wheel text adapter, plus a text colour for
 * the current item.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends
		com.prirefen.fitnesschair.view.wheel.adapter.AbstractWheelTextAdapter {

	private int selectTextColorId;
	private ColorStateList selectTextColors;

	protected AbstractWheelTextAdapter(Context context) {
		super(context);
	}

	/** Colour resource of the current item's text (the wheel draws that item selected). */
	public void setSelectTextColorId(int selectTextColorId) {
		this.selectTextColorId = selectTextColorId;
		selectTextColors = null;
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		if (selectTextColorId == 0 || view.getTextColors() == selectTextColors) {
			return;
		}
		if (selectTextColors == null) {
			selectTextColors = new ColorStateList(
					new int[][] { { android.R.attr.state_selected }, {} },
					new int[] { context.getResources().getColor(selectTextColorId),
							view.getTextColors().getDefaultColor() });
		}
		view.setTextColor(selectTextColors);
	}
}
