/*
 * Samples the CPU share of one Android package: each round runs top once over adb and writes every
 * percentage field of the matching process line to performance/CPU.txt. init() must run first,
 * since it sets the loop flag, compiles the package pattern and opens the writer that the task and
 * stop() share. run() registers a CPUpromptThread with ThreadController, which reruns it every
 * second; stop() clears the flag and closes the writer.
 */
package com.baidu.performance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class bdMonkeyGetCPU extends bdMonkeyGetPerformance {

	private String cmd = "top ";
	private String cmd1 = " > /sdcard/CPU.txt";
	private Process cpuPromptProcess;
	private Process cpuCpyDataProcess;

	private DataOutputStream os = null;
	private BufferedWriter output;
	private String data = null;

	private String pkname = "";
	private Pattern CPUpattern;
	private Matcher matcher;
	
	private String[] parts;

	public bdMonkeyGetCPU() {

	}

	@Override
	public void run() {
		// Registered before the loop thread starts, so its first round already submits the task.
		ThreadController.getinstance().setCPUThread(new CPUpromptThread());
		new Thread(ThreadController.getinstance()).start();
	}

	public class CPUpromptThread implements Runnable {
		@Override
		public void run() {
			try {
				// top -n 1 prints a single snapshot and exits, giving one sample per round.
				final Process p = Runtime.getRuntime().exec("adb shell top -n 1");

				Thread outThread = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
							String cpuline;
							while ((cpuline = br.readLine()) != null) {
								// The pattern ends in $, so only lines whose text ends with the
								// package name match.
								matcher = CPUpattern.matcher(cpuline);
								if(matcher.find()){
									bdShowLog.ShowLog(cpuline);
									parts = bdUtils.strSplitter(cpuline);
									for(int i = 0 ; i < parts.length;i++){
										// Each field containing % is written on its own line, and
										// top is then destroyed.
										if(parts[i].contains("%")){
											bdShowLog.ShowLog(parts[i]);
											output.write(parts[i]+"\n");
											output.flush();
											p.destroy();
										}
									}
								}
							}
							bdShowLog.ShowLog("get PSS  done");
						} catch (Exception e) {
						}
					}
				};
				outThread.start();

				Thread errThread = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
							String line = null;
							while ((line = br.readLine()) != null) {
								System.out.println("err=[" + line + "]");
							}
						} catch (Exception e) {
						}
					}
				};
				errThread.start();

				// Both pipes are drained on their own threads so neither can fill and stall top;
				// the joins keep the round open until all output is handled.
				outThread.join();
				errThread.join();

				p.waitFor();

				p.exitValue();
			} catch (IOException | InterruptedException e) {
			}
		}
	}

	@Override
	public void checkOutData() {

	}

	@Override
	public void stop() {
		ThreadController.getinstance().TAG = false;
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(String packagename) {
		ThreadController.getinstance().TAG = true;

		pkname = packagename;
		
		CPUpattern = Pattern.compile(packagename+"$");//使用正则表达式去找到最终的包名

		if (MonkeyRunnerStarter.finalcase == null) {
			try {
				throw new Exception("case name is null!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File mfile = new File("performance");
		if (mfile.exists()) {
			if (!mfile.isDirectory()) {
				mfile.delete();
			}
		} else {
			mfile.mkdir();
		}
		// Old results are deleted and the writer truncates, so each init starts an empty CPU.txt.
		File file = new File("." + File.separator + "performance" + File.separator + "CPU.txt");
		if (file.exists()) {
			file.delete();
		}
		try {
			output = new BufferedWriter(new FileWriter(file, false));
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
}
