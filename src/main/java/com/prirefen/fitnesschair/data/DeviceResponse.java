/*
 * Decodes raw byte frames from the chair into typed fields, choosing the layout by array length
 * alone. setValue is the only decoder. An 11- or 12-byte frame yields a flag from the second byte
 * and four 16-bit ids, which are also copied into the shared MyConstant.netMassageIds array. A
 * 17-byte frame unpacks bit fields from bytes 1 to 13, and a 1-byte frame only marks isInstall.
 * Everything else is a plain getter or setter, so callers run setValue first and then read the
 * fields. Nothing is cleared between calls, so values from an earlier frame persist after a frame
 * of another length.
 */
package com.prirefen.fitnesschair.data;

import com.prirefen.fitnesschair.Globle.MyConstant;

import java.io.Serializable;

public class DeviceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Massage type codes run from 1 to 7, while the 3-bit massageType decoded from res[1] spans 0
	 * to 7, so a decoded 0 matches none of these constants.
	 */
	public static final int MASSAGE_TYPE_kNEADING = 0x01;

	public static final int MASSAGE_TYPE_KNOCK = 0x02;

	public static final int MASSAGE_TYPE_KNOCK_kNEADING = 0x03;

	public static final int MASSAGE_TYPE_RAP = 0x04;
	public static final int MASSAGE_TYPE_FINGER = 0x05;
	public static final int MASSAGE_TYPE_RHYTHM = 0x06;
	public static final int MASSAGE_TYPE_BACK = 0x07;

	/**
	 * Holds the last array passed to setValue or setResData as the same reference, whatever its
	 * length, including lengths that setValue does not decode.
	 */
	byte[] resData;

	/**
	 * Set true by a 1-byte frame; setValue never sets it back to false.
	 */
	boolean isInstall;
	/**
	 * Both are set from res[1] of an 11- or 12-byte frame: 0xA5 sets isEdit and 0x85 sets
	 * isMassageId, so at most one is true after such a frame.
	 */
	boolean isMassageId, isEdit;
	/**
	 * Each id is a high-byte-first 16-bit pair, ranging from 0 to 65535.
	 */
	int netMassageId1, netMassageId2, netMassageId3, netMassageId4;

	// 0
	boolean is3D;
	boolean isLegFunction;
	boolean isNewDevice;
	int massageType;
	boolean isStandby;

	// 1
	int rouNinTouWidth;
	int moduleCenterSpeed;
	boolean cycleStandby;
	boolean isHot;
	int headWidth;
	int massageModuleSpeed;

	// 2
	int airpressure;
	int F_3D;
	boolean isAnion;

	// 3
	int runLeftTimeHigh5;
	int massageLocation;
	// 4
	int runLeftTimeLow7orError;
	/**
	 * Remaining run time combined from res[4] and res[5], ranging from 0 to 4095.
	 */
	int allSecond;

	// /5
	int footGasMotion;
	int shankGasMotion;
	int legGasMotion;
	int sitGasMotion;
	int armGasMotion;
	int cycleSpeed;
	// /6
	int chairState;
	int shoulderGasMotion;
	int backGasMotion;
	int neckGasMotion;
	// /7
	int moduleLocation;
	// /8
	int bodyTypeCheckLocation;
	int bodyTypeCheckResult;
	int shoulderAdjust;
	boolean isBodyTypeCheck;
	// /9
	int backEleModuleMotion;
	int shankEleModuleMotion;
	int gravity0orForWardEleModule;
	boolean is0g;
	// /10
	int runModel;
	int sound;
	boolean isSound;
	int buzzerModel;

	// /11
	int presetTime;
	int footGasProgram;
	int backGasProgram;
	int shoulderGasProgram;
	int sitGasProgram;
	int bodyGasProgram;
	int autoMassageProgram;
	int cycleDirection;

	int trick3D;
	int F3D;

	/**
	 * Set true by any 17-byte frame and never cleared by setValue, so it stays true after later
	 * frames of other lengths.
	 */
	boolean isReturnChairStatus;

	/**
	 * A null array is stored first and then throws NullPointerException on the length check. Any
	 * length other than 1, 11, 12 or 17 changes only resData. In a 17-byte frame, res[0] and
	 * res[14] to res[16] are not read. Each numbered field group n up to 10 comes from res[n + 1],
	 * and group 11 spans res[12] and res[13].
	 */
	public void setValue(byte[] res) {
		resData = res;

		// Both lengths read only res[1] to res[9], so the last one or two bytes are ignored.
		if (res.length == 11 | res.length == 12) {
			isEdit = (res[1] & 0xff) == 0xa5;
			isMassageId = (res[1] & 0xff) == 0x85;
			// The & 0xff turns the signed byte into 0 to 255 before scaling; without it, a byte
			// such as 0x90 would count as -112. For example, res[2]=0x01 and res[3]=0x2C give
			// 1*256 + 44 = 300.
			netMassageId1 = (res[2] & 0xff) * 256 + (res[3] & 0xff);
			netMassageId2 = (res[4] & 0xff) * 256 + (res[5] & 0xff);
			netMassageId3 = (res[6] & 0xff) * 256 + (res[7] & 0xff);
			netMassageId4 = (res[8] & 0xff) * 256 + (res[9] & 0xff);

			// Writes into a static array shared across the program, which must hold at least four
			// entries or this throws ArrayIndexOutOfBoundsException; every 11- or 12-byte frame
			// overwrites all four.
			MyConstant.netMassageIds[0] = netMassageId1;
			MyConstant.netMassageIds[1] = netMassageId2;
			MyConstant.netMassageIds[2] = netMassageId3;
			MyConstant.netMassageIds[3] = netMassageId4;

		} else if (res.length == 17) {

			isReturnChairStatus = true;

			// 0
			is3D = (res[1] & 0x01) == 0x01;
			// isLegFunction, isStandby and isHot are true when their bit is 0, unlike every other
			// flag here, which is true when its bit is 1.
			isLegFunction = (res[1] & 0x02) >> 1 == 0;
			isNewDevice = (res[1] & 0x04) >> 2 == 1;
			// Takes bits 3 to 5. For example, res[1]=0x1A is 00011010; & 0x38 gives 0x18, and >> 3
			// gives 3, the value of MASSAGE_TYPE_KNOCK_kNEADING.
			massageType = (res[1] & 0x38) >> 3;
			isStandby = (res[1] & 0x40) >> 6 == 0;

			// 1
			rouNinTouWidth = res[2] & 0x03;
			// A 3-bit value from bits 2 to 4, ranging from 0 to 7.
			moduleCenterSpeed = (res[2] & 0x1c) >> 2;

			// This line shifts before masking, but the mask after the shift still drops any
			// sign-extended bits, so the result is bit 5 as 0 or 1.
			cycleStandby = ((res[2] >> 5) & 0x01) == 1;
			isHot = (res[2] & 0x40) >> 6 == 0;

			// No mask in this frame includes 0x80, so bit 7 of every status byte is ignored and
			// sign extension of negative bytes never reaches a result.
			airpressure = res[3] & 0x07;
			F_3D = (res[3] & 0x38) >> 3;
			isAnion = (res[3] & 0x40) >> 6 == 1;

			// The upper 5 bits of a 12-bit time value whose low 7 bits come from res[5].
			runLeftTimeHigh5 = res[4] & 0x1f;
			massageLocation = (res[4] & 0x60) >> 5;

			runLeftTimeLow7orError = res[5] & 0x7f;
			// Joins 5 high bits and 7 low bits into a value from 0 to 4095, which is why the
			// multiplier is 128 rather than 256. For example, runLeftTimeHigh5=3 and
			// runLeftTimeLow7orError=10 give 3*128 + 10 = 394.
			allSecond = runLeftTimeHigh5 * 128 + runLeftTimeLow7orError;

			// Each single-bit field here is stored as an int of 0 or 1 rather than a boolean;
			// cycleSpeed takes bits 5 and 6, ranging from 0 to 3.
			footGasMotion = res[6] & 0x01;
			shankGasMotion = (res[6] & 0x02) >> 1;
			legGasMotion = (res[6] & 0x04) >> 2;
			sitGasMotion = (res[6] & 0x08) >> 3;
			armGasMotion = (res[6] & 0x10) >> 4;
			cycleSpeed = (res[6] & 0x60) >> 5;

			// The low nibble, ranging from 0 to 15, with the three 0-or-1 motion bits above it.
			chairState = res[7] & 0x0f;
			shoulderGasMotion = (res[7] & 0x10) >> 4;
			backGasMotion = (res[7] & 0x20) >> 5;
			neckGasMotion = (res[7] & 0x40) >> 6;

			// 5 bits, ranging from 0 to 31.
			moduleLocation = res[8] & 0x1f;

			// The low nibble gives 0 to 15, followed by two 0-or-1 fields and the 0x40 flag.
			bodyTypeCheckLocation = res[9] & 0x0f;
			bodyTypeCheckResult = (res[9] & 0x10) >> 4;
			shoulderAdjust = (res[9] & 0x20) >> 5;
			isBodyTypeCheck = (res[9] & 0x40) >> 6 == 1;

			// Three 2-bit fields, each from 0 to 3, plus the 0x40 flag.
			backEleModuleMotion = res[10] & 0x03;
			shankEleModuleMotion = (res[10] & 0x0c) >> 2;
			gravity0orForWardEleModule = (res[10] & 0x30) >> 4;
			is0g = (res[10] & 0x40) >> 6 == 1;

			runModel = res[11] & 0x01;
			// sound is a 3-bit level from 0 to 7 taken from bits 1 to 3, separate from the isSound
			// flag in bit 4.
			sound = (res[11] & 0x0e) >> 1;
			isSound = ((res[11] & 0x10) >> 4 == 1);
			buzzerModel = (res[11] & 0x60) >> 5;

			// presetTime is 2 bits from 0 to 3, followed by five single-bit program fields.
			presetTime = res[12] & 0x03;
			footGasProgram = (res[12] & 0x04) >> 2;
			backGasProgram = (res[12] & 0x08) >> 3;
			shoulderGasProgram = (res[12] & 0x10) >> 4;
			sitGasProgram = (res[12] & 0x20) >> 5;
			bodyGasProgram = (res[12] & 0x40) >> 6;

			// Bits 2 to 5 give 0 to 15, and cycleDirection takes the low 2 bits of the same byte.
			autoMassageProgram = (res[13] & 0x3c) >> 2;
			cycleDirection = res[13] & 0x03;

		} else if (res.length == 1) {
			// The value of the single byte is not checked, so any 1-byte frame marks isInstall.
			isInstall = true;
		}

	}

	public byte[] getResData() {
		return resData;
	}

	/**
	 * Replaces the stored array without decoding it, so the parsed fields keep the values from the
	 * last setValue.
	 */
	public void setResData(byte[] resData) {
		this.resData = resData;
	}

	public int getRouNinTouWidth() {
		return rouNinTouWidth;
	}

	public void setRouNinTouWidth(int rouNinTouWidth) {
		this.rouNinTouWidth = rouNinTouWidth;
	}

	public int getModuleCenterSpeed() {
		return moduleCenterSpeed;
	}

	public void setModuleCenterSpeed(int moduleCenterSpeed) {
		this.moduleCenterSpeed = moduleCenterSpeed;
	}

	public boolean isCycleStandby() {
		return cycleStandby;
	}

	public void setCycleStandby(boolean cycleStandby) {
		this.cycleStandby = cycleStandby;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public int getAirpressure() {
		return airpressure;
	}

	public void setAirpressure(int airpressure) {
		this.airpressure = airpressure;
	}

	public int getF_3D() {
		return F_3D;
	}

	public void setF_3D(int f_3d) {
		F_3D = f_3d;
	}

	public boolean isAnion() {
		return isAnion;
	}

	public void setAnion(boolean isAnion) {
		this.isAnion = isAnion;
	}

	public int getRunLeftTimeHigh5() {
		return runLeftTimeHigh5;
	}

	public void setRunLeftTimeHigh5(int runLeftTimeHigh5) {
		this.runLeftTimeHigh5 = runLeftTimeHigh5;
	}

	public int getMassageLocation() {
		return massageLocation;
	}

	public void setMassageLocation(int massageLocation) {
		this.massageLocation = massageLocation;
	}

	public int getRunLeftTimeLow7orError() {
		return runLeftTimeLow7orError;
	}

	public void setRunLeftTimeLow7orError(int runLeftTimeLow7orError) {
		this.runLeftTimeLow7orError = runLeftTimeLow7orError;
	}

	public int getFootGasMotion() {
		return footGasMotion;
	}

	public void setFootGasMotion(int footGasMotion) {
		this.footGasMotion = footGasMotion;
	}

	public int getShankGasMotion() {
		return shankGasMotion;
	}

	public void setShankGasMotion(int shankGasMotion) {
		this.shankGasMotion = shankGasMotion;
	}

	public int getLegGasMotion() {
		return legGasMotion;
	}

	public void setLegGasMotion(int legGasMotion) {
		this.legGasMotion = legGasMotion;
	}

	public int getSitGasMotion() {
		return sitGasMotion;
	}

	public void setSitGasMotion(int sitGasMotion) {
		this.sitGasMotion = sitGasMotion;
	}

	public int getArmGasMotion() {
		return armGasMotion;
	}

	public void setArmGasMotion(int armGasMotion) {
		this.armGasMotion = armGasMotion;
	}

	public int getCycleSpeed() {
		return cycleSpeed;
	}

	public void setCycleSpeed(int cycleSpeed) {
		this.cycleSpeed = cycleSpeed;
	}

	public int getChairState() {
		return chairState;
	}

	public void setChairState(int chairState) {
		this.chairState = chairState;
	}

	public int getShoulderGasMotion() {
		return shoulderGasMotion;
	}

	public void setShoulderGasMotion(int shoulderGasMotion) {
		this.shoulderGasMotion = shoulderGasMotion;
	}

	public int getBackGasMotion() {
		return backGasMotion;
	}

	public void setBackGasMotion(int backGasMotion) {
		this.backGasMotion = backGasMotion;
	}

	public int getNeckGasMotion() {
		return neckGasMotion;
	}

	public void setNeckGasMotion(int neckGasMotion) {
		this.neckGasMotion = neckGasMotion;
	}

	public int getModuleLocation() {
		return moduleLocation;
	}

	public void setModuleLocation(int moduleLocation) {
		this.moduleLocation = moduleLocation;
	}

	public int getBodyTypeCheckLocation() {
		return bodyTypeCheckLocation;
	}

	public void setBodyTypeCheckLocation(int bodyTypeCheckLocation) {
		this.bodyTypeCheckLocation = bodyTypeCheckLocation;
	}

	public int getBodyTypeCheckResult() {
		return bodyTypeCheckResult;
	}

	public void setBodyTypeCheckResult(int bodyTypeCheckResult) {
		this.bodyTypeCheckResult = bodyTypeCheckResult;
	}

	public int getShoulderAdjust() {
		return shoulderAdjust;
	}

	public void setShoulderAdjust(int shoulderAdjust) {
		this.shoulderAdjust = shoulderAdjust;
	}

	public boolean isBodyTypeCheck() {
		return isBodyTypeCheck;
	}

	public void setBodyTypeCheck(boolean isBodyTypeCheck) {
		this.isBodyTypeCheck = isBodyTypeCheck;
	}

	public int getBackEleModuleMotion() {
		return backEleModuleMotion;
	}

	public void setBackEleModuleMotion(int backEleModuleMotion) {
		this.backEleModuleMotion = backEleModuleMotion;
	}

	public int getShankEleModuleMotion() {
		return shankEleModuleMotion;
	}

	public void setShankEleModuleMotion(int shankEleModuleMotion) {
		this.shankEleModuleMotion = shankEleModuleMotion;
	}

	public int getGravity0orForWardEleModule() {
		return gravity0orForWardEleModule;
	}

	public void setGravity0orForWardEleModule(int gravity0orForWardEleModule) {
		this.gravity0orForWardEleModule = gravity0orForWardEleModule;
	}

	public boolean isIs0g() {
		return is0g;
	}

	public void setIs0g(boolean is0g) {
		this.is0g = is0g;
	}

	public int getRunModel() {
		return runModel;
	}

	public void setRunModel(int runModel) {
		this.runModel = runModel;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public boolean isSound() {
		return isSound;
	}

	/**
	 * Overloads setSound(int); passing an int selects the other overload, which sets the level
	 * instead of the flag.
	 */
	public void setSound(boolean isSound) {
		this.isSound = isSound;
	}

	public int getBuzzerModel() {
		return buzzerModel;
	}

	public void setBuzzerModel(int buzzerModel) {
		this.buzzerModel = buzzerModel;
	}

	public int getPresetTime() {
		return presetTime;
	}

	public void setPresetTime(int presetTime) {
		this.presetTime = presetTime;
	}

	public int getFootGasProgram() {
		return footGasProgram;
	}

	public void setFootGasProgram(int footGasProgram) {
		this.footGasProgram = footGasProgram;
	}

	public int getBackGasProgram() {
		return backGasProgram;
	}

	public void setBackGasProgram(int backGasProgram) {
		this.backGasProgram = backGasProgram;
	}

	public int getShoulderGasProgram() {
		return shoulderGasProgram;
	}

	public void setShoulderGasProgram(int shoulderGasProgram) {
		this.shoulderGasProgram = shoulderGasProgram;
	}

	public int getSitGasProgram() {
		return sitGasProgram;
	}

	public void setSitGasProgram(int sitGasProgram) {
		this.sitGasProgram = sitGasProgram;
	}

	public int getBodyGasProgram() {
		return bodyGasProgram;
	}

	public void setBodyGasProgram(int bodyGasProgram) {
		this.bodyGasProgram = bodyGasProgram;
	}

	public int getAutoMassageProgram() {
		return autoMassageProgram;
	}

	public void setAutoMassageProgram(int autoMassageProgram) {
		this.autoMassageProgram = autoMassageProgram;
	}

	public int getCycleDirection() {
		return cycleDirection;
	}

	public void setCycleDirection(int cycleDirection) {
		this.cycleDirection = cycleDirection;
	}

	public int getTrick3D() {
		return trick3D;
	}

	public void setTrick3D(int trick3d) {
		trick3D = trick3d;
	}

	public int getF3D() {
		return F3D;
	}

	public void setF3D(int f3d) {
		F3D = f3d;
	}

	public static int getMassageTypeKneading() {
		return MASSAGE_TYPE_kNEADING;
	}

	public static int getMassageTypeKnock() {
		return MASSAGE_TYPE_KNOCK;
	}

	public static int getMassageTypeKnockKneading() {
		return MASSAGE_TYPE_KNOCK_kNEADING;
	}

	public static int getMassageTypeRap() {
		return MASSAGE_TYPE_RAP;
	}

	public static int getMassageTypeFinger() {
		return MASSAGE_TYPE_FINGER;
	}

	public static int getMassageTypeRhythm() {
		return MASSAGE_TYPE_RHYTHM;
	}

	public static int getMassageTypeBack() {
		return MASSAGE_TYPE_BACK;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean isIs3D() {
		return is3D;
	}

	public void setIs3D(boolean is3d) {
		is3D = is3d;
	}

	public boolean isLegFunction() {
		return isLegFunction;
	}

	public void setLegFunction(boolean isLegFunction) {
		this.isLegFunction = isLegFunction;
	}

	public boolean isNewDevice() {
		return isNewDevice;
	}

	public void setNewDevice(boolean isNewDevice) {
		this.isNewDevice = isNewDevice;
	}

	public int getMassageType() {
		return massageType;
	}

	public void setMassageType(int massageType) {
		this.massageType = massageType;
	}

	public boolean isStandby() {
		return isStandby;
	}

	public void setStandby(boolean isStandby) {
		this.isStandby = isStandby;
	}

	public int getHeadWidth() {
		return headWidth;
	}

	public void setHeadWidth(int headWidth) {
		this.headWidth = headWidth;
	}

	public int getMassageModuleSpeed() {
		return massageModuleSpeed;
	}

	public void setMassageModuleSpeed(int massageModuleSpeed) {
		this.massageModuleSpeed = massageModuleSpeed;
	}

	public int getAllSecond() {
		return allSecond;
	}

	/**
	 * Sets the total directly without updating runLeftTimeHigh5 or runLeftTimeLow7orError, so the
	 * three can disagree until the next 17-byte frame.
	 */
	public void setAllSecond(int allSecond) {
		this.allSecond = allSecond;
	}

	public int getNetMassageId1() {
		return netMassageId1;
	}

	/**
	 * Changes only this object; MyConstant.netMassageIds keeps the value copied by setValue.
	 */
	public void setNetMassageId1(int netMassageId1) {
		this.netMassageId1 = netMassageId1;
	}

	public int getNetMassageId2() {
		return netMassageId2;
	}

	public void setNetMassageId2(int netMassageId2) {
		this.netMassageId2 = netMassageId2;
	}

	public int getNetMassageId3() {
		return netMassageId3;
	}

	public void setNetMassageId3(int netMassageId3) {
		this.netMassageId3 = netMassageId3;
	}

	public int getNetMassageId4() {
		return netMassageId4;
	}

	public void setNetMassageId4(int netMassageId4) {
		this.netMassageId4 = netMassageId4;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public boolean isMassageId() {
		return isMassageId;
	}

	public void setMassageId(boolean isMassageId) {
		this.isMassageId = isMassageId;
	}

	public boolean isReturnChairStatus() {
		return isReturnChairStatus;
	}

	public void setReturnChairStatus(boolean isReturnChairStatus) {
		this.isReturnChairStatus = isReturnChairStatus;
	}

}
