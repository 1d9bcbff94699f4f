/*
 * Starts or stops a simulator process ("SIM") launched from an executable path, and tracks it
 * through the LISA AgentClient under SIMName. startStopRecorder first rewrites the VM options file
 * with the console name and memory settings. When starting, it launches the executable and polls
 * until an agent with that name appears, then returns its info. When stopping, it sends a stop
 * command and escalates through destroy, forcible destroy and an OS kill command until the agent
 * disappears. Child process output is drained by threads in the agent thread group and logged, and
 * the public method is synchronized on the class so starts and stops do not overlap.
 */
package com.att.det.sv.stubvalidation.vframe;

import com.itko.lisa.remote.IAgent;
import com.itko.lisa.remote.IAgentInfo;
import com.itko.lisa.remote.client.AgentClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class StartRecorder {

	/**
	 * Returns null on the stop path, and on the start path if no agent appears in time. For
	 * example, a wait of 3 gives 1000*60*3 = 180000 ms of polling. The options file is rewritten
	 * before either path runs.
	 */
	public synchronized static IAgentInfo startStopRecorder(String SIMName, String SIMVMOptionsPath, int VFRAME_RECORDER_TIME_WAIT, String SIMPATH, String VRS, String VSI, String VSM, int SIMPort,  Logger LOGGER_DEBUG, Logger LOGGER_ERROR, boolean isStopSIM, int pid, String SIM_MIN_MEM, String SIM_MAX_MEM) throws Exception {
		System.out.println("************************************* a  ************************");
		IAgentInfo info=null;
		 writeSIMVMOptions(SIMName, SIMVMOptionsPath, LOGGER_DEBUG, SIM_MIN_MEM, SIM_MAX_MEM);
		 if(isStopSIM){
			 stopSIM( SIMPATH, SIMPort, LOGGER_DEBUG, LOGGER_ERROR, SIMName, VFRAME_RECORDER_TIME_WAIT, pid);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() SIMName::" + SIMName);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() isStopSIM::" + isStopSIM);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() SIMPort::" + SIMPort);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() pid::" + pid);

		 }
		 else{
            startSIMProcess(SIMPATH, VRS, VSI, VSM, SIMPort, LOGGER_DEBUG, SIMName);
			if(waitForAgentOnline(SIMName, 1000*60*VFRAME_RECORDER_TIME_WAIT, LOGGER_DEBUG)) {
				// Runs only after polling has seen the agent, so this one-second fetch is expected
				// to find it at once.
				info = AgentClient.getInstance().waitForRemoteAgentInfo(SIMName, 1000L);
			}
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() SIMName::" + SIMName);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() isStopSIM::" + isStopSIM);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() SIMPort::" + SIMPort);
			 LOGGER_DEBUG.info("StartRecorder.startStopRecorder() info::" + info);

		 }
		 return info;
	}

	/**
	 * The executable is run with recording arguments and addressed later by SIMPort, which the
	 * stop command must reuse.
	 */
	private static void startSIMProcess(String SIMPATH, String VRS, String VSI, String VSM,
			int SIMPort, Logger LOGGER_DEBUG, final String SIMName) throws Exception{
		//Creates <name>-SIM process
		ProcessBuilder pb = new ProcessBuilder(SIMPATH, "--vrs="+VRS, "-d", "-s", VSI, "-m", VSM, "-G", "--port="+SIMPort);
		Process p = pb.start();
		// This call does not block, because the SIM keeps running; the reader threads go on
		// logging its output after this method returns.
		redirect(p, SIMName + "SIMRecord", false, LOGGER_DEBUG);
		return;
	}

	private static void stopSIM(String SIMPATH, int SIMPort, Logger LOGGER_DEBUG, Logger LOGGER_ERROR, String SIMName, int VFRAME_RECORDER_TIME_WAIT, int pid) throws Exception{
		// Stop is requested through the same executable and port, not by signalling the SIM
		// process directly.
		ProcessBuilder pbStop = new ProcessBuilder(SIMPATH, "-g", "stop", "--port="+SIMPort);
		Process pStop = pbStop.start();
		LOGGER_DEBUG.info("StartRecorder.stopSIM() - 4: sent stop signal to SIM ::SIMName/pid"+ SIMName + "/" + pid);
		// This call blocks, so the stop command has exited and its output has mostly been logged
		// before the offline waits begin.
		redirect(pStop, SIMName + "SIMStop", true, LOGGER_DEBUG);
		// The OS kill is the last resort, used only when escalation reports failure and a real pid
		// is known; pid 0 skips it.
		if(!stopSIM(pStop, SIMName, LOGGER_DEBUG, VFRAME_RECORDER_TIME_WAIT, pid)){
			if(pid != 0)
				killSIMProcess(pid, SIMName, LOGGER_DEBUG, LOGGER_ERROR);
			}
	}


	/**
	 * Picks taskkill /F when the lower-cased os.name contains "win", otherwise kill -9. Both
	 * output streams of the kill command are handed to ProcessKillRead threads before waitFor
	 * blocks until it exits. Any exception is printed and rethrown to the caller.
	 */
	private static void killSIMProcess(int pid, String SIMName, Logger LOGGER_DEBUG, Logger LOGGER_ERROR) throws Exception{

		try{
			LOGGER_DEBUG.info("VFrameRecorder.killSIMProcess() - 1: KillPorocess ::SIMName/pid"+SIMName+"/"+pid);
			Process proc= null;
			String osName = System.getProperty("os.name");
			osName = osName.toLowerCase();
			if(osName.contains("win")){
				proc = Runtime.getRuntime().exec("taskkill /F /PID " +pid);
			}
			else{
				proc = Runtime.getRuntime().exec("kill -9 "+pid);
			}
			ProcessKillRead error = new ProcessKillRead(proc.getErrorStream(), LOGGER_ERROR, "ERROR");
			ProcessKillRead debug = new ProcessKillRead(proc.getInputStream(), LOGGER_ERROR, "DEBUG");
			error.start();
			debug.start();
			int exitVal = proc.waitFor();
			LOGGER_DEBUG.info("VFrameRecorder.killSIMProcess() - 2: KillPorocess ::SIMName/pid/exitValue"+SIMName+":/:"+pid+":/:"+exitVal);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Polls getRemoteAgentInfo in a tight loop with no sleep. The do-while checks at least once
	 * even when timeout is zero, and the method returns true as soon as the name resolves.
	 */
	private static boolean waitForAgentOnline(String SIMName, long timeout, Logger LOGGER_DEBUG) {
		IAgentInfo info;
		long start = System.currentTimeMillis();;
		LOGGER_DEBUG.info("VFrameRecorder.waitForAgentOnline() -1 SIMName::"+SIMName);
		do {
			info = AgentClient.getInstance().getRemoteAgentInfo(SIMName);
			if(info != null){
				LOGGER_DEBUG.info("VFrameRecorder.waitForAgentOnline() -2 SIMName/pid::"+SIMName + ":/:"+info.getPid());
				return true;
			}
		} while(System.currentTimeMillis() - start < timeout);
		return false;
	
	}

	/**
	 * Writes three lines: the console-name system property, then the min and max memory strings
	 * exactly as given. Files.write with default options truncates any existing file, and getBytes
	 * uses the platform default charset.
	 */
	private static void writeSIMVMOptions(final String SIMName, String SIMVMOptionsPath, Logger LOGGER_DEBUG, String SIM_MIN_MEM, String SIM_MAX_MEM) throws Exception{
		System.out.println("inside writeSIMVMOptions  " + SIMVMOptionsPath);
		StringBuffer sb = new StringBuffer(100);
		sb.append("-Dlisa.console.name=" + SIMName + "\n");
		sb.append(SIM_MIN_MEM+"\n");
		sb.append(SIM_MAX_MEM+"\n");
		LOGGER_DEBUG.info("VFrameRecorder.writeSIMVMOptions() - 1:SIM SIMName::"+SIMName);
		Files.write(Paths.get(SIMVMOptionsPath), sb.toString().getBytes());
		
		System.out.println("Exiting writeSIMVMOptions  ");
		
		return;
	}
	
	/**
	 * Two threads with the same name, both in AGENT_GROUP, copy stdout and stderr line by line to
	 * LOGGER_DEBUG; an IOException ends a reader silently.
	 */
	private static void redirect(final Process p, String name, boolean block, Logger LOGGER_DEBUG) {

		System.out.println("name "+name+" block "+block);
		Thread t1 = new Thread(IAgent.AGENT_GROUP, name) {

			@Override
			public void run() {
				try {
					BufferedReader ir = new BufferedReader(new InputStreamReader(p.getInputStream()));

					String line = ir.readLine();
					while (line != null) {
						LOGGER_DEBUG.info("[EXEC] " + line);
						line = ir.readLine();
					}

				} catch (IOException e) {
				}
			}

		};
		Thread t2 = new Thread(IAgent.AGENT_GROUP, name) {

			@Override
			public void run() {
				try {
					BufferedReader ir = new BufferedReader(new InputStreamReader(p.getErrorStream()));

					String line = ir.readLine();
					while (line != null) {
						LOGGER_DEBUG.info("[EXEC] " + line);
						line = ir.readLine();
					}

				} catch (IOException e) {
				}
			}

		};
		t1.start();
		t2.start();

		// Waits for the process to exit, then gives each reader at most one second to finish;
		// interruptions are ignored at every step.
		if (block) {
			try {
				p.waitFor();
			} catch (InterruptedException e) {
			}
			try {
				t1.join(1000L);
			} catch (InterruptedException e) {
			}
			try {
				t2.join(1000L);
			} catch (InterruptedException e) {
			}
		} 
	}
	/**
	 * Makes up to five offline waits of VFRAME_RECORDER_TIME_WAIT minutes each, so 3 minutes can
	 * take 15 minutes in the worst case. The destroy calls act on the SIM process found by pid
	 * (none for pid 0), not on pStop, the stop command, which has already ended.
	 * Returns false only if every wait fails or an exception is thrown.
	 */
	private static boolean stopSIM(Process pStop, String SIMName, Logger LOGGER_DEBUG, int VFRAME_RECORDER_TIME_WAIT, int pid){
		boolean isStopped = true;
		try{
			if(waitForAgentOffline(SIMName, 1000*60*VFRAME_RECORDER_TIME_WAIT)) {
				return isStopped;
			}

			LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -5!!!!!!!!!!!! ServiceImageManager can't be terminated Now stopping forcebly process.destroy()!!!!!!!!!!");
			// ifPresent skips the call when no live process has this pid.
			ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);

			if(waitForAgentOffline(SIMName, 1000*60*VFRAME_RECORDER_TIME_WAIT)) {
				LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -6!!!!!!!!!!!! ServiceImageManager terminated after calling process.destroy()!!!!!!!!!!");
				return isStopped;
			}

			LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -7!!!!!!!!!!!! ServiceImageManager can't be terminated even after calling process.destroy()!!!!!!!!!!");
			ProcessHandle.of(pid).ifPresent(ProcessHandle::destroyForcibly);

			if(waitForAgentOffline(SIMName, 1000*60*VFRAME_RECORDER_TIME_WAIT))
			{
				LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -8!!!!!!!!!!!! ServiceImageManager terminated  after calling  pStop.destroyForcibly()!!!!!!!!!!");
				return isStopped;
			}


			LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -9!!!!!!!!!!!! ServiceImageManager can't be terminated even after calling  pStop.destroyForcibly();!!!!!!!!!!");

			LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -10!!!!!!!!!!!! wait for more time waitForAgentOffline(SIM, 1000*60*3)!!!!!!!!!!");


			// The fourth wait has no escalation before it; only if it times out is a plain destroy
			// sent again before the fifth wait decides the result.
			if (!waitForAgentOffline(SIMName, 1000*60*VFRAME_RECORDER_TIME_WAIT)) {
				ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);

				if (waitForAgentOffline(SIMName, 1000*60*VFRAME_RECORDER_TIME_WAIT)) {
					return isStopped;
				}

				return isStopped=false;
			}

			LOGGER_DEBUG.info("VFrameRecorder.procesVFrame() -13!!!!!!!!!!! finally SIM terminated after waitForAgentOffline(SIM, 1000*60*3)!!!!!!!!!!");

		}catch(Exception e){
			e.printStackTrace();
			isStopped = false;
		}
		return isStopped;

	}

	/**
	 * Mirror of waitForAgentOnline: busy-polls with no sleep and returns true the first time the
	 * name no longer resolves to an agent.
	 */
	private static boolean waitForAgentOffline(String agentName, long timeout) {
		IAgentInfo info;
		long start = System.currentTimeMillis();;

		do {
			info = AgentClient.getInstance().getRemoteAgentInfo(agentName);
			if(info == null) return true;
		} while(System.currentTimeMillis() - start < timeout);
		return false;
	}

	
}
