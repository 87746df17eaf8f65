/*
 * Lets the user pick which home member is in use. initData marks the member whose id matches
 * UserManager's current id. A list click moves that mark to exactly one row and stores the chosen
 * id and picture URL in UserManager. onPause writes each member back through HomeMemberDao. The
 * adapter, the click handler and onPause all share the members list, so they see the same objects.
 */
package com.prirefen.fitnesschair.activity.more;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.view.adapter.HomeMemeberAdatper;

import java.util.ArrayList;
import java.util.List;

public class MemberChangeActivity extends BaseActivity{
	
	
	ListView lv_member;
	
	List<HomeMemeber> members = new ArrayList<HomeMemeber>();
	
	
	HomeMemeberAdatper homeMemeberAdatper;
	
	HomeMemberDao homeMemberDao;
	
	@Override
	protected void initData() {
		super.initData();
		
		homeMemberDao = HomeMemberDao.getInstance();
		
		members = homeMemberDao.findHomeMemberWithoutDelete();
		
		for (int i = 0; i < members.size(); i++) {
			// This only sets flags to true and never clears them, so a member loaded with its
			// using flag already set keeps it until a click resets every row.
			if(UserManager.getInstance(MemberChangeActivity.this).getCurrentUseMemberId() == members.get(i).getMemberId()){
				Log.d("isUsing log", "is:" + i +"to set true");
				members.get(i).setUsing(true);
			}
		}
		//尚未选择成员时默认选择第一位
		if(UserManager.getInstance(MemberChangeActivity.this).getCurrentUseMemberId() == -1){
			members.get(0).setUsing(true);
		}
			
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.member_change_layout);
		
		setTopText(R.string.change_member);
		
		lv_member = (ListView) findViewById(R.id.member_lv);
		homeMemeberAdatper = new HomeMemeberAdatper(MemberChangeActivity.this,members);
		lv_member.setAdapter(homeMemeberAdatper);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every other row keeps exactly one member marked as using; tapping row 2
				// of 4 leaves rows 0, 1 and 3 false.
				for(int i = 0; i < members.size() ; i ++){
					
					if(i == position){
						members.get(i).setUsing(true);
					}else{
						members.get(i).setUsing(false);
					}
				}
				UserManager.getInstance(MemberChangeActivity.this).setCurrentUseMemberId(members.get(position).getMemberId());
				UserManager.getInstance(MemberChangeActivity.this).setCurrentUseMemberPicUrl(members.get(position).getImageUrl());
				homeMemeberAdatper.notifyDataSetChanged();
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for(int i=0;i< members.size();i++){
			// Saving here persists the using flags the click handler changed, since the click
			// itself only touches memory and UserManager.
			homeMemberDao.update(members.get(i));
		}
	}
	
	
	
	

}
