/*
 * Runs performance jobs either through main.main or by driving bdMonkeyGetTraffic directly, then
 * reads the files they write under performance/. Sampling runs apart from the test thread, so
 * firstLine polls until an output file has a line. stopAndWait calls the given stop, then requires
 * the static ThreadController.threadController to become null, so no loop carries into the next
 * test. The traffic case test sets the static MonkeyRunnerStarter.finalcase and resets it in
 * finally.
 */
package com.baidu.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import com.baidu.parinitial.main;

/**
 * Runs each job against stubs/adb, whose device folder is ADB_DEVICE (set by the pom), in a
 * working folder under target/.
 */
public class PerformanceJobsTest {

	@Test
	public void ramWritesTotalPssOf4xListing() throws Exception {
		main.main(new String[] { "com.example.app", "RAM" });
		assertEquals("12047", firstLine("performance/PSS.txt"));
		stopAndWait(ThreadController.getinstance()::stop);
	}

	@Test
	public void ramReadsPssRowUnderTotalOf2xListing() throws Exception {
		main.main(new String[] { "com.example.other", "RAM" });
		assertEquals("5814", firstLine("performance/PSS.txt"));
		stopAndWait(ThreadController.getinstance()::stop);
	}

	@Test
	public void cpuWritesOwnRowNotRemoteRow() throws Exception {
		main.main(new String[] { "com.example.app", "CPU" });
		assertEquals("7%", firstLine("performance/CPU.txt"));
		stopAndWait(ThreadController.getinstance()::stop);
		// Reduced to distinct lines, every line written must be 7%, so the remote row is never
		// sampled.
		assertEquals("[7%]", Files.readAllLines(Paths.get("performance/CPU.txt")).stream().distinct().toList().toString());
	}

	@Test
	public void trafficWritesGrowthOfAppsUidInKiB() throws Exception {
		Path counters = Paths.get(System.getenv("ADB_DEVICE"), "proc/uid_stat/10045");
		// Counter starts at 5120 bytes and later becomes 15360; growth of 10240 bytes divided by
		// 1024 gives the 10 KiB expected below.
		Files.writeString(counters.resolve("tcp_rcv"), "5120\n");
		// A case folder that no earlier run made, so that stop has to make it.
		Files.deleteIfExists(Paths.get("performance/trafficCase/TRAFFIC.txt"));
		Files.deleteIfExists(Paths.get("performance/trafficCase"));
		MonkeyRunnerStarter.finalcase = "trafficCase";
		try {
			bdMonkeyGetTraffic traffic = new bdMonkeyGetTraffic();
			traffic.init("com.example.app");
			traffic.run();
			Thread.sleep(2500);
			Files.writeString(counters.resolve("tcp_rcv"), "15360\n");
			Thread.sleep(2500);
			stopAndWait(traffic::stop);
		} finally {
			// Reset so later tests write straight under performance/ again.
			MonkeyRunnerStarter.finalcase = "";
		}
		assertEquals("10", firstLine("performance/trafficCase/TRAFFIC.txt"));
	}

	@Test
	public void trafficStopBeforeTwoSamplesWritesNothingAndEndsSampling() throws Exception {
		Files.deleteIfExists(Paths.get("performance/TRAFFIC.txt"));
		bdMonkeyGetTraffic traffic = new bdMonkeyGetTraffic();
		traffic.init("com.example.app");
		traffic.run();
		// Stop comes right after run, before two samples exist.
		stopAndWait(traffic::stop);
		assertFalse(Files.exists(Paths.get("performance/TRAFFIC.txt")));
	}

	/**
	 * Tries 100 times at 100 ms, about 10 seconds, and returns null if the file never gets a line.
	 */
	private static String firstLine(String name) throws InterruptedException, java.io.IOException {
		Path file = Paths.get(name);
		for (int i = 0; i < 100; i++) {
			List<String> lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
			if (!lines.isEmpty()) {
				return lines.get(0);
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void stopAndWait(Runnable stop) throws InterruptedException {
		stop.run();
		// Waits at most 50 × 100 ms, about 5 seconds.
		for (int i = 0; i < 50 && ThreadController.threadController != null; i++) {
			Thread.sleep(100);
		}
		assertNull("sampling loop still running", ThreadController.threadController);
	}
}
