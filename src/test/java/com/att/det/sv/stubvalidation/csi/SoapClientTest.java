package com.att.det.sv.stubvalidation.csi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class SoapClientTest {

	private static final String SEP = "<CSI_RR_PAIR/>";

	/** Job 2: main reads its fixed pair file (a plain file name off Windows) and writes the _NEW copy. */
	@Test
	void mainRewritesMessageIdsToTheLineTxid() throws Exception {
		Path in = Paths.get("C:\\CSITEST\\csi_01_160919_1201.log");
		Path out = Paths.get("C:\\CSITEST\\csi_01_160919_1201_NEW.log");
		Files.write(in, Arrays.asList(
				"TX1" + SEP + "http://csi:7001/Services/a" + SEP + "<r><cin:messageId>m1</cin:messageId></r>" + SEP + "<s>m1</s>",
				"TX2" + SEP + "http://csi:7001/Services/b" + SEP + "<r><mes:messageId>m2</mes:messageId></r>" + SEP + "<s>m2</s>" + SEP + "500",
				"",
				"TX3" + SEP + "http://csi:7001/Services/c" + SEP + "<r><cin:messageId/></r>" + SEP + "<s/>"));
		try {
			SoapClient.main(new String[0]);
			assertEquals(Arrays.asList("TEST",
					"TX1" + SEP + "http://csi:7001/Services/a" + SEP + "<r><cin:messageId>TX1</cin:messageId></r>" + SEP + "<s>TX1</s>",
					"TX2" + SEP + "http://csi:7001/Services/b" + SEP + "<r><mes:messageId>TX2</mes:messageId></r>" + SEP + "<s>TX2</s>"),
					Files.readAllLines(out));
		} finally {
			Files.deleteIfExists(in);
			Files.deleteIfExists(out);
		}
	}

	/** Job 1's CSI replay: each pair goes to the given host and port, first/last pair flagged. */
	@Test
	void replaySendsEachPairToGivenHostAndPort(@TempDir Path dir) throws Exception {
		List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("InitializeRRPairs")
					+ ex.getRequestHeaders().getFirst("CloseRRPairs") + " " + new String(ex.getRequestBody().readAllBytes()));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			Path pairs = dir.resolve("csi_01_160919_1201.log");
			Files.write(pairs, Arrays.asList(
					"TX1" + SEP + "https://csi.example:7001/Services/a" + SEP + "<q1/>" + SEP + "<s/>",
					"TX2" + SEP + "https://csi.example:7001/Services/b" + SEP + "<q2/>" + SEP + "<s/>"));
			Logger log = Logger.getLogger("test");
			String done = SoapClient.processSoapRRpairFile(pairs.toString(), "127.0.0.1",
					String.valueOf(server.getAddress().getPort()), log, log);
			assertEquals("done:2", done);
			assertEquals(Arrays.asList("/Services/a truefalse <q1/>", "/Services/b falsetrue <q2/>"), seen);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Job 1's replay of lines the recorder flow meets: a blank line is skipped, an endpoint without
	 * a port or with the port's digits in its path and query gets the given host and port in its
	 * authority only, and a REST pair for the GET sender goes as a GET without a body.
	 */
	@Test
	void replaySkipsBlankLineRewritesOnlyAuthorityAndSendsRestPairAsGet(@TempDir Path dir) throws Exception {
		List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("CSI_PAIR_INDEX")
					+ ex.getRequestHeaders().getFirst("CloseRRPairs") + " " + new String(ex.getRequestBody().readAllBytes()));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			Path pairs = dir.resolve("csi_01_160919_1202.log");
			Files.write(pairs, Arrays.asList(
					"TX1" + SEP + "https://csi.example/Services/a" + SEP + "<q1/>" + SEP + "<s/>",
					"",
					"TX3" + SEP + "https://csi.example:7001/Services/b7001?host=csi.example&p=7001" + SEP + "<q3/>" + SEP + "<s/>",
					"TX4" + SEP + "http://localhost:9001/restservices/c?id=4" + SEP + "<q4/>" + SEP + "<s/>" + SEP + "GET" + SEP + "200"));
			Logger log = Logger.getLogger("test");
			String done = SoapClient.processSoapRRpairFile(pairs.toString(), "127.0.0.1",
					String.valueOf(server.getAddress().getPort()), log, log);
			assertEquals("done:4", done);
			assertEquals(Arrays.asList("POST /Services/a 0false <q1/>",
					"POST /Services/b7001?host=csi.example&p=7001 2false <q3/>",
					"GET /Services/restservices/c?id=4 3true "), seen);
		} finally {
			server.stop(0);
		}
	}
}
