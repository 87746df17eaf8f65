/*
 * Defines numeric key codes and static builders for the byte frames that carry them. Every frame
 * starts with SOI 0xF0 and ends with EOI 0xF1, and the byte before EOI is a checksum: the bitwise
 * complement of the sum of the bytes between SOI and the checksum, masked to 7 bits. setCommond
 * wraps one key code in a five-byte frame, while the edit-mode and install/delete builders make
 * eight-byte frames with 0xA5 as the second byte. Each method allocates a new array per call and
 * no state is shared.
 */
package com.prirefen.fitnesschair.data;

public class DeviceRequest {
    //功能键码
    public static final int CONTROL_CODE = 0x82;	//控制键码
    /**
     * SOI and EOI have the high bit set, while every checksum is masked to 0x00..0x7F, so a
     * checksum byte can never equal either frame marker.
     */
    public static final int SOI = 0xf0;	//开始码
    public static final int EOI = 0xF1;	//结束码
    public static final int H10_KEY_NONE = 0x7F;	//没有按键按下
    public static final int H10_KEY_RESET = 0x7E;	//复位
    public static final int H10_KEY_POWER_SWITCH = 0x01;	//电源开关
    public static final int H10_KEY_MENU = 0x02;	//菜单
    /**
     * Movements come as START/STOP pairs on consecutive codes, even for start and odd for stop, so
     * a caller sends the START code and later the STOP code to end the motion.
     */
    public static final int H10_KEY_BACKPAD_UP_START = 0x64;	//背部上线
    public static final int H10_KEY_BACKPAD_UP_STOP = 0x65;	//背部上形成
    public static final int H10_KEY_BACKPAD_DOWN_START = 0x66;	//背部下形成
    public static final int H10_KEY_BACKPAD_DOWN_STOP = 0x67;	//背部下形成
    public static final int H10_KEY_NECK_SHOULDER_AUTO = 0x14;	//颈肩自动
    public static final int H10_KEY_BACK_WAIST_AUTO = 0x15;	//背腰自动
    public static final int H10_KEY_LEGPAD_UP_START = 0x68;	//腿托上形成
    public static final int H10_KEY_LEGPAD_UP_STOP = 0x69;	//腿托上形成
    public static final int H10_KEY_LEGPAD_DOWN_START = 0x6A;	//腿托下形成
    public static final int H10_KEY_LEGPAD_DOWN_STOP = 0x6B;	//腿托下形成
    public static final int H10_KEY_LEGPAD_EXTEND_START = 0x6C;	//腿托伸出形成
    public static final int H10_KEY_LEGPAD_EXTEND_STOP = 0x6D;	//腿托伸出形成
    public static final int H10_KEY_LEGPAD_CONTRACT_START = 0x6E;	//腿托收回形成
    public static final int H10_KEY_LEGPAD_CONTRACT_STOP = 0x6F;	//腿托收回形成
    /**
     * ZERO_START and NETCLOUD share 0x70, so both produce the same frame and the receiver cannot
     * tell them apart.
     */
    public static final int H10_KEY_ZERO_START = 0x70;	//所有部位归零键按下
    public static final int H10_KEY_NETCLOUD = 0x70;	//云技术
    public static final int H10_KEY_WALK_UP_START = 0x60;	//行走背腰上
    public static final int H10_KEY_WALK_UP_STOP = 0x61;	//行走背腰上
    public static final int H10_KEY_WALK_DOWN_START = 0x62;	//行走背腰下
    public static final int H10_KEY_WALK_DOWN_STOP = 0x63;	//行走背腰下
    /**
     * 0x14 is shared by NECK_SHOULDER_AUTO, CHAIR_UP_BACK and CHAIR_AUTO_4, and 0x15 by
     * BACK_WAIST_AUTO, CHAIR_DOWN_BACK and CHAIR_AUTO_5; the name chosen changes nothing on the
     * wire.
     */
    public static final int H10_KEY_CHAIR_UP_BACK = 0x14;	//椅背自动
    public static final int H10_KEY_CHAIR_DOWN_BACK = 0x15;	//座舱自动
    public static final int H10_KEY_CHAIR_AUTO_0 = 0x10;	//椅背自动--自动--模式
    public static final int H10_KEY_CHAIR_AUTO_1 = 0x11;	//座背自动--自动--高低背
    public static final int H10_KEY_CHAIR_AUTO_2 = 0x12;	//座背自动--自动--3D腰
    public static final int H10_KEY_CHAIR_AUTO_3 = 0x13;	//座背自动--自动--独立澡
    public static final int H10_KEY_CHAIR_AUTO_4 = 0x14;	//座背自动--自动--腿托
    public static final int H10_KEY_CHAIR_AUTO_5 = 0x15;	//座背自动--自动
    public static final int H10_KEY_HEAT_ON = 0x27;	//加热
    public static final int H10_KEY_HEAT = 0x27;	//加热
    public static final int H10_KEY_BLUETOOTH_POWER_SWITCH = 0x53;	//蓝牙模块电源开关
    public static final int H10_KEY_OZON_SWITCH = 0x38;	//臭氧开关
    public static final int H10_KEY_3DMODE_1 = 0x39;	//3D动作行进--上下行进
    /**
     * Same value as 3DMODE_1 (0x39); which meaning applies is not decided by the byte.
     */
    public static final int H10_KEY_SPEED_DECREASE = 0x39;	//3D动作--速度减小
    public static final int H10_KEY_3DMODE_2 = 0x3a;	//3D动作行进--蝶形行进
    public static final int H10_KEY_3DMODE_3 = 0x3b;	//3D动作行进--平安边按摩(高低速)
    public static final int H10_KEY_3DMODE = 0x3D;	//3D模式按下
    public static final int H10_KEY_AIRBAG_LEG = 0x40;	//气囊按腿
    public static final int H10_KEY_AIRBAG_ARM = 0x41;	//气囊按手
    public static final int H10_KEY_AIRBAG_WAIST = 0x42;	//气囊按腰
    public static final int H10_KEY_AIRBAG_BUTTOCKS = 0x43;	//气囊按臀
    public static final int H10_KEY_AIRBAG_AUTO = 0x44;	//气囊自动
    public static final int H10_KEY_AIRBAG_STRENGTH_WEAK = 0x45;	//气囊压力减小
    public static final int H10_KEY_AIRBAG_STRENGTH_MIDDLE = 0x47;	//气囊压力不变
    public static final int H10_KEY_AIRBAG_STRENGTH_STRONG = 0x49;	//气囊压力加重
    public static final int H10_KEY_AIRBAG_STRENGTH_OFF = 0x4A;	//气囊关闭
    /**
     * STRENGTH_1 to STRENGTH_5 run 0x45..0x49 and overlap WEAK (0x45), MIDDLE (0x47) and STRONG
     * (0x49) above.
     */
    public static final int H10_KEY_AIRBAG_STRENGTH_1 = 0x45;	//气囊自动--无
    public static final int H10_KEY_AIRBAG_STRENGTH_2 = 0x46;	//气囊自动--低档
    public static final int H10_KEY_AIRBAG_STRENGTH_3 = 0x47;	//气囊自动--中档
    public static final int H10_KEY_AIRBAG_STRENGTH_4 = 0x48;	//气囊自动--高档
    public static final int H10_KEY_AIRBAG_STRENGTH_5 = 0x49;	//气囊自动--超高档
    public static final int H10_KEY_WORK_TIME_10MIN = 0x50;	//工作时间10分钟
    public static final int H10_KEY_WORK_TIME_20MIN = 0x51;	//工作时间20分钟
    public static final int H10_KEY_WORK_TIME_30MIN = 0x52;	//工作时间30分钟
    public static final int H10_KEY_3D_STRENGTH = 0x57;	//3D强度
    public static final int H10_KEY_3DSPEED_1 = 0x58;	//3D速度
    public static final int H10_KEY_3DSPEED_2 = 0x59;
    public static final int H10_KEY_3DSPEED_3 = 0x5A;
    public static final int H10_KEY_3DSPEED_4 = 0x5B;
    public static final int H10_KEY_3DSPEED_5 = 0x5C;
    public static final int H10_KEY_BACK_LIGHT_SLOW = 0x55;	//背灯渐慢
    public static final int H10_KEY_BACK_LIGHT_MED = 0x56;	// 背灯渐中
    /**
     * Shares 0x57 with H10_KEY_3D_STRENGTH.
     */
    public static final int H10_KEY_BACK_LIGHT_HIGH = 0x57;	// 背灯渐快
    public static final int H10_KEY_KNEAD = 0x20;	//揉捏
    public static final int H10_KEY_KNOCK = 0x21;	//捶击
    public static final int H10_KEY_PRESS = 0x22;	//指压
    public static final int H10_KEY_SOFT_KNOCK = 0x23;	//轻拍
    public static final int H10_KEY_WAVELET = 0x24;	//捶背
    public static final int H10_KEY_MANUAL = 0x25;	//手动
    public static final int H10_KEY_MUSIC = 0x26;	//背乐
    public static final int H10_KEY_LOCATE_PART = 0x28;	//局部定位
    public static final int H10_KEY_LOCATE_POINT = 0x29;	//点位定位
    public static final int H10_KEY_LOCATE_FULL = 0x2A;	//全身定位
    public static final int H10_KEY_WIDTH_MIN = 0x2B;	//宽度最窄
    public static final int H10_KEY_WIDTH_MED = 0x2C;	//宽度适中
    public static final int H10_KEY_WIDTH_MAX = 0x2D;	//宽度最宽
    public static final int H10_KEY_SPEED_1 = 0x2e;	//速度1
    public static final int H10_KEY_SPEED_2 = 0x2f;	//速度2
    public static final int H10_KEY_SPEED_3 = 0x30;	//速度3
    public static final int H10_KEY_SPEED_4 = 0x31;	//速度4
    public static final int H10_KEY_SPEED_5 = 0x32;	//速度5
    public static final int H10_KEY_SPEED_6 = 0x33;	//速度6
    public static final int H10_KEY_WHEEL_SPEED_SLOW = 0x34;	//滚轮舒缓
    public static final int H10_KEY_WHEEL_SPEED_MED = 0x35;	//滚轮中等
    public static final int H10_KEY_WHEEL_SPEED_FAST = 0x36;	//滚轮快
    public static final int H10_KEY_WHEEL_SPEED_OFF = 0x37;	//滚轮关闭
    /**
     * These two codes are above 0x7F, so the (byte) cast in setCommond makes them negative; the
     * checksum still comes out right because only the low 7 bits are kept.
     */
    public static final int H10_KEY_WIDTH_INCREASE = 0x90;	//宽度角度增大
    public static final int H10_KEY_WIDTH_DECREASE = 0x91;	//宽度角度减小




