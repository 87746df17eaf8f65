/*
 * Holds app-wide static state that screens read and write directly: storage paths, the server
 * address and the image URL built from it, preference names, connection and edit flags, and
 * program lists. Nothing here synchronizes access, so each field holds whatever the last writer
 * stored.
 */
package com.prirefen.fitnesschair.Globle;

import android.os.Environment;
import android.widget.Toast;

import com.prirefen.fitnesschair.data.CustomMassage;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.view.adapter.BlueDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyConstant {

	public static String[] modeNames;
	public static String weatherCity;
	/**
	 * Resolved once when the class loads, so both derived directories reflect external storage at
	 * that moment.
	 */
	public final static String FILE_ROOT = Environment
			.getExternalStorageDirectory()
			+ "/PrireFen";
	public static final String FILE_SCREENSHOT_DIR = FILE_ROOT + "/screenshot";
	public static final String FILE_BIN_DIR = FILE_ROOT + "/bin";
	/**网络IP*/
	public static final String IP = "server.example";
	/** sharepreferece文件名*/
	public static final String SP = "prirefen2";

	/**参数的key*/
	public static final String SP_UID = "prirefen_temp";
	/**登录账号名*/
	public static String Uid = "asd";
	/**
	 * Set true by BaseActivity.connectionResult on success and false by the reconnect dialog's
	 * cancel button.
	 */
	public static boolean isBleConnect = false;
	/**是否为新设备*/
	public static boolean isNewDevice = true;
	public static boolean isEditStatus = false;
	/**显示屏幕密度*/
	public static float device_density;
	public static int USE_TIME ;
	public static int nowAutoMasage = 0;
	/**
	 * Fixed at four slots, like massageProgramNet below; valid indexes are 0 to 3.
	 */
	public static int[] netMassageIds = new int[4];
	public static String rigistNumber = "";

	/**
	 * Built from IP when the class loads, so changing the host means changing only IP.
	 */
	public static final String imageUrl = "http://" + IP + "/file/g/";

	public static List<MassageProgram> MASSGES_PROGRAMS = new ArrayList<MassageProgram>();

	public static MassageProgram[] massageProgramNet = new MassageProgram[4];

	public static CustomMassage customProgramForAdd = null;
	public static BlueDeviceAdapter.BTListHolder nowHolder;
	public static Toast toast;

}
