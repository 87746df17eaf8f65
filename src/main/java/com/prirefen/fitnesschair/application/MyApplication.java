package com.prirefen.fitnesschair.application;

import com.prirefen.fitnesschair.DBmanager.DBHelper;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.bleServer.BluetoothLeService;
import com.prirefen.fitnesschair.musicServer.Mp3Service;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.library.console.al.AlApplication;

import java.io.File;

/**
 * The application: the chair console (from AlApplication), the classic Bluetooth manager, the
 * database, the music player and the Bluetooth LE link, all set up once at start.
 */
public class MyApplication extends AlApplication {
	private Mp3Service mp3Service;
	private BluetoothLeService mBluetoothLeService;

	@Override
	public void onCreate() {
		super.onCreate();
		ConnectionManager.getIntanse().init(this);
		ConnectionManager.getIntanse().register(true);
		DBHelper.init(this);
		new File(MyConstant.FILE_BIN_DIR).mkdirs();
		new File(MyConstant.FILE_SCREENSHOT_DIR).mkdirs();
		mp3Service = new Mp3Service(this);
		mBluetoothLeService = new BluetoothLeService(this);
	}

	public Mp3Service getMp3Service() {
		return mp3Service;
	}

	public BluetoothLeService getmBluetoothLeService() {
		return mBluetoothLeService;
	}
}
