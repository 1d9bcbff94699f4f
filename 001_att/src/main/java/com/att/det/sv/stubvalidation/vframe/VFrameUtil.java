package com.att.det.sv.stubvalidation.vframe;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Name rules shared by the VFrame classes. Log names carry a stamp <nn>_<yyMMdd>_<HHmm>, e.g.
 * vframe_01_160819_1201.log; a rotated log adds a fourth part (..._1201_0030.log or
 * ..._1201.log.30). Names without a stamp get the default 01_000101_1201, which
 * VFrameDriver.isLogFileValid rejects.
 */
public class VFrameUtil {

	private static final String DEFAULT_STAMP = "01_000101_1201";
	private static final Pattern STAMP = Pattern.compile("(\\d+_(\\d{6})_\\d{4}(?:_\\d+)?)\\.log(?:\\.(\\d+))?");

	public static String getOSPathSeparator() {
		return File.separator;
	}

	/** vframe_01_160819_1201.log gives 01_160819_1201; a rotated log gives four parts. */
	public static String getRawTrafficPattern(String fileName) {
		Matcher m = STAMP.matcher(fileName);
		if (!m.find()) {
			return DEFAULT_STAMP;
		}
		return m.group(3) == null ? m.group(1) : m.group(1) + "_" + m.group(3);
	}

	/** vframe_01_160819_1201.log gives 081916 (yyMMdd of the stamp turned into MMddyy). */
	public static String getMMDDYYDate(String fileName) {
		String yyMMdd = getRawTrafficPattern(fileName).split("_")[1];
		return yyMMdd.substring(2, 6) + yyMMdd.substring(0, 2);
	}

	/** Tier tag of the log: SL for names carrying SL, else FE. */
	public static String getFESL(String fileName) {
		return fileName.contains("SL") ? "SL" : "FE";
	}

	public static void mkDirMMDDYY(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * Text of the first <qualifiedTag> element of xml; null when the element is empty. Throws when
	 * xml has no such element.
	 */
	public static String getCID(String xml, String qualifiedTag) throws Exception {
		String tag = Pattern.quote(qualifiedTag);
		Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?(?:/>|>(.*?)</" + tag + "\\s*>)", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			throw new Exception(qualifiedTag + " not found");
		}
		String cid = m.group(1) == null ? "" : m.group(1).trim();
		return cid.isEmpty() ? null : cid;
	}
}
