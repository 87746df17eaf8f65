/*
 * Supplies cover-flow items: first the local drawables in images, then one item per non-null
 * network massage program taken from MyConstant. Network images are loaded by ImageLoader from a
 * URL built from each program's image path. getCount adds the two groups. getItem gives the
 * drawable id for local positions and -1 for network ones.
 */
package com.prirefen.fitnesschair.view;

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

import java.util.ArrayList;
import java.util.List;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

	int netMassageNumber;
	 /**
	  * Four slots, indexed by the position in programs; the constructor and getCoverFlowItem both
	  * write into it.
	  */
	 ImageView[] imNet = new ImageView[4];
	/* 本地图片数组 */
	 private int[] images = {
			R.drawable.mode_1_select, R.drawable.mode_2_select,
			R.drawable.mode_3_select, R.drawable.mode_4_select,
			R.drawable.mode_5_select, R.drawable.mode_6_select };
	
	 Context context;
    List<MassageProgram> programs;
    ImageLoader imageLoader ;


	public FancyCoverFlowSampleAdapter(int[] images, Context context) {
		this.images = images;
		this.context=context;
		imageLoader = new ImageLoader(context);
		programs = new ArrayList<MassageProgram>();

		// Null entries are skipped, so programs is compacted and its indexes need not match the
		// array's.
		for (int i = 0; i < MyConstant.netMassageIds.length; i++) {
			if(MyConstant.massageProgramNet[i] !=  null){
			programs
					.add(MyConstant.massageProgramNet[i]);
			}
		}

		// Starts loading each network image into an ImageView as soon as the adapter is built.
		for (int i = 0; i < programs.size(); i++) {
			Log.d("getImageUrl", programs.get(i).getImageUrl());
			imNet[i] = new ImageView(context);
			imageLoader.DisplayImage(
					"http://media.example/file/g/"
							+ programs.get(i).getImageUrl(), imNet[i], false);
		}
		Log.d("adapter", netMassageNumber+"."+programs.size());
	}

	@Override
	public int getCount() {
		return images.length+programs.size();
	}

	@Override
	public Integer getItem(int i) {
		// Positions past the local images have no resource id, so they map to -1.
		if(i<images.length){
			return images[i];
		}else
		{
		return -1;
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		ImageView imageView = null;
		if(i<images.length){
		// A recycled view is reused as is. A new one is sized from the decoded bitmap, 200 px
		// wider than it and the same height, and the bitmap is recycled because only its size was
		// needed.
		if (reuseableView != null) {
			imageView = (ImageView) reuseableView;
		} else {
			imageView = new ImageView(viewGroup.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			BitmapFactory bf = new BitmapFactory();
			Bitmap bitmap = bf.decodeResource(viewGroup.getContext()
					.getResources(), getItem(i));
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(bitmap
					.getWidth() + 200, bitmap.getHeight()));
			bitmap.recycle();
		}
		// Runs for reused and new views alike, so a recycled view always shows the image for the
		// current position.
		imageView.setImageResource(getItem(i));
		}else{
			Log.d("i的值",i+"");
			Toast.makeText(context, i+".", Toast.LENGTH_SHORT).show();
			// Network positions map to program i - images.length, after the local images.
			imNet[i-images.length] = new ImageView(context);
			imageLoader.DisplayImage(
					"http://media.example/file/g/"
							+ programs.get(i-images.length).getImageUrl(), imNet[i-images.length], false);
			// Each call for a network position builds and loads a new ImageView instead of reusing
			// one, and gives it a fixed 201×50 layout.
			imageView = imNet[i-images.length];
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(201, 50));
		}
		return imageView;
	}

}
