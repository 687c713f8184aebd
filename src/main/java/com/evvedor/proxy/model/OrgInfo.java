/*
 * Carries one organization record as a call result: identity codes, names, contact details,
 * leaders, the legal representative and its ID, category, order and region code. Every field is a
 * String with a getter and setter named get or set plus the field name with its first letter
 * upper-cased, the pattern Reflection builds, so copyLdapEntity can fill it from a map and
 * copy2Map can read it back. Renaming a field without its accessors breaks that mapping quietly,
 * because Reflection only prints the failure.
 */
package com.evvedor.proxy.model;

public class OrgInfo extends CallResult{//组织
	/**
	 * Null until set; copy2Map leaves null fields out of its map.
	 */
	private String orgcoding;//组织代码
	private String devcoding;//部门代码
	private String orgname;//机构名称
	private String orgallname;//机构全称
	private String unitcode;//机构标识码
	/**
	 * Kept as text, so a check for the yes value must compare against "1" as a string.
	 */
	private String isitem;//是否能创建项目1：是
	private String orgenname;//英文名称
	private String orgaliasname;//机构别名
	private String orgoffice;// 机构地址
	private String orgphone;//电话号码
	private String orgfax;//传真
	private String orgleader;//机构领导
	private String orgmanager;//机构办公室主任
	private String principalname;//法人名字
	/**
	 * getType classes this String field as string, so putEntity stores the map value unconverted,
	 * whatever code it holds.
	 */
	private String principalidtype;//法人证件类型:'1':'居民身份证'	'2':'中国旅行证'	 '3':'港澳居民来往内地通行证'	'4':'台湾居民来往大陆通行证'	'	5':'外国人居留许可证'
	private String principalidnum;//法人证件号码
	private String orgtype;//组织机构类别
	/**
	 * Stored as text, so ordering by it compares characters: "10" sorts before "9".
	 */
	private String orderby;//序号
	private String adcode;//所在行政区编码
	
	public String getOrgcoding() {
		return orgcoding;
	}
	public void setOrgcoding(String orgcoding) {
		this.orgcoding = orgcoding;
	}
	public String getDevcoding() {
		return devcoding;
	}
	public void setDevcoding(String devcoding) {
		this.devcoding = devcoding;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getOrgallname() {
		return orgallname;
	}
	public void setOrgallname(String orgallname) {
		this.orgallname = orgallname;
	}
	public String getUnitcode() {
		return unitcode;
	}
	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}
	public String getIsitem() {
		return isitem;
	}
	public void setIsitem(String isitem) {
		this.isitem = isitem;
	}
	public String getOrgenname() {
		return orgenname;
	}
	public void setOrgenname(String orgenname) {
		this.orgenname = orgenname;
	}
	public String getOrgaliasname() {
		return orgaliasname;
	}
	public void setOrgaliasname(String orgaliasname) {
		this.orgaliasname = orgaliasname;
	}
	public String getOrgoffice() {
		return orgoffice;
	}
	public void setOrgoffice(String orgoffice) {
		this.orgoffice = orgoffice;
	}
	public String getOrgphone() {
		return orgphone;
	}
	public void setOrgphone(String orgphone) {
		this.orgphone = orgphone;
	}
	public String getOrgfax() {
		return orgfax;
	}
	public void setOrgfax(String orgfax) {
		this.orgfax = orgfax;
	}
	public String getOrgleader() {
		return orgleader;
	}
	public void setOrgleader(String orgleader) {
		this.orgleader = orgleader;
	}
	public String getOrgmanager() {
		return orgmanager;
	}
	public void setOrgmanager(String orgmanager) {
		this.orgmanager = orgmanager;
	}
	public String getPrincipalname() {
		return principalname;
	}
	public void setPrincipalname(String principalname) {
		this.principalname = principalname;
	}
	public String getPrincipalidtype() {
		return principalidtype;
	}
	public void setPrincipalidtype(String principalidtype) {
		this.principalidtype = principalidtype;
	}
	public String getPrincipalidnum() {
		return principalidnum;
	}
	public void setPrincipalidnum(String principalidnum) {
		this.principalidnum = principalidnum;
	}
	public String getOrgtype() {
		return orgtype;
	}
	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public String getAdcode() {
		return adcode;
	}
	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}
}
