/*
 * Samples the PSS memory of one Android package: each round runs dumpsys meminfo for it over adb,
 * caches the output lines and writes one number to performance/PSS.txt. init() sets the package
 * and the loop flag and opens the writer shared by the rounds and stop(). run() registers a
 * PSSdumpThread with ThreadController, which reruns it every second. After a round's output ends,
 * memDataFinder takes the lines mentioning total and pss, decides whether totals form a column or
 * a row, and reads the pss total from the matching position.
 */
package com.baidu.performance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class bdMonkeyGetPSS extends bdMonkeyGetPerformance {

	private Boolean PSStag = true;
	private String cmd = "dumpsys meminfo ";
	private String cmd1 = " >>/sdcard/PSS.txt";
	private Process pssPromptProcess;

	private DataOutputStream os = null;
	private BufferedWriter output;
	private String data = null;

	private String pkname = "";
	private String pripkname;
	private String line = null;
	
	private String[] parts;

	private String memData = null;
	private String total_cache = null;
	private String pss_cache = null;
	private int index_x = 0;
	private int index_y = 0;
	private boolean is_total_in_x = false;
	/**
	 * Collects every output line of every round and is never cleared; memDataFinder keeps the last
	 * match, so the newest round decides.
	 */
	private ArrayList<String> line_cache = new ArrayList<>();

	private Pattern PSSpattern;
	private Pattern p_PSSPattern;
	private Matcher matcher;
	private Matcher p_matcher;

	public bdMonkeyGetPSS() {

	}

	@Override
	public void run() {
		ThreadController.getinstance().setPSSThread(new PSSdumpThread());
		new Thread(ThreadController.getinstance()).start();
	}

	public class PSSdumpThread implements Runnable {
		@Override
		public void run() {

			try {
				final Process p = Runtime.getRuntime().exec("adb shell "+cmd+pkname);
				Thread outThread = new Thread() {
					@Override
					public void run() {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
							while ((line = br.readLine()) != null) {
								 line_cache.add(line);
							}
							p.destroy();
							bdShowLog.ShowLog("get PSS  done");
						} catch (Exception e) {
						}
						// Parsing runs on the reader thread after the output ends, so it is done
						// before the outer join returns.
						checkOutData();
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
		memDataFinder();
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
		// An old PSS.txt is deleted first, so each init starts a fresh file that all rounds write
		// through one writer.
		File file = new File("." + File.separator + "performance" + File.separator + "PSS.txt");
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		try {
			output = new BufferedWriter(new FileWriter(file, false));
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	private void memDataFinder() {

		// Any line containing the word as a substring counts, after lowercasing, and the last such
		// line wins.
		for (int i = 0; i < line_cache.size(); i++) {

			String cache = line_cache.get(i).toLowerCase();

			PSSpattern = Pattern.compile("total");
			matcher = PSSpattern.matcher(cache);

			if (matcher.find()) {
				total_cache = cache;
			}

			p_PSSPattern = Pattern.compile("pss");
			p_matcher = p_PSSPattern.matcher(cache);

			if (p_matcher.find()) {
				pss_cache = cache;
			}

		}
		//在上面，我们找到了 total  pss  两行

		int num = 0;

		// A total line with a purely numeric field is treated as a value row; otherwise it is a
		// header with totals in a column.
		is_total_in_x = true;

		parts = bdUtils.strSplitter(total_cache);

		for (int i = 0; i < parts.length; i++) {
			if (parts[i].matches("[0-9]+")) {// 正则表达式只匹配数字
				bdShowLog.ShowLog("4.x rom ,total in y res ! ");
				is_total_in_x = false;
				break;
			}
		}

		if (is_total_in_x) {
			// Counts the fields before total in the header; num + 1 then skips the row label of
			// the pss line. For example, header [native, dalvik, total] gives num 2, and pss line
			// [pss, 10, 20, 30] gives parts[3] = 30.
			for (int j = 0; j < parts.length; j++) {

				if (parts[j].equals("total")) {
					break;
				}
				num++;
			}

			parts = bdUtils.strSplitter(pss_cache);

			bdShowLog.ShowLog("2.X rom total index is " + num + " pss is : " + parts[num + 1]);

			bdShowLog.ShowLog("resource PSS data is : " + pss_cache);

			try {
				output.write(parts[num + 1] + "\n");
				output.flush();

			} catch (IOException e) {

			}

			bdShowLog.ShowLog("resource TOTAL data is : " + total_cache);
		} else {
			parts = bdUtils.strSplitter(pss_cache);

			// Mirrors the column case with the roles swapped. For example, pss line [pss, private]
			// gives num 0, and total row [total, 5000, 10] gives parts[1] = 5000.
			for (int j = 0; j < parts.length; j++) {

				if (parts[j].equals("pss")) {
					break;
				}
				num++;
			}

			parts = bdUtils.strSplitter(total_cache);

			bdShowLog.ShowLog("4.X rom pss index is " + num + " pss total is : " + parts[num + 1]);

			bdShowLog.ShowLog("resource PSS data is : " + pss_cache);

			try {
				output.write(parts[num + 1] + "\n");
				output.flush();

			} catch (IOException e) {

			}

			bdShowLog.ShowLog("resource TOTAL data is : " + total_cache);
		}

	}

}
