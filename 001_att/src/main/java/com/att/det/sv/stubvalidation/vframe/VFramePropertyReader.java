package com.att.det.sv.stubvalidation.vframe;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the VFrame settings from 1610config.ini: [VFRAME] PROJECTS lists the project sections
 * (comma separated), and each project section holds keys named as the VFrameProperties fields.
 * Keys left out of a section stay unset.
 */
public class VFramePropertyReader {

	public List<VFrameProperties> getVFrameProperties() throws Exception {
		List<VFrameProperties> list = new ArrayList<VFrameProperties>();
		String projects = ConfigReader.getConfigProperty("VFRAME", "PROJECTS");
		for (String section : projects.split(",")) {
			VFrameProperties prop = new VFrameProperties();
			prop.setPROJECTS(projects);
			for (Method setter : VFrameProperties.class.getMethods()) {
				Class<?>[] types = setter.getParameterTypes();
				if (!setter.getName().startsWith("set") || types.length != 1
						|| (types[0] != String.class && types[0] != int.class)) {
					continue;
				}
				String value;
				try {
					value = ConfigReader.getConfigProperty(section.trim(), setter.getName().substring(3));
				} catch (NullPointerException e) {
					continue; // key not in the section
				}
				setter.invoke(prop, types[0] == int.class ? (Object) Integer.valueOf(value.trim()) : value);
			}
			// the drivers move logs into the process folder; the read folder is where logs are put
			VFrameUtil.mkDirMMDDYY(prop.getVFRAME_READ());
			VFrameUtil.mkDirMMDDYY(prop.getVFRAME_Process());
			list.add(prop);
		}
		return list;
	}
}
