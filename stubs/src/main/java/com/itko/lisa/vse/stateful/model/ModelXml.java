// Part of the stand-in for the host product's model (no host class of this name): reads and
// writes service images and raw traffic in the stand-in's own XML format (README, "Stand-ins").
package com.itko.lisa.vse.stateful.model;

import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.io.File;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ModelXml {

	private static final String DATE_FORMAT = "yyyy-MM-dd.HH:mm:ss.SSS";

	private ModelXml() {
	}

	/** Parses an XML file and returns its root element. */
	public static Element parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	public static ServiceImage readImage(Element root) {
		ServiceImage si = new ServiceImage();
		si.id = id(root, si.id);
		si.name = attr(root, "name");
		si.version = attr(root, "version");
		si.created = date(attr(root, "created"));
		si.lastModified = date(attr(root, "lastModified"));
		si.notes = attr(root, "notes");
		for (Element e : children(root, null)) {
			if (e.getTagName().equals("ucrr") || e.getTagName().equals("usrr")) {
				List<Element> rp = children(e, "rp");
				Response r = rp.isEmpty() ? null : readResponse(rp.get(0));
				if (e.getTagName().equals("ucrr")) {
					si.unknownConversational = r;
				} else {
					si.unknownStateless = r;
				}
			} else if (e.getTagName().equals("tn")) {
				TransactionNode tn = new TransactionNode();
				readTransaction(e, tn);
				for (Element sp : children(e, "transaction")) {
					readTransaction(sp).setParentTransaction(tn);
				}
				tn.allowDupSpecifics = !"false".equals(attr(e, "allowDupSpecifics"));
				si.stateless.add(tn);
			}
		}
		return si;
	}

	public static void writeImage(PrintWriter out, ServiceImage si) {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<serviceImage id=\"" + si.id + "\"" + attr("name", si.name) + attr("version", si.version)
				+ attr("created", format(si.created)) + attr("lastModified", format(si.lastModified))
				+ attr("notes", si.notes) + ">");
		if (si.unknownConversational != null) {
			out.print("<ucrr>");
			writeResponse(out, si.unknownConversational);
			out.println("</ucrr>");
		}
		if (si.unknownStateless != null) {
			out.print("<usrr>");
			writeResponse(out, si.unknownStateless);
			out.println("</usrr>");
		}
		for (TransactionNode tn : si.stateless) {
			out.println("<tn allowDupSpecifics=\"" + tn.allowDupSpecifics + "\">");
			writeParts(out, tn);
			for (Transaction t : tn.specifics) {
				writeTransaction(out, t);
			}
			out.println("</tn>");
		}
		out.println("</serviceImage>");
		out.flush();
	}

	public static Transaction readTransaction(Element e) {
		Transaction t = new Transaction();
		readTransaction(e, t);
		List<Element> dup = children(e, "allowDupSpecifics");
		t.allowDupSpecifics = dup.isEmpty() || !"false".equals(dup.get(0).getTextContent().trim());
		return t;
	}

	/** One transaction element, "<transaction>" and "</transaction>" each on a line of their own. */
	public static void writeTransaction(PrintWriter out, Transaction t) {
		out.println("<transaction>");
		writeParts(out, t);
		if (!t.allowDupSpecifics) {
			out.println("<allowDupSpecifics>false</allowDupSpecifics>");
		}
		out.println("</transaction>");
		out.flush();
	}

	private static void readTransaction(Element e, Transaction t) {
		List<Element> rq = children(e, "rq");
		if (!rq.isEmpty()) {
			t.request = readRequest(rq.get(0));
			t.request.transaction = t;
		}
		for (Element rp : children(e, "rp")) {
			t.responses.add(readResponse(rp));
		}
	}

	private static void writeParts(PrintWriter out, Transaction t) {
		Request r = t.request;
		if (r != null) {
			out.println("<rq" + attr("op", r.operation) + " id=\"" + r.id + "\">");
			writeList(out, "ag", r.arguments);
			writeList(out, "m", r.metaData);
			if (r.body != null) {
				out.println("<bd>" + escape(r.body, false) + "</bd>");
			}
			out.println("</rq>");
		}
		for (Response rp : t.responses) {
			writeResponse(out, rp);
			out.println();
		}
	}

	private static Request readRequest(Element e) {
		Request r = new Request();
		r.id = id(e, r.id);
		r.operation = attr(e, "op");
		for (Element ag : children(e, "ag")) {
			readList(ag, r.arguments, true);
		}
		for (Element m : children(e, "m")) {
			readList(m, r.metaData, false);
		}
		r.body = body(e);
		return r;
	}

	private static Response readResponse(Element e) {
		Response r = new Response();
		r.id = id(e, r.id);
		for (Element m : children(e, "m")) {
			readList(m, r.metaData, false);
		}
		r.body = body(e);
		return r;
	}

	private static void writeResponse(PrintWriter out, Response r) {
		out.print("<rp id=\"" + r.id + "\">");
		writeList(out, "m", r.metaData);
		if (r.body != null) {
			out.print("<bd>" + escape(r.body, false) + "</bd>");
		}
		out.print("</rp>");
	}

	/** Arguments default to EQUALS when the element names no operator ("o"). */
	private static void readList(Element list, ParameterList to, boolean arguments) {
		for (Element p : children(list, "p")) {
			String o = attr(p, "o");
			Object type = null;
			if (o != null) {
				type = new ArgumentType(ArgumentType.Operator.valueOf(o));
			} else if (arguments) {
				type = new ArgumentType(ArgumentType.Operator.EQUALS);
			}
			to.addParameter(new Parameter(attr(p, "k"), attr(p, "n"), p.getTextContent(), type));
		}
	}

	private static void writeList(PrintWriter out, String tag, ParameterList list) {
		if (list.size() == 0) {
			return;
		}
		out.print("<" + tag + ">");
		for (int i = 0; i < list.size(); i++) {
			Parameter p = list.get(i);
			String key = p.getKey() != null && !p.getKey().equals(p.getName()) ? attr("k", p.getKey()) : "";
			Object type = p.getType();
			String o = type instanceof ArgumentType && ((ArgumentType) type).getOperator() != null
					? attr("o", ((ArgumentType) type).getOperator().name()) : "";
			out.print("<p" + attr("n", p.getName()) + key + o + ">" + escape(p.getValue(), false) + "</p>");
		}
		out.print("</" + tag + ">");
	}

	private static String body(Element e) {
		List<Element> bd = children(e, "bd");
		return bd.isEmpty() ? null : bd.get(0).getTextContent();
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static long id(Element e, long otherwise) {
		String id = attr(e, "id");
		return id == null ? otherwise : Long.parseLong(id.trim());
	}

	private static String attr(String name, String value) {
		return value == null ? "" : " " + name + "=\"" + escape(value, true) + "\"";
	}

	private static Date date(String s) {
		try {
			return s == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date d) {
		return d == null ? null : new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	/** Escapes markup; carriage returns (and in attributes line breaks and tabs) as references. */
	private static String escape(String s, boolean attribute) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
			case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
