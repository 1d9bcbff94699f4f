package com.att.det.sv.stubvalidation.vframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 1 end to end with the shipped [VFRAME_P1] settings: the daemon (a child JVM) records two csi
 * pair logs through the image tool (stubs/bin) in front of a target service on CSI_SERVICE_PORT,
 * waits its two minutes after the stop, and files the logs into VFRAME_MOVE; a log named SLFE goes to VFRAME_ERROR.
 */
class VFramexecutorTest {

	private static final String SEP = "<CSI_RR_PAIR/>";

	@Test
	void csiLogsAreRecordedAndMovedToVFrameMoveAndSlfeLogToVFrameError() throws Exception {
		File project = new File("work/vframe/P1");
		FileUtils.deleteDirectory(project);
		Date now = new Date();
		String yyMMdd = new SimpleDateFormat("yyMMdd").format(now);
		String mmddyy = new SimpleDateFormat("MMddyy").format(now);
		String[] logs = { "csi_01_" + yyMMdd + "_1201.log", "csi_01_" + yyMMdd + "_1202.log" };
		String slfe = "csi_SLFE_01_" + yyMMdd + "_1203.log";
		for (String log : new String[] { logs[0], logs[1], slfe }) {
			File read = new File(project, "VFRAME_Read/" + log);
			read.getParentFile().mkdirs();
			Files.write(read.toPath(), Arrays.asList(
					"TX1" + SEP + "https://csi.example:7001/Services/CSI/getA" + SEP + "<q1/>" + SEP + "<s/>",
					"TX2" + SEP + "https://csi.example:7001/Services/CSI/getB" + SEP + "<q2/>" + SEP + "<s/>"));
		}
		HttpServer target = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		target.createContext("/", ex -> {
			byte[] answer = ("<a>" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "</a>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		target.start();
		Process daemon = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), VFramexecutor.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/VFramexecutorTest.out")).start();
		File moveDir = new File(project, "VServices/" + mmddyy + "/VFrameTransactionLogs");
		try {
			long end = System.currentTimeMillis() + 5 * 60 * 1000;
			while (!(new File(moveDir, logs[0]).exists() && new File(moveDir, logs[1]).exists()) && System.currentTimeMillis() < end) {
				Thread.sleep(1000);
			}
			for (String log : logs) {
				assertTrue(new File(moveDir, log).exists(), log + " not in VFRAME_MOVE, see target/VFramexecutorTest.out");
				Path raw = new File(project, "VServices/" + mmddyy + "/WebServices/RawTraffic/CSI_01_" + mmddyy + "_" + log.substring(14, 18) + "AMCST.xml").toPath();
				assertEquals(2, Files.readAllLines(raw).stream().filter(l -> l.equals("</transaction>")).count());
				assertTrue(Files.readString(raw).contains("&lt;a&gt;&lt;q2/&gt;&lt;/a&gt;"));
			}
			assertTrue(new File(project, "VFRAME_Error/" + mmddyy + "/" + slfe).exists(), "SLFE log not in VFRAME_ERROR");
		} finally {
			daemon.destroy();
			daemon.waitFor();
			target.stop(0);
			FileUtils.deleteDirectory(project);
		}
	}

	/**
	 * A leftover of an earlier run that cleanup cannot delete (a folder of the log's name with a
	 * file in it, in VFRAME_Process) does not stop the driver: the SLFE log still goes to VFRAME_ERROR.
	 */
	@Test
	void undeletableLeftoverDoesNotStopTheDriver() throws Exception {
		File project = new File("work/vframe/P1");
		FileUtils.deleteDirectory(project);
		Date now = new Date();
		String slfe = "csi_SLFE_01_" + new SimpleDateFormat("yyMMdd").format(now) + "_1204.log";
		VFrameProperties prop = new VFramePropertyReader().getVFrameProperties().get(0);
		File read = new File(prop.getVFRAME_READ(), slfe);
		Files.write(read.toPath(), Arrays.asList("TX1" + SEP + "https://csi.example:7001/Services/CSI/getA" + SEP + "<q1/>" + SEP + "<s/>"));
		File leftover = new File(prop.getVFRAME_Process(), slfe);
		leftover.mkdirs();
		Files.write(new File(leftover, "kept.txt").toPath(), Arrays.asList("x"));
		try {
			new VFrameDriver(prop, "csi", read).processVFrameFile();
			assertTrue(new File(project, "VFRAME_Error/" + new SimpleDateFormat("MMddyy").format(now) + "/" + slfe).exists(),
					"SLFE log not in VFRAME_ERROR");
		} finally {
			FileUtils.deleteDirectory(project);
		}
	}
}
