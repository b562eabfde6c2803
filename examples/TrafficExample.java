import com.baidu.performance.bdMonkeyGetTraffic;

/**
 * Measures an app's network traffic for some seconds and writes it, in KiB, to
 * performance/TRAFFIC.txt. Run: java -cp target/classes examples/TrafficExample.java PACKAGE SECONDS
 */
public class TrafficExample {
	public static void main(String[] args) throws InterruptedException {
		bdMonkeyGetTraffic traffic = new bdMonkeyGetTraffic();
		traffic.init(args[0]);
		traffic.run();
		Thread.sleep(Integer.parseInt(args[1]) * 1000L);
		traffic.stop();
	}
}
