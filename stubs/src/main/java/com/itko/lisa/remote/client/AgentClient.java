// Stand-in for the host's class com.itko.lisa.remote.client.AgentClient (only the members this project uses).
package com.itko.lisa.remote.client;

import com.itko.lisa.remote.IAgentInfo;
import com.itko.lisa.remote.plumbing.JMSInvocationException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import bsh.Interpreter;

/**
 * Agents register in the folder <java.io.tmpdir>/sv-agents: one file per agent, named by its
 * console name and holding its pid in decimal. An agent is online while its file exists and
 * that pid is alive. Scripts are evaluated with BeanShell in this JVM.
 */
public class AgentClient {

	private static final AgentClient INSTANCE = new AgentClient();

	private static File registryDir() {
		return new File(System.getProperty("java.io.tmpdir"), "sv-agents");
	}

	/** Called by a running recorder to come online. */
	public static void register(String name, long pid) throws IOException {
		File dir = registryDir();
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), Long.toString(pid).getBytes(StandardCharsets.US_ASCII));
	}

	/** Called by a recorder that finishes, to go offline. */
	public static void unregister(String name) {
		new File(registryDir(), name).delete();
	}

	public static AgentClient getInstance() {
		return INSTANCE;
	}

	/** The agent registered under name, or null when it is offline. */
	public IAgentInfo getRemoteAgentInfo(String name) {
		try {
			String text = new String(Files.readAllBytes(new File(registryDir(), name).toPath()), StandardCharsets.US_ASCII).trim();
			long pid = Long.parseLong(text);
			if (ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
				return new AgentInfo(name, (int) pid);
			}
		} catch (IOException | NumberFormatException e) {
			// no file or a half-written one: offline
		}
		return null;
	}

	/** Polls until the agent is online or ms have passed; null when it stays offline. */
	public IAgentInfo waitForRemoteAgentInfo(String name, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		IAgentInfo info = getRemoteAgentInfo(name);
		while (info == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			info = getRemoteAgentInfo(name);
		}
		return info;
	}

	/** Evaluates script with the variable args bound to args and returns its value. */
	public Object eval(IAgentInfo info, String script, Serializable[] args) throws JMSInvocationException {
		try {
			Interpreter interpreter = new Interpreter();
			interpreter.set("args", args);
			return interpreter.eval(script);
		} catch (Exception e) {
			throw new JMSInvocationException("eval failed on agent " + info, e);
		}
	}

	private static class AgentInfo implements IAgentInfo {
		private final String name;
		private final int pid;

		AgentInfo(String name, int pid) {
			this.name = name;
			this.pid = pid;
		}

		public int getPid() {
			return pid;
		}

		public String toString() {
			return name + "/" + pid;
		}
	}
}
