/*
 * Static helpers for account, profile, contact and third-party login calls each fill a
 * RequestParams and pass it, with the listener, to RequestManager.post. info, editPhoto, editName,
 * editGender and the three birthday edits read the current user's id through
 * LocalUserInfo.getInstance().getUser().id. If getUser() returned null there, the dereference
 * would throw NullPointerException before posting. All of these profile edits post to the same
 * user/edit.do endpoint, each sending the id plus only the fields it changes. registry, login,
 * logout and login3 add a fixed appid value. Several methods log the request URL through L.e after
 * posting.
 */
package com.velritor.shenshu.request;

import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.volleymanager.RequestManager;
import com.velritor.shenshu.volleymanager.RequestParams;

import java.io.File;

public class UserRequest {

/*	----------用户账户----------	*/
	/**
	 * 用户注册接口
	 * @param acc 账号或者注册名字
	 * @param pwd 登陆密码
	 * @param email
	 * @param listener
	 */
	public static void registry(String acc,String pwd,String email, RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("acc", acc);
		params.put("pwd", pwd);
		params.put("email", email);
		params.put("appid", "YOUR_APP_ID");
		RequestManager.post("https://api.numerology.example/user/registry.do", "https://api.numerology.example/user/registry.do", params, listener);
		// The logged query string lists acc, email and appid, but not pwd, even though pwd is
		// among the posted params.
		L.e("url registry : https://api.numerology.example/user/registry.do?acc=" + acc + "&email=" + email + "&appid=YOUR_APP_ID");
	}

	/**
	 * 忘记密码
	 * @param email
	 * @param listener
	 */
	public static void forgotpwd(String email, RequestListener listener){
		RequestParams params = new RequestParams();
		// Only the email is sent; no user id or appid is attached.
		params.put("email", email);
		RequestManager.post("https://api.numerology.example/user/forgotpwd.do", "https://api.numerology.example/user/forgotpwd.do", params, listener);
	}

	/**
	 * 登录接口
	 * @param acc
	 * @param pwd
	 * @param listener
	 */
	public static void login(String acc,String pwd, RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("acc", acc);
		params.put("pwd", pwd);
		params.put("appid", "YOUR_APP_ID");
		RequestManager.post("https://api.numerology.example/user/login.do", "https://api.numerology.example/user/login.do", params, listener);
		// As in registry, the log line includes acc and appid and leaves out pwd.
		L.e("url login : https://api.numerology.example/user/login.do?acc=" + acc + "&appid=YOUR_APP_ID");
	}

	public static void info(RequestListener listener){
		RequestParams params = new RequestParams();
		// No argument carries the id; it is read from the stored local user at call time.
		params.put("id", LocalUserInfo.getInstance().getUser().id);
		RequestManager.post("https://api.numerology.example/user/info.do", "https://api.numerology.example/user/info.do", params, listener);
	}

	public static void photo(String file,RequestListener listener){
		RequestParams params = new RequestParams();
		// The path is wrapped in a File before it goes under "file", so post receives a File
		// object rather than text. Nothing here checks that the path exists.
		params.put("file", new File(file));
		RequestManager.post("https://api.numerology.example/upload/photo.do", "https://api.numerology.example/upload/photo.do", params, listener);
		L.e("url photo : https://api.numerology.example/upload/photo.do");
	}

	/**
	 * 修改用户信息
	 * @param file
	 * @param listener
	 */
	public static void editPhoto(String file,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("id", LocalUserInfo.getInstance().getUser().id);
		// Unlike photo, the value is put as a plain string under "photo" and posted to
		// user/edit.do, so the caller supplies the exact value the profile should hold.
		params.put("photo", file);
		RequestManager.post("https://api.numerology.example/user/edit.do", "https://api.numerology.example/user/edit.do", params, listener);
		// The id is read from LocalUserInfo a second time for the log, so it matches the posted id
		// only if the stored user has not changed in between.
		L.e("url editPhoto : https://api.numerology.example/user/edit.do?id=" + LocalUserInfo.getInstance().getUser().id + "&photo=" + file);
	}

/*	----------联系人--------------	*/
	/*联系人展示列表*/
	public static void contactlist(RequestListener listener){
		RequestParams params = new RequestParams();
		// Nothing is added to params; the listing is requested without any explicit filter.
		RequestManager.post("https://api.numerology.example/user/contact/list.do", "https://api.numerology.example/user/contact/list.do", params, listener);
	}

	/**
	 * 创建联系人接口
	 * @param bean
	 * @param listener
	 */
	public static void contactAdd(CalculationBean bean,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("name", bean.name);
		// The leading "" makes the whole expression string concatenation, so the eight date parts
		// are joined as text rather than added if they are numeric. With year digits 1,9,9,0,
		// month 0,5 and day 0,9 the result is "1990-05-09".
		params.put("birthdt", "" + bean.year1 + bean.year2 + bean.year3 + bean.year4 + "-" + bean.month1 + bean.month2 + "-" + bean.day1 + bean.day2);
		RequestManager.post("https://api.numerology.example/user/contact/add.do", "https://api.numerology.example/user/contact/add.do", params, listener);

	}


