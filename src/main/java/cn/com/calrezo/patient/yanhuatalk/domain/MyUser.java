/*
 * Serializable account record of a user, holding identity, huanxin id and password, login
 * password, emergency contact and an introduction as strings with plain setters and getters. Every
 * getter returns its field unchanged except getIntroduction.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;

public class MyUser implements Serializable {

	private String userId;   //用户id
	private String name;    //姓名
	private String mobile;    //手机号
	private String petName;     //昵称
	private String avatar;      //头像路径
	private String huanxinId;   //环信编号
	private String huanxinPwd;   //环信密码
	private String password;   //登录密码
	private String linkman;   //紧急联系人
	private String linktel;   //紧急联系人电话
	private String introduction;   //简介

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setHuanxinId(String huanxinId) {
		this.huanxinId = huanxinId;
	}

	public void setHuanxinPwd(String huanxinPwd) {
		this.huanxinPwd = huanxinPwd;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public void setLinktel(String linktel) {
		this.linktel = linktel;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPetName() {
		return petName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getHuanxinId() {
		return huanxinId;
	}

	public String getHuanxinPwd() {
		return huanxinPwd;
	}

	public String getPassword() {
		return password;
	}

	public String getUserId() {
		return userId;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getLinktel() {
		return linktel;
	}

	public String getIntroduction() {
		// Returns an empty string instead of null, so callers can show or measure the introduction
		// without a null check; a stored empty string is returned unchanged.
		return introduction == null ? "" : introduction;
	}
}
