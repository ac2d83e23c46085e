/*
 * Serializable user profile: ids, gender, mobile, password, nickname, bind flag, platform,
 * headPic, name, identity number, school and address, all Strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userId;
	public String openId;
	public String gender;
	public String mobile;
	public String password;
	public String nickname;
	public String bind; //是否绑定手机
	public String platform;
	public String headPic;
	public String name;
	public String identity;//本人身份证号码
	public String school;//学校
	public String address;//地址

	
}
