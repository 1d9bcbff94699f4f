/*
 * Tracks how many vframe runs hold a simulator and hands out free simulator name/port entries from
 * per-project pools of four kinds: Java, CSI, CSI-REST and other-WS. Callers first load each
 * project's pool with the set*SIMNamePorts methods, then call updateSIMCount with ADD_SIM_COUNT to
 * take an entry into a VFrameProperties, UPDATE_SIM_PID to record the run's process id, and
 * SUBTRACT_SIM_COUNT to give the entry back. The running count, the vframe-to-PID map and the
 * pools are static and shared by every caller. Each update holds LOCK, and the run loop holds it
 * too while it prints the state every minute.
 */
package com.att.det.sv.stubvalidation.vframe;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Only the run method uses an instance; every counting and pool operation is static, so all
 * instances and callers share one state.
 */
public class UpdateSIMCountTask implements Runnable {

	/**
	 * Number of vframes that currently hold a simulator; ADD raises it only while it is below
	 * MAX_SIM_COUNT, and SUBTRACT lowers it only from 1 or more, so it stays between 0 and the
	 * cap.
	 */
	private static int SIMCount = 0;
	private static int MAX_SIM_COUNT = 6;// Max No Of SIMs that can be run together
	public static final String ADD_SIM_COUNT = "ADD_SIM_COUNT";
	public static final String SUBTRACT_SIM_COUNT = "SUBTRACT_SIM_COUNT";
	public static final String UPDATE_SIM_PID = "UPDATE_SIM_PID";
	
	public static final String SIM_TYPE_CSI = "SIM_TYPE_CSI";
	public static final String SIM_TYPE_JAVA = "SIM_TYPE_JAVA";

	/**
	 * Maps a vframe file name to "pid--><NONE>" right after a successful ADD; UPDATE_SIM_PID then
	 * replaces that with the real pid, and SUBTRACT removes the entry.
	 */
	private static Map<String, String> simCountMap = new HashMap();
	/**
	 * Built with new String so the monitor is a distinct object rather than the interned literal
	 * "LOCK".
	 */
	private static String LOCK = new String("LOCK");
	/**
	 * Per-project pools of free simulators, one map per kind; the Java pool keeps ports as
	 * Integer, while the other three keep the string "simPort_recorderPort".
	 */
	private static Map<String, Map<String,Integer>> projectJavaSIMNamesAndPorts = new HashMap<String, Map<String,Integer>>();
	private static Map<String, Map<String,String>> projectCsiSIMNamesAndPorts = new HashMap<String, Map<String,String>>();
	private static Map<String, Map<String,String>> projectCsiRestSIMNamesAndPorts = new HashMap<String, Map<String,String>>();
	private static Map<String, Map<String,String>> projectOtherWsSIMNamesAndPorts = new HashMap<String, Map<String,String>>();
	public static final String SIM_TYPE_CSIREST = "SIM_TYPE_CSIREST";
	public static final String SIM_TYPE_OTHERWS = "SIM_TYPE_OTHERWS";
	
	/**
	 * Changes the cap, not SIMCount; for example, lowering it to 2 while 4 runs are active refuses
	 * every ADD until two SUBTRACTs bring the count down to 1.
	 */
	public static synchronized void setSIMCount(int simCount) {
		synchronized (LOCK) {
			MAX_SIM_COUNT = simCount;
		}
	}

	/**
	 * Stores the caller's map itself as the project's pool, replacing any earlier pool for that
	 * project, so later takes and returns change that same map; the other three setters work the
	 * same way for their kinds.
	 */
	public static void setJAVASIMNamePorts(Map<String, Integer> javaSIMNameAndPort,String project) {

		projectJavaSIMNamesAndPorts.put(project, javaSIMNameAndPort);

	}
	
	public static void setCSISIMNamePorts(Map<String, String> csiSIMNameAndPort,String project) {

		projectCsiSIMNamesAndPorts.put(project, csiSIMNameAndPort);

	}
	
