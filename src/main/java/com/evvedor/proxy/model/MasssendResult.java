/*
 * Adds to CallResult the per-recipient errors of a mass send; getSmsErrors returns null until the
 * first addSmsErrors creates the list.
 */
package com.evvedor.proxy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信群发结果
 **/
public class MasssendResult extends CallResult {

	/**
	 * 错误信息列表
	 */
	private List<SmsError> smsErrors;

	public List<SmsError> getSmsErrors() {
		return smsErrors;
	}

	public void addSmsErrors(SmsError error) {
		if (smsErrors == null) {
			smsErrors = new ArrayList<SmsError>();
		}
		smsErrors.add(error);
	}

}
