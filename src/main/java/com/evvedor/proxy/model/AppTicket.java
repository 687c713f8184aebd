/*
 * Ticket reply bean: CallResult supplies the code fields, and st holds the ticket string.
 */
package com.evvedor.proxy.model;

/**
 * 应用票据；st 也是 ticketValidation 发回票据时所用的名称
 */
public class AppTicket extends CallResult {
	private String st;

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}
}
