/*
 * Lists massage programs with a name, a two-line description, an image and an action icon that
 * depends on download state, the selected flag and the Bluetooth connection. Rows reuse recycled
 * views through a ViewHolder stored as the tag. Taps on the icon go to a MassageSelectListener
 * with the row position and whether that program is downloaded. The selected flag set by
 * setSelected changes which icon downloaded rows show.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.utils.imageLoader.ImageLoader;
import com.prirefen.fitnesschair.view.AbilityView;

import java.util.ArrayList;
import java.util.List;

public class MassageProgramAdatper extends BaseAdapter {

	/**
	 * Bundled drawables indexed by programId minus 1, used only when a program has no image URL.
	 */
	int[] images = { R.drawable.mode_3, R.drawable.mode_1, R.drawable.mode_4,
			R.drawable.mode_2, R.drawable.mode_jianjing, R.drawable.mode_yaozui };

	List<MassageProgram> massages = new ArrayList<MassageProgram>();
	Context context;
	LayoutInflater inflater;
	MassageProgramDao massageProgramDao;
	/**
	 * Must be set through setMassageSelectListener before any icon is tapped, since the click
	 * handler calls it directly.
	 */
	MassageSelectListener massageSelectListener;
	ImageLoader imageLoader;
	/**
	 * Switches the icon for downloaded programs and turns off the disconnected override in
	 * getView.
	 */
	boolean selected;

	
	public MassageProgramAdatper(Context context, List<MassageProgram> massages) {
		this.context = context;
		this.massages = massages;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		massageProgramDao = MassageProgramDao.getInstance();
		imageLoader=new ImageLoader(context);
	}

	public MassageSelectListener getMassageSelectListener() {
		return massageSelectListener;
	}

	public void setMassageSelectListener(
			MassageSelectListener massageSelectListener) {
		this.massageSelectListener = massageSelectListener;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_massage_item, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_description1 = (TextView) convertView
					.findViewById(R.id.massage_description_tv);
			viewHolder.tv_description2 = (TextView) convertView
					.findViewById(R.id.massage_description2_tv);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.massage_name_tv);
			viewHolder.tv_small_name = (TextView) convertView
					.findViewById(R.id.main_small_name_tv);
			viewHolder.iv_url=(ImageView)convertView.findViewById(R.id.main_small_massage_iv);

			viewHolder.rlt_detail = (RelativeLayout) convertView
					.findViewById(R.id.massage_detail_rlt);
			viewHolder.llt_name = (RelativeLayout) convertView
					.findViewById(R.id.massage_name_llt);
			viewHolder.btn_start = (Button) convertView
					.findViewById(R.id.start_massage_btn);
			viewHolder.iv_download = (ImageView) convertView
					.findViewById(R.id.download_iv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		//尝试加载网络图片
		if(massages.get(position).getImageUrl()!=null&&!massages.get(position).getImageUrl().isEmpty()){
			// Rows with a non-empty image URL load it from the server prefix through ImageLoader.
			imageLoader.DisplayImage("http://images.example/file/g/"+massages.get(position).getImageUrl(), viewHolder.iv_url, false);
		}else if(Integer.parseInt(massages.get(position).getProgramId())>0&&Integer.parseInt(massages.get(position).getProgramId())<=images.length){
			// Reached only when there is no URL and programId parses to 1..images.length, for
			// example "2" gives mode_1; other ids leave the image as it was.
			viewHolder.iv_url.setBackgroundResource(images[Integer.parseInt(massages.get(position).getProgramId())-1]);
		}

		// The same name goes into both the full and the small name views.
		viewHolder.tv_name.setText(massages.get(position).getName());
		viewHolder.tv_small_name.setText(massages.get(position).getName());

		try{
			// The text before the first "/" goes to the first line and the text after it to the
			// second. With no "/", index 1 throws and the catch puts the whole description on the
			// first line and empties the second.
			viewHolder.tv_description1.setText(massages.get(position).getDescription().split("/")[0]);
			viewHolder.tv_description2.setText(massages.get(position).getDescription().split("/")[1]);

		}catch(Exception e){
			viewHolder.tv_description1.setText(massages.get(position).getDescription());
			viewHolder.tv_description2.setText("");
		}
		
		
		// An isDownload of 1 shows the arrow when selected and the delete icon otherwise; any
		// other value shows the download icon.
		if (massages.get(position).getIsDownload() == 1) {
			if(selected){
				viewHolder.iv_download.setImageResource(R.drawable.arrow);
			}else{
				viewHolder.iv_download.setImageResource(R.drawable.program_icon_delete);
			}
		} else {
			viewHolder.iv_download.setImageResource(R.drawable.program_icon_download);
		}
		
		// Runs after the choice above and overrides it: with Bluetooth disconnected and selected
		// false, every row shows the download icon.
		if (!MyConstant.isBleConnect&&!selected) {
			viewHolder.iv_download.setImageResource(R.drawable.program_icon_download);
		}
		
		
		
		// The position is stored as the icon's tag so the click handler reads the row this view
		// currently shows, not the one it was created for.
		viewHolder.iv_download.setTag(position);

		// A new listener is set on every bind, replacing the one from the view's previous row.
		viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int isDownload = massages.get((Integer) view.getTag()).getIsDownload();		
				// Reports the position as the id, and true when that program's isDownload is 1.
				massageSelectListener.selectMassageId((Integer) view.getTag(),isDownload==1);

			}
		});

		return convertView;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Changing the flag does not redraw; the caller must call notifyDataSetChanged for rows to
	 * show it.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public class ViewHolder {
		TextView tv_small_name;
		TextView tv_name;
		TextView tv_description1;
		TextView tv_description2;
		ImageView iv_url;
		
		Button btn_start;
		ImageView iv_download;
		RelativeLayout rlt_detail;
		RelativeLayout llt_name;
		AbilityView abilityView;
	}

	/**
	 * Receives icon taps; id is the row position, not the program id.
	 */
	public interface MassageSelectListener {
		void selectMassageId(int id,boolean download);
	}

}
