/*
 * Watches the read directory of each configured property set forever and hands new log files to
 * worker threads. A background UpdateSIMCountTask thread starts first, and the first property set
 * alone fixes the SIM count. Before each directory is scanned, its simulator name-to-port maps are
 * registered, at most once per properties object. Files named with "vframe" or "BEST" go to Java
 * simulator handling and "csi" files to CSI handling, up to three of each per pass. A thread is
 * started only when UpdateSIMCountTask.updateSIMCount accepts the file. An empty directory sleeps
 * its configured minutes, and every full pass ends with a two-minute pause.
 */
package com.att.det.sv.stubvalidation.vframe;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VFramexecutor {

	public static void main(String[] args) throws Exception {
		new VFramexecutor().startExecution();
	}

	/**
	 * Names are the base name plus an index from 0 to MAX_SIM_COUNT-1, with ports counting up from
	 * base+1; for base port 8000 and a count of 3 this gives name0→8001, name1→8002 and
	 * name2→8003.
	 */
	private void setSIMPortAndSIMNames(VFrameProperties vFrameProperties) {
		if (vFrameProperties.isiSIMPortAndSIMNamesSet()) {
			return;
		}
		int max_SIM_COUNT = vFrameProperties.getMAX_SIM_COUNT();
		String java_sim_name = vFrameProperties.getJAVA_SIM_NAME();
		int java_sim_port = Integer.parseInt(vFrameProperties.getJAVA_SIM_PORT());
		Map<String, Integer> sim_name_port = new HashMap<String, Integer>();
		for (int i = 0; i < max_SIM_COUNT; i++) {
			sim_name_port.put(java_sim_name + i, (java_sim_port + (i + 1)));
		}
		UpdateSIMCountTask.setJAVASIMNamePorts(sim_name_port, vFrameProperties.getPROJECT());

		String csi_sim_name = vFrameProperties.getCSI_SIM_NAME();
		int csi_sim_port = Integer.parseInt(vFrameProperties.getCSI_SIM_PORT());
		int csi_sim_recorder_port = Integer.parseInt(vFrameProperties.getCSI_RECORDER_PORT());
		Map<String, String> sim_name_port_recorder_port = new HashMap<String, String>();
		for (int i = 0; i < max_SIM_COUNT; i++) {
			// The CSI value packs both ports as "port_recorderPort", so a base of 9000 with a
			// recorder base of 9100 maps name0 to "9001_9101".
			sim_name_port_recorder_port.put(csi_sim_name + i, (csi_sim_port + (i + 1)) + "_" + (csi_sim_recorder_port + (i + 1)));
		}
		UpdateSIMCountTask.setCSISIMNamePorts(sim_name_port_recorder_port, vFrameProperties.getPROJECT());
		// The flag is set only after both maps are registered; a bad port string throws
		// NumberFormatException out to startExecution's outer catch, which ends the polling loop.
		vFrameProperties.setiSIMPortAndSIMNamesSet(true);
	}

	/**
	 * The status task gets its own thread and is started before any properties are read.
	 */
	private void startUpdateSIMCountTask()  {
		final Runnable runnable = new UpdateSIMCountTask();
		System.out.println("Ready to execute following vFrame log files to rawtraffic files :: " + runnable);
		Thread t = new Thread() {
			public void run() {
				runnable.run();
			}
		};
		t.start();
	}
	public void startExecution() throws Exception {
		try {
			startUpdateSIMCountTask();
			VFramePropertyReader propReader = new VFramePropertyReader();
			List<VFrameProperties> vFrameProperties = propReader.getVFrameProperties();
			// Ensures only the first property set's MAX_SIM_COUNT is ever passed to setSIMCount.
			boolean simCountAlreadySet = false;
			while (true) {
				for (VFrameProperties vFrameProp : vFrameProperties) {
					if (!simCountAlreadySet) {
						UpdateSIMCountTask.setSIMCount(vFrameProp.getMAX_SIM_COUNT());
						simCountAlreadySet = true;
					}
					setSIMPortAndSIMNames(vFrameProp);
					String DIR = vFrameProp.getVFRAME_READ();
					// listFiles returns null when DIR is missing or not a directory, which is
					// handled below; a name containing both "csi" and "vframe" lands in both
					// arrays.
					File[] csiLogs = (new File(DIR)).listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.contains("csi");
						}
					});
					File[] vFrameLogs = (new File(DIR)).listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							if (name.contains("vframe") || name.contains("BEST")) {
								return true;
							} else {
								return false;
							}
						}
					});
					// Sleeps only when neither kind of log is present.
					if (((null == csiLogs) || (0 == csiLogs.length)) && ((null == vFrameLogs) || (0 == vFrameLogs.length))) {
						try {
							System.out.println(new Date() + " ::VFrameDriver.processVFrameFiles() - 0: VFrameLogs zero:: " + "Thread.sleep(1000*60*" + vFrameProp.getVFRAME_DRIVER_CHECK_FILE_SYSTEM() + ") ");
							// Converts minutes to milliseconds in int arithmetic, so a setting of
							// 5 sleeps 300000 ms.
							Thread.sleep(1000 * 60 * vFrameProp.getVFRAME_DRIVER_CHECK_FILE_SYSTEM());
						} catch (Exception e) {
						}
					} else {
						if ((null != vFrameLogs) && (0 != vFrameLogs.length)) {
							// At most three files per pass; files beyond the first three are left
							// for later passes.
							for (int i = 0; ((i < vFrameLogs.length) && i < 3); i++) {
								// Each driver gets its own clone, so one file's run does not share
								// this properties object.
								VFrameProperties prop = (VFrameProperties) vFrameProp.clone();
								updateJAVASIM(prop, vFrameLogs, i);
							}
						}

						if ((null != csiLogs) && (0 != csiLogs.length)) {
							for (int i = 0; ((i < csiLogs.length) && i < 3); i++) {
								VFrameProperties prop = (VFrameProperties) vFrameProp.clone();
								updateCSISIM(prop, csiLogs, i);
							}
						}
					}
				}
				try {
					// The fixed two-minute pause follows each pass over all property sets.
					Thread.sleep(1000 * 60 * 2);
				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateCSISIM(VFrameProperties vFrameProperties, File[] csiLogs, int i) throws Exception {

		// With "ADD_SIM_COUNT", a false result skips this file for now and starts no thread.
		if (UpdateSIMCountTask.updateSIMCount("SIM_TYPE_CSI", "ADD_SIM_COUNT", csiLogs[i].getAbsolutePath(), "NONE",  vFrameProperties)) {
			final Runnable runnable = new VFrameTask("SIM_TYPE_CSI", new VFrameDriver(vFrameProperties, "csi", csiLogs[i]));
			System.out.println("Ready to execute following vFrame log files to rawtraffic files :: " + runnable);
			Thread t = new Thread() {
				public void run() {
					runnable.run();
				}
			};
			t.start();
		}

	}

	private void updateJAVASIM(VFrameProperties vFrameProperties, File[] vFrameLogs, int i) throws Exception {

		// Same gate as the CSI path, with the Java SIM type and the "vframe" driver label.
		if (UpdateSIMCountTask.updateSIMCount("SIM_TYPE_JAVA", "ADD_SIM_COUNT", vFrameLogs[i].getAbsolutePath(), "NONE",  vFrameProperties)) {
			final Runnable runnable = new VFrameTask("SIM_TYPE_JAVA", new VFrameDriver(vFrameProperties, "vframe", vFrameLogs[i]));
			System.out.println("Ready to execute following vFrame log files to rawtraffic files :: " + runnable);
			Thread t = new Thread() {
				public void run() {
					runnable.run();
				}
			};
			t.start();
		}

	}
}
