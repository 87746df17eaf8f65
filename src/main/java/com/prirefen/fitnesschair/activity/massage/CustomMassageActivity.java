/*
 * Edits the settings of one custom massage program: nine radio groups and a name field are read by
 * getCustomMassage into a CustomMassage, each value parsed from the tag of the group's checked
 * button. With no "massage" extra the start button is shown: when the chair is connected it hands
 * the built program on through MyConstant.customProgramForAdd and opens MoreProgramActivity,
 * otherwise a dialog offers to reconnect. With the extra, setEdit preloads the form and the save
 * button updates that stored program, then opens the program list.
 */
package com.prirefen.fitnesschair.activity.massage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirefen.fitnesschair.DBmanager.dao.CustomProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.more.MoreProgramActivity;
import com.prirefen.fitnesschair.data.CustomMassage;
import com.prirefen.fitnesschair.manager.ProgramManager;
import com.prirefen.fitnesschair.view.CustomDialog;

public class CustomMassageActivity extends BaseActivity {

	private ProgramManager programManager;
	EditText et_name;
	RadioGroup rg_useTime, rg_useAim, rg_keyPart, rg_massageType,
			rg_massagePreference, rg_speed, rg_pressure, rg_power, rg_width;
	LinearLayout llt_name;
	Button bt_start,bt_save;
	/**
	 * The last program built by getCustomMassage; each call replaces it.
	 */
	public CustomMassage customMassage;
	private String name = "temp";
	private int useTime = 0;
	private int useAim = 0;
	private int keyPart = 0;
	private int massageType = 0;
	private int massagePreference = 0;
	private int speed = 0;
	private int pressure = 0;
	private int power = 0;
	private int width = 0;
	/**
	 * getCustomMassage always sets this to 3; the save button overrides the status on the object
	 * it stores.
	 */
	private int status = 0;
	boolean isEdit;
	boolean isCompile;
	CustomMassage editMassage;
	CustomProgramDao customProgramDao;
	CustomDialog customDialog;

	@Override
	protected void initData() {
		super.initData();
		customDialog = new CustomDialog(this, 400, 300, R.style.custom_dialog,
				true);
		editMassage = (CustomMassage) getIntent().getSerializableExtra(
				"massage");
		// Edit mode is taken only from the "massage" extra; it decides which of the start and save
		// buttons is shown.
		isEdit = editMassage != null;
		customProgramDao = CustomProgramDao.getInstance();
		programManager = ProgramManager.getInstance(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.custom_massage_layout);

		llt_name = (LinearLayout) findViewById(R.id.name_llt);
		rg_keyPart = (RadioGroup) findViewById(R.id.keypart_rg);
		rg_massagePreference = (RadioGroup) findViewById(R.id.massagepreference_rg);
		rg_massageType = (RadioGroup) findViewById(R.id.massage_type_rg);
		rg_pressure = (RadioGroup) findViewById(R.id.pressure_rg);
		rg_speed = (RadioGroup) findViewById(R.id.speed_rg);
		rg_useAim = (RadioGroup) findViewById(R.id.useaim_rg);
		rg_useTime = (RadioGroup) findViewById(R.id.usetime_rg);
		rg_power = (RadioGroup) findViewById(R.id.power_rg);
		rg_width = (RadioGroup) findViewById(R.id.width_rg);
		et_name = (EditText) findViewById(R.id.custom_name_et);
		setTopText(R.string.custom_program2);
		bt_start = (Button) findViewById(R.id.btn_start);
		bt_save =(Button)findViewById(R.id.btn_save);
		if (isEdit) {
			setEdit();
		} else {
			setStart();
		}
	}

	public void setStart() {

	}

	/**
	 * Checks, in each group, the child at the index given by the stored value, so keyPart 2 checks
	 * the third child. Every child must be a RadioButton, and child i's tag must read "i" for
	 * getCustomMassage to read the same value back.
	 */
	public void setEdit() {
		et_name.setText(editMassage.getName());
		bt_save.setVisibility(View.VISIBLE);
		bt_start.setVisibility(View.GONE);
		((RadioButton) rg_keyPart.getChildAt(editMassage.getKeyPart()))
				.setChecked(true);
		((RadioButton) rg_massagePreference.getChildAt(editMassage
				.getMassagePreference())).setChecked(true);
		((RadioButton) rg_massageType.getChildAt(editMassage.getMassageType()))
				.setChecked(true);
		((RadioButton) rg_power.getChildAt(editMassage.getPower()))
				.setChecked(true);
		((RadioButton) rg_pressure.getChildAt(editMassage.getPressure()))
				.setChecked(true);
		((RadioButton) rg_speed.getChildAt(editMassage.getSpeed()))
				.setChecked(true);
		((RadioButton) rg_useAim.getChildAt(editMassage.getUseAim()))
				.setChecked(true);
		((RadioButton) rg_useTime.getChildAt(editMassage.getUseTime()))
				.setChecked(true);
		((RadioButton) rg_width.getChildAt(editMassage.getWidth()))
				.setChecked(true);
	}

