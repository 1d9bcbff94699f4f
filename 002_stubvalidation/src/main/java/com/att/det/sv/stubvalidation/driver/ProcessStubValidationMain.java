/*
 * Enforces a call order with instance flags: the CSI step marks itself done only while the start
 * flag is set, and the HPQC step only after that.
 */
package com.att.det.sv.stubvalidation.driver;

public class ProcessStubValidationMain {

	/**
	 * Starts true, so the CSI step succeeds unless this is cleared first.
	 */
	boolean letExecutionStart = true;
	boolean isCSIDPHCalled = false;
	boolean isHPQCExtractionCalled = false;
	boolean isFELogExtractionCalled = false;

	public static void main(String[] args) {
 	 
		
		
	}

	
	public void doCSIDPHCall(){
		
		if(letExecutionStart){
			isCSIDPHCalled=true;
		}else{
			System.out.println("You need to set Execution Flag true to call CSI DHP call");
		}
	}
	
	public void doHPQCExtractionCall(){
		
		if(isCSIDPHCalled){
			isHPQCExtractionCalled=true;
		}else{
			System.out.println("You need to call CSI DHPcall First before HPQC Extraction call");
		}
	}
}
