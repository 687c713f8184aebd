/*
 * Lists five value kinds as lowercase constants: string, integer, date, set, array.
 */
package com.evvedor.proxy.util;

/**     
 * 索引引用的类型
 **/
public enum  ClassType {

	string,
	integer,
	date,
	set,
	array
}
