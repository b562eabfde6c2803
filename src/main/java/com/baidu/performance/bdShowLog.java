/*
 * Prints log lines to standard output while the static TAG switch is on.
 */
package com.baidu.performance;

public class bdShowLog {
	public static void main(String[] args) {

	}
	
	private static boolean TAG = true;   // 定义日志输出的开关，默认输出日志
	
	public static void ShowLog(String info) {
		if(TAG)  System.out.println(info);
	}

}
