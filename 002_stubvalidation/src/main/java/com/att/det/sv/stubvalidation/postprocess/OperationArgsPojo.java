/*
 * Holds one spreadsheet row's operation name and its argument names. addArgument appends a name
 * only when no equal one is already in the list, while the constructor and setArgList keep the
 * list as given, duplicates included.
 */
package com.att.det.sv.stubvalidation.postprocess;

import java.util.ArrayList;
import java.util.List;

public class OperationArgsPojo {

	private String opr = null;

	private List<String> argList = new ArrayList<String>();

	public String getOpr() {
		return opr;
	}

	public void setOpr(String opr) {
		this.opr = opr;
	}

	public List<String> getArgList() {
		return argList;
	}

	public void setArgList(List<String> argList) {
		this.argList = argList;
	}

	public void addArgument(String arg) {
		if (!argList.contains(arg)) {
			argList.add(arg);
		}

	}

	public OperationArgsPojo() {
		super();
	}

	public OperationArgsPojo(String opr, List<String> argList) {
		super();
		this.opr = opr;
		this.argList = argList;
	}

	@Override
	public String toString() {
		return "OperationArgsPojo [opr=" + opr + ", argList=" + argList + "]";
	}

}
