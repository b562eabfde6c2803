/*
 * Sampler lifecycle: init with a package, run to start, then checkOutData and stop.
 */
package com.baidu.performance;

public abstract class bdMonkeyGetPerformance {

	public abstract void init(String packagename);

	public abstract void run();

	public abstract void checkOutData();

	public abstract void stop();

}