	public static void setCSIRESTSIMNamePorts(Map<String, String> csirestSIMNameAndPort,String project) {

		projectCsiRestSIMNamesAndPorts.put(project, csirestSIMNameAndPort);

	}
	
	public static void setOTHERWSSIMNamePorts(Map<String, String> otherwsSIMNameAndPort,String project) {

		projectOtherWsSIMNamesAndPorts.put(project, otherwsSIMNameAndPort);

	}
	
	
	/**
	 * Returns a simulator that a vframe held back to its project's free pool, reading the name and
	 * ports from vFrameProperties and then nulling those fields. The project's pool must already
	 * have been set, or the get returns null and the put throws NullPointerException.
	 */
	private static void addSIMPortsToMap(String simType,
			VFrameProperties vFrameProperties) {
		String project = vFrameProperties.getPROJECT();
		
		
		if (SIM_TYPE_JAVA.equals(simType)) {
			Map<String,Integer> projectSpecificJavaSIMNameAndPort=projectJavaSIMNamesAndPorts.get(project);
			// new Integer parses the stored port string, so a non-numeric or null port throws
			// NumberFormatException out to the caller of updateSIMCount.
			projectSpecificJavaSIMNameAndPort.put(vFrameProperties.getJAVA_SIM_NAME(),new Integer(vFrameProperties.getJAVA_SIM_PORT()));
			vFrameProperties.setJAVA_SIM_NAME(null);
			vFrameProperties.setJAVA_SIM_PORT(null);
		}

		if (SIM_TYPE_CSI.equals(simType)) {
			Map<String,String> projectSpecificCsiSIMNameAndPort=projectCsiSIMNamesAndPorts.get(project);
			// Stored value is "simPort_recorderPort", e.g. ports 8080 and 9090 give "8080_9090".
			// isSIMPortsAvailable splits it back on "_".
			String csiSIMAndRecordPort = vFrameProperties.getCSI_SIM_PORT()
					+ "_" + vFrameProperties.getCSI_RECORDER_PORT();
			projectSpecificCsiSIMNameAndPort.put(vFrameProperties.getCSI_SIM_NAME(), csiSIMAndRecordPort);
			vFrameProperties.setCSI_SIM_NAME(null);
			vFrameProperties.setCSI_SIM_PORT(null);
			vFrameProperties.setCSI_RECORDER_PORT(null);
		}
		
		// Same joining as the CSI branch, but for the CSI-REST name and port fields; the other-WS
		// branch below does the same for its fields.
		if (SIM_TYPE_CSIREST.equals(simType)) {
			Map<String,String> projectSpecificCsiRestSIMNameAndPort=projectCsiRestSIMNamesAndPorts.get(project);
			String csirestSIMAndRecordPort = vFrameProperties.getCSIREST_SIM_PORT()
					+ "_" + vFrameProperties.getCSIREST_RECORDER_PORT();
			projectSpecificCsiRestSIMNameAndPort.put(vFrameProperties.getCSIREST_SIM_NAME(), csirestSIMAndRecordPort);
			vFrameProperties.setCSIREST_SIM_NAME(null);
			vFrameProperties.setCSIREST_SIM_PORT(null);
			vFrameProperties.setCSIREST_RECORDER_PORT(null);
		}
		
		if (SIM_TYPE_OTHERWS.equals(simType)) {
			Map<String,String> projectSpecificOtherWsSIMNameAndPort=projectOtherWsSIMNamesAndPorts.get(project);
			String otherwsSIMAndRecordPort = vFrameProperties.getOTHERWS_SIM_PORT()
					+ "_" + vFrameProperties.getOTHERWS_RECORDER_PORT();
			projectSpecificOtherWsSIMNameAndPort.put(vFrameProperties.getOTHERWS_SIM_NAME(), otherwsSIMAndRecordPort);
			vFrameProperties.setOTHERWS_SIM_NAME(null);
			vFrameProperties.setOTHERWS_SIM_PORT(null);
			vFrameProperties.setOTHERWS_RECORDER_PORT(null);
		}
	}
	