	@Override
	protected void initListener() {
		super.initListener();
		bt_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a connection nothing is built; the dialog leads to the scan screen
				// instead.
				if (MyConstant.isBleConnect) {
					// The program is parked in the shared MyConstant field rather than put in the
					// intent; CustomSelectMassageActivity's add flow later names and stores that
					// same object.
					MyConstant.customProgramForAdd = getCustomMassage();
					Intent intent = new Intent(CustomMassageActivity.this,MoreProgramActivity.class);
					intent.putExtra("custom", true);
					startActivity(intent);
				}else {
					showNoconnectDialog();
				}

				
			}
		});
		
		bt_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The object is built fresh from the form, so it takes the edited row's id and
				// programId; its status becomes 3 when programId is 0 and 1 otherwise.
				CustomMassage updated = getCustomMassage();
				updated.setId(editMassage.getId());
				updated.setProgramId(editMassage.getProgramId());
				updated.setStatus(editMassage.getProgramId() == 0 ? 3 : 1);
				customProgramDao.update(updated);
				// intent is an inherited field, re-targeted here rather than created anew.
				intent.setClass(CustomMassageActivity.this, CustomSelectMassageActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Each group must have a checked button whose tag is a decimal string: the value is the parsed
	 * tag, so a checked button tagged "1" gives 1. The fields are overwritten on each call and the
	 * result is also kept in customMassage.
	 */
	private CustomMassage getCustomMassage() {
		name = et_name.getText().toString();
		useTime = Integer.parseInt((String) findViewById(
				rg_useTime.getCheckedRadioButtonId()).getTag());
		useAim = Integer.parseInt((String) findViewById(
				rg_useAim.getCheckedRadioButtonId()).getTag());
		keyPart = Integer.parseInt((String) findViewById(
				rg_keyPart.getCheckedRadioButtonId()).getTag());
		massageType = Integer.parseInt((String) findViewById(
				rg_massageType.getCheckedRadioButtonId()).getTag());
		massagePreference = Integer.parseInt((String) findViewById(
				rg_massagePreference.getCheckedRadioButtonId()).getTag());
		speed = Integer.parseInt((String) findViewById(
				rg_speed.getCheckedRadioButtonId()).getTag());
		pressure = Integer.parseInt((String) findViewById(
				rg_pressure.getCheckedRadioButtonId()).getTag());
		power = Integer.parseInt((String) findViewById(
				rg_power.getCheckedRadioButtonId()).getTag());
		width = Integer.parseInt((String) findViewById(
				rg_width.getCheckedRadioButtonId()).getTag());
		status = 3;
		customMassage = new CustomMassage(name, useTime, useAim, keyPart,
				massageType, massagePreference, speed, pressure, power, width,
				status);
		return customMassage;
	}
	
	
	/**
	 * Builds the dialog content anew on each call but reuses the one customDialog, showing it only
	 * when it is not already showing; its button, relabelled to reconnect, closes the dialog and
	 * opens Ble3ScanActivity.
	 */
	public void showNoconnectDialog() {
		View myView = LayoutInflater.from(this).inflate(
				R.layout.reconnect_dialog_layout, null);
		((LinearLayout) myView.findViewById(R.id.noconnect_llt))
				.setVisibility(View.VISIBLE);
		((LinearLayout) myView.findViewById(R.id.dialog_bg_llt))
				.setBackgroundResource(R.drawable.reconnect_bg);
		((Button) myView.findViewById(R.id.reconnect_cancel_btn))
				.setText(R.string.reconnect);
		customDialog.setContentView(myView);
		customDialog.setCancelable(true);
		((Button) myView.findViewById(R.id.reconnect_cancel_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						customDialog.dismiss();
						intent.setClass(CustomMassageActivity.this,
								Ble3ScanActivity.class);
						startActivity(intent);
					}
				});
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}
}
