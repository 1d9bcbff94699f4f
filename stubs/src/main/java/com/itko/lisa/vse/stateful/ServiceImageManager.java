// Stand-in for the host's command-line tool ServiceImageManager (started by stubs/bin/ServiceImageManager):
// only the modes this project calls. Images and raw traffic use the model stand-in's XML (README, "Stand-ins").
package com.itko.lisa.vse.stateful;

import com.itko.lisa.remote.client.AgentClient;
import com.itko.lisa.vse.stateful.model.ModelXml;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.recorder.TrafficMerger;
import com.itko.lisa.vse.stateful.model.xml.RawTrafficContext;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Modes (options in any order):
 * record  --vrs=f.vrs -d -s img.vsi -m model.vsm -G --port=control
 * stop    -g stop --port=control, or --signal=stop --port=control
 * import  --vrs=f.vrs -i rawTraffic.xml -s img.vsi -m model.vsm
 * combine --combine=target.vsi other.vsi..., or -c target.vsi patch.vsi -f target
 */
public class ServiceImageManager {

	private static final String STOP = "stop";

	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new LinkedHashMap<String, String>();
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("--") && a.contains("=")) {
				opt.put(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
			} else if (a.equals("-s") || a.equals("-m") || a.equals("-i") || a.equals("-g") || a.equals("-c") || a.equals("-f")) {
				opt.put(a.substring(1), args[++i]);
			} else if (!a.startsWith("-")) {
				files.add(a);
			}
		}
		String signal = opt.containsKey("signal") ? opt.get("signal") : opt.get("g");
		String combine = opt.containsKey("combine") ? opt.get("combine") : opt.get("c");
		if (signal != null) {
			System.exit(signal(signal, port(opt)));
		} else if (combine != null) {
			combine(combine, files);
		} else if (opt.containsKey("i")) {
			Document vrs = parse(opt.get("vrs"));
			RawTrafficContext rtc = new RawTrafficContext(opt.get("i"));
			rtc.startParsing();
			List<Transaction> txs = new ArrayList<Transaction>();
			for (TrafficMerger.TransactionIterator it = rtc.getIterator(); it.hasNext();) {
				txs.add(it.next());
			}
			writeImageAndModel(txs, opt.get("s"), opt.get("m"), vrs);
		} else if (opt.containsKey("vrs")) {
			record(parse(opt.get("vrs")), opt.get("s"), opt.get("m"), port(opt));
		} else {
			System.err.println("usage: see README, \"Stand-ins\"");
			System.exit(2);
		}
	}

	private static int port(Map<String, String> opt) {
		if (!opt.containsKey("port")) {
			throw new IllegalArgumentException("--port=<control port> is needed");
		}
		return Integer.parseInt(opt.get("port").trim());
	}

	/** Sends the signal to the recorder on the control port and waits for its answer. */
	private static int signal(String signal, int port) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.getOutputStream().write((signal + "\n").getBytes(StandardCharsets.US_ASCII));
			s.getOutputStream().flush();
			String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
			System.out.println("recorder on port " + port + ": " + answer);
			return answer != null && answer.startsWith("ok") ? 0 : 1;
		} catch (Exception e) {
			System.err.println("no recorder on port " + port + ": " + e);
			return 1;
		}
	}

	/** Records until a stop signal comes on the control port, then writes what it has. */
	private static void record(Document vrs, String vsi, String vsm, int controlPort) throws Exception {
		String exportFile = text(vrs, "exportFile");
		String listenPort = text(vrs, "listenPort");
		String targetHost = text(vrs, "targetHost");
		String targetPort = text(vrs, "targetPort");
		String name = System.getProperty("lisa.console.name", "ServiceImageManager");
		List<Transaction> recorded = Collections.synchronizedList(new ArrayList<Transaction>());
		ServerSocket http = null;
		if (listenPort != null) {
			ServerSocket listener = new ServerSocket(Integer.parseInt(listenPort));
			ExecutorService pool = Executors.newCachedThreadPool();
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Socket client = listener.accept();
						pool.execute(() -> exchange(client, targetHost, targetPort, recorded));
					}
				} catch (IOException closed) {
					// stopped
				}
			});
			accept.setDaemon(true);
			accept.start();
			http = listener;
		}
		ServerSocket control = new ServerSocket(controlPort, 5, InetAddress.getLoopbackAddress());
		AgentClient.register(name, ProcessHandle.current().pid());
		System.out.println(name + " recording, HTTP port " + listenPort + ", control port " + controlPort);
		while (true) {
			Socket s = control.accept();
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
			if (STOP.equals(line == null ? null : line.trim())) {
				if (http != null) {
					http.close();
				}
				List<Transaction> txs = new ArrayList<Transaction>(recorded);
				if (exportFile != null) {
					try (PrintWriter out = writer(exportFile)) {
						out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
						out.println("<rawTraffic>");
						for (Transaction t : txs) {
							RawTrafficContext.writeXML(out, t);
						}
						out.println("</rawTraffic>");
					}
				}
				writeImageAndModel(txs, vsi, vsm, vrs);
				AgentClient.unregister(name);
				s.getOutputStream().write(("ok " + txs.size() + " transactions\n").getBytes(StandardCharsets.US_ASCII));
				s.close();
				System.out.println(name + " stopped with " + txs.size() + " transactions");
				System.exit(0);
			}
			s.getOutputStream().write(("unknown signal " + line + "\n").getBytes(StandardCharsets.US_ASCII));
			s.close();
		}
	}

	/**
	 * Reads one HTTP request from the socket (header names kept as sent), forwards it to the target
	 * (when set), answers with its answer and keeps both.
	 */
	private static void exchange(Socket client, String targetHost, String targetPort, List<Transaction> recorded) {
		try (Socket s = client) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = line(in).split(" ");
			Map<String, List<String>> requestHeaders = new LinkedHashMap<String, List<String>>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				requestHeaders.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<String>()).add(h.substring(colon + 1).trim());
			}
			int length = 0;
			for (Map.Entry<String, List<String>> h : requestHeaders.entrySet()) {
				if (h.getKey().equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(h.getValue().get(0));
				}
			}
			byte[] body = in.readNBytes(length);
			URI uri = new URI(requestLine[1]);
			int status = 200;
			byte[] answer = new byte[0];
			Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
			if (targetHost != null && targetPort != null) {
				URL url = new URL("http", targetHost, Integer.parseInt(targetPort), requestLine[1]);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod(requestLine[0]);
				for (Map.Entry<String, List<String>> h : requestHeaders.entrySet()) {
					if (!hopHeader(h.getKey())) {
						c.setRequestProperty(h.getKey(), String.join(",", h.getValue()));
					}
				}
				if (body.length > 0) {
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(body);
					}
				}
				status = c.getResponseCode();
				InputStream answerIn = status >= 400 ? c.getErrorStream() : c.getInputStream();
				answer = answerIn == null ? new byte[0] : answerIn.readAllBytes();
				for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
					if (h.getKey() != null && !hopHeader(h.getKey())) {
						headers.put(h.getKey(), h.getValue());
					}
				}
			}
			recorded.add(transaction(requestLine[0], uri, requestHeaders, body, status, headers, answer));
			StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " \r\n");
			for (Map.Entry<String, List<String>> h : headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(String.join(",", h.getValue())).append("\r\n");
			}
			head.append("Content-Length: ").append(answer.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One CRLF-ended line of a request head. */
	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static boolean hopHeader(String name) {
		return name.equalsIgnoreCase("Host") || name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Connection")
				|| name.equalsIgnoreCase("Transfer-Encoding");
	}

	/**
	 * Operation "<method> <path>", query parameters as arguments, request headers as metadata;
	 * the response keeps its headers, its status as HTTP-Response-Code, and its body.
	 */
	private static Transaction transaction(String method, URI uri, Map<String, List<String>> requestHeaders, byte[] body, int status,
			Map<String, List<String>> headers, byte[] answer) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element tx = doc.createElement("transaction");
		Element rq = child(tx, "rq", null);
		rq.setAttribute("op", method + " " + uri.getRawPath());
		String query = uri.getRawQuery();
		if (query != null) {
			Element ag = child(rq, "ag", null);
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				child(ag, "p", eq < 0 ? "" : pair.substring(eq + 1)).setAttribute("n", eq < 0 ? pair : pair.substring(0, eq));
			}
		}
		Element m = child(rq, "m", null);
		for (Map.Entry<String, List<String>> h : requestHeaders.entrySet()) {
			child(m, "p", String.join(",", h.getValue())).setAttribute("n", h.getKey());
		}
		if (body.length > 0) {
			child(rq, "bd", new String(body, StandardCharsets.UTF_8));
		}
		Element rp = child(tx, "rp", null);
		Element rm = child(rp, "m", null);
		child(rm, "p", String.valueOf(status)).setAttribute("n", "HTTP-Response-Code");
		for (Map.Entry<String, List<String>> h : headers.entrySet()) {
			child(rm, "p", String.join(",", h.getValue())).setAttribute("n", h.getKey());
		}
		if (answer.length > 0) {
			child(rp, "bd", new String(answer, StandardCharsets.UTF_8));
		}
		return ModelXml.readTransaction(tx);
	}

	private static Element child(Element parent, String tag, String text) {
		Element e = parent.getOwnerDocument().createElement(tag);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	/** One stateless node per operation, in order of first appearance, its transactions as specifics. */
	private static void writeImageAndModel(List<Transaction> txs, String vsi, String vsm, Document vrs) throws Exception {
		if (vsi != null) {
			ServiceImage si = new ServiceImage();
			String name = new File(vsi).getName();
			si.setName(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			si.setCreated(new Date());
			si.setLastModified(new Date());
			Map<String, TransactionNode> nodes = new LinkedHashMap<String, TransactionNode>();
			for (Transaction t : txs) {
				String op = t.getRequest() == null ? null : t.getRequest().getOperation();
				TransactionNode node = nodes.get(op);
				if (node == null) {
					node = new TransactionNode(t.createCopy());
					nodes.put(op, node);
					si.addStatelessTransaction(node);
				}
				t.setParentTransaction(node);
			}
			try (PrintWriter out = writer(vsi)) {
				ServiceImageContext.writeXML(out, si);
			}
		}
		if (vsm != null) {
			Document model = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = model.createElement("ServiceModel");
			model.appendChild(root);
			child(root, "image", vsi);
			root.appendChild(model.importNode(vrs.getDocumentElement(), true));
			try (PrintWriter out = writer(vsm)) {
				javax.xml.transform.Transformer tf = TransformerFactory.newInstance().newTransformer();
				tf.setOutputProperty(OutputKeys.INDENT, "yes");
				tf.transform(new DOMSource(model), new StreamResult(out));
			}
		}
	}

	/** Adds the stateless nodes of the other images to the target; a node of a known operation joins its specifics. */
	private static void combine(String target, List<String> others) {
		ServiceImage si = ServiceImageContext.readServiceImage(target);
		for (String other : others) {
			for (TransactionNode node : ServiceImageContext.readServiceImage(other).getStatelessTransactions()) {
				TransactionNode same = null;
				for (TransactionNode tn : si.getStatelessTransactions()) {
					if (tn.getRequest() != null && node.getRequest() != null
							&& tn.getRequest().getOperation().equals(node.getRequest().getOperation())) {
						same = tn;
					}
				}
				if (same == null) {
					si.addStatelessTransaction(node);
				} else {
					for (Transaction t : new ArrayList<Transaction>(node.getSpecifics())) {
						t.setParentTransaction(same);
					}
				}
			}
		}
		si.setLastModified(new Date());
		ServiceImageContext.writeXML(target, si);
		System.out.println("combined " + others + " into " + target);
	}

	private static Document parse(String file) throws Exception {
		if (file == null) {
			throw new IllegalArgumentException("--vrs=<recording session file> is needed");
		}
		return ModelXml.parse(new File(file)).getOwnerDocument();
	}

	/** Trimmed text of the first element of that name; null when missing or empty. */
	private static String text(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		String s = list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
		return s.isEmpty() ? null : s;
	}

	private static PrintWriter writer(String file) throws Exception {
		File f = new File(file).getAbsoluteFile();
		f.getParentFile().mkdirs();
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8));
	}
}
