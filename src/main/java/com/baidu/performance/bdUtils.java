/*
 * Splits text on runs of whitespace; leading whitespace yields an empty first field.
 */
package com.baidu.performance;

public class bdUtils {

	public static String[] strSplitter(String str){
		return str.split("\\s+");
	}
}
