/*
 * Moves data between maps and bean-style objects by reflection, finding accessors by naming
 * convention. copyLdapEntity hands each map entry that matches a declared field to putEntity,
 * which converts by the kind getType reports, then sets result and errmsg through their setters;
 * copy2Map reads fields back through getters.
 */
package com.evvedor.proxy.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Reflection {
	@SuppressWarnings("rawtypes")
	public static<T>void copyLdapEntity(T clazz,Map map){
		Class c=clazz.getClass();
		// Inherited fields are not visited, so result and errmsg get their own step below.
		Field[] fields=c.getDeclaredFields();
		for(Field field:fields){
			try{
				if(map.containsKey(field.getName())) putEntity(clazz, field.getName(), map.get(field.getName()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		try{
			final String resultStr="result";
			final String errmsgStr="errmsg";
			Object result=map.get(resultStr);
			Object errmsg=map.get(errmsgStr);
			// errmsg is set only when result exists, possibly to null; errors here, such as a
			// missing setter, are swallowed.
			if(result!=null){
				Method  m=clazz.getClass().getMethod(methodSet(resultStr), String.class);
				m.invoke(clazz,result);
				Method  m1=clazz.getClass().getMethod(methodSet(errmsgStr), String.class);
				m1.invoke(clazz,errmsg);
			}
		}catch(Exception e){}
	}
	
	public static Map<String,String> copy2Map(Object o,boolean nullCopy){
		Class c=o.getClass();
		Field[] fields=c.getDeclaredFields();
		Map<String,String> map=new HashMap<String,String>();
		for(Field field:fields){
			try{
				String key=field.getName();
				Method m=o.getClass().getMethod(methodGet(key));
				Object value=m.invoke(o);
				// Null values are left out, so an unset field has no key.
				if(value!=null) map.put(key, value.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return map;
	}
	@SuppressWarnings("unchecked")
	public static<T> void putEntity(T o,String idName,Object value) throws Exception {
		if("".equals(idName)||value==null)return ;
		Field field=o.getClass().getDeclaredField(idName);
		Method m=o.getClass().getMethod(methodSet(idName), field.getType());
		String[] a;
		switch(getType(field.getType())){
			case integer:m.invoke(o,Integer.parseInt((String)value));
				break;
			case date:m.invoke(o,DateUtil.convertLdapString2Date((String)value));
				break;
			// A lone value becomes a one-element array, "a" to {"a"}; the Object[] wrapper makes
			// invoke pass the array as one argument.
			case array:{
				if(value.getClass().isArray()){
					a=(String[])value;
				}else{
					a=new String[1];
					a[0]=(String)value;
				}
				m.invoke(o,new Object[]{a});
			}
				break;
			default:m.invoke(o,value);
				break;
		}
	}
	private static String methodSet(String field){
		// Only the first letter is upper-cased: orgname gives setOrgname; an empty name throws
		// StringIndexOutOfBoundsException.
		String firstChar=field.substring(0, 1).toUpperCase();
		String bodyString=field.substring(1, field.length());
		StringBuffer sb=new StringBuffer("set");
		sb.append(firstChar).append(bodyString);
		return sb.toString();
	}
	private static String methodGet(String field){
		String firstChar=field.substring(0, 1).toUpperCase();
		String bodyString=field.substring(1, field.length());
		StringBuffer sb=new StringBuffer("get");
		sb.append(firstChar).append(bodyString);
		return sb.toString();
	}
	@SuppressWarnings({ "rawtypes" })
	public static ClassType getType(Class c){
		ClassType type=ClassType.string;
		try{
			// isInstance asks whether a sample fits the type, so supertypes match too: an Object
			// field tests as integer, while int matches nothing and stays string.
			if(c.isArray())type=ClassType.array;
			else if(c.isInstance(new Integer(1))) type=ClassType.integer;
			else if(c.isInstance(new String()))  type=ClassType.string;
			else if(c.isInstance(new Date()))  type=ClassType.date;
			else if(c.isInstance(new HashSet()))  type=ClassType.set;
		}catch(Exception e){
			e.printStackTrace();
		}
		return type;
	}

}
