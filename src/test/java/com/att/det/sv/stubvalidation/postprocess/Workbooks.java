package com.att.det.sv.stubvalidation.postprocess;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

/** Test helper: writes a spreadsheet (.xls) of string cells, one sheet per argument, its rows as given. */
class Workbooks {

	static void write(File xls, String[][]... sheets) throws Exception {
		xls.getParentFile().mkdirs();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			for (String[][] rows : sheets) {
				HSSFSheet sheet = wb.createSheet();
				for (int r = 0; r < rows.length; r++) {
					Row row = sheet.createRow(r);
					for (int c = 0; c < rows[r].length; c++) {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			wb.write(out);
		}
	}
}
