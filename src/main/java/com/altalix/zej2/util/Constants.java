/*
 * Shared static values for the whole app: app identity strings, the photo directory,
 * SharedPreferences and Intent extra keys, status codes, hex frame headers and reply tags for the
 * lock protocol, and a group of process-wide state fields and flags. None of them is final, so any
 * code can reassign any of them. Values last only as long as the process, since nothing here saves
 * them.
 */
package com.altalix.zej2.util;

import android.os.Environment;

public class Constants {

	public static String AppName = "zej2";
	public static String PLATFORM = "1";
	public static String AppVersion1 = "1";
	public static String AppVersion2 = "2";
	public static String AppVersion3 = "3";

	/**
	 * Built once when the class loads, so later changes to AppName do not change this path.
	 */
	public static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + AppName;

	// SharedPreferences 键
	public static String UCODE = "ucode";
	public static String UID = "uid";
	public static String UPHONE = "uphone";
	public static String EID = "eid";
	public static String PUBKEY = "pubkey";
	public static String STANDALONE = "standalone";
	public static String BOXEID = "boxeid";

	// Intent 参数键
	public static String CMDKEYLISTMODEL = "cmdkeylistmodel";
	public static String ENAME = "ename";
	public static String EPID = "epid";
	public static String ISADMIN = "isadmin";
	public static String ISMANUALOPENLOCK = "manualopenlock";
	public static String ISONLINE = "eonline";
	public static String OWNER = "owner";
	public static String QRCODE = "qrcode";
	public static String TOKEN = "token";
	public static String USTATUS = "ustatus";

	/**
	 * These are the string forms of the admin flag; compare them with equals, not ==.
	 */
	public static String isAdmin = "1";
	public static String isNotAdmin = "0";

	public static int CONVENIENT_AUTO = 1;
	public static int CONVENIENT_NOTAUTO = 0;

	public static int BINDRESULT_OK = 1;
	public static int BINDRESULT_FAIL = 2;

	/**
	 * BTKEY_REGISTER0 and BTKEY_STATE0 share the value 0, and the two 1 values match too, so a
	 * number alone cannot tell which set it belongs to.
	 */
	public static int BTKEY_REGISTER0 = 0;
	public static int BTKEY_REGISTER1 = 1;
	public static int BTKEY_STATE0 = 0;
	public static int BTKEY_STATE1 = 1;
	public static int BTKEY_STATE2 = 2;
	public static int BTKEY_STATE3 = 3;
	public static int BTKEY_STATE4 = 4;
	public static int BTKEY_STATE5 = 5;

	public static int GETLOCK_FSTATUS0 = 0;
	public static int GETLOCK_FSTATUS1 = 1;
	public static int GETLOCK_FSTATUS2 = 2;
	public static int GETLOCK_FSTATUS3 = 3;
	public static int GETLOCK_FSTATUS4 = 4;
	public static int GETLOCK_FSTATUS5 = 5;

	public static int NOTICE_STATUS_OPEN = 1;
	public static int NOTICE_STATUS_CLOSE = 0;
	/**
	 * Unlike the int NOTICE_STATUS values above, the TYPE values are strings.
	 */
	public static String TYPE_ALL = "0";
	public static String TYPE_OPEN = "1";
	public static String TYPE_ALERT = "2";

	public static int SHOWKERBOARDTIME = 300;
	public static int HIDEKERBOARDTIME = 200;
	public static int dialogDelayTime = 10;

	/**
	 * AESCipher.encryptLock appends this digit to the hex plaintext until it reaches a multiple of
	 * 32 digits, with at least 32. A 26-digit input gets six of them to make 32, and a 40-digit
	 * input gets 24 to make 64. Changing it changes the cipher text of any command that needs
	 * padding.
	 */
	public static String COMPLETECHARACTER = "F";

	// 发给锁的帧头: 0xAA + 命令字 + 长度字节
	public static String CMD1_HEADER = "AA010F";// 开门: 请求随机数, 锁以 RECMD1 应答
	public static String CMD21_HEADER = "AA210F";// 绑定单独门锁
	public static String CMD2B_HEADER = "AA2B0F";// 接受单独门锁的管理员授权
	/**
	 * Every header in this group except CMD42_HEADER ends in the same last byte, so only the
	 * command byte tells them apart.
	 */
	public static String CMD2_HEADER = "AA020F";
	public static String CMD5_HEADER = "AA050F";
	public static String CMD22_HEADER = "AA220F";
	public static String CMD23_HEADER = "AA230F";
	public static String CMD24_HEADER = "AA240F";
	public static String CMD25_HEADER = "AA250F";
	public static String CMD26_HEADER = "AA260F";
	public static String CMD27_HEADER = "AA270F";
	public static String CMD28_HEADER = "AA280F";
	public static String CMD29_HEADER = "AA290F";
	public static String CMD2A_HEADER = "AA2A0F";
	public static String CMD31_HEADER = "AA310F";
	public static String CMD32_HEADER = "AA320F";
	public static String CMD33_HEADER = "AA330F";
	public static String CMD41_HEADER = "AA410F";
	public static String CMD42_HEADER = "AA4211";// 包体18字节: 起始节点 + 校验位 + 16字节数据
	public static String CMD43_HEADER = "AA430F";
	public static String CMD51_HEADER = "AA510F";
	public static String CMD52_HEADER = "AA520F";

