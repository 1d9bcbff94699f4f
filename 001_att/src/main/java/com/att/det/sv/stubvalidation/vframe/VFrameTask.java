/*
 * Runs one driver on a worker thread and always hands its SIM slot back through
 * UpdateSIMCountTask, keyed by the driver's log path.
 */
package com.att.det.sv.stubvalidation.vframe;

/**
 * Runs one driver and then frees its SIM slot, whatever the outcome.
 */
public class VFrameTask implements Runnable {

	private String simType;
	private VFrameDriver driver;

	public VFrameTask(String simType, VFrameDriver driver) {
		this.simType = simType;
		this.driver = driver;
	}

	@Override
	public void run() {
		try {
			driver.processVFrameFile();
		} finally {
			// Caught here so that a failed count update cannot replace an exception thrown by
			// processVFrameFile.
			try {
				UpdateSIMCountTask.updateSIMCount(simType, UpdateSIMCountTask.SUBTRACT_SIM_COUNT,
						driver.getvFrameLog().getAbsolutePath(), "NONE", driver.getvFrameProperties());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return simType + " " + driver.getvFrameLog();
	}
}
