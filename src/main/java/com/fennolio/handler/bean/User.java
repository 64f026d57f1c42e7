/*
 * Holds one user's profile, body data, daily targets and login identity as a mutable bean.
 * AppUtils stores lists of users and the login user as fastjson text, and saveLoginUser matches
 * entries by uid. Each setter stores its argument unchanged, and toString prints only some of the
 * fields.
 */
package com.fennolio.handler.bean;

import java.io.Serializable;

/**
 * 一个用户（主账号或家庭成员）。以 fastjson 字符串存进 SharedPreferences（见 AppUtils），
 * 也随 Intent 传递，所以是 Serializable 的普通 bean。
 * icon_path 是服务器上的相对路径，上传前是本地文件路径；type: 1=QQ, 2=微信。
 */
public class User implements Serializable {
	/**
	 * A fixed serial version keeps a User passed in an Intent readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * AppUtils.saveLoginUser compares this key when it copies the login user into the stored list;
	 * only the first entry with a matching uid is replaced.
	 */
	private int uid;
	private String account;
	private String password;
	private String name;
	/**
	 * true means male; an unset bean reads as not male, because false is the default.
	 */
	private boolean male;
	private int age;
	private int height;
	private int weight;
	/**
	 * These are the daily targets for steps, jumps and calories; each is 0 until set, and nothing
	 * here rejects a negative value.
	 */
	private int target_steps;
	private int target_jumps;
	private int target_cals;
	private String icon_path;
	private String city;
	private String province;
	private String qq;
	private String weixin;
	private String discribe;
	private String email;
	private String mobile;
	private String openid;
	private String unionId;
	/**
	 * The type is 0 until set, which is outside the two login types listed for this class.
	 */
	private int type;
	/**
	 * The default is false, so a stored entry that lacks this value reads back as a family member,
	 * not as the main account.
	 */
	private boolean mainAccount;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getTarget_steps() {
		return target_steps;
	}

	public void setTarget_steps(int target_steps) {
		this.target_steps = target_steps;
	}

	public int getTarget_jumps() {
		return target_jumps;
	}

	public void setTarget_jumps(int target_jumps) {
		this.target_jumps = target_jumps;
	}

	public int getTarget_cals() {
		return target_cals;
	}

	public void setTarget_cals(int target_cals) {
		this.target_cals = target_cals;
	}

	public String getIcon_path() {
		return icon_path;
	}

	public void setIcon_path(String icon_path) {
		this.icon_path = icon_path;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getDiscribe() {
		return discribe;
	}

	public void setDiscribe(String discribe) {
		this.discribe = discribe;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isMainAccount() {
		return mainAccount;
	}

	public void setMainAccount(boolean mainAccount) {
		this.mainAccount = mainAccount;
	}

	@Override
	public String toString() {
		// Prints identity, sex, body data, targets, icon path, type and mainAccount; it leaves out
		// the password, the location and contact fields, and the QQ, WeChat, openid and unionId
		// values.
		return "User [uid=" + uid + ", account=" + account + ", name=" + name + ", male=" + male
				+ ", age=" + age + ", height=" + height + ", weight=" + weight + ", target_steps="
				+ target_steps + ", target_jumps=" + target_jumps + ", target_cals=" + target_cals
				+ ", icon_path=" + icon_path + ", type=" + type + ", mainAccount=" + mainAccount + "]";
	}

}
