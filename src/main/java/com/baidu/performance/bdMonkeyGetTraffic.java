/*
 * Measures the TCP bytes one Android package receives and sends between the first sampling round
 * and the latest. A lookup thread reads packages.xml over adb for the package's uid and then
 * registers a TrafficDumpThread with ThreadController, which reruns it every second. Each round
 * sums tcp_rcv and tcp_snd for that uid. stop() saves tail minus head in KiB to
 * performance/<finalcase>/TRAFFIC.txt and clears the loop flag.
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

public class bdMonkeyGetTraffic extends bdMonkeyGetPerformance {

	private Process trafficProcess;

	private DataOutputStream os = null;
	private String data = null;
	private String uid = null;
	private String pkname = null;
	private String digitRegex = "\\d+";// 定义一个正则表达式来匹配字符串里的数字
	private String line;
	/**
	 * Byte totals as decimal strings: head from the first completed round, tail from the latest.
	 */
	private String traffic_head = null;
	private String traffic_tail = null;
	/**
	 * Sum of one round's rcv and snd counts, added to by reader threads through the synchronized
	 * accessors.
	 */
	private volatile int traffic_cache;

	public bdMonkeyGetTraffic() {

	}

	@Override
	public void run() {

		// Returns at once; the traffic task is registered only after the uid lookup succeeds.
		new Thread(new getUIDThread()).start();

	}

	public class getUIDThread implements Runnable {
		@Override
		public void run() {
			// Requires the package name in double quotes, as in an XML attribute value, so a
			// longer name containing it does not match.
			UID_pattern = Pattern.compile("\"" + pkname + "\"");//使用正则表达式去找到最终的包名

			try {
				final Process p = Runtime.getRuntime().exec("adb shell cat /data/system/packages.xml");

				Thread outThread = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
							while ((line = br.readLine()) != null) {
								UID_Matcher = UID_pattern.matcher(line);


								if (UID_Matcher.find()) {
									String strs[] = line.toLowerCase().split("\\s+");

									for (int i = 0; i < strs.length; i++) {
										// Digit runs in the userid field are taken as the uid.
										// Each one registers a traffic task and starts a
										// controller thread, and the reader returns after the
										// first matching line.
										if (strs[i].contains("userid")) {
											Pattern pattern = Pattern.compile(digitRegex);
											Matcher ma = pattern.matcher(strs[i]);
											while (ma.find()) {
												bdShowLog.ShowLog("get UID done : " + ma.group());

												uid = ma.group();

												ThreadController.getinstance().setTrafficThread(new TrafficDumpThread());
												new Thread(ThreadController.getinstance()).start();
											}
										}
									}
									return;
								}
								
							}
						} catch (Exception e) {
						}
					}
				};
				outThread.start();

				Thread errThread = new Thread() {
					@Override
					public void run() {
						try {
							new BufferedReader(new InputStreamReader(p.getErrorStream()));
						} catch (Exception e) {
						}
					}
				};
				errThread.start();

				outThread.join();
				errThread.join();

				// The reader may return at the first match without draining stdout, so the process
				// is destroyed before waitFor rather than left waiting on the pipe.
				p.destroy();
				p.waitFor();

				p.exitValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// uid stays null when no entry matched, and then no traffic task is registered.
			bdShowLog.ShowLog("get UID done ! UID is : " + uid);

		}
	}

	Pattern UID_pattern;
	Matcher UID_Matcher;

	public class TrafficDumpThread implements Runnable {

		@Override
		public void run() {
			// Reset each round, so traffic_cache holds only this round's rcv plus snd.
			traffic_cache = 0;

			try {
				if(uid == null) return;
				// The trailing newline is whitespace, which exec's tokenizer drops.
				final Process p = Runtime.getRuntime().exec("adb shell cat /proc/uid_stat/" + uid + "/tcp_rcv \n");
				bdShowLog.ShowLog("adb shell cat /proc/uid_stat/" + uid + "/tcp_rcv ");
				Thread outThread = new Thread() {
					@Override
					public void run() {

						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
							while ((line = br.readLine()) != null) {
								// Blank lines are skipped; a non-empty line is parsed as one byte
								// count and added to the round sum.
								if (!line.matches("")) {
									setTrafficCache(Integer.valueOf(line));
									System.out.println("rcv=[" + line + "]");
									p.destroy();
								}
							}

						} catch (Exception e) {
						}
					}
				};
				outThread.start();
				// Gives the rcv reader time to add its count before the log prints it; the joins
				// below still wait for it either way.
				Thread.sleep(800);
				bdShowLog.ShowLog("traffic_cache is " + String.valueOf(getTrafficCache()));

				Thread errThread = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
							String line = null;
							while ((line = br.readLine()) != null) {
								if (!line.matches("")) {
									System.out.println("err=[" + line + "]");
								}
							}
						} catch (Exception e) {
						}
					}
				};
				errThread.start();

				outThread.join();
				errThread.join();

				p.waitFor();

				p.exitValue();
				// get traffic in proc done!
				final Process p1 = Runtime.getRuntime().exec("adb shell cat /proc/uid_stat/" + uid + "/tcp_snd \n");
				bdShowLog.ShowLog("adb shell cat /proc/uid_stat/" + uid + "/tcp_snd ");
				Thread outThread1 = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p1.getInputStream()));
							while ((line = br.readLine()) != null) {
								if (!line.matches("")) {
									setTrafficCache(Integer.valueOf(line));
									System.out.println("snd=[" + line + "]");
									p1.destroy();
								}
							}
						} catch (Exception e) {
						}
					}
				};
				outThread1.start();

				Thread errThread1 = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p1.getErrorStream()));
							String line = null;
							while ((line = br.readLine()) != null) {
								System.out.println("err=[" + line + "]");
							}
						} catch (Exception e) {
						}
					}
				};
				errThread1.start();

				outThread1.join();
				errThread1.join();

				p1.waitFor();

				p1.exitValue();

				// The first completed round fixes the baseline, and every later one overwrites the
				// tail. For example, rcv 3000 plus snd 2000 in round one sets head to 5000.
				if (traffic_head == null) {
					bdShowLog.ShowLog("no traffic head setted! set it : " + String.valueOf(traffic_cache));
					traffic_head = String.valueOf(getTrafficCache());
				} else {
					traffic_tail = String.valueOf(getTrafficCache());
					bdShowLog.ShowLog("set traffic_tail to：" + traffic_tail + " traffic_head is : " + traffic_head);
				}

				System.out.println("getTraffic Done");//在前面代码没有错误的情况下，完成了获取流量信息
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void checkOutData() {

	}

	@Override
	public void stop() {
		if (MonkeyRunnerStarter.finalcase == null) {
			try {
				throw new Exception("case name is null!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Written under performance/<finalcase>/; that folder is made here, since FileWriter does
		// not create directories.
		File file = new File("performance" + File.separator + MonkeyRunnerStarter.finalcase + File.separator + "TRAFFIC.txt");
		file.getParentFile().mkdirs();
		if (!file.exists()) {
			try {
				// Result is in KiB by integer division, e.g. (1054720 - 5120) / 1024 = 1025. With
				// fewer than two samples parseInt gets null and throws NumberFormatException,
				// which is caught before the file is opened, so sampling still ends below.
				int result = Integer.parseInt(traffic_tail) - Integer.parseInt(traffic_head);
				result = result / 1024;
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				bdShowLog.ShowLog("save traffic data : " + String.valueOf(result));
				output.write(String.valueOf(result) + "\n");
				output.close();
			} catch (IOException | NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			// An existing result is replaced: it is deleted and rewritten, here without the
			// trailing newline that the first branch adds.
			file.delete();
			try {
				int result = Integer.parseInt(traffic_tail) - Integer.parseInt(traffic_head);
				result = result / 1024;
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				output.write(String.valueOf(result));
				output.close();
			} catch (IOException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		ThreadController.getinstance().TAG = false;
	}

	@Override
	public void init(String packagename) {
		// Resets both samples so each init measures from its own first round; must run before
		// run(), since the uid lookup reads pkname.
		ThreadController.getinstance().TAG = true;

		pkname = packagename;
		traffic_head = null;
		traffic_tail = null;
	}

	/**
	 * Adds rather than sets, so a round's rcv and snd sum up; synchronized so that concurrent adds
	 * are not lost.
	 */
	public synchronized void setTrafficCache(int a) {
		traffic_cache = traffic_cache + a;
	}

	public synchronized int getTrafficCache() {
		return traffic_cache;
	}
}
