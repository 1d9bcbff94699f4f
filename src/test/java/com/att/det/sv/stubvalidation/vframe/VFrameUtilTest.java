/*
 * Checks how dates and raw traffic patterns are taken from log names, and how a message id is read
 * from a tag.
 */
package com.att.det.sv.stubvalidation.vframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Name and id rules the VFrame jobs rest on. */
class VFrameUtilTest {

	@Test
	void datesAndPatternsComeFromTheLogName() {
		// The name's yyMMdd stamp 160819 is reordered to month, day and year: 081916.
		assertEquals("081916", VFrameUtil.getMMDDYYDate("vframe_01_160819_1201.log"));
		assertEquals("091916", VFrameUtil.getMMDDYYDate("csi_01_160919_1201.log"));
		assertEquals("01_160819_1201", VFrameUtil.getRawTrafficPattern("vframe_01_160819_1201.log"));
		assertEquals("01_160819_1201_0030", VFrameUtil.getRawTrafficPattern("vframe_01_160819_1201_0030.log"));
		// A rotation number after .log is appended to the pattern with an underscore, here _3.
		assertEquals("01_160819_1201_3", VFrameUtil.getRawTrafficPattern("BEST_01_160819_1201.log.3"));
		// names without a stamp get the default one, which VFrameDriver rejects
		assertEquals("01_000101_1201", VFrameUtil.getRawTrafficPattern("csi.log"));
		assertEquals("010100", VFrameUtil.getMMDDYYDate("csi.log"));
	}

	@Test
	void cidIsTheTagTextAndAMissingTagThrows() throws Exception {
		assertEquals("C1", VFrameUtil.getCID("<a><cin:messageId>C1</cin:messageId></a>", "cin:messageId"));
		// An empty tag yields null. A tag with a different prefix is not found, and the lookup
		// throws.
		assertNull(VFrameUtil.getCID("<a><cin:messageId/></a>", "cin:messageId"));
		assertThrows(Exception.class, () -> VFrameUtil.getCID("<a><mes:messageId>C1</mes:messageId></a>", "cin:messageId"));
	}
}
