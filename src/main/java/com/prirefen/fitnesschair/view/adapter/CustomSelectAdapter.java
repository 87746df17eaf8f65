/*
 * Shows one row per CustomMassage, displaying its name. The constructor may append the newly
 * stored program to the list it is given, so the caller's list changes as well.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.CustomMassage;

import java.util.List;

/**
 * Rows of custom program names over the caller's own list.
 */
public class CustomSelectAdapter extends BaseAdapter {

	Context context;
	List<CustomMassage> customMassages;
	LayoutInflater inflater;

	/**
	 * isAdd: true right after the program MyConstant.customProgramForAdd was stored; it joins the
	 * list, which was read before it was stored.
	 */
	public CustomSelectAdapter(Context context, List<CustomMassage> customMassages, boolean isAdd) {
		this.context = context;
		this.customMassages = customMassages;
		inflater = LayoutInflater.from(context);
		// contains relies on CustomMassage.equals, so a program already in the list is not added a
		// second time. A new one goes last.
		if (isAdd && MyConstant.customProgramForAdd != null
				&& !customMassages.contains(MyConstant.customProgramForAdd)) {
			customMassages.add(MyConstant.customProgramForAdd);
		}
	}

	@Override
	public int getCount() {
		return customMassages.size();
	}

	@Override
	public Object getItem(int position) {
		return customMassages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. The name is set on every call, so a reused row always shows
		// its current program.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_select_item, parent, false);
		}
		CustomMassage massage = customMassages.get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.custom_select_name_tv);
		tv_name.setText(massage.getName());
		return convertView;
	}
}