	/**
	 * 编辑联系人接口
	 * @param bean
	 * @param listener
	 */
	public static void contactEdit(CalculationBean bean,RequestListener listener){
		RequestParams params = new RequestParams();
		// Only id and birthdt are sent; bean.name is not included, unlike in contactAdd.
		params.put("id",bean.editId);
		params.put("birthdt","" + bean.year1 + bean.year2 + bean.year3 + bean.year4 + "-" + bean.month1 + bean.month2 + "-" + bean.day1 + bean.day2);
		RequestManager.post("https://api.numerology.example/user/contact/edit.do", "https://api.numerology.example/user/contact/edit.do", params, listener);
		// The log builds the same birthdt text; since the expression starts with the URL string,
		// the date parts are again joined as text.
		L.e("url : https://api.numerology.example/user/contact/edit.do?id=" + bean.editId + "&birthdt=" + bean.year1 + bean.year2 + bean.year3 + bean.year4 + "-" + bean.month1 + bean.month2 + "-" + bean.day1 + bean.day2);

	}

	/**
	 * 删除联系人接口
	 * @param id
	 * @param listener
	 */
	public static void contactDel(String id,RequestListener listener){
		RequestParams params = new RequestParams();
		// The id is posted as given and identifies the contact on the server.
		params.put("id",id);
		RequestManager.post("https://api.numerology.example/user/contact/del.do", "https://api.numerology.example/user/contact/del.do", params, listener);
	}

	public static void editName(String name,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("id", LocalUserInfo.getInstance().getUser().id);
		params.put("acc", name);//修改用户名字字段为acc
		RequestManager.post("https://api.numerology.example/user/edit.do", "https://api.numerology.example/user/edit.do", params, listener);
	}

	public static void editGender(int gender,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("id",LocalUserInfo.getInstance().getUser().id);
		// gender + "" turns the int into its decimal text, so 1 is sent as "1".
		params.put("gender",gender + "");
		RequestManager.post("https://api.numerology.example/user/edit.do", "https://api.numerology.example/user/edit.do", params, listener);
	}

	public static void editBirthdayTimeAndZone(String time,int zone,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("id",LocalUserInfo.getInstance().getUser().id);
		params.put("birthtm",time);//birthtm 改时间
		// The zone is converted the same way; a negative zone such as -5 is sent as "-5".
		params.put("birthtz",zone + "");//修改时区
		RequestManager.post("https://api.numerology.example/user/edit.do", "https://api.numerology.example/user/edit.do", params, listener);
		L.e("url : https://api.numerology.example/user/edit.do?id=" + LocalUserInfo.getInstance().getUser().id + "&birthtm=" + time + "&birthtz=" + zone);

	}

	public static void editBirthday(String birthday,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("id",LocalUserInfo.getInstance().getUser().id);
		// The birthday string is sent as given, so its format is the caller's responsibility.
		params.put("birthdt",birthday);//birthdt 改时间
		RequestManager.post("https://api.numerology.example/user/edit.do", "https://api.numerology.example/user/edit.do", params, listener);
	}

	public static void editBirthdayLocation(String birthlg,String birthla,RequestListener listener){
		RequestParams params = new RequestParams();
		params.put("id",LocalUserInfo.getInstance().getUser().id);
		// Both coordinates are strings passed through untouched, and both keys are always sent
		// together.
		params.put("birthlg", birthlg);
		params.put("birthla",birthla);
		RequestManager.post("https://api.numerology.example/user/edit.do", "https://api.numerology.example/user/edit.do", params, listener);
	}

	public static void changepwd(String oldpwd,String newpwd,RequestListener listener){
		// Unlike the edit methods, no user id is added; only the old and new passwords go out.
		RequestParams params = new RequestParams();
		params.put("oldpwd", oldpwd);
		params.put("newpwd", newpwd);
		RequestManager.post("https://api.numerology.example/user/changepwd.do", "https://api.numerology.example/user/changepwd.do", params, listener);
	}


	public static void logout(RequestListener listener){
		RequestParams params = new RequestParams();
		// Logout sends only the appid and no user id or token.
		params.put("appid","YOUR_APP_ID");
		RequestManager.post("https://api.numerology.example/user/logout.do","https://api.numerology.example/user/logout.do", params, listener);
		L.e("url : https://api.numerology.example/user/logout.do | appid = YOUR_APP_ID");
	}


	public static void login3(String openid,String vendor,RequestListener listener){
		RequestParams params = new RequestParams();
		// openid and vendor stand in for acc and pwd in login, with the same fixed appid added.
		params.put("openid",openid);
		params.put("vendor",vendor);
		params.put("appid","YOUR_APP_ID");
		RequestManager.post("https://api.numerology.example/user/login3.do","https://api.numerology.example/user/login3.do", params, listener);
		L.e("login3 url : https://api.numerology.example/user/login3.do | openid = " + openid + "&vendor = " + vendor + "&appid = YOUR_APP_ID");

	}

	/**
	 * 绑定第三方账号接口
	 * @param userid
	 * @param openid
	 * @param vendor
	 * @param listener
	 */

	public static void bind(String userid,String openid,String vendor,RequestListener listener){
		// userid comes from the caller rather than from LocalUserInfo, so any user id can be
		// passed here.
		RequestParams params = new RequestParams();
		params.put("userid",userid);
		params.put("openid",openid);
		params.put("vendor",vendor);
		RequestManager.post("https://api.numerology.example/user/vendor/bind.do","https://api.numerology.example/user/vendor/bind.do", params, listener);
	}

	public static void unbind(String userid,String openid,String vendor,RequestListener listener){
		// The same three keys as bind are sent, but to the unbind endpoint.
		RequestParams params = new RequestParams();
		params.put("userid",userid);
		params.put("openid",openid);
		params.put("vendor",vendor);
		RequestManager.post("https://api.numerology.example/user/vendor/unbind.do","https://api.numerology.example/user/vendor/unbind.do", params, listener);
	}
}