	/**
	 * Takes one free simulator of the given kind from the project's pool: it copies the name and
	 * ports into vFrameProperties, removes the entry so no other run gets it, and returns true. It
	 * returns false when the pool is empty or simType matches none of the four kinds, and it
	 * throws NullPointerException if the project's pool was never set.
	 */
	private static boolean isSIMPortsAvailable(String simType,
			VFrameProperties vFrameProperties) {
		
		String project = vFrameProperties.getPROJECT();
		
		if (SIM_TYPE_JAVA.equals(simType)) {
			
			 Map<String,Integer> projectSpecificJavaSIMNameAndPort=projectJavaSIMNamesAndPorts.get(project);
			 
			 if(!projectSpecificJavaSIMNameAndPort.isEmpty())
			 {
				 // Takes whichever key the HashMap iterator gives first, so which simulator is
				 // handed out follows no set order.
				 Iterator<String> javaSIMNameAndPortIt=projectSpecificJavaSIMNameAndPort.keySet().iterator();
				 
				 if(javaSIMNameAndPortIt.hasNext())
				 {
					 String javaSIMName=javaSIMNameAndPortIt.next();
					 Integer javaSIMPort=projectSpecificJavaSIMNameAndPort.get(javaSIMName);
					 
					 vFrameProperties.setJAVA_SIM_NAME(javaSIMName);
					 vFrameProperties.setJAVA_SIM_PORT(javaSIMPort.toString());
					 // Removing the entry while it is lent out lets a later ADD take a different
					 // simulator; SUBTRACT puts it back through addSIMPortsToMap.
					 projectSpecificJavaSIMNameAndPort.remove(javaSIMName);
					 
					 return true; 
				 }
			 }
		}

		if (SIM_TYPE_CSI.equals(simType)) {
				
			Map<String,String> projectSpecificCsiSIMNameAndPort=projectCsiSIMNamesAndPorts.get(project);
			
			if(!projectSpecificCsiSIMNameAndPort.isEmpty())
			 {
				 Iterator<String> CsiSIMNameAndPortIt=projectSpecificCsiSIMNameAndPort.keySet().iterator();
			
				 if(CsiSIMNameAndPortIt.hasNext())
				 {
					 String csiSIMName=CsiSIMNameAndPortIt.next();
					
					 String csiSIMAndRecordPort=projectSpecificCsiSIMNameAndPort.get(csiSIMName);
					
					 // Splits "8080_9090" into ["8080", "9090"], which become the sim port and the
					 // recorder port; index 1 expects the stored value to contain the "_".
					 String[] csiSIMAndRecordPortArr= csiSIMAndRecordPort.split("_");
					 
					 vFrameProperties.setCSI_SIM_NAME(csiSIMName);
					 vFrameProperties.setCSI_SIM_PORT(csiSIMAndRecordPortArr[0]);
					 vFrameProperties.setCSI_RECORDER_PORT(csiSIMAndRecordPortArr[1]);
					
					 projectSpecificCsiSIMNameAndPort.remove(csiSIMName);
					 				
					return true;
				 }
			 }
		
		}

		if (SIM_TYPE_CSIREST.equals(simType)) {
				
			Map<String,String> projectSpecificCsiRestSIMNameAndPort=projectCsiRestSIMNamesAndPorts.get(project);
			
			if(!projectSpecificCsiRestSIMNameAndPort.isEmpty())
			 {
				 Iterator<String> CsiRestSIMNameAndPortIt=projectSpecificCsiRestSIMNameAndPort.keySet().iterator();
			
				 if(CsiRestSIMNameAndPortIt.hasNext())
				 {
					 String csirestSIMName=CsiRestSIMNameAndPortIt.next();
					
					 String csirestSIMAndRecordPort=projectSpecificCsiRestSIMNameAndPort.get(csirestSIMName);
					
					 String[] csirestSIMAndRecordPortArr= csirestSIMAndRecordPort.split("_");
					 
					 vFrameProperties.setCSIREST_SIM_NAME(csirestSIMName);
					 vFrameProperties.setCSIREST_SIM_PORT(csirestSIMAndRecordPortArr[0]);
					 vFrameProperties.setCSIREST_RECORDER_PORT(csirestSIMAndRecordPortArr[1]);
					
					 projectSpecificCsiRestSIMNameAndPort.remove(csirestSIMName);
					 				
					return true;
				 }
			 }
		
		}
		
		if (SIM_TYPE_OTHERWS.equals(simType)) {
				
			Map<String,String> projectSpecificOtherWsSIMNameAndPort=projectOtherWsSIMNamesAndPorts.get(project);
			
			if(!projectSpecificOtherWsSIMNameAndPort.isEmpty())
			 {
				 Iterator<String> OtherWsSIMNameAndPortIt=projectSpecificOtherWsSIMNameAndPort.keySet().iterator();
			
				 if(OtherWsSIMNameAndPortIt.hasNext())
				 {
					 String otherwsSIMName=OtherWsSIMNameAndPortIt.next();
					
					 String otherwsSIMAndRecordPort=projectSpecificOtherWsSIMNameAndPort.get(otherwsSIMName);
					
					 String[] otherwsSIMAndRecordPortArr= otherwsSIMAndRecordPort.split("_");
					 
					 vFrameProperties.setOTHERWS_SIM_NAME(otherwsSIMName);
					 vFrameProperties.setOTHERWS_SIM_PORT(otherwsSIMAndRecordPortArr[0]);
					 vFrameProperties.setOTHERWS_RECORDER_PORT(otherwsSIMAndRecordPortArr[1]);
					
					 projectSpecificOtherWsSIMNameAndPort.remove(otherwsSIMName);
					 				
					return true;
				 }
			 }
		
		}


		return false;
	}
	
	
	/**
	 * Single entry point that changes the shared state; addSubtractOrPID picks the action, and any
	 * other value, or a SUBTRACT while the count is 0, only logs and returns false. SUBTRACT reads
	 * the simulator fields that ADD wrote into the same VFrameProperties, so callers keep that
	 * object for the whole run.
	 */
	public static synchronized boolean updateSIMCount(String simType,
			String addSubtractOrPID, String vFrameFileName, String pid,
			VFrameProperties vFrameProperties) throws Exception {

		boolean returnType = false;
		synchronized (LOCK) {
			if (ADD_SIM_COUNT.equals(addSubtractOrPID)) {
				
				// The count check comes first so that no pool entry is taken when the cap is
				// reached; with the default cap of 6 and 6 runs active, isSIMPortsAvailable is not
				// called at all.
				if (SIMCount < MAX_SIM_COUNT && isSIMPortsAvailable(simType, vFrameProperties)) {	
				
				
					// Placeholder until UPDATE_SIM_PID supplies the real process id.
					simCountMap.put(vFrameFileName, "pid-->" + "<NONE>");
					SIMCount++;
					returnType = true;
			
				System.out
							.println("UpdateSIMCountTask.updateSIMCount() ---"
									+ "vframe file :::" + vFrameFileName
									+ " added");
				
				} else {
					System.out
							.println("UpdateSIMCountTask.updateSIMCount() --- "
									+ "Max Count reached "
									+ "addSubtractOrPID returing false::"
									+ addSubtractOrPID + " vFrame ::"
									+ vFrameFileName);
				}
			} else if (SUBTRACT_SIM_COUNT.equals(addSubtractOrPID) && SIMCount >= 1) {
				// Reached only when the count is at least 1; a SUBTRACT at 0 falls through to the
				// final else and returns false without returning ports to the pool.
				SIMCount--;
				simCountMap.remove(vFrameFileName);
				// The simType passed here must match the one used at ADD, since only that kind's
				// fields are read back and nulled.
				addSIMPortsToMap(simType,vFrameProperties);
				returnType = true;
				System.out
							.println("UpdateSIMCountTask.updateSIMCount() ---"
									+ "vframe file :::" + vFrameFileName
									+ " removed");
			} else if (UPDATE_SIM_PID.equals(addSubtractOrPID)) {
				// Puts the pid whether or not this file was added earlier, and leaves SIMCount
				// unchanged.
				simCountMap.put(vFrameFileName, pid);
				returnType = true;
				System.out.println("UpdateSIMCountTask.updateSIMCount() ---"
						+ "vframe file :::" + vFrameFileName
						+ " update with PID::" + pid);
			} else {
				System.out
						.println("UpdateSIMCountTask.updateSIMCount() --- end of method return false "
								+ "addSubtractOrPID::"
								+ addSubtractOrPID
								+ " vFrame ::"
								+ vFrameFileName
								+ " PID::" + pid);

				returnType = false;
			}
		}
		return returnType;
	}