	// 锁返回的帧头
	public static String RECMD1_HEADER = "AA010F";
	public static String RECMD2_HEADER = "AA0201";// 其后: 命令字 + 状态
	public static String CMD42_REHEADER = "AA4201";// 其后: 2字节请求偏移
	/**
	 * These are frame-start prefixes that include the header byte. They differ from the two-digit
	 * CMD21_TAG group below, even though the naming is shared.
	 */
	public static String CMD22_TAG = "AA22";
	public static String CMD25_TAG = "AA25";
	public static String CMD26_TAG = "AA26";
	/**
	 * This tag begins with CMD25_TAG, so any prefix check must test it first; otherwise every
	 * error reply also matches CMD25_TAG.
	 */
	public static String CMD25_ERRORTAG = "AA25FF";
	public static String CMD32_NULLTAG = "AA3200";

	// 应答中的命令字 (帧第4字节)
	public static String CMD21_TAG = "21";
	public static String CMD23_TAG = "23";
	public static String CMD24_TAG = "24";
	public static String CMD27_TAG = "27";
	public static String CMD28_TAG = "28";
	public static String CMD29_TAG = "29";
	/**
	 * This is the only tag in its group that contains a letter, so it is the only one where case
	 * matters; it is lowercase to match the comparison described below.
	 */
	public static String CMD2B_TAG = "2b";
	public static String CMD31_TAG = "31";
	public static String CMD33_TAG = "33";
	public static String RECMD_TAG41 = "41";
	public static String RECMD_TAG42 = "42";

	// 应答状态字节, 收到的数据转为小写十六进制后比较
	public static String OKCMD_00 = "00";
	/**
	 * Status values that contain letters are lowercase, while AESCipher.decryptLock returns
	 * uppercase hex, so its output has to be lowercased before it is compared with these.
	 */
	public static String ERRORCMD_BB = "bb";
	public static String ERRORCMD_DD = "dd";
	public static String ERRORCMD_EE = "ee";
	public static String ERRORCMD_F0 = "f0";
	public static String ERRORCMD_FF = "ff";
	public static String RECMD2_TAG11 = "11";
	public static String RECMD2_TAG12 = "12";
	public static String RECMD2_TAG13 = "13";
	public static String RECMD3_TAG14 = "14";
	public static String RECMD3_TAG15 = "15";
	public static String RECMD3_TAG16 = "16";
	public static String RECMD3_TAG17 = "17";

	// 全局状态
	public static String AESLOCKKEY = "";
	public static String ALONELOCKBIND_ROLE = "";
	public static String ALONELOCKQR = "";
	public static String ALONELOCKQR_REQDETAIL = "";
	public static int ALONELOCK_STANDALONE = 0;
	public static String CONNECTLOCKNAME = "";
	public static int DOOPENLOCK_CEID = 0;
	public static int DOOPENLOCK_DATATYPE = 0;
	public static String DOOPENLOCK_ONLYCLOCKQR = "";
	public static String FRESULR = "";
	public static int GridViewListSize = 0;
	public static int HEIGH = 0;
	public static int WIDTH = 0;
	public static int Image_State = 0;
	/**
	 * OPEN_WAY and OPEN_WAY2 start at 1, while the other numeric state fields start at 0.
	 */
	public static int OPEN_WAY = 1;
	public static int OPEN_WAY2 = 1;
	public static int RANDOM = 0;
	public static String REPAIR_IMAGE_URL = "";
	public static int SELECTBINDTYPE = 0;
	public static String UCODE1 = "";
	public static String UPWD = "";
	public static String UPDPIC_BROADCAST_TAG = "";
	public static int staut = 0;

	/**
	 * Each flag starts false and is independent of the others; nothing here keeps only one set at
	 * a time.
	 */
	public static boolean DOALONELOCK = false;
	public static boolean DOALONELOCK_BIND = false;
	public static boolean DOALONELOCK_EMPOWERDISTAG = false;
	public static boolean DOALONELOCK_RECEIVEBIND = false;
	public static boolean DOALONELOCK_REQALONELOCKHIS = false;
	public static boolean DOALONELOCK_REQDELEMPOWER = false;
	public static boolean DOALONELOCK_REQDETAIL = false;
	public static boolean DOALONELOCK_REQFINGERPRINTCREAT = false;
	public static boolean DOALONELOCK_REQFINGERPRINTDELETE = false;
	public static boolean DOALONELOCK_REQFINGERPRINTLIST = false;
	public static boolean DOALONELOCK_REQHVDETAIL = false;
	public static boolean DOALONELOCK_REQKEYCREAT = false;
	public static boolean DOALONELOCK_REQKEYDELETE = false;
	public static boolean DOALONELOCK_REQKEYLIST = false;
	public static boolean DOALONELOCK_REQKEYTIME = false;
	public static boolean DOALONELOCK_REQRENAME = false;
	public static boolean DOALONELOCK_REQUNBIND = false;
	public static boolean DOALONELOCK_SCANED = false;
	public static boolean DOALONELOCK_UPD = false;
	public static boolean DOOPENLOCK = false;
	public static boolean DOOPENLOCK_ONLYCLOCK = false;
	public static boolean GETALONELOCKDETAIL = false;
	public static boolean GETRECMD1 = false;
	public static boolean GETRECMD2 = false;
	public static boolean ISALONEDETAILACTIVITYSHOW = false;
	public static boolean ISAUTOMATIC = false;
	public static boolean ISLOCKDETAILRESUME = false;
	public static boolean ISOPENDOING = false;
	public static boolean ISREFRESHDEVFORBINDRESULT = false;
	public static boolean ISSHOWOPENPAGE = false;
	public static boolean ISUSERNOTCONFIRM = false;
}
