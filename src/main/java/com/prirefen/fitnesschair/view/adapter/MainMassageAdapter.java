/*
 * Shows massage programs in a list, one main_massage_item row each, with a name, the first part of
 * the description and an image. The first six positions use bundled drawables chosen by program
 * id; later positions load a network image. A row is highlighted when MyConstant.nowAutoMasage
 * matches it, and setMassages and setSelectPostition change state and then redraw every row.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.utils.imageLoader.ImageLoader;
import com.velrotro.library.console.al.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainMassageAdapter extends BaseAdapter{
	
	public MessageBuilder builder;
	
	List<MassageProgram> massages=new ArrayList<MassageProgram>();
	Context context;
	LayoutInflater inflater;
	RelativeLayout massage_name_llt;
	int selectPosition;
	public boolean isRefresh;
	
	/**
	 * Indexed by programId minus 1, so "1" shows mode_3 and "6" shows mode_yaozui; rows at
	 * positions 0 to 5 need ids from 1 to 6.
	 */
	int[] images={R.drawable.mode_3,R.drawable.mode_1,R.drawable.mode_4,R.drawable.mode_2,R.drawable.mode_jianjing,R.drawable.mode_yaozui};
	ImageLoader imageLoader;
	public MainMassageAdapter(Context context,List<MassageProgram> massages,MessageBuilder builder){

		this.builder = builder;
		this.context=context;
		this.massages=massages;
		inflater = (LayoutInflater) context.
				getSystemService(context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(context);

	}
	
	/**
	 * Swaps in the new list by reference and redraws every row.
	 */
	public void setMassages(List<MassageProgram> massages){
		this.massages=massages;
		this.notifyDataSetChanged();
	}
	/**
	 * Stores the position and redraws the list.
	 */
	public void setSelectPostition(int position){
		selectPosition=position;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return massages.size();
	}
	
	@Override
	public Object getItem(int position) {
		return massages.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_massage_item,null);


			viewHolder = new ViewHolder();
			viewHolder.tv_description1=(TextView)convertView.findViewById(R.id.massage_description_tv);
			viewHolder.tv_small_name=(TextView)convertView.findViewById(R.id.main_small_name_tv);
			viewHolder.iv_url=(ImageView)convertView.findViewById(R.id.main_small_massage_iv);
			viewHolder.massage_name_llt = (RelativeLayout) convertView.findViewById(R.id.massage_name_llt);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.tv_small_name.setText(massages.get(position).getName());
		
		try{
			// Shows the text before the first "/". A description of just "/" splits into an empty
			// array, so index 0 throws and the catch shows the raw description.
			viewHolder.tv_description1.setText(massages.get(position).getDescription().split("/")[0]);
		}catch(Exception e){
			viewHolder.tv_description1.setText(massages.get(position).getDescription());
		}
		
		// Positions 0 to 5 are bundled programs; later positions are network programs.
		if(position>5){
			imageLoader.DisplayImage("http://images.example/file/g/"+massages.get(position).getImageUrl(), viewHolder.iv_url, false);
			Log.d("image url", massages.get(position).getImageUrl());
			
			// Network rows compare against position plus 2, so position 6 is highlighted when
			// nowAutoMasage is 8; bundled rows use position plus 1, so position 2 matches 3.
			if (MyConstant.nowAutoMasage==position+2) {
				viewHolder.massage_name_llt.setBackgroundColor(Color.parseColor("#B0D7E9"));
			}else{
				// Both branches set a color, so a recycled row does not keep an earlier highlight;
				// "#00ffffff" has zero alpha and is fully transparent.
				viewHolder.massage_name_llt.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
		}else{
			if (MyConstant.nowAutoMasage==position+1) {
				viewHolder.massage_name_llt.setBackgroundColor(Color.parseColor("#B0D7E9"));
			}else{
				viewHolder.massage_name_llt.setBackgroundColor(Color.parseColor("#00ffffff"));
			}

			// parseInt throws NumberFormatException when programId is not a decimal integer.
			viewHolder.iv_url.setBackgroundResource(images[Integer.parseInt(massages.get(position).getProgramId())-1]);
		
		}
		return convertView;
	}
	
	public class ViewHolder{
		TextView tv_small_name;
		TextView tv_description1;
		ImageView iv_url;
		RelativeLayout massage_name_llt;
	}

}
