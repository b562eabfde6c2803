/*
 * Reruns the registered sampler tasks once per second on two single-thread executors until the
 * shared TAG flag is cleared. Samplers hand in their task through a setter and then start a thread
 * running the shared instance. The memory and traffic tasks go to one executor and the CPU task to
 * the other, so tasks on the same executor never overlap. Ending the loop drops the instance and
 * shuts both executors down.
 */
package com.baidu.performance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadController implements Runnable {

	bdMonkeyGetPSS.PSSdumpThread pss;
	bdMonkeyGetTraffic.getUIDThread uid;
	bdMonkeyGetTraffic.TrafficDumpThread traffic;
	bdMonkeyGetCPU.CPUpromptThread cpu;

	private static ExecutorService mExecutorService;
	private static ExecutorService mcpuExecutorService;

	/**
	 * Volatile so that a write from a sampler's init or stop on another thread reaches the loop.
	 */
	public volatile boolean TAG = true;

	public static ThreadController threadController;

	public static ThreadController getinstance() {
		if (threadController == null) {
			threadController = new ThreadController();
			mExecutorService = Executors.newSingleThreadExecutor();
			mcpuExecutorService = Executors.newSingleThreadExecutor();

		}
		return threadController;
	}

	@Override
	public void run() {
		while (TAG) {
			if (pss != null) {
				mExecutorService.execute(pss);
			}
			if (traffic != null) {
				mExecutorService.execute(traffic);
			}
			if (cpu != null) {
				mcpuExecutorService.execute(cpu);
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}

		}
		if (!TAG) {
			threadController = null;
			mExecutorService.shutdownNow();
			mcpuExecutorService.shutdownNow();
		}
	}

	public void stop() {
		TAG = false;
		new Thread(new Runnable() {
			public void run() {
			}
		}).start();

	}

	public void setTag(boolean tag) {
		TAG = tag;
	}

	public void setTrafficThread(bdMonkeyGetTraffic.TrafficDumpThread t) {
		bdShowLog.ShowLog("setTrafficThread!!!");

		traffic = t;
	}

	public void setCPUThread(bdMonkeyGetCPU.CPUpromptThread t) {
		bdShowLog.ShowLog("setCPUThread!!!");
		cpu = t;
	}

	public void setPSSThread(bdMonkeyGetPSS.PSSdumpThread t) {
		bdShowLog.ShowLog("setPSSThread!!!");
		pss = t;
	}

	public void setUIDThread(bdMonkeyGetTraffic.getUIDThread t) {
		bdShowLog.ShowLog("setPSSThread!!!");
		uid = t;
	}
}
