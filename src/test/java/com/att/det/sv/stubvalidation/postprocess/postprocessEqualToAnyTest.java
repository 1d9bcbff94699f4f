/*
 * Runs the post-processing job on a workbook and a service image written into today's date folder,
 * then reads the image back to check which argument operators and which empty bodies were
 * rewritten. Each test writes four sheets through Workbooks.write: the second sheet lists backend,
 * operation and an argument to set to ANY, the third uses the same columns, and the fourth adds a
 * replacement body. All tests share the date folder and the AllExcelFiles folder, so each one
 * clears the date folder before writing and deletes both folders after its checks.
 */
package com.att.det.sv.stubvalidation.postprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 26, with the shipped settings (projPath and projPathTarget work, today's date folder). */
class postprocessEqualToAnyTest {

	/**
	 * The workbook lists argument a of BE's Svc.get for ANY and gives BE's Svc.get the body FAULT.
	 * The image file is named BE_Svc, so it starts with that row's backend value.
	 */
	@Test
	void spreadsheetTurnsListedArgumentsToAnyAndNullBodyToReplacement() throws Exception {
		ConfigReader.loadINI();
		// The folder is named by the current date as month, day and two-digit year, and the image
		// is written to and read back from it.
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		File xlsDir = new File("work/VServices_Validation/AllExcelFiles");
		// Clears what an earlier run left in today's folder, so the job sees only the image
		// written below.
		FileUtils.deleteDirectory(dateDir);
		Workbooks.write(new File(xlsDir, "PostProcessor.xls"), new String[][] { { "header" } },
				new String[][] { { "header" }, { "BE", "Svc.get", "a" } }, new String[][] { { "header" } },
				new String[][] { { "header" }, { "BE", "Svc.get", "x", "FAULT" } });
		File vsi = new File(dateDir, "JAVA/Images/BE_Svc.vsi");
		vsi.getParentFile().mkdirs();
		// The node's own response has an empty body, which the fourth sheet should fill. The
		// single transaction records a as EQUALS and b as ANY.
		Files.writeString(vsi.toPath(), "<serviceImage name=\"BE_Svc\"><tn><rq op=\"Svc.get\"/><rp/>"
				+ "<transaction><rq op=\"Svc.get\"><ag><p n=\"a\" o=\"EQUALS\">1</p><p n=\"b\" o=\"ANY\">2</p></ag></rq>"
				+ "<rp><bd>ok</bd></rp></transaction></tn></serviceImage>");

		postprocessEqualToAny.main(new String[0]);

		TransactionNode tn = ServiceImageContext.readServiceImage(vsi.getPath()).getStatelessTransactions().get(0);
		// The empty node body is expected to carry the replacement body from the fourth sheet.
		assertEquals("FAULT", tn.getResponses().get(0).getBodyAsString());
		Transaction tx = tn.getSpecifics().get(0);
		// Argument a, listed in the ANY sheet, goes from EQUALS to ANY.
		assertEquals(ArgumentType.Operator.ANY, ((ArgumentType) tx.getRequest().getArguments().get(0).getType()).getOperator());
		// Argument b is in no sheet, yet it is expected as EQUALS even though the image recorded
		// it as ANY.
		assertEquals(ArgumentType.Operator.EQUALS, ((ArgumentType) tx.getRequest().getArguments().get(1).getType()).getOperator());
		// The transaction's own non-empty body, ok, is not replaced.
		assertEquals("ok", tx.getResponses().get(0).getBodyAsString());
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(xlsDir);
	}

	@Test
	void operationInBothSheetsUnderAnySharedBackendChangesNoArgument() throws Exception {
		ConfigReader.loadINI();
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		File xlsDir = new File("work/VServices_Validation/AllExcelFiles");
		FileUtils.deleteDirectory(dateDir);
		// WSB, shared without a common operation, is looked at before BEA
		Workbooks.write(new File(xlsDir, "PostProcessor.xls"), new String[][] { { "header" } },
				new String[][] { { "header" }, { "BEA", "A.get", "when" }, { "WSB", "POST /x", "sid" } },
				new String[][] { { "header" }, { "BEA", "A.get", "id" }, { "WSB", "GET /y", "q" } }, new String[][] { { "header" } });
		// Named after backend BEA, which has an A.get row in both the second and the third sheet.
		File vsi = new File(dateDir, "JAVA/Images/BEA_Svc.vsi");
		vsi.getParentFile().mkdirs();
		Files.writeString(vsi.toPath(), "<serviceImage name=\"BEA_Svc\"><tn><rq op=\"A.get\"/>"
				+ "<transaction><rq op=\"A.get\"><ag><p n=\"when\" o=\"EQUALS\">1</p><p n=\"id\" o=\"ANY\">2</p></ag></rq>"
				+ "<rp><bd>ok</bd></rp></transaction></tn></serviceImage>");

		postprocessEqualToAny.main(new String[0]);

		Transaction tx = ServiceImageContext.readServiceImage(vsi.getPath()).getStatelessTransactions().get(0).getSpecifics().get(0);
		// when is listed for A.get in the ANY sheet but keeps EQUALS, because the same operation
		// is also listed in the third sheet.
		assertEquals(ArgumentType.Operator.EQUALS, ((ArgumentType) tx.getRequest().getArguments().get(0).getType()).getOperator());
		// id, listed in the third sheet, keeps the ANY it was recorded with.
		assertEquals(ArgumentType.Operator.ANY, ((ArgumentType) tx.getRequest().getArguments().get(1).getType()).getOperator());
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(xlsDir);
	}

	@Test
	void anySheetFailingPartWayLeavesNoRowsForTheEqualsPass() throws Exception {
		ConfigReader.loadINI();
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		File xlsDir = new File("work/VServices_Validation/AllExcelFiles");
		FileUtils.deleteDirectory(dateDir);
		// the second row of the ANY sheet has no argument cell, so reading that sheet stops there
		Workbooks.write(new File(xlsDir, "PostProcessor.xls"), new String[][] { { "header" } },
				new String[][] { { "header" }, { "BE", "Svc.get", "a" }, { "BEX", "X.get" } }, new String[][] { { "header" } },
				new String[][] { { "header" } });
		File vsi = new File(dateDir, "JAVA/Images/BE_Svc.vsi");
		vsi.getParentFile().mkdirs();
		// Both arguments start as EQUALS, so any ANY afterwards would show that the first ANY row
		// had been applied.
		Files.writeString(vsi.toPath(), "<serviceImage name=\"BE_Svc\"><tn><rq op=\"Svc.get\"/>"
				+ "<transaction><rq op=\"Svc.get\"><ag><p n=\"a\" o=\"EQUALS\">1</p><p n=\"b\" o=\"EQUALS\">2</p></ag></rq>"
				+ "<rp><bd>ok</bd></rp></transaction></tn></serviceImage>");

		postprocessEqualToAny.main(new String[0]);

		Transaction tx = ServiceImageContext.readServiceImage(vsi.getPath()).getStatelessTransactions().get(0).getSpecifics().get(0);
		// Argument a stays EQUALS even though the valid first row, read before the failing row,
		// names it.
		assertEquals(ArgumentType.Operator.EQUALS, ((ArgumentType) tx.getRequest().getArguments().get(0).getType()).getOperator());
		assertEquals(ArgumentType.Operator.EQUALS, ((ArgumentType) tx.getRequest().getArguments().get(1).getType()).getOperator());
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(xlsDir);
	}
}
