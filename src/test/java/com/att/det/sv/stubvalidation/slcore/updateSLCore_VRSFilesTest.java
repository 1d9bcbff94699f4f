package com.att.det.sv.stubvalidation.slcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 25: backend URLs of the SL core file point at the stub server, their .vrs files at the backend, beList lists them. */
class updateSLCore_VRSFilesTest {

	@Test
	void pointsBackendsAtStubServer(@TempDir Path tmp) throws IOException {
		Path core = Files.writeString(tmp.resolve("slcore.properties"), "# SL core\n"
				+ "com.att.sl.backend.CSI.url=http://csihost:8443/csi/Service\n"
				+ "com.att.sl.backend.EDP.url=https://edphost/edp\n"
				+ "com.att.sl.timeout=30\n");
		Path vrs = Files.writeString(Files.createDirectories(tmp.resolve("vrs")).resolve("CSI.vrs"),
				"<RecordingSession><exportFile>old.xml</exportFile><targetHost>h</targetHost><targetPort>1</targetPort></RecordingSession>");
		Files.writeString(tmp.resolve("portList"), "[proj]\nWSPort_1 = 8001#9001\nWSPort_2 = 8002#9002\n");
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", tmp.toString());
		try {
			new updateSLCore_VRSFiles().updateSlCore(core.toString(), tmp.resolve("vrs").toString(), "localhost", "proj", tmp.toString());
			assertEquals("# SL core\n"
					+ "com.att.sl.backend.CSI.url=http://localhost:8001/csi/Service\n"
					+ "com.att.sl.backend.EDP.url=http://localhost:8002/edp\n"
					+ "com.att.sl.timeout=30\n", Files.readString(core));
			assertTrue(Files.readString(vrs).contains("<exportFile>SampleRawtraffic.xml</exportFile><targetHost>csihost</targetHost><targetPort>8443</targetPort>"));
			// EDP has no .vrs file, so only CSI is listed
			assertEquals("CSI#WEBService#8001#9001#csihost#8443#Start\n", Files.readString(tmp.resolve("beList")));

			// a second SL core file in the same program reads the same portList
			Path core2 = Files.writeString(tmp.resolve("slcore2.properties"), "com.att.sl.backend.EDP.url=https://edp2/edp\n");
			new updateSLCore_VRSFiles().updateSlCore(core2.toString(), tmp.resolve("vrs").toString(), "localhost", "proj", tmp.toString());
			assertEquals("com.att.sl.backend.EDP.url=http://localhost:8001/edp\n", Files.readString(core2));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
