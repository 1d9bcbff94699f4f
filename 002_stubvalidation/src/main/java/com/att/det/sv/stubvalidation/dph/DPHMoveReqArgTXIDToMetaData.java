/*
 * Turns each recorded raw-traffic XML file for one backend into a service image and model by
 * launching an external tool once per file. `main` reads the project path, tool home, recording
 * date and backend name and type from config into static fields, then builds the rawTraffic folder
 * path. `writeTxns` reads those fields, so `main` must set them first. For each matching file,
 * `writeTxns` derives the backend and a timestamp from the file name, builds the `.vrs`, `.vsi`
 * and `.vsm` paths, and creates the Images folder. It then runs the tool through `cmd.exe` and
 * echoes its output.
 */
package com.att.det.sv.stubvalidation.dph;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DPHMoveReqArgTXIDToMetaData {
	/**
	 * Folder of `.vrs` recording-session files, relative to projPath; the backend name and the
	 * `.vrs` suffix are added for each file.
	 */
	private static String pathOfVrs = "VServices_Validation\\RecordingSessionFiles";
	private static String pathOfVServices = "VServices";
	private static String pathOfVServicesValidation = "VServices_Validation";
	
	private static final String SECTION_DPHProcess = "DPHProcess";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath = "projPath";
	private static final String KEY_lisaHome = "lisaHome";
	private static final String KEY_BackEnd = "BackEnd";
	private static final String KEY_BackEndType = "BackEndType";
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static String lsprojPath = "";
	private static String lsBackEnd = "";
	private static String lsBackEndType = "";
	/**
	 * MMddyy folder name for the recording day: today's date, or the configured ProcessDate.
	 */
	private static String lsDateOfRecording = "";
	private static String blnIsSystemDate="";
	private static String lisaHome = "";

	public static void main(String[] args) throws Exception {
		System.out.println("Processing Started");
		
		lsprojPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		lisaHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_lisaHome);
		blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		lsDateOfRecording =simpleDateFormat.format(new Date());
		
		// Any casing of "false" replaces today's date with the configured ProcessDate; any other
		// value keeps today's date.
		if(blnIsSystemDate.equalsIgnoreCase("false"))
			lsDateOfRecording = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		lsBackEnd=ConfigReader.getConfigProperty(SECTION_DPHProcess, KEY_BackEnd);
		lsBackEndType=ConfigReader.getConfigProperty(SECTION_DPHProcess, KEY_BackEndType);
		
		System.out.println("lsKEY_projPath "+lsprojPath);
		System.out.println("lsKEY_BackEnd "+lsBackEnd);
		System.out.println("lsKEY_BackEndType "+lsBackEndType);
		System.out.println("lsDateOfRecording "+lsDateOfRecording);

		String rawTrafficFilePath="";
		
// WEBSERVICES traffic sits one level deeper, under a per-backend folder, while JAVA traffic sits
// directly under the type folder; for any other type the path is left unset.
if(lsBackEndType.equals("WEBSERVICES")){
	rawTrafficFilePath = lsprojPath+"\\"+pathOfVServices+"\\"+lsDateOfRecording+"\\"+lsBackEndType+"\\"+lsBackEnd+"\\rawTraffic";
}else if(lsBackEndType.equals("JAVA")){
	rawTrafficFilePath = lsprojPath+"\\"+pathOfVServices+"\\"+lsDateOfRecording+"\\"+lsBackEndType +"\\rawTraffic";
}
		
		new DPHMoveReqArgTXIDToMetaData().writeTxns(rawTrafficFilePath);
		
	}

	private void writeTxns(String paramRawTrafficFilePath) throws Exception {
		
		System.out.println("paramRawTrafficFilePath "+paramRawTrafficFilePath);
		String processDateTimeSrv = "";
		File file = new File(paramRawTrafficFilePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			Map<String, String> rqArgStrTnxIds = new HashMap<String, String>();
			String rawTrafficFile = null;
			String rawTrafficFileName = "";
			for (File rawTrafficPath : files) {
			 rawTrafficFile= rawTrafficPath.getPath();
			// Splits on both underscore and dot; for example "SRV_A1_B2_C3.xml" gives
			// ["SRV","A1","B2","C3","xml"], so the backend is SRV and the timestamp is "A1_B2_C3".
			// A name with more underscores puts a non-"xml" part fifth and is skipped.
			String[] strs = rawTrafficPath.getName().split("[_.]");
			rawTrafficFileName = rawTrafficPath.getName();
			
				if (strs != null && strs.length > 4 && "xml".equalsIgnoreCase(strs[4])) {
					System.out.println("rawTrafficFile ="+rawTrafficFile);
					System.out.println("rawTrafficFileName ="+rawTrafficFileName);
					
					// Replaces the configured backend with the file-name prefix, so the `.vrs`
					// file, output folders and window title follow each file rather than the
					// config.
					lsBackEnd = strs[0];
					
					processDateTimeSrv = strs[1]+"_"+strs[2] +"_"+strs[3];
					System.out.println("strs[0] ="+strs[0]);
					System.out.println("strs[1] ="+strs[1]);
					System.out.println("strs[2] ="+strs[2]);
					System.out.println("strs[3] ="+strs[3]);
					System.out.println("strs[4] ="+strs[4]);
					System.out.println("strs.length ="+strs.length);
					String vrs="";
					String vsi="";
					String vsm="";
					String genVSICmd1="";
					String genVSICmd="";
					
					if(lsBackEndType.equals("WEBSERVICES")){
						
						vrs = lsprojPath+"\\"+pathOfVrs+"\\"+lsBackEnd;
						vsi = lsprojPath+"\\"+pathOfVServicesValidation+"\\"+lsDateOfRecording+"\\"+lsBackEndType+"\\"+lsBackEnd+"\\Images" +"\\"+lsBackEnd+"_"+processDateTimeSrv;
						vsm = lsprojPath+"\\"+pathOfVServicesValidation+"\\"+lsDateOfRecording+"\\"+lsBackEndType+"\\"+lsBackEnd+"\\" +lsBackEnd+"_"+processDateTimeSrv;
						// Tool arguments are the recording session (`--vrs`), the raw traffic
						// input (`-i`), and the output image (`-s`, `.vsi`) and model (`-m`,
						// `.vsm`), both with a _DPH suffix.
						genVSICmd1 =  lisaHome+"\\bin\\ServiceImageManager.exe " + " --vrs="+ vrs+ ".vrs -i "+ rawTrafficFile+ 
								" -s "+vsi+"_DPH" + ".vsi -m "+vsm+"_DPH" +".vsm";
						// `start` takes the first quoted argument as the window title
						// (backend_date), so each run opens in its own window.
						genVSICmd="cmd.exe /C start \""+lsBackEnd+"_"+lsDateOfRecording+"\" "+genVSICmd1;     
					}else if(lsBackEndType.equals("JAVA")){
						
						vrs = lsprojPath+"\\"+pathOfVrs+"\\"+lsBackEnd;
						// Same layout as WEBSERVICES but without the per-backend folder level,
						// matching the raw-traffic path built in `main`.
						vsi = lsprojPath+"\\"+pathOfVServicesValidation+"\\"+lsDateOfRecording+"\\"+lsBackEndType+"\\Images" +"\\"+lsBackEnd+"_"+processDateTimeSrv;
						vsm = lsprojPath+"\\"+pathOfVServicesValidation+"\\"+lsDateOfRecording+"\\"+lsBackEndType+"\\"+lsBackEnd+"_"+processDateTimeSrv;
						genVSICmd1 =  lisaHome+"\\bin\\ServiceImageManager.exe " + " --vrs="+ vrs+ ".vrs -i "+ rawTrafficFile+ 
								" -s "+vsi+"_DPH" + ".vsi -m "+vsm+"_DPH" +".vsm";
						genVSICmd="cmd.exe /C start \""+lsBackEnd+"_"+lsDateOfRecording+"\" "+genVSICmd1;     
					}
					
					// The parent of the `.vsi` path is the Images folder; it is created before
					// launch so the image has a folder to go into.
					File fileVsIMPath = new File(vsi);
					File fileImagesDir = new File(fileVsIMPath.getParent());
					if(!fileImagesDir.exists()){
						fileImagesDir.mkdirs();
					}
					System.out.println("genVSICmd ="+genVSICmd);
					try {
						BufferedReader input;
						// Reads the launched process's standard output line by line until end of
						// stream; an IOException is printed and the loop continues with the next
						// file.
						Process proc = Runtime.getRuntime().exec(genVSICmd);
						input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
						String line;
						
						while ((line = input.readLine()) != null) {
							System.out.println(line);
							}
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
		}

		System.out.println("Process Completed...");
	}

}
