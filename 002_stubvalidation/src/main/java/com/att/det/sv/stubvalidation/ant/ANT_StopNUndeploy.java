/*
 * Stops and removes deployed service models by running removeStopAll scripts. main calls the
 * platform class for the detected OS, then reads the target path, the date, the protocol list and
 * the merge setting from ConfigReader. For each protocol, it runs removeStopAll.bat on Windows or
 * removeStopAll.sh elsewhere, in either the dated VServices folder or the MERGED folder. No model
 * files are changed and no COMMON folder is visited.
 */
package com.att.det.sv.stubvalidation.ant;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ANT_StopNUndeploy {
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath = "projPath";
	private static final String SECTION_ANTProcess = "ANTProcess";
	private static final String KEY_BackEnd = "BackEnd";
	private static final String KEY_ProtocolType = "ProtocolType";
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String KEY_projPathTarget = "projPathTarget";
	private static final String SECTION_MERGEProcess = "MERGEProcess";
	private static final String KEY_MERGEPath = "MERGEPath";
	private static final String KEY_DeployMERGED = "DeployMERGED";
	static String lsLisaProjectHome = "";
	static String lsLisaProjectName = "";
	static String lsVServicesPath = "";
	static String lsVServicesVal="VServices_Validation";
	static String lsVServices="VServices";
	private static final String startFile = "deployStartAll";
	private static final String stopFile = "removeStopAll";
	private static String fileDate;
	private static Boolean isWindowOS;
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static String blnIsSystemDate = "";
	private static String lsDateOfRecording = "";
	private static String lsProtocolType;
	private static String pathOfProjectTarget;
	private static String lsMERGEPath;
	private static String lsDeployMERGED;
	
	public static void main(String[] args) {
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("win") >= 0) {
			isWindowOS = true;
			ANTWindow.main();
		} else {
			isWindowOS = false;
			ANTLinux.main();

		}
		lsLisaProjectHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		lsVServicesPath = lsLisaProjectHome +"/"+ lsVServicesVal;
		// The dated root is projPathTarget/VServices; scripts for a protocol P are looked for in
		// that root/<fileDate>/P.
		lsVServicesPath = pathOfProjectTarget +"/"+ lsVServices;

		blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		SimpleDateFormat dateformat = new SimpleDateFormat("MMddyy");
		System.out.println("blnIsSystemDate=" + blnIsSystemDate);
		fileDate = dateformat.format(new Date());
		// Only false, in any case, replaces today's MMddyy date with the configured ProcessDate.
		if(blnIsSystemDate.equalsIgnoreCase("false"))
			fileDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		
	
		lsProtocolType = ConfigReader.getConfigProperty(SECTION_ANTProcess, KEY_ProtocolType);
		lsMERGEPath = ConfigReader.getConfigProperty(SECTION_MERGEProcess, KEY_MERGEPath) + "/VServices";
		lsDeployMERGED = ConfigReader.getConfigProperty(SECTION_MERGEProcess, KEY_DeployMERGED);
		System.out.println("Stop and Undeployment Started.....");
		System.out.println("lsproject_Home " + pathOfProjectTarget);

		// The protocol list is split on commas without trimming, so spaces around commas become
		// part of the folder name.
		String[] arrProtocolType = lsProtocolType.split(",");

// Only NO, in any case, selects the dated folders; any other DeployMERGED value stops the ones
// under MERGEPath/VServices/MERGED instead.
if (lsDeployMERGED.equalsIgnoreCase("NO")) {
			
			for (int i = 0; i < arrProtocolType.length; i++) {
				// Protocols whose folder is absent are skipped without any message.
				if (!lsVServicesPath.isEmpty() && isFolderFileExist(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i])) {
					if (isWindowOS)
						executeBATFile(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i], stopFile + ".bat");
					else
						executeBATFile(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i], stopFile + ".sh");
				}
			}
		} else {
			for (int i = 0; i < arrProtocolType.length; i++) {

				if (isFolderFileExist(lsMERGEPath + "/MERGED/" + arrProtocolType[i])) {
					if (isWindowOS)
						executeBATFile(lsMERGEPath + "/MERGED/" + arrProtocolType[i], stopFile + ".bat");
					else
						executeBATFile(lsMERGEPath + "/MERGED/" + arrProtocolType[i], stopFile + ".sh");

				}
			}
		}
	}

	/**
	 * Builds the command as whichPath/./whichFile, passed to exec as one argument. It echoes
	 * standard output until the script closes it, and prints an IOException as its message instead
	 * of throwing it.
	 */
	private static void executeBATFile(String whichPath, String whichFile) {
		Process process;
		int i = 0;
		try {

			String dosCmd = whichPath + "/./" + whichFile;

			System.out.println("Command : " + dosCmd);
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec(new String[] { dosCmd });
			InputStream is = process.getInputStream();
			while ((i = is.read()) != -1) {
				System.out.print((char) i);
			}
		} catch (IOException ep) {
			System.out.println(ep.getMessage());
		}

	}

	/**
	 * Returns true for any existing file or directory at the path.
	 */
	private static boolean isFolderFileExist(String prmFolderName) {
		boolean isExist = false;
		File file = new File(prmFolderName);
		if (file.exists()) {
			isExist = true;
		}
		return isExist;
	}

}
