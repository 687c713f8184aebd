/*
 * Holds the content of a tip or chat message: sender, message id, text, pending count, creation
 * time, jump url and its arguments. UspClient passes it to XMLUtil.buildXml to make the body
 * string sent to the messaging service. count is an Integer and desctime a Date, so either stays
 * null until set.
 */
package com.evvedor.proxy.model;

import java.util.Date;

/**     
 * 消息提醒内容
 **/
public class Body {
	
	/**
	 * 发送人
	 */
	private String fromloginname;
	/**
	 * 业务消息编码
	 */
	private String messageid;
	/**
	 * 内容
	 */
	private String desc;
	/**
	 * 待办消息数量
	 */
	private Integer count;
	/**
	 * 消息产生时间
	 */
	private Date desctime;
	/**
	 * 跳转url
	 */
	private String jumpurl;
	/**
	 * 跳转参数
	 */
	private String jumpurlargs;
	
	public String getFromloginname() {
		return fromloginname;
	}
	public void setFromloginname(String fromloginname) {
		this.fromloginname = fromloginname;
	}
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Date getDesctime() {
		return desctime;
	}
	public void setDesctime(Date desctime) {
		this.desctime = desctime;
	}
	public String getJumpurl() {
		return jumpurl;
	}
	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}
	public String getJumpurlargs() {
		return jumpurlargs;
	}
	public void setJumpurlargs(String jumpurlargs) {
		this.jumpurlargs = jumpurlargs;
	}
}
