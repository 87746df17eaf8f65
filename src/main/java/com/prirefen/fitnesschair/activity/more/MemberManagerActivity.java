/*
 * Shows non-deleted home members in a grid and opens InputInfoActivity in one of two ways. The
 * right button opens it empty, and a grid tap opens it with that member plus the member count. The
 * list and adapter are rebuilt in every onResume, so edits made in InputInfoActivity show on
 * return.
 */
package com.prirefen.fitnesschair.activity.more;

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

public class MemberManagerActivity extends BaseActivity{
	
	GridView gv_member;
	List<HomeMemeber> members = new ArrayList<HomeMemeber>();
	MemberSelectAdapter memberSelectAdapter;
	HomeMemberDao homeMemberDao;
	
	
	
	@Override
	protected void initData() {
		super.initData();
		homeMemberDao = HomeMemberDao.getInstance();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setRightButton(R.drawable.icon_set_07, 1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh Intent here drops any extras left by an earlier member tap, so the input
				// page opens without a member.
				intent = new Intent();
				intent.setClass(MemberManagerActivity.this, InputInfoActivity.class);
				startActivity(intent);
			}
		});
		setCenterView(R.layout.member_manager_layout);
		setTopText(R.string.member_manager);
		gv_member = (GridView)findViewById(R.id.member_gv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in initData keeps members and the grid in step; the click
		// handler reads this list by position.
		members = homeMemberDao.findHomeMemberWithoutDelete();
		memberSelectAdapter = new MemberSelectAdapter(MemberManagerActivity.this,members);
		gv_member.setAdapter(memberSelectAdapter);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					intent.setClass(MemberManagerActivity.this, InputInfoActivity.class);
					// The shared intent keeps its extras between taps; each tap overwrites both
					// keys.
					intent.putExtra("member", members.get(position));
					intent.putExtra("membersNum", members.size());
					startActivity(intent);
			}
		});
	}
	
	

}