	/**
	 * Runs forever as a monitor. Every 60,000 ms it prints the vframe/PID entries and the free
	 * Java, CSI and CSI-REST entries of each project.
	 */
	@Override
	public void run() {
		// Every minute prints the running vframes and the free SIM ports of each project
		try {
			while (true) {
				try {	System.out.println(new Date()+" ::UpdateSIMCountTask.run() :: "+"Thread.sleep(1000*60*1 ");
				// An exception inside one pass, including an interrupt during this sleep, is
				// caught by the empty inner catch, and the loop starts the next pass.
				Thread.sleep(1000 * 60 * 1);
				
				// Holding LOCK keeps updateSIMCount from changing the maps while these iterators
				// walk them.
				synchronized(LOCK)
				{
			
			
			Iterator<String> vframeFiles = simCountMap.keySet().iterator();
			System.out
					.println(" ----------------UpdateSIMCountTask start  SIMCount ----------------------------- ");

			while (vframeFiles.hasNext()) {
				String vframeFileName = vframeFiles.next();

				String pid = simCountMap.get(vframeFileName);

				System.out.println("Vframe/PID::" + vframeFileName + ":/:"
						+ pid);
			}

			System.out
					.println(" ----------------UpdateSIMCountTask END  SIMCount ----------------------------- ");
			System.out
					.println(" ----------------UpdateSIMCountTask start  projectJavaSIMNamesAndPorts ----------------------------- ");
			
			// Print projectJavaSIMNamesAndPorts
			
			
			Iterator<String> projectJavaSIMNamesAndPortsIt= projectJavaSIMNamesAndPorts.keySet().iterator();
			
			while(projectJavaSIMNamesAndPortsIt.hasNext())
			{
				String project=projectJavaSIMNamesAndPortsIt.next();
				
			Map<String,Integer> projectSpecificJavaSIMNameAndPort=projectJavaSIMNamesAndPorts.get(project);
			
			if(!projectSpecificJavaSIMNameAndPort.isEmpty())
			{
			Iterator<String> javaSIMNameAndPortIt= projectSpecificJavaSIMNameAndPort.keySet().iterator();
			
			System.out
			.println(" -UpdateSIMCountTask   projectJavaSIMNamesAndPorts project Start::"+project);
			
			while(javaSIMNameAndPortIt.hasNext())
			{
				String javaSIMName= javaSIMNameAndPortIt.next();
				Integer javaSIMPort= projectSpecificJavaSIMNameAndPort.get(javaSIMName);
				
				System.out.println("javaSIMName/javaSIMPort::"+ javaSIMName+":/:"+javaSIMPort);
			}
			System.out
			.println(" -UpdateSIMCountTask   projectJavaSIMNamesAndPorts project End::"+project);
			}
			}
			System.out
			.println(" ----------------UpdateSIMCountTask End  projectJavaSIMNamesAndPorts ----------------------------- ");
			
			System.out
					.println(" ----------------UpdateSIMCountTask start  projectCsiSIMNamesAndPorts ----------------------------- ");
			
			// Print projectCsiSIMNamesAndPorts
			
			
			Iterator<String> projectCsiSIMNamesAndPortsIt= projectCsiSIMNamesAndPorts.keySet().iterator();
			
			while(projectCsiSIMNamesAndPortsIt.hasNext())
			{
				String project=projectCsiSIMNamesAndPortsIt.next();
				
			Map<String,String> projectSpecificCsiSIMNameAndPort=projectCsiSIMNamesAndPorts.get(project);
			
			if(!projectSpecificCsiSIMNameAndPort.isEmpty())
			{
			Iterator<String> csiSIMNameAndPortIt= projectSpecificCsiSIMNameAndPort.keySet().iterator();
			
				System.out
				.println(" -UpdateSIMCountTask   projectSpecificCsiSIMNameAndPort project Start::"+project);
			
			while(csiSIMNameAndPortIt.hasNext())
			{
				String csiSIMName= csiSIMNameAndPortIt.next();
				// Splits each stored "simPort_recorderPort" value the same way isSIMPortsAvailable
				// does, to print both ports.
				String[] csiSIMPort= projectSpecificCsiSIMNameAndPort.get(csiSIMName).split("_");
				
				System.out.println("csiSIMName/csiSIMPort/csiRecorderPort:::"+ csiSIMName+":/:"+csiSIMPort[0]+":/:"+csiSIMPort[1]);
			}
			System.out
			.println(" -UpdateSIMCountTask   projectSpecificCsiSIMNameAndPort project End::"+project);
			}
			}
			System.out
			.println(" ----------------UpdateSIMCountTask End  projectCsiSIMNamesAndPorts ----------------------------- ");
			
			System.out
					.println(" ----------------UpdateSIMCountTask start  projectCsiRestSIMNamesAndPorts ----------------------------- ");
			
			// Print projectCsiRestSIMNamesAndPorts
			
			
			Iterator<String> projectCsiRestSIMNamesAndPortsIt= projectCsiRestSIMNamesAndPorts.keySet().iterator();
			
			while(projectCsiRestSIMNamesAndPortsIt.hasNext())
			{
				String project=projectCsiRestSIMNamesAndPortsIt.next();
				
			Map<String,String> projectSpecificCsiRestSIMNameAndPort=projectCsiRestSIMNamesAndPorts.get(project);
			
			if(!projectSpecificCsiRestSIMNameAndPort.isEmpty())
			{
			Iterator<String> csirestSIMNameAndPortIt= projectSpecificCsiRestSIMNameAndPort.keySet().iterator();
			
				System.out
				.println(" -UpdateSIMCountTask   projectSpecificCsiRestSIMNameAndPort project Start::"+project);
			
			while(csirestSIMNameAndPortIt.hasNext())
			{
				String csirestSIMName= csirestSIMNameAndPortIt.next();
				String[] csirestSIMPort= projectSpecificCsiRestSIMNameAndPort.get(csirestSIMName).split("_");
				
				System.out.println("csirestSIMName/csirestSIMPort/csirestRecorderPort:::"+ csirestSIMName+":/:"+csirestSIMPort[0]+":/:"+csirestSIMPort[1]);
			}
			System.out
			.println(" -UpdateSIMCountTask   projectSpecificCsiRestSIMNameAndPort project End::"+project);
			}
			}
			
			
				}
				
			}
				catch(Exception e){}
				
			}
		} catch (Exception ex) {
			// Only reached if an exception escapes the inner catch, which then ends the monitor
			// loop.
			System.out
					.println("  UpdateSIMCountTask.run() --"
							+ "-ERROR occured during Execution of run\n"
							+ " Reason: " + ex.getMessage());

			ex.printStackTrace();
		}
	}

}
