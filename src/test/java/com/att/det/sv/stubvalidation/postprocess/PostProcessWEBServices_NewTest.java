package com.att.det.sv.stubvalidation.postprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;

/** Job 27, with the shipped settings: raw traffic of today turned into an image by the image tool (-i), then the spreadsheet rules. */
class PostProcessWEBServices_NewTest {

	@Test
	void rawTrafficBecomesOneNodePerOperationWithSpreadsheetRulesApplied() throws Exception {
		String date = new SimpleDateFormat("MMddyy").format(new Date());
		File dateDir = new File("work/VServices/" + date);
		File validation = new File("work/VServices_Validation");
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(validation);
		try {
			File raw = new File(dateDir, "WEBSERVICES/BE/RawTraffic/BE_01_" + date + "_1201AMCST.xml");
			raw.getParentFile().mkdirs();
			Files.writeString(raw.toPath(), "<rawTraffic>\n" + tx("a", "1", "<r1/>") + tx("b", "2", null) + tx("a", "3", "<r3/>") + "</rawTraffic>\n");
			File vrs = new File(validation, "RecordingSessionFiles/BE.vrs");
			vrs.getParentFile().mkdirs();
			Files.writeString(vrs.toPath(), "<RecordingSession><listenPort>8101</listenPort></RecordingSession>");
			writeSheets(new File(validation, "AllExcelFiles/PostProcessor.xls"));

			PostProcessWEBServices_New.main(new String[0]);

			ServiceImage si = ServiceImageContext.readServiceImage(dateDir + "/WEBSERVICES/Images/BE_" + date + ".vsi");
			assertEquals(2, si.getStatelessTransactions().size());
			TransactionNode a = si.getStatelessTransactions().get(0);
			assertEquals("POST /a", a.getRequest().getOperation());
			assertEquals(2, a.getSpecifics().size());
			assertEquals(ArgumentType.Operator.ANY, ((ArgumentType) a.getSpecifics().get(1).getRequest().getArguments().get(0).getType()).getOperator());
			assertEquals("<r3/>", a.getSpecifics().get(1).getResponses().get(0).getBodyAsString());
			TransactionNode b = si.getStatelessTransactions().get(1);
			assertEquals("FAULT", b.getSpecifics().get(0).getResponses().get(0).getBodyAsString());
			String model = Files.readString(new File(dateDir, "WEBSERVICES/BE_" + date + ".vsm").toPath());
			assertTrue(model.contains("<listenPort>8101</listenPort>"), model);
		} finally {
			FileUtils.deleteDirectory(dateDir);
			FileUtils.deleteDirectory(validation);
		}
	}

	private static String tx(String op, String id, String answer) {
		return "<transaction>\n<rq op=\"POST /" + op + "\"><ag><p n=\"id\">" + id + "</p></ag></rq>\n<rp>"
				+ (answer == null ? "" : "<bd>" + answer.replace("<", "&lt;") + "</bd>") + "</rp>\n</transaction>\n";
	}

	/** Sheets 1 to 3: arguments made ANY, made EQUALS, null bodies replaced; a header row each. */
	private static void writeSheets(File xls) throws Exception {
		xls.getParentFile().mkdirs();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			String[][][] sheets = { {}, { { "BE", "POST /a", "id" } }, {}, { { "BE", "POST /b", "x", "FAULT" } } };
			for (String[][] rows : sheets) {
				HSSFSheet sheet = wb.createSheet();
				sheet.createRow(0).createCell(0).setCellValue("header");
				for (int r = 0; r < rows.length; r++) {
					Row row = sheet.createRow(r + 1);
					for (int c = 0; c < rows[r].length; c++) {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			wb.write(out);
		}
	}
}
