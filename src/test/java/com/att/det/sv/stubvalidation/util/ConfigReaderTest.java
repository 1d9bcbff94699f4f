package com.att.det.sv.stubvalidation.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Job 29: settings come from 1610config.ini in the working folder (the repository root under Maven). */
class ConfigReaderTest {

	@Test
	void readsKeyOfWorkingFolderSettingsAndFailsOnMissingSection() {
		assertEquals("1610", ConfigReader.getConfigProperty("GlobalSetting", "ReleaseName"));
		assertThrows(NullPointerException.class, () -> ConfigReader.getConfigProperty("NoSuchSection", "ReleaseName"));
	}
}
