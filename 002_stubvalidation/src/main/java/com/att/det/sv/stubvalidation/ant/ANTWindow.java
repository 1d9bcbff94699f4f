package com.att.det.sv.stubvalidation.ant;

/**
 * Windows step before ANT_DeployNStart / ANT_StopNUndeploy run their .bat scripts. A .bat file
 * runs as it is, so nothing needs preparing.
 */
public class ANTWindow {

	public static void main() {
	}
}
