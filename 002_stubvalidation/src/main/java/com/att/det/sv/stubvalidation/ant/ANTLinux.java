package com.att.det.sv.stubvalidation.ant;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Linux step before ANT_DeployNStart / ANT_StopNUndeploy run their .sh scripts: Runtime.exec cannot
 * start a script without its run bit, so every .sh in the dated, COMMON and MERGED protocol folders
 * is made executable. Folders are built from the same settings the callers read.
 */
public class ANTLinux {

	public static void main() {
		String lsProjPath = ConfigReader.getConfigProperty("GlobalSetting", "projPath");
		String lsProjPathTarget = ConfigReader.getConfigProperty("PostProcess", "projPathTarget");
		String lsMERGEPath = ConfigReader.getConfigProperty("MERGEProcess", "MERGEPath") + "/VServices";
		String fileDate = new SimpleDateFormat("MMddyy").format(new Date());
		if (ConfigReader.getConfigProperty("GlobalSetting", "SystemDate").equalsIgnoreCase("false"))
			fileDate = ConfigReader.getConfigProperty("GlobalSetting", "ProcessDate");

		for (String lsProtocol : ConfigReader.getConfigProperty("ANTProcess", "ProtocolType").split(",")) {
			makeScriptsRunnable(lsProjPathTarget + "/VServices/" + fileDate + "/" + lsProtocol);
			makeScriptsRunnable(lsProjPath + "/VServices_Validation/COMMON/" + lsProtocol);
			makeScriptsRunnable(lsMERGEPath + "/MERGED/" + lsProtocol);
		}
	}

	private static void makeScriptsRunnable(String prmFolder) {
		File[] files = new File(prmFolder).listFiles();
		// Folder missing: its scripts are not run either
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".sh") && !file.setExecutable(true)) {
				System.out.println("Cannot make runnable : " + file.getPath());
			}
		}
	}
}
