/*
 * Binds a list of household members to rows that show a name and an avatar image. The constructor
 * keeps the caller's list itself rather than a copy. It also prepares an inflater and an image
 * loader, which getView uses for each row.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MemberSelectAdapter extends BaseAdapter {
	Context context;

	List<HomeMemeber> members = new ArrayList<HomeMemeber>();
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public MemberSelectAdapter(Context context, List<HomeMemeber> members) {
		super();
		this.context = context;
		this.members = members;
		HomeMemeber m = new HomeMemeber();
		m.setName("添加家庭成员");
		imageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int index) {
		return members.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the holder tag is
		// written but never read back in this class.
		convertView = inflater.inflate(R.layout.member_item_layout, null);
		ViewHolder mh = new ViewHolder();
		mh.tv_name = (TextView) convertView.findViewById(R.id.member_name_tv);
		mh.iv_img = (ImageView) convertView.findViewById(R.id.member_img_iv);

		convertView.setTag(mh);
		Log.d("MemberSelectAdapter",
				position + "．getImageUrl:"
						+ members.get(position).getImageUrl());
		// Only a non-null, non-empty image name is appended to the fixed image base address and
		// handed to ImageLoader; in every other case the default head drawable is shown.
		if (null != members.get(position).getImageUrl()
				&& !members.get(position).getImageUrl().isEmpty()) {
			imageLoader.DisplayImage("http://images.example/file/g/"
					+ members.get(position).getImageUrl(), mh.iv_img, true);
		} else {
			mh.iv_img.setImageResource(R.drawable.user_info_head);
		}
		mh.tv_name.setText(members.get(position).getName());
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_img;
		TextView tv_name;

	}

}
