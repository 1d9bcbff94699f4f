package com.att.det.sv.stubvalidation.postprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.Transaction;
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

/** Job 26, with the shipped settings (projPath and projPathTarget work, today's date folder). */
class postprocessEqualToAnyTest {

	@Test
	void spreadsheetTurnsListedArgumentsToAnyAndNullBodyToReplacement() throws Exception {
		ConfigReader.loadINI();
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		File xlsDir = new File("work/VServices_Validation/AllExcelFiles");
		FileUtils.deleteDirectory(dateDir);
		xlsDir.mkdirs();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(xlsDir, "PostProcessor.xls"))) {
			String[][][] sheets = { {}, { { "BE", "Svc.get", "a" } }, {}, { { "BE", "Svc.get", "x", "FAULT" } } };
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
		File vsi = new File(dateDir, "JAVA/Images/BE_Svc.vsi");
		vsi.getParentFile().mkdirs();
		Files.writeString(vsi.toPath(), "<serviceImage name=\"BE_Svc\"><tn><rq op=\"Svc.get\"/><rp/>"
				+ "<transaction><rq op=\"Svc.get\"><ag><p n=\"a\" o=\"EQUALS\">1</p><p n=\"b\" o=\"ANY\">2</p></ag></rq>"
				+ "<rp><bd>ok</bd></rp></transaction></tn></serviceImage>");

		postprocessEqualToAny.main(new String[0]);

		TransactionNode tn = ServiceImageContext.readServiceImage(vsi.getPath()).getStatelessTransactions().get(0);
		assertEquals("FAULT", tn.getResponses().get(0).getBodyAsString());
		Transaction tx = tn.getSpecifics().get(0);
		assertEquals(ArgumentType.Operator.ANY, ((ArgumentType) tx.getRequest().getArguments().get(0).getType()).getOperator());
		assertEquals(ArgumentType.Operator.EQUALS, ((ArgumentType) tx.getRequest().getArguments().get(1).getType()).getOperator());
		assertEquals("ok", tx.getResponses().get(0).getBodyAsString());
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(xlsDir);
	}
}
