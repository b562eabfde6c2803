/*
 * Entry point that takes a package name and a mode argument and starts the memory (RAM) or CPU
 * sampler for that package.
 */
package com.baidu.parinitial;

import com.baidu.performance.bdMonkeyGetCPU;
import com.baidu.performance.bdMonkeyGetPSS;

public class main {
	public static void main(String[] args){
		if(args.length!=2) {
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(args[1].equals("RAM")){
			bdMonkeyGetPSS PSS = new bdMonkeyGetPSS();
			PSS.init(args[0]);
			PSS.run();
		}
		if(args[1].equals("CPU")) {
			bdMonkeyGetCPU CPU = new bdMonkeyGetCPU();
			CPU.init(args[0]);
			CPU.run();
		}
	}
}
