/*
 * Lists household members, each row with a head image, a name and a selection mark. getView
 * inflates main_member_layout afresh on every call, ignoring convertView, and fills it from the
 * member at that position. Members without an image URL get a bundled head drawable; others load
 * through ImageLoader from a fixed server prefix.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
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

public class HomeMemeberAdatper extends BaseAdapter {

	LayoutInflater inflater;

	/**
	 * The constructor replaces this empty list with the one passed in.
	 */
	List<HomeMemeber> members=new ArrayList<HomeMemeber>();
	Context context;
	int memberSelectPosition;

	
	ImageLoader imageLoader;
	public HomeMemeberAdatper(Context context,List<HomeMemeber> members) {
		this.context=context;
		this.members=members;
		imageLoader=new ImageLoader(context);
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

	} 

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on each call, so nothing from an earlier row carries over.
		convertView = inflater.inflate(R.layout.main_member_layout, null);

		ViewHolder viewHolder = new ViewHolder();
		
	
		viewHolder.tv_name=(TextView)convertView.findViewById(R.id.member_name_tv_2);
		viewHolder.im_select=(ImageView)convertView.findViewById(R.id.im_select);
		viewHolder.im_head=(ImageView)convertView.findViewById(R.id.im_list_head);
		
		convertView.setTag(viewHolder);

		
		// A null URL and an empty URL both fall back to user_info_head.
		if(members.get(position).getImageUrl()==null||members.get(position).getImageUrl().isEmpty()){
			viewHolder.im_head.setImageResource(R.drawable.user_info_head);
		}else{
			imageLoader.DisplayImage("http://images.example/file/g/"+members.get(position).getImageUrl(), viewHolder.im_head, true);
		}
	
		
		viewHolder.tv_name.setText(members.get(position).getName());
		
		
		// The mark shows only for members whose isUsing() is true; GONE also removes it from the
		// layout for the rest.
		if(members.get(position).isUsing()){
			viewHolder.im_select.setVisibility(View.VISIBLE);
		}else{
			
			viewHolder.im_select.setVisibility(View.GONE);
		}

		return convertView;
	}

	
	
	public void setMembersSelect(int position){

	}
	
	public class ViewHolder{
		ImageView im_head;
		TextView tv_name;
		
		ImageView im_select;
		TextView tv_current_use;
	}
	

	

}
