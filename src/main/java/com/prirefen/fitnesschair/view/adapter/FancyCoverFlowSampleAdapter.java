/*
 * Supplies cover-flow items: first the local drawables passed in as images, then one item per
 * network massage program taken from MyConstant.massageProgramNet. The constructor gathers the
 * non-null programs and starts loading their images through ImageLoader. getCoverFlowItem sizes
 * local items from their bitmap and gives each network item a fresh ImageView of fixed size.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.utils.imageLoader.ImageLoader;
import com.prirefen.fitnesschair.view.FancyCoverFlow;
import com.prirefen.fitnesschair.view.FancyCoverFlowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An example of how to implement a subclass of {@link FancyCoverFlowAdapter}
 * 
 */
public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

	
	/**
	 * The constructor replaces this array with its images argument.
	 */
	private int[] images = {R.drawable.mode_1_select,R.drawable.mode_2_select,R.drawable.mode_3_select,R.drawable.mode_4_select,R.drawable.mode_5_select,R.drawable.mode_6_select};
	Context context;
	
	int netMassageNumber;
	List<MassageProgram> programs;
	/**
	 * Four slots, one per collected network program, filled in program order from index 0.
	 */
	ImageView[] imNet=new ImageView[4];
	ImageLoader imageLoader;
	
	public FancyCoverFlowSampleAdapter(int[] images, Context context) {
		super();
		this.images = images;
		this.context = context;
		imageLoader=new ImageLoader(context);
		programs=new ArrayList<MassageProgram>();
		
		// Keeps only non-null massageProgramNet entries up to netMassageIds.length, so gaps close
		// up and the program order follows the array.
		for(int i=0;i<MyConstant.netMassageIds.length;i++){
			
			
			if(MyConstant.massageProgramNet[i]!=null){
				programs.add(MyConstant.massageProgramNet[i]);
				
			}
		}
		for(int i=0;i<programs.size();i++){
			Log.d("getImageUrl", programs.get(i).getImageUrl());
			imNet[i]=new ImageView(context);
			imageLoader.DisplayImage("http://images.example/file/g/"+programs.get(i).getImageUrl(), imNet[i], false);
		}
		Log.d("adapter", netMassageNumber+"."+programs.size());
	}

	

	@Override
	public int getCount() {
		// Local images come first, then programs; six images and two programs give a count of 8.
		return images.length+programs.size();
	}

	@Override
	public Integer getItem(int i) {
		// Positions past the local images return -1, as they have no drawable.
		return i<images.length?images[i]:-1;
	}

	@Override
	public long getItemId(int i) {
		return  i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		ImageView imageView = null;
		if (i < images.length) {
			if (reuseableView != null) {
				imageView = (ImageView) reuseableView;
			} else {
				imageView = new ImageView(viewGroup.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	
				// The bitmap is decoded only to read its size: the item is made 200 pixels wider
				// than the image and as tall, then the bitmap is recycled. A reused view keeps the
				// layout params it got when created.
				BitmapFactory factory = new BitmapFactory();
				Bitmap matchingBitmap = factory.decodeResource(viewGroup.getContext().getResources(), getItem(i));
				imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(matchingBitmap.getWidth()+200, matchingBitmap.getHeight()));
				
				matchingBitmap.recycle();			
			}
		 imageView.setImageResource(getItem(i));
		
		} else {
			Log.d("i的值", i+"");
			Toast.makeText(context, i+".", Toast.LENGTH_SHORT).show();
			// With six local images, item 7 maps to program 1 and imNet slot 1. A fresh ImageView
			// is created on each call, so reuseableView is not used for network items.
			imNet[i-images.length] = new ImageView(context);
			// network programs come after the local images
			imageLoader.DisplayImage("http://images.example/file/g/"+programs.get(i-images.length).getImageUrl(), imNet[i-images.length], false);

			imageView=imNet[i-images.length];
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Network items get a fixed 201 by 50 layout whatever size the loaded image has.
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(201, 50));
		}

		return imageView;
		
	}
}
