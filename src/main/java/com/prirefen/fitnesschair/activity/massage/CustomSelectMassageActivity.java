/*
 * readList fills customMassages in place from CustomProgramDao, and the adapter set up in initUI
 * wraps that same list, so each re-read shows after notifyDataSetChanged. initData also starts
 * ProgramManager.getProgramList, whose reloaded callback re-reads the list once the sync has
 * stored its rows. With the "isAddCustomProgram" extra a name dialog opens at once, and
 * saveCustomProgram stores MyConstant.customProgramForAdd under that name.
 */
package com.prirefen.fitnesschair.activity.massage;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirefen.fitnesschair.DBmanager.dao.CustomProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.data.CustomMassage;
import com.prirefen.fitnesschair.manager.ProgramManager;
import com.prirefen.fitnesschair.view.adapter.CustomSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored custom programs, leaving out those with status 2. Tapping one opens it for editing,
 * or, after the title bar's edit button, asks to delete it.
 */
public class CustomSelectMassageActivity extends BaseActivity {

	CustomSelectAdapter customSelectAdapter;
	CustomProgramDao customProgramDao;
	List<CustomMassage> customMassages = new ArrayList<CustomMassage>();
	/**
	 * Set from the extra of the same name; when true, initListener opens the name dialog.
	 */
	boolean isAddCustomProgram;
	/**
	 * Never set back to false on this screen, so delete mode lasts until the screen closes.
	 */
	boolean isCompile;
	ListView lv_custom;
	ProgramManager programManager;

	@Override
	protected void initData() {
		super.initData();

		isAddCustomProgram = getIntent().getBooleanExtra("isAddCustomProgram",
				false);
		customProgramDao = CustomProgramDao.getInstance();
		readList();
		Log.d("SelectNum",customMassages.size()+"");
		programManager = ProgramManager.getInstance(this);
		// The sync stores the rows anew (new ids, server programIds): the list takes them then.
		programManager.reloaded = new Runnable() {
			@Override
			public void run() {
				readList();
				customSelectAdapter.notifyDataSetChanged();
			}
		};
		// The sync starts after the first read, so the list shows the rows already stored until
		// reloaded replaces them.
		programManager.getProgramList();
	}

	/** Reads the stored programs into the list that the adapter holds. */
	private void readList() {
		// Cleared and refilled rather than replaced, because the adapter keeps a reference to this
		// list.
		customMassages.clear();
		customMassages.addAll(customProgramDao.getAllCustomProgram());
		// 去掉状态为 2 的项
		for (int i =0;i<customMassages.size();i++) {
			if (customMassages.get(i).getStatus() == 2) {
				// Stepping i back after a removal keeps the next row, which has shifted into index
				// i, from being skipped: statuses 2, 2, 1 leave only the last.
				customMassages.remove(i);
				i--;
			}
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		setRightButton(R.drawable.icon_edit, 1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCompileFlow();
			}
		});
		setCenterView(R.layout.custom_select_layout);
		setTopText(R.string.custom_program_list);
		lv_custom = (ListView) findViewById(R.id.custom_select_lv);
		customSelectAdapter = new CustomSelectAdapter(this, customMassages,
				false);
		lv_custom.setAdapter(customSelectAdapter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		lv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into customMassages, in both branches.
				if (isCompile) {
					showDialogForDelete(customMassages.get(position));
					return;
				}
				// CustomMassageActivity enters edit mode from the "massage" extra and takes the
				// row's id and programId from it when saving.
				intent.putExtra("massage", customMassages.get(position));
				intent.putExtra("isCompile", true);
				intent.setClass(CustomSelectMassageActivity.this,
						CustomMassageActivity.class);
				startActivity(intent);
			}
		});

		if (isAddCustomProgram) {
			setAddFlow();
		}

	}

	private void setAddFlow() {
		Log.d("flow", "进入添加流程");
		showDialogForAddName();
	}

	/** From now on a tap on a row asks to delete it. */
	private void setCompileFlow() {
		isCompile = true;
	}

	private void setStartFlow() {
	}

	private void showDialogForAddName() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_add_custom_p);
		final EditText text = (EditText) window.findViewById(R.id.et_name);
		window.findViewById(R.id.btn_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dlg.isShowing()) {
							dlg.dismiss();
						}
					}
				});

		window.findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes whatever the name, an empty one included.
						saveCustomProgram(text.getText().toString());
						dlg.dismiss();
					}
				});
	}

	/** Confirmed, the program is marked deleted (status 2): the next sync deletes it on the server. */
	private void showDialogForDelete(final CustomMassage massage) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_makesure);
		((TextView) window.findViewById(R.id.tv_center)).setText("确定删除该程序？");
		window.findViewById(R.id.btn_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		window.findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						massage.setStatus(2);
						customProgramDao.update(massage);
						// The row leaves the shown list at once; as its status is now 2, readList
						// also leaves it out on a later re-read.
						customMassages.remove(massage);
						customSelectAdapter.notifyDataSetChanged();
						dlg.dismiss();
					}
				});
	}

	/**
	 * Names and adds the shared program that CustomMassageActivity's start button parked in
	 * MyConstant.customProgramForAdd, so that field must be set before this runs. The adapter is
	 * rebuilt with true as its third argument over the same list, which is not re-read here.
	 */
	private void saveCustomProgram(String str_name) {
		MyConstant.customProgramForAdd.setName(str_name);
		customProgramDao.add(MyConstant.customProgramForAdd);
		customSelectAdapter = new CustomSelectAdapter(this, customMassages,
				true);
		lv_custom.setAdapter(customSelectAdapter);
		customSelectAdapter.notifyDataSetChanged();
	}
}
