/*
 * Holds the case name that samplers null-check and that the traffic sampler uses as its output
 * folder.
 */
package com.baidu.performance;

public class MonkeyRunnerStarter{
	static String finalcase = "";
	public MonkeyRunnerStarter(){
	
	}
}
