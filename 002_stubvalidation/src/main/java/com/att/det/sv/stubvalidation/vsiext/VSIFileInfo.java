/*
 * Pairs a service image file name with its backend type in a mutable holder; the constructor sets
 * both fields, and each field has a plain getter and setter.
 */
package com.att.det.sv.stubvalidation.vsiext;

public class VSIFileInfo 
{
	private String fileName;
	private String backendType;
	public VSIFileInfo(String fileName,String backendType)
	{
		this.fileName = fileName;
		this.backendType = backendType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getBackendType() {
		return backendType;
	}
	public void setBackendType(String backendType) {
		this.backendType = backendType;
	}
}
