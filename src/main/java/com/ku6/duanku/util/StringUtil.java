package com.ku6.duanku.util;

/**字符串工具类
 * 主要工具类的基本功能：二次封装,方便应用上层调用
 * 该类主要提供字符串的判断是否是空，非空 ，去除空格 ,获取字符串等二次封装
 *
 */
public class StringUtil {
	
	/**
	 * 判断是否非空
	 * @param str 传入的字符串
	 * @return 当字符串不为空或长度大于零，则表示字符串非空,返回true，否则返回false 
	 */
	public static boolean isNotEmpty(final String str)
	{
		return !isEmpty(str);
	}
	/**
	 * 判断是否为非空
	 * @param source 字符串资源
	 * @return ture 非空；false 为空
	 */
	public static boolean isNotNull(final String source){
		return !isNull(source);
	}
	/**
	 * 判断是否为非空
	 * @param source 字符串资源
	 * @return ture 非空；<br>false 为 null
	 * 
	 */
	public static boolean isNotNull(Object source){
		// The "", "null" and " " checks only match when source is a String. Any other non-null
		// object counts as not null.
		if(source!=null&&!"".equals(source)&& !"null".equals(source) && !" ".equals(source))
		return true;
		
       return false;
	}
	/**
	 * 判断字符串数组是否不为空
	 * 
	  * @param result 字符串数组
	 * @return 当字符串不为空或长度大于零，则表示字符串非空,返回true，否则返回false 
	  */
	public static boolean isNotNull(final String[] result){
		return  !isNull(result);
	}
	/**
	 * 判断是否为空
	 * 
	 * @param str 字符串
	 * @return 
	 *  <li> true 字符串为空，null 或 "";
	 * <li> false 非空
	 */
	public static boolean isEmpty(final String str){
		// Trims first, so "  " and " null " are empty here. isNull only matches an exact single "
		// ".
		return ((str==null)||"".equals(str.trim())||"null".equals(str.trim()));
	}

	/**
	 * 判断是否为null或空
	 *
	 * @param source 字符串
	 * @return <li> true 字符串为空，null 或 "";
	 * <li> false 非空
	 */
	public static boolean isNull(final String source){
		return (source==null)||"".equals(source)|| "null".equals(source) || " ".equals(source) ||source.length()<=0;
	}
	/**
	 * 判断是否为空
	 * @param obj 对象
	 * @return <li> true 为null;
	 * <li> false 为no null
	 */
	public static boolean isNull(Object obj){
		// Only the reference is checked. SDCardUtil's File arguments resolve to this overload.
		return obj == null;
	}
	/**
	 * 判断是否为空
	 * @param result 字符串数组
	 * @return <li> true 为null;
	 * 
	 */
	public static boolean isNull(final String[] result){
		return (result==null)||result.length==0;
	}
	/**
	 * 去除两端空格
	 * @param source 字符串
	 * @return "" represent null String/trim String
	 *	 
	 */
	public static String trim(final String source){
		// Unlike getString(String), this also trims.
		return (source==null|| "null".equals(source))? "":source.trim();
	}
	/**
	 * 获取字符串索引的字符串
	 * @param result 字符串数组
	 * @param index 索引
	 * @return 
	 * <li> null "==" indexArray.out;
	 * <li> no null "!=" array[index];
	 */
	public static String getString(final String[] result,int index){
		// An index at or past the end returns null instead of throwing.
		if(result==null||result.length<=index){
			return null;
		}
		return result[index];
	}
	public static String getString(String str){
		return (str==null||str.equals("null"))? "":str;
	}

	/**
	 * 替换字符串中的分隔符："|" 换为换行，"$" 换为空格
	 * @param str 字符串
	 * @return 
	 * <li> 返回替换之后的字符串
	 */
	public static String replaceMoreContact(String str){

		// str must not be null.
		return str.replace("|","\n").replace("$"," ");
	}
}
