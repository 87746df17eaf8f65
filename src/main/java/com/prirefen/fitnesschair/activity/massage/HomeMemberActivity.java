/*
 * Shows the home members not flagged as deleted in a grid, and opens InputInfoActivity for the
 * tapped member with the member object and an isCompile flag of true as extras. initData loads the
 * list that initUI hands to MemberSelectAdapter, so a tap's grid position indexes straight into
 * homeMemebers.
 */
package com.prirefen.fitnesschair.activity.massage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.loginflow.InputInfoActivity;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.view.adapter.MemberSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeMemberActivity extends BaseActivity{
	
	GridView gv_member;
	
	List<HomeMemeber> homeMemebers = new ArrayList<HomeMemeber>();
	

	Intent intent;
	
	MemberSelectAdapter msAdapter;
	
	HomeMemberDao homeMemberDao;
	
	
	protected void initData() {
		super.initData();
		homeMemberDao = HomeMemberDao.getInstance();
		// Reassigns the field, so initData must run before initUI or the adapter is built on the
		// empty placeholder list.
		homeMemebers = homeMemberDao.findHomeMemberWithoutDelete();
		intent = new Intent();
	};
	
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.member_select_member);
		gv_member = (GridView)findViewById(R.id.member_select_gv);
		msAdapter = new MemberSelectAdapter(HomeMemberActivity.this,homeMemebers);
		gv_member.setAdapter(msAdapter);
	};
	

	@Override
	protected void initListener() {
		super.initListener();
		gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// One Intent is reused for every tap; a later tap overwrites the same two
					// keys, so extras from different members never mix.
					intent.putExtra("member", homeMemebers.get(position));
					intent.putExtra("isCompile", true);
					intent.setClass(HomeMemberActivity.this, InputInfoActivity.class);
					startActivity(intent);
				
			}
			
		});
	}

}
