/*
 * Wraps the server's HTTP interface for the phone client: each public method fills a HashMap with
 * request fields, turns it into a query string with Map2Param, and hands that string with a fixed
 * URL to a static HttpRequest sender. The sender's String reply is returned unparsed, so callers
 * interpret every response themselves. Most requests go to one of two invoke.do paths and differ
 * from one another only by an atype literal and their fields, while a few use separate paths.
 * Passwords are replaced by MD5 digests, and ID and lock passwords by AESCipher output, before
 * they enter the map. The methods share no mutable state and need no call order, except that every
 * request sets at least one field.
 */
package com.altalix.zej2.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.Md5Helper;
import com.altalix.zej2.util.MyHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口类
 */

public class GetServerData {
	public Context context;

	public GetServerData(Context context) {
		this.context = context;
	}

	/**
	 * MAP类型数组转换成String类型参数
	 */
	public String Map2Param(Map<String, Object> params) {
		// Builds the result by appending "key=value&" for each entry and then cutting off the
		// final character. Values are joined by string concatenation, so the Integer 33 becomes
		// "33", the long 1700 becomes "1700", and a null value becomes the text "null". No
		// percent-encoding is applied, so a value that contains '&' or '=' adds extra pairs. With
		// an empty map, param stays "" and substring(0, -1) throws
		// StringIndexOutOfBoundsException, so the map must hold at least one entry; every caller
		// in this class puts several.
		String param = "";
		// HashMap iteration order is unspecified, so the pairs are not guaranteed to come out in
		// the order the callers put them.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String aStr = entry.getKey() + "=" + entry.getValue() + "&";
			param += aStr;
		}
		// Example: the entries atype=16 and phone=x produce "atype=16&phone=x&" in whatever order
		// the map yields, and dropping the last character leaves "atype=16&phone=x".
		return param.substring(0, param.length() - 1);
	}

	// 注册
	public String register(String phone, String loginpword, String idcard,
			String vikey, String uname, String sv) {
		// 对登录密码进行MD5加密
		String loginPwdMd5 = Md5Helper.getMD5(loginpword);
		// 对身份证进行AES加密
		String idAes = null;
		// The ID number is encrypted only when MyHelper.isEmptyStr reports it non-empty. If it is
		// empty, or if AESCipher.encrypt throws (the stack trace is printed and execution
		// continues), idAes stays null and the query carries idcard=null.
		if (!MyHelper.isEmptyStr(idcard)) {
			try {
				idAes = AESCipher.encrypt("AES_KEY_PLACEHOLDER", idcard);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This request uses the version string sv supplied by the caller instead of a Constants
		// value. Only the MD5 digest of the login password goes into the map, never the plain
		// text.
		String url = "http://api.smartlock.example/elock/api/phone/register.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("loginpword", loginPwdMd5);
		map.put("idcard", idAes);
		map.put("vikey", vikey);
		map.put("uname", uname);
		map.put("sv", sv);
		String param = Map2Param(map);
		// The server's reply is returned as a raw String, with no status check here; callers
		// decide whether the registration succeeded.
		return HttpRequest.sendGet(url, param);
	}

	// 登入
	public String login(String phone, String phoneid, String loginpword) {
		// The password is reduced to its MD5 digest, the same transform register applies, so one
		// password yields the same loginpword value in both requests.
		String loginPwdMd5 = Md5Helper.getMD5(loginpword);
		String url = "http://api.smartlock.example/elock/api/phone/login.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("phoneid", phoneid);
		map.put("loginpword", loginPwdMd5);
		map.put("platform", Constants.PLATFORM);
		// cpid is the Integer 1 here and the String "1" in getADImages; both render as cpid=1
		// after Map2Param.
		map.put("cpid", 1);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 上传设备token
	public String regDev(String phone, String token, String uopenid,
			String channel) {
		// Goes to a separate token path and sends no atype; token, uopenid and channel are
		// forwarded exactly as given, null included.
		String url = "http://api.smartlock.example/ilock/syn/token.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("phone", phone);
		map.put("uopenid", uopenid);
		map.put("channel", channel);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 判断手机是否已注册
	public String isPhoneReg(String phone) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Every invoke.do request in this class is told apart only by its atype literal and its
		// fields, so changing this number changes which request the server receives.
		map.put("atype", 49);
		map.put("phone", phone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 短信验证码验证
	public String checkMsgCode(String phone, String vikey) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 19);
		map.put("phone", phone);
		// The verification code is sent as typed, unhashed, unlike the password fields elsewhere.
		map.put("vikey", vikey);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 忘记密码
	public String forgetPwd(String phone, String password, String vikey) {
		// The new password is sent as an MD5 digest under the key password, not loginpword as in
		// register and login.
		String passwordMd5 = Md5Helper.getMD5(password);
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 18);
		map.put("phone", phone);
		map.put("password", passwordMd5);
		map.put("vikey", vikey);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 发送短信验证码
	public String sendMsgCode(String phone) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the phone number and version go out; the reply is returned as is for the caller to
		// check.
		map.put("atype", 16);
		map.put("phone", phone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 修改用户昵称
	public String updUname(String uid, String uname) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// The nickname goes into the query string, so any '&' or '=' in it would split the value.
		map.put("atype", 33);
		map.put("uid", uid);
		map.put("uname", uname);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 修改头像
	public String updHead(String uid, Bitmap bitmap, String filePath) {
		// Only atype, uid and sv pass through Map2Param. The image itself reaches
		// HttpRequest.sendPost through the bitmap and filePath arguments, with uid passed again as
		// that call's first argument.
		String url = "http://api.smartlock.example/elock/api/phone/uphead.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 32);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendPost(uid, url, param, bitmap, filePath);
	}

	// 获取最新点状帖子
	public String getNotes(String uid, int baiid, int perpage, String cmid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// baiid and perpage are forwarded unchanged for paging. A null cmid still goes out,
		// rendered as cmid=null.
		map.put("uid", uid);
		map.put("cmid", cmid);
		map.put("baiid", baiid);
		map.put("perpage", perpage);
		map.put("atype", 71);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 小区发送点状帖子
	public String postNotes(String uid, String message, String file_path,
			String value) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// The post text and file path stay out of the query map and go to sendPostNotes directly.
		// The parameter named value is sent under the key cmid.
		map.put("atype", 67);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		map.put("cmid", value);
		String param = Map2Param(map);
		return HttpRequest.sendPostNotes(url, param, message, file_path);
	}

	// 点状帖子点赞
	public String thumbcUp(String uid, int baiid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("baiid", baiid);
		// Only uid and baiid identify the like; repeating the call sends an identical request.
		map.put("atype", 69);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 点状帖子留言
	public String sendComments(String uid, int baiid, String message) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("baiid", baiid);
		// message is given to sendPostComments instead of being put in the map, so it never passes
		// through Map2Param's unencoded joining.
		map.put("atype", 88);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendPostComments(url, param, message);
	}

	// 获取默认小区
	public String getDefaultCom(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// Needs only uid; the reply is returned for the caller to read the community from.
		map.put("atype", 99);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取点状帖子留言
	 */
	public String getComments(String uid, int baiid, int bacid, int perpage) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("baiid", baiid);
		map.put("bacid", bacid);
		map.put("perpage", perpage);
		// baiid picks the post, and bacid with perpage pages through its comments. The values are
		// not checked, so a zero or negative perpage reaches the server as is.
		map.put("atype", 72);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取广告图片
	public String getADImages(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("atype", 74);
		// cpid is a String here, while other requests put the Integer 1; the query text is the
		// same either way.
		map.put("cpid", "1");
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取小区公告列表
	public String getNoteices(String uid, int currentpage, String cmid,
			String sv) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("currentpage", currentpage);
		map.put("cmid", cmid);
		map.put("atype", 75);
		map.put("cpid", 1);
		// Like register and unbindLock, this request takes sv from the caller instead of
		// Constants.AppVersion1.
		map.put("sv", sv);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取我关联的房屋
	public String getMyHomes(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// Only uid and the version are sent; the reply lists whatever the server associates with
		// that uid.
		map.put("atype", 100);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取个人关联多套房屋
	public String getAparts(String uid, String cmid, int relation,
			String apart_building, String apart_unit) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("cmid", cmid);
		// relation is an int and goes into the query as its decimal text; apart_building and
		// apart_unit are forwarded as given.
		map.put("relation", relation);
		map.put("apart_building", apart_building);
		map.put("apart_unit", apart_unit);
		map.put("atype", 101);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取我所有绑定的小区
	public String getMyBindcom(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("atype", 92);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取房屋缴费
	public String getPayments(String uid, int chid, int status) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("chid", chid);
		map.put("status", status);
		map.put("atype", 106);
		// Sends Constants.AppVersion2, as searchCommunity2, bindCommunity2, deleteBTUser and
		// forgetAdminPwd2 also do, so changing that constant affects all five requests.
		map.put("sv", Constants.AppVersion2);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 房屋租售
	public String houseRental(String uid, int rent_or_sale, String cmid,
			String apart_building, String apart_unit, String apart_housenum,
			String house_type, String price, String name, String phone) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("cmid", cmid);
		map.put("apart_building", apart_building);
		map.put("apart_unit", apart_unit);
		map.put("apart_housenum", apart_housenum);
		map.put("house_type", house_type);
		// rent_or_sale is an int passed through unchanged, while price stays a String and is sent
		// exactly as the caller formatted it.
		map.put("rent_or_sale", rent_or_sale);
		map.put("price", price);
		map.put("name", name);
		map.put("phone", phone);
		map.put("atype", 107);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取已报修工作列表
	public String getRepairlist(String uid, int type, int currentpage,
			int perpage) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// type, currentpage and perpage are forwarded without range checks.
		map.put("type", type);
		map.put("currentpage", currentpage);
		map.put("perpage", perpage);
		map.put("atype", 76);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取报修或建议类型
	public String getRepairTypes(String uid, int type, String cmid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// type is forwarded as given, the same way getRepairlist and creatRepair pass their type
		// values.
		map.put("type", type);
		map.put("cmid", cmid);
		map.put("atype", 79);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 发起报修工作单
	public String creatRepair(String uid, int type, String address,
			String filepath, String message, String worktype, String cmid,
			int chid, String aptdate, String uname, String uphone) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// message, filepath and aptdate stay out of the query map and are handed to
		// sendPostFamRepair. The remaining fields, including the int chid, travel in param.
		map.put("atype", 77);
		map.put("uid", uid);
		map.put("type", type);
		map.put("address", address);
		map.put("worktype", worktype);
		map.put("cmid", cmid);
		map.put("chid", chid);
		map.put("uname", uname);
		map.put("uphone", uphone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendPostFamRepair(url, param, message, filepath,
				aptdate);
	}

	// 修改报修单状态为已完成
	public String repairFinish(String uid, int rid, int type) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("uid", uid);
		// rid identifies the order to close; type is sent alongside it unchanged.
		map.put("rid", rid);
		map.put("atype", 78);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 已完成报单送评价
	public String evaluationSubmit(int orderid, int score, String message,
			String uid, String suid, int type) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderid", orderid);
		map.put("type", type);
		map.put("message", message);
		map.put("score", score);
		map.put("uid", uid);
		map.put("suid", suid);
		// This is the only request in this class without an sv entry, and its free-text message
		// goes in the query string rather than a separate POST argument.
		map.put("atype", 165);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取小区联系电话
	public String getConphones(String uid, String cmid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("cmid", cmid);
		// Needs uid and cmid; a null cmid is sent as the text null.
		map.put("atype", 80);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取省市区数据
	public String getProvince(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// Sends only uid and the version; the province, city and district data come back as the
		// raw reply.
		map.put("atype", 86);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取我绑定的车位
	public String getMyCars(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// Only uid and the version are sent.
		map.put("atype", 102);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 绑定我的车位
	public String bindMyCars(String uid, String uname, String phoneNumber,
			int chid, int identity, String car_number, String car_type,
			String idcard_frontal, String idcard_negative,
			String license_frontal, String license_negative,
			String car_identification, String car_enginenum) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// The document image fields, from idcard_frontal to car_identification, are plain Strings
		// placed in the query string. Unlike updHead, this call sends no Bitmap or file. The key
		// phoneNumber is camel-cased, unlike the phone key used elsewhere.
		map.put("uid", uid);
		map.put("chid", chid);
		map.put("uname", uname);
		map.put("phoneNumber", phoneNumber);
		map.put("car_number", car_number);
		map.put("car_type", car_type);
		map.put("car_enginenum", car_enginenum);
		map.put("idcard_frontal", idcard_frontal);
		map.put("idcard_negative", idcard_negative);
		map.put("license_frontal", license_frontal);
		map.put("license_negative", license_negative);
		map.put("car_identification", car_identification);
		map.put("identity", identity);
		map.put("atype", 103);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 添加家庭成员
	public String addFamilyPerson(String uid, int chid, int relation,
			String nickname, String phone) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("chid", chid);
		map.put("relation", relation);
		map.put("nickname", nickname);
		map.put("phone", phone);
		// relation is an int and nickname a String; both go out unchanged next to chid.
		map.put("atype", 85);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取家庭成员
	public String getMyFamilys(String uid, int chid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("chid", chid);
		// chid selects which household's members are returned for uid.
		map.put("atype", 84);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 删除当前账号所关联家庭的成员
	public String delPerson(String uid, int chid, String deluid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("chid", chid);
		// deluid names the member to remove from household chid; uid is the account making the
		// request.
		map.put("deluid", deluid);
		map.put("atype", 87);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 创建业主投诉/建议
	public String creatSuggestion(String uid, String cmid, String message,
			String csname, int cstid, int chid, String address, String filepath) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("cmid", cmid);
		map.put("chid", chid);
		map.put("csname", csname);
		// The int cstid is sent under the key cstype. message and filepath go to sendPostNotes,
		// the same sender postNotes uses, instead of into the map.
		map.put("cstype", cstid);
		map.put("address", address);
		map.put("atype", 82);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendPostNotes(url, param, message, filepath);
	}

	// 获取个人投诉/建议列表
	public String getSuggestion(String uid, String cmid, int currentpage,
			int perpage) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("cmid", cmid);
		// Paging uses currentpage and perpage, forwarded as given.
		map.put("currentpage", currentpage);
		map.put("perpage", perpage);
		map.put("atype", 81);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取个人投诉/建议详情以及处理进度
	public String getSuggestionSchedule(String uid, int csid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// csid picks the single complaint or suggestion whose details are requested.
		map.put("csid", csid);
		map.put("atype", 83);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 处理建议状态成已结束
	public String finishSuggestion(String uid, int csid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("csid", csid);
		// Sends the same uid and csid fields as getSuggestionSchedule; only atype 166 differs.
		map.put("atype", 166);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取报修，反馈在字库中的类型字段
	public String getType(String uid, String dictb, String cmid) {
		// Goes to a separate data path and carries no atype; dictb and cmid are forwarded as
		// given.
		String url = "http://api.smartlock.example/elock/data/get.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("dictb", dictb);
		map.put("cmid", cmid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 意见反馈
	public String feedbackAdvice(String uid, String title, String msg) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 35);
		map.put("uid", uid);
		map.put("title", title);
		map.put("sv", Constants.AppVersion1);
		// The key is spelled platfrom and carries the Integer 1. msg is handed to sendPost2
		// instead of the map, while title stays in the query string.
		map.put("platfrom", 1);
		String param = Map2Param(map);
		return HttpRequest.sendPost2(url, param, msg);
	}

	// 获取预警信息
	public String getAlertMsg(String uid, int curpage) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 34);
		map.put("uid", uid);
		// The page field here is curpage, not currentpage as in getRepairlist or getSuggestion;
		// each request keeps its own key name.
		map.put("curpage", curpage);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取我的点赞
	public String getMyThumbup(int atype, String uid, int curpage, int perpage) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// atype comes from the caller, so this one method can issue different invoke.do requests,
		// and that argument alone decides which.
		map.put("atype", atype);
		map.put("uid", uid);
		map.put("curpage", curpage);
		map.put("perpage", perpage);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 搜索小区
	public String searchCommunity(String uid, String cname, String region,
			int pageindex) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// All three search variants use atype 54. This one sends uid with AppVersion1 and no cpid;
		// searchCommunity2 drops uid and uses AppVersion2; searchCommunity3 sends uid and cpid
		// with AppVersion3.
		map.put("atype", 54);
		map.put("cname", cname);
		map.put("uid", uid);
		map.put("region", region);
		// 分页参数
		map.put("pageindex", pageindex);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 搜索小区
	public String searchCommunity2(String cname, String region, int pageindex) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 54);
		map.put("cname", cname);
		map.put("region", region);
		// No uid is put here, so this variant can run before an account id exists.
		map.put("cpid", 1);
		// 分页参数
		map.put("pageindex", pageindex);
		map.put("sv", Constants.AppVersion2);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 搜索小区
	public String searchCommunity3(String uid, String cname, String region,
			int pageindex) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 54);
		map.put("cname", cname);
		map.put("uid", uid);
		map.put("region", region);
		// Differs from searchCommunity only by the added cpid and the AppVersion3 version.
		map.put("cpid", 1);
		// 分页参数
		map.put("pageindex", pageindex);
		map.put("sv", Constants.AppVersion3);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 绑定小区
	public String bindCommunity2(String uid, String eid, String idcard,
			String uname, String apart_building, String apart_unit,
			String apart_housenum, String cmid, int owner_type) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses atype 53 with eid, idcard and owner_type, and AppVersion2. idcard is sent as given
		// here, not run through AESCipher as register does.
		map.put("atype", 53);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("idcard", idcard);
		map.put("uname", uname);
		map.put("apart_building", apart_building);
		map.put("apart_unit", apart_unit);
		map.put("apart_housenum", apart_housenum);
		map.put("cmid", cmid);
		map.put("owner_type", owner_type);
		map.put("sv", Constants.AppVersion2);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 绑定小区
	public String bindCommunity3(String uid, String cmid, String uname,
			int relation, String apart_building, String apart_unit,
			String apart_housenum) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses atype 105 with relation in place of eid, idcard and owner_type, and sends
		// AppVersion1.
		map.put("atype", 105);
		map.put("uid", uid);
		map.put("uname", uname);
		map.put("apart_building", apart_building);
		map.put("apart_unit", apart_unit);
		map.put("apart_housenum", apart_housenum);
		map.put("cmid", cmid);
		map.put("relation", relation);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取市级数据
	public String getCity(String pro) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 55);
		// pro is forwarded as given; no uid is sent with this request.
		map.put("pro", pro);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取联动单回复列表
	public String getReplaylist(String uid, String wid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 58);
		map.put("uid", uid);
		// wid picks the linked order whose replies are listed.
		map.put("wid", wid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 业主对联动单进行回复
	public String addReplay(String uid, String ewid, String msg) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 59);
		map.put("uid", uid);
		// The order key is ewid here but wid in getReplaylist; msg goes to sendPost2 rather than
		// the map.
		map.put("ewid", ewid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendPost2(url, param, msg);
	}

	// 获取当前小区信息以及联动单列表
	public String getCommunitylist(String atype, String uid, String region,
			double lat, double lng, String sv) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// lat and lng are doubles, so Map2Param writes them with Java's default double text: 31.23
		// becomes "31.23", and 0.0001 becomes "1.0E-4".
		map.put("atype", 60);
		map.put("uid", uid);
		map.put("region", region);
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 设置系统、个人通知
	public String setNotice(String uid, String auth, int status) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// The auth string selects which notice setting status applies to.
		map.put("atype", 65);
		map.put("uid", uid);
		map.put("auth", auth);
		map.put("status", status);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取系统、个人通知设置
	public String getNotice(String uid, String auth, int status) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the same three fields as setNotice; only atype 66 versus 65 differs.
		map.put("atype", 66);
		map.put("uid", uid);
		map.put("auth", auth);
		map.put("status", status);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 上传图片
	public String updFile(String uid, Bitmap bitmap, String filePath) {
		// Builds the same atype 32 query as updHead but targets a separate upload path; the image
		// again travels through sendPost.
		String url = "http://api.smartlock.example/fileclient/api/cream/uploadpic.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 32);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendPost(uid, url, param, bitmap, filePath);
	}

	// 点状帖子举报
	public String reportNote(String uid, int baiid, String type, String message) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// type is a String here rather than an int, and message goes in the query string.
		map.put("atype", 93);
		map.put("uid", uid);
		map.put("baiid", baiid);
		map.put("type", type);
		map.put("message", message);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 我的点状帖子删除
	public String deleteMyNote(String uid, int baiid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// uid and baiid identify the post to delete.
		map.put("atype", 95);
		map.put("uid", uid);
		map.put("baiid", baiid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 我的界面小红点消除
	public String cleanRedPoint(String uid, int type) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 94);
		map.put("uid", uid);
		// type is an int forwarded as given, selecting which marker to clear.
		map.put("type", type);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 设置黑名单
	public String setBlacklist(String uid, int blackuid, int status) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 96);
		map.put("uid", uid);
		// blackuid is an int, while uid stays a String; status is forwarded unchanged.
		map.put("blackuid", blackuid);
		map.put("status", status);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 查询当前账号的黑名单
	public String getBlacklist(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Only uid and the version are sent.
		map.put("atype", 97);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 微信支付接入
	public String getWechatPayData(String uid, int outTradeNo) {
		String url = "http://api.smartlock.example/elock/api/wxzf/getprepayid.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Goes to a separate payment path with the fixed paytype string and no atype. outTradeNo
		// is an int, so order numbers are limited to the int range.
		map.put("paytype", "spiid");
		map.put("outTradeNo", outTradeNo);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 访客管理
	public String getVisitors(String uid, String search_key) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 160);
		// search_key is sent unencoded, so spaces or '&' in it reach the query string as is.
		map.put("search_key", search_key);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 远程开门
	public String openNetClock(String uid, int cmType, int smCmid, int chbid,
			int chuid, String evid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		// Each argument is written to the error log under the tag TAG before the request is built.
		Log.e("TAG", "openNetClock121=" + uid);
		Log.e("TAG", "openNetClock121=" + cmType);
		Log.e("TAG", "openNetClock121=" + smCmid);
		Log.e("TAG", "openNetClock121=" + chbid);
		Log.e("TAG", "openNetClock121=" + chuid);
		Log.e("TAG", "openNetClock121=" + evid);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 161);
		map.put("uid", uid);
		map.put("cmType", cmType);
		map.put("smCmid", smCmid);
		map.put("chbid", chbid);
		map.put("chuid", chuid);
		// The evid argument is sent under the key devid.
		map.put("devid", evid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 获取智能锁版本信息
	public String checkLockVersion(String uid, String eid) {
		// Targets the ilock invoke.do path instead of the elock one, so both the path and the
		// atype decide which request the server receives.
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 68);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 同步锁历史记录
	public String uploadAlonelockHis(String uid, String eid, String s) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 91);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		// The history payload s goes to sendPostHisData rather than the query string; only atype,
		// uid, eid and sv are in param.
		return HttpRequest.sendPostHisData(url, param, s);
	}

	// 绑定单独的锁
	public String bindAloneLock(String uid, String qrcode, String role) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 57);
		map.put("uid", uid);
		// qrcode and role are Strings forwarded unchanged.
		map.put("qrcode", qrcode);
		map.put("role", role);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 判断智能锁是否被冻结
	public String checkIsFreeze(String uid, String eid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Needs uid and eid only; the reply is returned unparsed.
		map.put("atype", 51);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 开锁时间同步到服务器
	 */
	public String updClockOpenToserver(String uid, int ceid, long timestamp) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 151);
		map.put("uid", uid);
		map.put("ceid", ceid);
		// timestamp is a long written as its full decimal text, and ceid is an int. This request
		// goes to the elock path.
		map.put("timestamp", timestamp);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取当前人所有关联设备信息
	 */
	public String getAllDeviceList(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends only uid and the version, on the elock path.
		map.put("atype", 150);
		map.put("uid", uid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取锁详情
	 */
	public String getLockDetail(String uid, String eid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// eid picks the lock on the ilock path.
		map.put("atype", 6);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取维修付费图片
	 */
	public String getRepairImage(String uid) {
		String url = "http://api.smartlock.example/elock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		// Needs only uid.
		map.put("atype", 167);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 智能锁重命名
	 */
	public String renameLock(String eid, String uid, String ename) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// eid picks the lock and ename is the new name, sent unencoded.
		map.put("atype", 7);
		map.put("eid", eid);
		map.put("uid", uid);
		map.put("ename", ename);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 盒子重命名
	 */
	public String renameBox(String eid, String uid, String ename) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the same eid, uid and ename fields as renameLock; only atype 30 versus 7 differs.
		map.put("atype", 30);
		map.put("eid", eid);
		map.put("uid", uid);
		map.put("ename", ename);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取锁历史记录
	 */
	public String getLockHis(String uid, String eid, String dateyear,
			int curpage) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 14);
		map.put("uid", uid);
		map.put("eid", eid);
		// dateyear is a String passed as given, and curpage pages the records.
		map.put("dateyear", dateyear);
		map.put("curpage", curpage);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取锁绑定人员信息
	 */
	public String getBTUsers(String uid, String eid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// eid picks the lock whose bound users are listed.
		map.put("atype", 8);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 添加锁绑定人员信息
	 */
	public String addBTUser(String uid, String eid, String phone) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// phone names the user to add to lock eid.
		map.put("atype", 9);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("phone", phone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 删除锁绑定人员信息
	 */
	public String deleteBTUser(String uid, String eid, String fid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 10);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("fid", fid);
		// fid picks the bound user to remove; this request sends AppVersion2.
		map.put("sv", Constants.AppVersion2);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 锁绑定人员重命名
	 */
	public String renameBTUser(String uid, String eid, String fid,
			String unickname) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// fid picks the bound user and unickname is the new name.
		map.put("atype", 11);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("fid", fid);
		map.put("unickname", unickname);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 添加智能锁管理员
	 */
	public String addAdminUser(String uid, String eid, String phone) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// phone names the account to make an administrator of lock eid.
		map.put("atype", 46);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("phone", phone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取检测智能锁管理员
	 */
	public String getAdminUsers(String uid, String eid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the same uid and eid fields as getBTUsers with atype 47.
		map.put("atype", 47);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取智能锁密码列表
	 */
	public String getCmdKeyList(String uid, String eid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// eid picks the lock whose password list is returned.
		map.put("atype", 17);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 修改智能锁密码信息
	 */
	public String updCmdKey(String uid, String eid, String epid, String pwd,
			int pwdtype, long stardate, long enddate, String pname) {
		// 密码加密
		String pwdAes = null;
		try {
			// Lock passwords are AES-encrypted with encryptLock and a key separate from the one
			// register uses, not MD5-hashed. If encryption throws, the stack trace is printed and
			// pwdAes stays null, so the request still goes out with pwd=null.
			pwdAes = AESCipher.encryptLock("YOUR_AES_KEY_16B", pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 22);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("epid", epid);
		map.put("pwd", pwdAes);
		map.put("pwdtype", pwdtype);
		// stardate and enddate are longs sent as plain decimal text under these spellings.
		map.put("stardate", stardate);
		map.put("enddate", enddate);
		map.put("pname", pname);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 添加智能锁密码
	 */
	public String addCmdKey(String uid, String eid, String pwd, String pname,
			int pwdtype, long stardate, long enddate, String sendphone) {
		// 密码加密
		String pwdAes = null;
		try {
			// Uses the same encryptLock call and key as updCmdKey, with the same result on
			// failure: pwd=null.
			pwdAes = AESCipher.encryptLock("YOUR_AES_KEY_16B", pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 21);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("pwd", pwdAes);
		map.put("pname", pname);
		map.put("pwdtype", pwdtype);
		map.put("stardate", stardate);
		map.put("enddate", enddate);
		// sendphone is forwarded unencoded alongside the other password fields.
		map.put("sendphone", sendphone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 删除智能锁密码
	 */
	public String delCmdKey(String uid, String eid, String epid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 23);
		map.put("uid", uid);
		map.put("eid", eid);
		// epid alone picks the password to remove from lock eid.
		map.put("epid", epid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	// 共享密码
	public String shareCmdKey(String uid, String eid, String epid,
			String sendphone) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 24);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("epid", epid);
		// Only epid identifies the password; the password itself is not sent again.
		map.put("sendphone", sendphone);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 修改盒子管理员密码
	 */
	public String modifyAdminPwd(String uid, String eid, String pwd,
			String newpwd) {
		// 密码MD5加密
		String pwdMd5 = Md5Helper.getMD5(pwd);
		// Both the current and the new administrator password are MD5-hashed, so only digests
		// leave this method.
		String newpwdMd5 = Md5Helper.getMD5(newpwd);

		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 12);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("pwd", pwdMd5);
		map.put("newpwd", newpwdMd5);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 忘记管理员密码
	 */
	public String forgetAdminPwd2(String uid, String eid, String pwd,
			String phone, String vikey) {
		// 密码MD5加密
		String pwdMd5 = Md5Helper.getMD5(pwd);

		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 25);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("pwd", pwdMd5);
		map.put("phone", phone);
		map.put("vikey", vikey);
		// pwd is hashed while phone and vikey are sent as given; this request uses AppVersion2.
		map.put("sv", Constants.AppVersion2);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 获取设备/盒子详情
	 */
	public String getBoxDetail(String uid, String eid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// eid picks the box or device.
		map.put("atype", 4);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 校验管理员密码
	 */
	public String checkAdminPwd(String uid, String eid, String pwd) {
		// 密码MD5加密
		String pwdMd5 = Md5Helper.getMD5(pwd);
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 28);
		map.put("uid", uid);
		map.put("eid", eid);
		// pwd gets the same MD5 digest as in modifyAdminPwd.
		map.put("pwd", pwdMd5);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 盒子绑定
	 */
	public String bindBox(String uid, String qrcode) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// qrcode is forwarded as scanned; no password is involved.
		map.put("atype", 1);
		map.put("uid", uid);
		map.put("qrcode", qrcode);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 智能锁绑定
	 */
	public String bindLock(int atype, String uid, String eid, String qrcode,
			String lockpsword, int locktype, String token) {
		// 密码 MD5加密
		String lockpwdMd5 = null;
		// When MyHelper.isEmptyStr reports the password empty, no digest is computed and the query
		// carries lockpsword=null.
		if (!MyHelper.isEmptyStr(lockpsword)) {
			lockpwdMd5 = Md5Helper.getMD5(lockpsword);
		}
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// atype comes from the caller, so this one method serves more than one binding request.
		map.put("atype", atype);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("qrcode", qrcode);
		map.put("lockpsword", lockpwdMd5);
		map.put("locktype", locktype);
		map.put("token", token);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 锁 绑定-校验盒子管理员密码
	 */
	public String bindLockCheckAdminPwd(String uid, String qrcode, String pwd) {
		String pwdMd5 = null;
		// Same rule as bindLock: an empty pwd leaves pwdMd5 null, which is sent as the text null.
		if (!MyHelper.isEmptyStr(pwd)) {
			// 密码MD5加密
			pwdMd5 = Md5Helper.getMD5(pwd);
		}
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 39);
		map.put("uid", uid);
		map.put("pwd", pwdMd5);
		map.put("qrcode", qrcode);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 锁 绑定-管理员校验锁状态
	 */
	public String bindLockCheckSate(String uid, String qrcode, int taskid) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 38);
		map.put("uid", uid);
		map.put("qrcode", qrcode);
		// taskid is an int forwarded unchanged next to qrcode.
		map.put("taskid", taskid);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 管理员认领设备
	 */
	public String receiveLock(String uid, String eid, int status, String pwd) {
		// 密码MD5加密
		String pwdMd5 = Md5Helper.getMD5(pwd);
		// pwd is hashed unconditionally here, without the isEmptyStr check used in bindLock.
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("atype", 31);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("status", status);
		map.put("pwd", pwdMd5);
		map.put("sv", Constants.AppVersion1);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

	/**
	 * 设备解除绑定
	 */
	public String unbindLock(int atype, String uid, String eid, String sv) {
		String url = "http://api.smartlock.example/ilock/api/phone/invoke.do";
		Map<String, Object> map = new HashMap<String, Object>();
		// Both atype and sv come from the caller, so this method sends whichever unbind request
		// the caller chooses; nothing here checks either value.
		map.put("atype", atype);
		map.put("uid", uid);
		map.put("eid", eid);
		map.put("sv", sv);
		String param = Map2Param(map);
		return HttpRequest.sendGet(url, param);
	}

}
