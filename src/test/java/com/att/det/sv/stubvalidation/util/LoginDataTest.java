/*
 * Seeds the login table with rows of one release and checks that LoginData returns only the login
 * data of its fixed test set, each value once, without leaving a database session open.
 */
package com.att.det.sv.stubvalidation.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 17: login data of the fixed release, domain, project, stage and set, from the [StubDataBase] database. */
class LoginDataTest {

	@Test
	void listsLoginDataOfFixedTestSetOnly() throws Exception {
		try (Connection c = DriverManager.getConnection(ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseURL"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseUSERID"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseBPASSWORD"))) {
			// Removes release 1503 rows from earlier runs, so every run starts from the same three
			// rows.
			c.createStatement().execute("delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = '1503'");
			PreparedStatement ps = c.prepareStatement("insert into STUB_VALIDATION_HPQCLOG (LOGINDATA, RELEASENAME, HPQCDOMAIN, HPQCPROJECT,"
					+ " TESTSTAGE, TESTSET) values (?, '1503', 'STANDARD_PROJECT_STRUCTURE', 'Releases_2015_Jan_thru_Apr', 'Pass 1', ?)");
			// The two identical tstL17 rows check that duplicates come back once. tstL17x, under
			// the set Other, checks that rows of other sets are left out.
			for (String[] row : new String[][] { { "tstL17", "Regression_Wireless" }, { "tstL17", "Regression_Wireless" }, { "tstL17x", "Other" } }) {
				ps.setString(1, row[0]);
				ps.setString(2, row[1]);
				ps.executeUpdate();
			}
			// the call leaves no connection open
			String sessions = "select count(*) from INFORMATION_SCHEMA.SESSIONS";
			// Counts sessions before the call. This connection is already among them, so an equal
			// count afterwards means the call closed whatever it opened.
			ResultSet before = c.createStatement().executeQuery(sessions);
			before.next();
			assertEquals(List.of("tstL17"), LoginData.getLoginData());
			ResultSet after = c.createStatement().executeQuery(sessions);
			after.next();
			assertEquals(before.getInt(1), after.getInt(1));
		}
	}
}