    /**
     * Returns F0 83 code checksum F1; only the low 8 bits of the argument reach the frame.
     */
    public static byte[] setCommond (int commond){
        byte[] mes =new byte[5];
       mes [0]=(byte) SOI;
        mes [1]=(byte) 0x83;
        mes [4]= (byte) EOI;
        // Checksum example: for 0x01 the sum is 0x83+0x01=0x84, its complement masked to 7 bits is
        // 0x7B, giving F0 83 01 7B F1. For 0x90 the sum is 0x113, whose low byte 0x13 gives a
        // checksum of 0x6C. Java's signed bytes do not change the result, because the mask drops
        // every bit that sign extension sets.
        mes [2]= (byte) (commond);
        //校验码
        mes[3] =(byte) ((~(mes[1]+mes[2])) & 0x7F);
        return mes;
    }

    /**
     * Builds the frame F0 A5 10 00 00 00 4A F1; bytes 3 to 5 stay zero.
     */
    public static  byte[] startEditMode(){
        // 0x4A is the same checksum rule applied to A5+10+00+00+00=0xB5.
        byte[] commond=new byte[8];
        commond[0]=(byte) 0xF0;
        commond[1]=(byte) 0xA5;
        commond[2]=(byte) 0x10;
        commond[6]=(byte) 0x4A;
        commond[7]=(byte) 0xF1;
        return commond;
    }
    /**
     * Same frame as startEditMode with sub-code 0x11 instead of 0x10; its checksum 0x49 is the
     * complement of 0xB5+1=0xB6, masked to 7 bits.
     */
    public static  byte[] endEditMode(){
        byte[] commond=new byte[8];
        commond[0]=(byte) 0xF0;
        commond[1]=(byte) 0xA5;
        commond[2]=(byte) 0x11;
        commond[6]=(byte) 0x49;
        commond[7]=(byte) 0xF1;
        return commond;
    }
    /**
     *   安放安摩
     * */
    public static  byte[] installMassage(int massageNumber){
        // Frame F0 A5 10 01 n n checksum F1: operation byte 0x01 and the number repeated in bytes
        // 4 and 5, truncated to its low 8 bits.
        byte[] commond=new byte[8];
        commond[0]=(byte) 0xF0;
        commond[1]=(byte) 0xA5;
        commond[2]=(byte) 0x10;
        commond[3]=(byte) 0x01;
        // This preset value is replaced once bytes 4 and 5 are filled, because the checksum
        // depends on them.
        commond[6]=(byte) 0x4A;
        commond[7]=(byte) 0xF1;
        commond[4]=(byte) massageNumber;
        commond[5]=(byte) massageNumber;
        // Example for massageNumber 1: A5+10+01+01+01=0xB8, whose complement masked to 7 bits
        // gives 0x47, so the frame is F0 A5 10 01 01 01 47 F1.
        commond[6]= (byte) (~(commond[1]+commond[2]+commond[3]+commond[4]+commond[5]) & 0x7F);
        return commond;
    }
    /**
     * 删除安摩
     */
    public static  byte[] deleteMassage(int massageNumber){

        // Identical layout to installMassage except that operation byte 3 is 0x02.
        byte[] commond=new byte[8];
        commond[0]=(byte) 0xF0;
        commond[1]=(byte) 0xA5;
        commond[2]=(byte) 0x10;
        commond[3]=(byte) 0x02;
        commond[6]=(byte) 0x4A;
        commond[7]=(byte) 0xF1;
        commond[4]=(byte) massageNumber;
        commond[5]=(byte) massageNumber;
        // The checksum is recomputed after the number is written; for massageNumber 1 the sum is
        // 0xB9, giving 0x46, so the frame is F0 A5 10 02 01 01 46 F1.
        commond[6]= (byte) (~(commond[1]+commond[2]+commond[3]+commond[4]+commond[5]) & 0x7F);
        return commond;
    }
}
