/*
 * Turns one recorded transaction log, named by VFrameFileName, into a virtual service.
 * procesVFrame derives output names from that file name, starts a recorder process and replays the
 * log into it. It then stops the recorder and checks that the captured raw traffic holds about as
 * many transactions as the replay reported. The file name picks one of four kinds: Java (prefix
 * "vframe" or "BEST"), CSIREST (prefix "csirest"), CSI, or other web service, and that kind
 * selects the templates, SIM name, port and replay client. setVSI_VSM_RAWTRAFFIC must run first,
 * because it fills RAWTRAFFIC_NAME, VSM, VSI and VRS, which the start and stop calls and the
 * comparison then read.
 */
package com.att.det.sv.stubvalidation.vframe.servlet;

import com.att.det.sv.stubvalidation.csi.SoapClient;
import com.att.det.sv.stubvalidation.otherwebservice.AxisClient;
import com.att.det.sv.stubvalidation.vframe.StartRecorder;
import com.att.det.sv.stubvalidation.vframe.UpdateSIMCountTask;
import com.att.det.sv.stubvalidation.vframe.VFrameUtil;
import com.itko.lisa.remote.IAgentInfo;
import com.itko.lisa.remote.client.AgentClient;
import com.itko.lisa.remote.plumbing.JMSInvocationException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VFrameRecorder {

	/**
	 * Of these settings, the template, raw traffic and VRS strings are MessageFormat patterns
	 * filled with the date and pattern taken from the log file name.
	 */
	private String ROOT;
	private String SIMPATH;
	private String PROJECT;
	private String VSM_TEMPLATE;
	private String VSI_TEMPLATE;
	private String VRS;
	private String SCRIPT;
	private String RAWTRAFFIC;
	private String AGENT;

	/**
	 * Derived by setVSI_VSM_RAWTRAFFIC; VFrameFileName is the constructor's logFile and drives
	 * every kind test below.
	 */
	private String VSM = null;
	private String VSI = null;
	private String VFrameFileName = null;
	private String VRS_TEMPLATE = null;

	private int VFRAME_RECORDER_TIME_WAIT = 3;
	private String CSI_RECORDER_PORT;
	private String CSI_SERVICE_PORT;
	private String CSI_SERVICE_HOST;
	private String CSI_VSM_TEMPLATE;
	private String CSI_VSI_TEMPLATE;
	private String CSI_RAWTRAFFIC;
	private String CSI_VRS;
	private String CSI_VRS_TEMPLATE;
	/**
	 * Path of the raw traffic file, set by setVSI_VSM_RAWTRAFFIC and later rewritten and counted
	 * by compareVFrameLogAndRawTrafficTxs.
	 */
	private String RAWTRAFFIC_NAME;
	private String VFRAME_PROCESS;
	private String SIM_VM_OPTIONS;
	private String CSI_SIM_NAME;
	private String CSI_SIM_PORT;
	private String JAVA_SIM_NAME;
	private String JAVA_SIM_PORT;
	private Logger LOGGER_ERROR;
	private Logger LOGGER_DEBUG;
	private String vframeAbsolutePath;
	private String SIM_MIN_MEM;
	private String SIM_MAX_MEM;
	private String CSIREST_RECORDER_PORT;
	private String CSIREST_SERVICE_PORT;
	private String CSIREST_VSM_TEMPLATE;
	private String CSIREST_VSI_TEMPLATE;
	private String CSIREST_RAWTRAFFIC;
	private String CSIREST_VRS;
	private String CSIREST_VRS_TEMPLATE;
	private String CSIREST_SERVICE_HOST;
	private String CSIREST_SIM_NAME;
	private String CSIREST_SIM_PORT;

	private String OTHERWS_RECORDER_PORT;
	private String OTHERWS_SERVICE_PORT;
	private String OTHERWS_VSM_TEMPLATE;
	private String OTHERWS_VSI_TEMPLATE;
	private String OTHERWS_RAWTRAFFIC;
	private String OTHERWS_VRS;
	private String OTHERWS_VRS_TEMPLATE;
	private String OTHERWS_SERVICE_HOST;
	private String OTHERWS_SIM_NAME;
	private String OTHERWS_SIM_PORT;

	/**
	 * Only stores its arguments; nothing is checked here, so a null file name or template fails
	 * later, during procesVFrame.
	 */
	public VFrameRecorder(String root, String simPath, String project, String vsmTemplate, String vsiTemplate, String vrs, String script, String rawTraffic,
			String jmsRecorderHost, String logFile, String vrsTemplate, int VFRAME_RECORDER_TIME_WAIT, String CSI_RECORDER_PORT,
			String CSI_SERVICE_PORT, String CSI_VSM_TEMPLATE, String CSI_VSI_TEMPLATE, String CSI_RAWTRAFFIC, String CSI_VRS,
			String CSI_VRS_TEMPLATE, String CSI_SERVICE_HOST, String VFRAME_PROCESS, String SIM_VM_OPTIONS, String CSI_SIM_NAME,
			String JAVA_SIM_NAME, String JAVA_SIM_PORT, Logger LOGGER_ERROR, Logger LOGGER_DEBUG, String CSI_SIM_PORT,String vframeAbsolutePath,
			String SIM_MIN_MEM,String SIM_MAX_MEM,String CSIREST_RECORDER_PORT,
			String CSIREST_SERVICE_PORT,String CSIREST_VSM_TEMPLATE,String CSIREST_VSI_TEMPLATE,
			String CSIREST_RAWTRAFFIC,String CSIREST_VRS,String CSIREST_VRS_TEMPLATE,String CSIREST_SERVICE_HOST,
			String CSIREST_SIM_NAME,String CSIREST_SIM_PORT,
			String OTHERWS_RECORDER_PORT,
			String OTHERWS_SERVICE_PORT,String OTHERWS_VSM_TEMPLATE,String OTHERWS_VSI_TEMPLATE,
			String OTHERWS_RAWTRAFFIC,String OTHERWS_VRS,String OTHERWS_VRS_TEMPLATE,String OTHERWS_SERVICE_HOST,
			String OTHERWS_SIM_NAME,
			String OTHERWS_SIM_PORT
	) {
		this.ROOT = root;
		this.SIMPATH = simPath;
		this.PROJECT = project;
		this.VSM_TEMPLATE = vsmTemplate;
		this.VSI_TEMPLATE = vsiTemplate;
		this.VRS = vrs;
		this.SCRIPT = script;
		this.RAWTRAFFIC = rawTraffic;
		this.AGENT = jmsRecorderHost;
		this.VFrameFileName = logFile;
		this.VRS_TEMPLATE = vrsTemplate;
		this.VFRAME_RECORDER_TIME_WAIT = VFRAME_RECORDER_TIME_WAIT;
		this.CSI_RECORDER_PORT = CSI_RECORDER_PORT;
		this.CSI_SERVICE_PORT = CSI_SERVICE_PORT;
		this.CSI_VSM_TEMPLATE = CSI_VSM_TEMPLATE;
		this.CSI_VSI_TEMPLATE = CSI_VSI_TEMPLATE;
		this.CSI_RAWTRAFFIC = CSI_RAWTRAFFIC;
		this.CSI_VRS = CSI_VRS;
		this.CSI_VRS_TEMPLATE = CSI_VRS_TEMPLATE;
		this.CSI_SERVICE_HOST = CSI_SERVICE_HOST;
		this.VFRAME_PROCESS = VFRAME_PROCESS;
		this.SIM_VM_OPTIONS = SIM_VM_OPTIONS;
		this.CSI_SIM_NAME = CSI_SIM_NAME;
		this.JAVA_SIM_NAME = JAVA_SIM_NAME;
		this.JAVA_SIM_PORT = JAVA_SIM_PORT;
		this.LOGGER_ERROR = LOGGER_ERROR;
		this.LOGGER_DEBUG = LOGGER_DEBUG;
		this.CSI_SIM_PORT = CSI_SIM_PORT;
		this.vframeAbsolutePath = vframeAbsolutePath;
		this.SIM_MIN_MEM = SIM_MIN_MEM;
		this.SIM_MAX_MEM = SIM_MAX_MEM;
		
		this.CSIREST_RECORDER_PORT = CSIREST_RECORDER_PORT;
		this.CSIREST_SERVICE_PORT = CSIREST_SERVICE_PORT;
		this.CSIREST_VSM_TEMPLATE = CSIREST_VSM_TEMPLATE;
		this.CSIREST_VSI_TEMPLATE = CSIREST_VSI_TEMPLATE;
		this.CSIREST_RAWTRAFFIC = CSIREST_RAWTRAFFIC;
		this.CSIREST_VRS = CSIREST_VRS;
		this.CSIREST_VRS_TEMPLATE = CSIREST_VRS_TEMPLATE;
		this.CSIREST_SERVICE_HOST = CSIREST_SERVICE_HOST;
		this.CSIREST_SIM_NAME = CSIREST_SIM_NAME;
		this.CSIREST_SIM_PORT = CSIREST_SIM_PORT;
		this.OTHERWS_RECORDER_PORT = OTHERWS_RECORDER_PORT;
		this.OTHERWS_SERVICE_PORT = OTHERWS_SERVICE_PORT;
		this.OTHERWS_VSM_TEMPLATE = OTHERWS_VSM_TEMPLATE;
		this.OTHERWS_VSI_TEMPLATE = OTHERWS_VSI_TEMPLATE;
		this.OTHERWS_RAWTRAFFIC = OTHERWS_RAWTRAFFIC;
		this.OTHERWS_VRS = OTHERWS_VRS;
		this.OTHERWS_VRS_TEMPLATE = OTHERWS_VRS_TEMPLATE;
		this.OTHERWS_SERVICE_HOST = OTHERWS_SERVICE_HOST;
		this.OTHERWS_SIM_NAME = OTHERWS_SIM_NAME;
		this.OTHERWS_SIM_PORT = OTHERWS_SIM_PORT;

	}

	/**
	 * Runs the script file's text on the agent given by info, passing AGENT and the full path of
	 * the log under VFRAME_PROCESS. The script is decoded with the platform default charset. A
	 * failing remote call is printed and gives null, which the comparison treats as a failed run,
	 * while a missing script file throws IOException.
	 */
	private Object processJavaRecording(IAgentInfo info) throws JMSInvocationException, IOException  {
		byte[] encoded = Files.readAllBytes(Paths.get(SCRIPT));
		String script = new String(encoded);
		String vFrameProcessFilename =  VFRAME_PROCESS + VFrameUtil.getOSPathSeparator()+VFrameFileName;

		Object ret = null;
		try{
			ret = AgentClient.getInstance().eval(info, script, new Serializable[] { AGENT ,vFrameProcessFilename});
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return ret;
	}

	/**
	 * Replays the log through SoapClient to the recorder port of the matching kind. procesVFrame
	 * calls this only for names starting with "csi", so the prefix "csirest" selects the CSIREST
	 * host and port and other such names get the CSI ones.
	 */
	private Object processWebserviceRecording() throws Exception{
		if(isCsiRestTransactionLogFile()){
			return SoapClient.processSoapRRpairFile(VFRAME_PROCESS + VFrameUtil.getOSPathSeparator()+VFrameFileName,
					CSIREST_SERVICE_HOST,CSIREST_RECORDER_PORT,LOGGER_DEBUG,LOGGER_ERROR);
		}else if(isOtherWsTransactionLogFile()){
			return SoapClient.processSoapRRpairFile(VFRAME_PROCESS + VFrameUtil.getOSPathSeparator()+VFrameFileName,
					OTHERWS_SERVICE_HOST,OTHERWS_RECORDER_PORT,LOGGER_DEBUG,LOGGER_ERROR);
		}else{
			return SoapClient.processSoapRRpairFile(VFRAME_PROCESS + VFrameUtil.getOSPathSeparator()+VFrameFileName,
					CSI_SERVICE_HOST,CSI_RECORDER_PORT,LOGGER_DEBUG,LOGGER_ERROR);
		}
		
	}

	/**
	 * True for any name lacking lowercase "csi", Java names included. The helpers below test the
	 * Java and CSIREST kinds first, so here it only separates other web services from CSI.
	 */
	private boolean isOtherWsTransactionLogFile(){
		if(!VFrameFileName.contains("csi")){
			return true;
		}else{
			return false;
		}
	}


	private boolean isJavaTransactionLogFile(){
		if(VFrameFileName.startsWith("vframe") || VFrameFileName.startsWith("BEST")){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Derives the raw traffic name and the VSM, VSI and VRS paths from the log file name, then
	 * writes the VRS file from its template. pattern_1 comes from VFrameUtil and is split on "_".
	 * When it does not have exactly four parts it needs at least three, or the indexing below
	 * throws.
	 */
	private void setVSI_VSM_RAWTRAFFIC() throws Exception{
		String pattern_0_MMDDYY = VFrameUtil.getMMDDYYDate(VFrameFileName);
		String pattern_1 = VFrameUtil.getRawTrafficPattern(VFrameFileName);
		String []patterns = pattern_1.split("_");
		String pattern = null;
		// Parts 0 and 2 are kept around the date, and anything past index 2 is dropped.
		if(patterns.length != 4){
			pattern = patterns[0] + "_" + pattern_0_MMDDYY + "_" + patterns[2];
		}else{
			String lastPart = null;
			// The third and fourth parts are added as integers: "0900" and "30" give 930, padded
			// to "0930". Only one zero is ever prepended, so a sum of 5 becomes "05", and a
			// non-numeric part throws NumberFormatException.
			int i = Integer.valueOf(patterns[2]);
			int j = Integer.valueOf(patterns[3]);
			int sum = i+j;
			if(String.valueOf(sum).length() < 4){
				lastPart = "0"+ String.valueOf(sum);
			}else{
				lastPart = String.valueOf(sum);
			}
			pattern = patterns[0] + "_" + pattern_0_MMDDYY + "_" + lastPart;
		}

		// The suffix depends only on whether the name contains "BEST" anywhere, not on the kind
		// chosen below.
		if(!VFrameFileName.contains("BEST")){
			pattern = pattern + "AMCST";
		}else{
			pattern = pattern + "PMCST";
		}

		String vrs = null;
		String feOrSL = VFrameUtil.getFESL(VFrameFileName);
		if(isJavaTransactionLogFile()){
			
			// Argument order differs by kind. The Java templates get the date, the getFESL value
			// and the pattern, while the web service raw traffic templates get the date, the
			// pattern and a kind label.
			RAWTRAFFIC_NAME = MessageFormat.format(RAWTRAFFIC, pattern_0_MMDDYY, feOrSL, pattern);
			if(VFrameFileName.contains("BEST")){
				RAWTRAFFIC_NAME = RAWTRAFFIC_NAME.replace("EJB", "EJBOLAM");
			}
			VSM = MessageFormat.format(VSM_TEMPLATE, pattern_0_MMDDYY, feOrSL, pattern_1);
			VSI = MessageFormat.format(VSI_TEMPLATE, pattern_0_MMDDYY, feOrSL, pattern_1);
			// The VRS template file is itself a MessageFormat pattern, so single quotes in it
			// quote text and literal braces must be escaped. It is read and written with the
			// platform default charset.
			byte[] vrsBytes = Files.readAllBytes(Paths.get(VRS_TEMPLATE));
			vrs = MessageFormat.format(new String(vrsBytes), RAWTRAFFIC_NAME, AGENT);
			// VRS is overwritten with its own formatted value, and that written path is what the
			// start and stop calls receive.
			VRS = MessageFormat.format(VRS, pattern_0_MMDDYY, pattern_1);
			Files.write(Paths.get(VRS), vrs.getBytes());

		}else{
			boolean isCsiRest = false;
			// The "csirest" test must come before "csi", since every csirest name also contains
			// "csi".
			if(VFrameFileName.contains("csirest")){
				RAWTRAFFIC_NAME = MessageFormat.format(CSIREST_RAWTRAFFIC, pattern_0_MMDDYY, pattern,"CSIREST");
				VSM = MessageFormat.format(CSIREST_VSM_TEMPLATE, pattern_0_MMDDYY, pattern_1);
				VSI = MessageFormat.format(CSIREST_VSI_TEMPLATE, pattern_0_MMDDYY, pattern_1);
				byte[] vrsBytes = Files.readAllBytes(Paths.get(CSIREST_VRS_TEMPLATE));
				vrs = MessageFormat.format(new String(vrsBytes), RAWTRAFFIC_NAME, CSIREST_RECORDER_PORT, CSIREST_SERVICE_HOST,CSIREST_SERVICE_PORT);
				CSIREST_VRS = MessageFormat.format(CSIREST_VRS, pattern_0_MMDDYY, pattern_1);
				Files.write(Paths.get(CSIREST_VRS), vrs.getBytes());
				VRS = CSIREST_VRS;
				isCsiRest = true;
			}else if(VFrameFileName.contains("csi")){
				RAWTRAFFIC_NAME = MessageFormat.format(CSI_RAWTRAFFIC, pattern_0_MMDDYY, pattern,"CSI");
				VSM = MessageFormat.format(CSI_VSM_TEMPLATE, pattern_0_MMDDYY, pattern_1);
				VSI = MessageFormat.format(CSI_VSI_TEMPLATE, pattern_0_MMDDYY, pattern_1);
				byte[] vrsBytes = Files.readAllBytes(Paths.get(CSI_VRS_TEMPLATE));
				vrs = MessageFormat.format(new String(vrsBytes), RAWTRAFFIC_NAME, CSI_RECORDER_PORT, CSI_SERVICE_HOST,CSI_SERVICE_PORT);
				CSI_VRS = MessageFormat.format(CSI_VRS, pattern_0_MMDDYY, pattern_1);
				Files.write(Paths.get(CSI_VRS), vrs.getBytes());
				VRS = CSI_VRS;
			}else{
				// Other services take their label from the text before the first "_". It is
				// upper-cased in the raw traffic name but kept as is in VSM, VSI and VRS, so
				// "abc_..." gives "ABC" and "abc".
				String []filename = VFrameFileName.split("_");
				RAWTRAFFIC_NAME = MessageFormat.format(OTHERWS_RAWTRAFFIC, pattern_0_MMDDYY, pattern,filename[0].toUpperCase());
				RAWTRAFFIC_NAME = RAWTRAFFIC_NAME.replace("OTHERWS", filename[0].toUpperCase());
				VSM = MessageFormat.format(OTHERWS_VSM_TEMPLATE, pattern_0_MMDDYY, pattern_1);
				VSM = VSM.replace("OTHERWS", filename[0]);
				VSI = MessageFormat.format(OTHERWS_VSI_TEMPLATE, pattern_0_MMDDYY, pattern_1);
				VSI = VSI.replace("OTHERWS", filename[0]);
				byte[] vrsBytes = Files.readAllBytes(Paths.get(OTHERWS_VRS_TEMPLATE));
				vrs = MessageFormat.format(new String(vrsBytes), RAWTRAFFIC_NAME, OTHERWS_RECORDER_PORT, OTHERWS_SERVICE_HOST,OTHERWS_SERVICE_PORT);
				OTHERWS_VRS = MessageFormat.format(OTHERWS_VRS, pattern_0_MMDDYY, pattern_1);
				OTHERWS_VRS = OTHERWS_VRS.replace("OTHERWS", filename[0]);
				Files.write(Paths.get(OTHERWS_VRS), vrs.getBytes());
				VRS = OTHERWS_VRS;
			}


		}
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: RAWTRAFFIC:"+RAWTRAFFIC_NAME);
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: vrs:"+vrs);
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: VSI:"+VSI);
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: VSM:"+VSM);
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: AGENT:"+AGENT);
	}

	/**
	 * Port settings are parsed here, before any recorder starts, so a non-numeric value throws
	 * NumberFormatException early.
	 */
	private int getSIMPort(){
		if(isJavaTransactionLogFile()){
			return Integer.parseInt(JAVA_SIM_PORT);
		}
		else if(isCsiRestTransactionLogFile()){
			return Integer.parseInt(CSIREST_SIM_PORT);
		}
		else if(isOtherWsTransactionLogFile()){
			return Integer.parseInt(OTHERWS_SIM_PORT);
		}else{
			return Integer.parseInt(CSI_SIM_PORT);
		}

	}
	private boolean isCsiRestTransactionLogFile() {
		if(VFrameFileName.startsWith("csirest")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Uses the same test order as getSIMPort and simType, which keeps the name, port and type of
	 * one run consistent.
	 */
	private String getSIMName(){
		if(isJavaTransactionLogFile()){
			return JAVA_SIM_NAME;
		}
		else if(isCsiRestTransactionLogFile()){
			return CSIREST_SIM_NAME;
		}
		else if(isOtherWsTransactionLogFile()){
			return OTHERWS_SIM_NAME;
		}else{
			return CSI_SIM_NAME;
		}

	}
	
	/**
	 * The label is passed to UpdateSIMCountTask together with the recorder pid.
	 */
	private String simType() {
		if(isJavaTransactionLogFile()){
			return "SIM_TYPE_JAVA";
		}
		else if(isCsiRestTransactionLogFile()){
			return "SIM_TYPE_CSIREST";
		}
		else if(isOtherWsTransactionLogFile()){
			return "SIM_TYPE_OTHERWS";
		}else{
			return "SIM_TYPE_CSI";
		}
	}
	
	/**
	 * Returns true only when the replay reported "done:" and the raw traffic count is close
	 * enough. An exception from setup, start or replay propagates after the recorder is stopped.
	 */
	public boolean procesVFrame() throws Exception {

		setVSI_VSM_RAWTRAFFIC();

		int simPort = getSIMPort();

		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: SIMPort:"+simPort);

		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: LISA_HOME:"+ROOT);
		// This command line is only written to the debug log; StartRecorder receives the same
		// pieces as separate arguments.
		String sCommandParams = SIMPATH+" "
				+"--vrs="+ VRS+" "
				+"-d"+" "
				+"-s"+" "+ VSI+" "
				+"-m"+" "+ VSM+" "
				+"-G"+" "
				+"--port="+ simPort;
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 1: SIM Commans params:"+sCommandParams);
		
		
		// "Unknown" survives only if the replay is never reached, and in that case the exception
		// is rethrown, so the comparison never sees it.
		Object ret ="Unknown";
		IAgentInfo info = null;
		int pid = 0;
		try
		{

			// The false flag starts the recorder with pid 0. The returned agent supplies the pid
			// that is recorded through UpdateSIMCountTask and later used to stop it; if info is
			// null, pid stays 0 for the stop call.
			info = StartRecorder.startStopRecorder(getSIMName(),SIM_VM_OPTIONS,VFRAME_RECORDER_TIME_WAIT,SIMPATH,VRS,VSI,VSM,simPort,LOGGER_DEBUG, LOGGER_ERROR,false,pid,SIM_MIN_MEM,SIM_MAX_MEM);
				if(info!=null){
					pid = info.getPid();
					LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - PID::"+info.getPid());
					UpdateSIMCountTask.updateSIMCount(simType(),"UPDATE_SIM_PID",vframeAbsolutePath,pid+"",null);
				}
				// Dispatch here tests prefixes, while the SIM helpers test whether the name
				// contains "csi". A name with "csi" only in the middle is therefore replayed
				// through AxisClient but uses the CSI SIM settings.
				if(VFrameFileName.startsWith("vframe") || VFrameFileName.startsWith("BEST")){
					LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 2: Running import script on IAgentInfo:"+info);
					ret = processJavaRecording(info);
				}
				else if(VFrameFileName.startsWith("csi")){
					ret = processWebserviceRecording();
				}else{
					ret = processOtherWebServiceRecording();
				}
				LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 3: Got response from SIM::"+ret);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Runs on success and failure alike, with the flag true and the pid from the start
			// call.
			StartRecorder.startStopRecorder(getSIMName(),SIM_VM_OPTIONS,VFRAME_RECORDER_TIME_WAIT,SIMPATH,VRS,VSI,VSM,simPort,LOGGER_DEBUG, LOGGER_ERROR,true,pid,SIM_MIN_MEM,SIM_MAX_MEM);

		}
		try{
			LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() - 5: waiting Thread.sleep(1000*60*2) before calling compareVFrameLogAndRawTrafficTxs() ");
			// Waits 120000 ms, two minutes, before reading the raw traffic; an interrupt ends the
			// wait early and the comparison still runs.
			Thread.sleep(1000*60*2);
		}catch(Exception em){

		}

		boolean isRawTrafficMatched = compareVFrameLogAndRawTrafficTxs(ret);

		LOGGER_DEBUG.info(" ----------------------------------------------------------------------");
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -- PROJECT::"+PROJECT);
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -- VFrameFileName::"+VFrameFileName);
		LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -- isRawTrafficMatched::"+isRawTrafficMatched);
		LOGGER_DEBUG.info(" ----------------------------------------------------------------------");
		return isRawTrafficMatched;
	}

	/**
	 * Replays the log through AxisClient to the other web service recorder host and port.
	 */
	private Object processOtherWebServiceRecording() throws Exception {
		return AxisClient.processOtherWebserviceRRpairFile(VFRAME_PROCESS + VFrameUtil.getOSPathSeparator()+VFrameFileName,OTHERWS_SERVICE_HOST,
				OTHERWS_RECORDER_PORT,LOGGER_DEBUG,LOGGER_ERROR);
	}

	/**
	 * Checks the replay result against the raw traffic file. Every failure returns false,
	 * including a missing file, a null or non-String result and a non-numeric count.
	 */
	private boolean compareVFrameLogAndRawTrafficTxs(Object result){
		try{
			File f = new File(RAWTRAFFIC_NAME);
			if(!f.exists() ){
				LOGGER_ERROR.log(Level.SEVERE, "VFrameRecorder.compareVFrameLogAndRawTrafficTxs() -1 "+ RAWTRAFFIC_NAME + " is missing !!!!!!!!!!");
				return false;
			}else if(result == null){
				return false;
			}else{
				String recorderResult = (String)result;
				if(recorderResult.contains("done:")){
					// The count is the text between the first and second colon, so "done:12"
					// yields "12".
					String []arr = recorderResult.split(":");
					String totalTXsFromVFrameFile = arr[1];
					// The raw traffic file is rewritten in place before it is counted.
					removeURLContext(RAWTRAFFIC_NAME);
					List<String> rawTrafficContents = Files.readAllLines(Paths.get(RAWTRAFFIC_NAME), Charset.defaultCharset());
					int rawTrafficTxCount = 0;
					for(String rawTrafficLine : rawTrafficContents){
						// Each line that is exactly "</transaction>" after trimming counts once; a
						// closing tag that shares a line with other text is not counted.
						if(rawTrafficLine.trim().equals("</transaction>")){
							rawTrafficTxCount++;
						}
					}
					
					// the raw traffic may fall short of the VFrame count by up to two transactions
					if((rawTrafficTxCount != Integer.parseInt(totalTXsFromVFrameFile)) && ((rawTrafficTxCount+2) < Integer.parseInt(totalTXsFromVFrameFile)) ){
						// Reached only when the raw count plus 2 is below the reported count: with
						// 10 reported, 7 fails, while 8 and any count above 10 pass.
						LOGGER_ERROR.log(Level.SEVERE, "VFrameRecorder.compareVFrameLogAndRawTrafficTxs() -3!!!!!!!! TXs not matching VFrame/RawTraffic txs"+Integer.parseInt(totalTXsFromVFrameFile)+"/"+(rawTrafficTxCount));
						return false;
					}else{
						LOGGER_DEBUG.info("VFrameRecorder.compareVFrameLogAndRawTrafficTxs() -2!!!!!!!!Success -- TX Count of VFrameLog/RawTraffic  matched !!!!!"+result);
						return true;
					}
				}else{
					LOGGER_ERROR.log(Level.SEVERE, "VFrameRecorder.compareVFrameLogAndRawTrafficTxs() -4!!!!!!!!Script Failed:  "+result);
					return false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			LOGGER_ERROR.log(Level.SEVERE, "VFrameRecorder.compareVFrameLogAndRawTrafficTxs() -5 returning false!!!!!!!!Exception ::  "+e.getMessage());
			return false;
		}
	}


	/**
	 * Rewrites request paths in the raw traffic file, and only when its path contains
	 * "WebServices"; the "CSI" and "CSIREST" tests are case-sensitive.
	 */
	private void removeURLContext(String rawTraffic) {
		if(rawTraffic.contains("WebServices")){
			Charset charset = StandardCharsets.UTF_8;
			try {

				// Non-CSI names lose the /Services prefix, CSIREST names lose it too and are switched
				// from POST to GET, and names with CSI but not CSIREST stay unchanged. Every ">POST" in a
				// CSIREST file becomes ">GET", not only those in request lines.
				if (!rawTraffic.contains("CSI")) {
					String content = new String(Files.readAllBytes(Paths.get(rawTraffic)),charset);
					// replaceAll takes regular expressions. These patterns hold no metacharacters,
					// but new ones with dots or brackets need escaping.
					content = content.replaceAll("POST /Services","POST ");
					content = content.replaceAll(">/Services",">");
					Files.write(Paths.get(rawTraffic), content.getBytes(charset));
				}else if(rawTraffic.contains("CSIREST")){
				    String content = new String(Files.readAllBytes(Paths.get(rawTraffic)),charset);
					content = content.replaceAll("POST /Services/restservices","GET /restservices");
					content = content.replaceAll("GET /Services/restservices","GET /restservices");
					content = content.replaceAll(">/Services/restservices",">/restservices");
					content = content.replaceAll(">POST",">GET");
					Files.write(Paths.get(rawTraffic), content.getBytes(charset));
				}

			} catch (IOException e) {
				// A read or write failure is only logged, so counting goes on with the file as it
				// stands.
				e.printStackTrace();
				LOGGER_ERROR.log(Level.SEVERE, "VFrameRecorder.removeURLContext() !!!!!!!!Exception ::  "+e.getMessage());
			}
		}

	}
	/**
	 * Standalone check that prints a running count of "</transaction>" lines in a fixed local
	 * file, using the same trimmed-line rule as the comparison.
	 */
	public static void main(String[] args) {
		try{

			String RAWTRAFFIC_NAME_tmp = "C:/Users/sampleuser/Desktop/CSI_01_160914_1201bad.xml";
			List<String> rawTrafficContents = Files.readAllLines(Paths.get(RAWTRAFFIC_NAME_tmp), Charset.defaultCharset());
			int rawTrafficTxCount = 0;
			for(String rawTrafficLine : rawTrafficContents){
				if(rawTrafficLine.trim().contentEquals("</transaction>")){
					rawTrafficTxCount++;
					System.out.println("rawTrafficTxCount::"+rawTrafficTxCount);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
