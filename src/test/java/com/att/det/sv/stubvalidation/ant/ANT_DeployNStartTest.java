/*
 * Drives ANT_DeployNStart and ANT_StopNUndeploy against a temp folder tree. Each test builds
 * folders holding a model and two marker-writing scripts, then points the settings at the tree
 * through TestSettings. It runs the jobs and checks which models got the agent written in and
 * which scripts left their marker. Settings are reset after each test, so later tests read the
 * shipped config again.
 */
package com.att.det.sv.stubvalidation.ant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.att.det.sv.stubvalidation.util.TestSettings;

/** Job 23: deploy sets the agent of the JAVA models and runs deployStartAll; stop runs removeStopAll. */
class ANT_DeployNStartTest {

	@TempDir
	Path tmp;

	@AfterEach
	void resetSettings() {
		TestSettings.reset();
	}

	/**
	 * The default target is the temp root, so dated folders sit at
	 * tmp/VServices/<ProcessDate>/<protocol>.
	 */
	private void settings(String deployMerged) throws IOException {
		settings(deployMerged, tmp.toString());
	}

	private void settings(String deployMerged, String projPathTarget) throws IOException {
		// SystemDate false makes the jobs use the fixed ProcessDate for the dated folder instead
		// of today. ProtocolType limits the run to JAVA and WEBSERVICES, and DeployCommon YES
		// brings in the COMMON folders.
		TestSettings.use("GlobalSetting/projPath", tmp.toString(), "PostProcess/projPathTarget", projPathTarget,
				"MERGEProcess/MERGEPath", tmp + "/merge", "MERGEProcess/DeployMERGED", deployMerged,
				"GlobalSetting/SystemDate", "false", "GlobalSetting/ProcessDate", "121726",
				"ANTProcess/ProtocolType", "JAVA,WEBSERVICES", "ANTProcess/DeployToAgentName", "agent7",
				"ANTProcess/DeployCommon", "YES");
	}

	/** Writes a model and the two scripts (without run bit); each script leaves a marker file. */
	private Path folder(String relPath) throws IOException {
		Path dir = Files.createDirectories(tmp.resolve(relPath));
		Files.writeString(dir.resolve("CSI_01.vsm"),
				"<ServiceModel><image>CSI_01.vsi</image><TargetAgents>old</TargetAgents><listenPort>8002</listenPort></ServiceModel>");
		for (String script : new String[] { "deployStartAll", "removeStopAll" }) {
			// Scripts are written without the run bit, so a marker appears only if the job makes
			// them executable before running them. The marker path is quoted so that it still
			// works under a folder whose name has a space.
			Files.writeString(dir.resolve(script + ".sh"), "#!/bin/sh\ntouch '" + dir.resolve(script + ".done") + "'\n");
		}
		return dir;
	}

	private static boolean agentSet(Path dir) throws IOException {
		// True only when the job replaced the old agent with agent7 from DeployToAgentName.
		return Files.readString(dir.resolve("CSI_01.vsm")).contains("<TargetAgents>agent7</TargetAgents>");
	}

	@Test
	void deploysAndStopsDatedFoldersAndStartsCommon() throws IOException {
		Path java = folder("VServices/121726/JAVA");
		Path ws = folder("VServices/121726/WEBSERVICES");
		Path common = folder("VServices_Validation/COMMON/JAVA");
		settings("NO");

		ANT_DeployNStart.main(new String[0]);
		// Only JAVA models get the agent. The WEBSERVICES model keeps old, yet its deploy script
		// still runs.
		assertTrue(agentSet(java) && agentSet(common));
		assertFalse(agentSet(ws));
		assertTrue(Files.exists(java.resolve("deployStartAll.done")) && Files.exists(ws.resolve("deployStartAll.done")));
		assertTrue(Files.exists(common.resolve("deployStartAll.done")));

		ANT_StopNUndeploy.main(new String[0]);
		assertTrue(Files.exists(java.resolve("removeStopAll.done")) && Files.exists(ws.resolve("removeStopAll.done")));
		// COMMON is started on deploy but is not stopped on undeploy.
		assertFalse(Files.exists(common.resolve("removeStopAll.done")));
	}

	@Test
	void deployMergedTakesOnlyMergedFolders() throws IOException {
		Path dated = folder("VServices/121726/JAVA");
		Path merged = folder("merge/VServices/MERGED/JAVA");
		settings("YES");

		ANT_DeployNStart.main(new String[0]);
		ANT_StopNUndeploy.main(new String[0]);
		assertTrue(agentSet(merged) && Files.exists(merged.resolve("deployStartAll.done")));
		assertTrue(Files.exists(merged.resolve("removeStopAll.done")));
		// With DeployMERGED set to YES, the dated folder is left untouched by both deploy and
		// stop.
		assertFalse(agentSet(dated) || Files.exists(dated.resolve("deployStartAll.done")));
	}

	@Test
	void deploysAndStopsUnderAPathWithASpace() throws IOException {
		Path java = folder("my project/VServices/121726/JAVA");
		// A target path containing a space checks that the scripts are still found and run.
		settings("NO", tmp + "/my project");

		ANT_DeployNStart.main(new String[0]);
		assertTrue(Files.exists(java.resolve("deployStartAll.done")));

		ANT_StopNUndeploy.main(new String[0]);
		assertTrue(Files.exists(java.resolve("removeStopAll.done")));
	}
}
