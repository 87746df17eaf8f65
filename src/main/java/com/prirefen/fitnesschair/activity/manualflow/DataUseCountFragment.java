/*
 * Builds the favourite-program page from stored per-program counts, drawing each count as a ring
 * whose sweep is its share of 360 degrees, two rings per row. A handler then counts the shown
 * numbers up from zero. onCreateView runs initData, setView and the count-up in that order,
 * because setView reads the arrays that initData fills and the handler reads the text views that
 * setView collects.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.MassageCount;
import com.prirefen.fitnesschair.manager.MassageCountManager;
import com.prirefen.fitnesschair.view.RingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUseCountFragment extends Fragment {
    String[] massageNames;
    /**
     * Replaced by initData with the stored counts before setView or the handler reads it.
     */
    int[] count = { 90, 40, 60, 80, 80, 20 };
    float [] angle;

    /**
     * Count labels in program order, so index a here matches count[a] in the handler.
     */
    List<TextView> countTexts = new ArrayList<TextView>();

    /**
     * Sorts the list by MassageCount's own ordering, then copies it into three parallel arrays.
     * Each angle is the count divided by the sum, times 360; for example, counts 30 and 10 give
     * 270 and 90.
     */
    public void initData() {
	List<MassageCount> massageCount = MassageCountManager.getInstance(getActivity())
		.getAllMassageCount();
	Collections.sort(massageCount);
	massageNames = new String[massageCount.size()];
	count = new int[massageCount.size()];
	angle = new float[massageCount.size()];
	int allCount = 0;
	for(int i = 0; i < massageCount.size(); i++){
	    Log.e("massage", massageCount.get(i).getMassageName()+massageCount.get(i).getCount());
	    massageNames[i] = massageCount.get(i).getMassageName();
	    count[i] = massageCount.get(i).getCount();
	    allCount += count[i];
	}
	for(int i = 0; i < massageCount.size(); i++){
	    angle[i] = (float)count[i]/allCount*360;
	}
    }

    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	Log.d("DataUseCountFragment in", "in");
	View fragmentView = inflater
		.inflate(R.layout.use_count_layout, container, false);
	initData();
	llt_count = (LinearLayout) fragmentView
		.findViewById(R.id.data_count_llt);
	setView(inflater);
	// A count-up still running for an earlier view is dropped, then the count restarts from 0, so
	// one message chain drives the counter.
	timeHandler.removeMessages(0);
	updateCount = 0;
	timeHandler.sendEmptyMessage(0);
	Log.d("DataUseCountFragment out", "out");
	return fragmentView;
    }

    ScrollView sv_count;
    LinearLayout llt_count;

    /**
     * Each odd i fills a row with programs i-1 and i, and an even last index gets a row of its
     * own. With five programs the rows hold 0 and 1, then 2 and 3, then 4 alone. Both cells in a
     * row take the colour of the row's higher index.
     */
    public void setView(LayoutInflater inflater) {
	countTexts.clear();
	for (int i = 0; i < massageNames.length; i++) {
	    Log.d("初始化第三个界面", i + "...");

	    // 每行放两个程序，奇数下标时填充前一个和当前一个
	    if (i % 2 != 0) {
		View loveProgramItem = inflater.inflate(
			R.layout.love_program_item, null);
		RelativeLayout rlt1 = (RelativeLayout) loveProgramItem
			.findViewById(R.id.ring_count_rlt1);
		RelativeLayout rlt2 = (RelativeLayout) loveProgramItem
			.findViewById(R.id.ring_count_rlt2);
		RelativeLayout ring_rlt1 = (RelativeLayout) loveProgramItem
			.findViewById(R.id.ring_rlt1);
		RelativeLayout ring_rlt2 = (RelativeLayout) loveProgramItem
			.findViewById(R.id.ring_rlt2);
		TextView name_tv1 = (TextView) loveProgramItem
			.findViewById(R.id.program_name_tv1);
		TextView name_tv2 = (TextView) loveProgramItem
			.findViewById(R.id.program_name_tv2);
		TextView count_tv1 = (TextView) loveProgramItem
			.findViewById(R.id.count_tv1);
		TextView count_tv2 = (TextView) loveProgramItem
			.findViewById(R.id.count_tv2);
		countTexts.add(count_tv1);
		countTexts.add(count_tv2);
		rlt1.setVisibility(View.VISIBLE);
		rlt2.setVisibility(View.VISIBLE);
		int color = getColor(i);
		name_tv1.setText(massageNames[i - 1]);
		name_tv2.setText(massageNames[i]);
		count_tv1.setTextColor(getResources().getColor(color));
		count_tv2.setTextColor(getResources().getColor(color));
		RingView ringView1 = new RingView(getActivity(), ring_rlt1,
			angle[i -1 ], color);
		RingView ringView2 = new RingView(getActivity(), ring_rlt2,
			angle[i ], color);
		ring_rlt1.addView(ringView1);
		ring_rlt2.addView(ringView2);
		ringView1.startAnimtion();
		ringView2.startAnimtion();
		llt_count.addView(loveProgramItem);

	    }
	    // 总数为奇数时最后一个单独成行
	    if (i == massageNames.length - 1 && i % 2 == 0) {
		View loveProgramItem = inflater.inflate(
			R.layout.love_program_item, null);
		RelativeLayout rlt1 = (RelativeLayout) loveProgramItem
			.findViewById(R.id.ring_count_rlt1);
		RelativeLayout ring_rlt1 = (RelativeLayout) loveProgramItem
			.findViewById(R.id.ring_rlt1);
		TextView name_tv1 = (TextView) loveProgramItem
			.findViewById(R.id.program_name_tv1);
		TextView count_tv1 = (TextView) loveProgramItem
			.findViewById(R.id.count_tv1);
		countTexts.add(count_tv1);
		rlt1.setVisibility(View.VISIBLE);
		int color = getColor(i);
		name_tv1.setText(massageNames[i]);
		count_tv1.setTextColor(getResources().getColor(color));
		RingView ringView1 = new RingView(getActivity(), ring_rlt1,
			angle[i], color);
		ring_rlt1.addView(ringView1);
		ringView1.startAnimtion();
		llt_count.addView(loveProgramItem);

	    }
	}
    }

    /**
     * Step of the count-up, running from 0 through 20; onCreateView resets it to 0.
     */
    int updateCount;

    // 分20步把次数从0递增显示到实际值
    Handler timeHandler = new Handler() {
	// Every message, whatever its what field, redraws all labels at step/20 of their count using
	// integer division, so 90 at step 7 shows 31. It reposts itself every 20 ms until step 20
	// shows the exact value, then stops.
	@Override
	public void dispatchMessage(Message msg) {
	    for (int a = 0; a < countTexts.size(); a++) {
		if (updateCount == 20) {
		    countTexts.get(a).setText(count[a] + "");
		} else {
		    countTexts.get(a).setText(
			    count[a] * updateCount / 20 + "");
		}

	    }
	    if (updateCount != 20) {
		sendEmptyMessageDelayed(0, 20);
	    }
	    updateCount++;
	};
    };

    /**
     * Maps a row index to a colour resource: 3 gives data_green, 5 gives orange, and any other
     * index gives the default blue.
     */
    public int getColor(int i) {
	int color = R.color.register_step_blue;
	switch (i) {
	case 3:
	    color = R.color.data_green;
	    break;
	case 5:
	    color = R.color.orange;
	    break;
	}
	return color;
    }
}
