/*
 * Keeps the process alive forever; interrupts are swallowed and sleeping resumes.
 */
package com.att.det.sv.stubvalidation.agent;

public class StartAgent1610 {

	public static void main(String[] args) throws Exception{
		boolean run = true;
		while(run) {
			
			try {
				Thread.sleep(300*1000);
			}catch (Exception ex) {}
		}
	}
}
