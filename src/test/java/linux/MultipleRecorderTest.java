/*
 * Runs MultipleRecorder.main on a temporary project containing Data, VServices/WEBSERVICES and a
 * RecordingSessionFiles folder with an older EJB.vrs. slsupport.properties and beList are written
 * next to that project, in a folder made the working directory for the run. Afterwards the test
 * checks the per-backend start and stop scripts, the start-all and stop-all scripts that call them
 * in the background, the created RawTraffic folder, and the rewritten .vrs files.
 */
package linux;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: one start/stop script pair per started backend, listed in the all-scripts, and session files updated. */
class MultipleRecorderTest {

	@Test
	void writesScriptsAndSessionFilesPerBackend(@TempDir Path tmp) throws IOException {
		Path proj = tmp.resolve("proj");
		Files.createDirectories(proj.resolve("Data"));
		Files.createDirectories(proj.resolve("VServices/WEBSERVICES"));
		Path sessions = Files.createDirectories(proj.resolve("RecordingSessionFiles"));
		Path ejbVrs = Files.writeString(sessions.resolve("EJB.vrs"),
				"<RecordingSession><exportFile>old.xml</exportFile><TargetAgents>old</TargetAgents></RecordingSession>");
		// project_path is the temporary project, and vrs_path is appended to it. The scripts
		// therefore point at proj/RecordingSessionFiles/<name>.vrs.
		Files.writeString(tmp.resolve("slsupport.properties"), "project_path=" + proj + "\nvrs_path=/RecordingSessionFiles\n");
		// Fields are separated by #: name, kind, listen port, control port, target host, a sixth
		// value not checked here, and Start. For CSI, 8001 becomes the listenPort in CSI.vrs and
		// 9001 the --port of its start script.
		Files.writeString(tmp.resolve("beList"), "CSI#WEBService#8001#9001#csihost#8443#Start\n"
				+ "EJB#Java#8002#9002#agenthost#0#Start\n");
		String userDir = System.getProperty("user.dir");
		// user.dir is pointed at tmp so main finds slsupport.properties and beList there. It is
		// restored in finally so later tests see the real directory.
		System.setProperty("user.dir", tmp.toString());
		try {
			MultipleRecorder.main(new String[0]);
		} finally {
			System.setProperty("user.dir", userDir);
		}
		String startAll = Files.readString(proj.resolve("Data/startAllRecorders.sh"));
		assertTrue(startAll.contains("Data/./startCSI.sh &") && startAll.contains("Data/./startEJB.sh &"));
		assertTrue(Files.readString(proj.resolve("Data/stopAllRecorders.sh")).contains("Data/./stopEJB.sh &"));
		String startCsi = Files.readString(proj.resolve("Data/startCSI.sh"));
		// The image name embeds the static MultipleRecorder.strDateTime, so the expected path only
		// matches because the test reads the value main used in the same JVM.
		assertTrue(startCsi.contains("--vrs=" + proj + "/RecordingSessionFiles/CSI.vrs -d --port=9001 -s " + proj
				+ "/VServices/WEBSERVICES/CSI/Images/CSI_01_" + MultipleRecorder.strDateTime + "CST.vsi"));
		// The stop script sends the stop signal to EJB's control port 9002, the fourth field of
		// its beList line.
		assertTrue(Files.readString(proj.resolve("Data/stopEJB.sh")).endsWith("--signal=stop --port=9002"));
		assertTrue(Files.isDirectory(proj.resolve("VServices/WEBSERVICES/CSI/RawTraffic")));
		String csiVrs = Files.readString(sessions.resolve("CSI.vrs"));
		assertTrue(csiVrs.contains("<listenPort>8001</listenPort>") && csiVrs.contains("<targetHost>csihost</targetHost>"));
		String ejb = Files.readString(ejbVrs);
		// EJB is of kind Java, so its export file goes under VServices/JAVA/RawTraffic. The old
		// exportFile and TargetAgents values are replaced, the latter by the backend's host.
		assertTrue(ejb.contains("VServices/JAVA/RawTraffic/EJB_01_") && ejb.contains("<TargetAgents>agenthost</TargetAgents>"));
	}
}
