/*
 * Runs UpdateModelFile over a temp tree by pointing its static lsLisaProjectHome there, then reads
 * the model files back to see which tags changed.
 */
package com.att.det.sv.stubvalidation.ant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 24: under each dated VServices folder, JAVA models get the agent and web-service models their backend's port. */
class UpdateModelFileTest {

	private static Path model(Path dir, String name) throws IOException {
		Files.createDirectories(dir);
		return Files.writeString(dir.resolve(name),
				"<ServiceModel><image>x.vsi</image><TargetAgents>old</TargetAgents><listenPort>1</listenPort></ServiceModel>");
	}

	@Test
	void updatesModelsOfDatedFoldersOnly(@TempDir Path tmp) throws IOException {
		Path java = model(tmp.resolve("VServices/121726/JAVA"), "EJB_01.vsm");
		Path csi = model(tmp.resolve("VServices/121726/WEBSERVICES"), "CSI_01.vsm");
		Path noBackend = model(tmp.resolve("VServices/121726/WEBSERVICES"), "NOPE_01.vsm");
		Path notDated = model(tmp.resolve("VServices/COMMON/JAVA"), "EJB_01.vsm");
		String home = UpdateModelFile.lsLisaProjectHome;
		// The field is static, so it is restored in finally; otherwise later tests would see the
		// temp folder.
		UpdateModelFile.lsLisaProjectHome = tmp.toString();
		try {
			UpdateModelFile.main(new String[0]);
		} finally {
			UpdateModelFile.lsLisaProjectHome = home;
		}
		// The JAVA model gets cef14Agent and keeps port 1, and CSI gets port 8002 and keeps its
		// agent. NOPE has no backend, so its port stays 1, and COMMON is not a dated folder, so it
		// stays as written.
		assertTrue(Files.readString(java).contains("<TargetAgents>cef14Agent</TargetAgents><listenPort>1<"));
		assertTrue(Files.readString(csi).contains("<TargetAgents>old</TargetAgents><listenPort>8002<"));
		assertTrue(Files.readString(noBackend).contains("<listenPort>1<"));
		assertTrue(Files.readString(notDated).contains("<TargetAgents>old<"));
	}
}
