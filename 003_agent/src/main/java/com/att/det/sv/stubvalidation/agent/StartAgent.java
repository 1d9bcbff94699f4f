package com.att.det.sv.stubvalidation.agent;

/*
 * Keeps the agent process alive indefinitely.
 */
public class StartAgent {
	
	public static void main(String[] args) throws Exception {
		boolean run = true;
		while(run) {
			// Sleeps 300000 ms (five minutes); interrupts are swallowed, so looping continues.
			try {Thread.sleep(5*60*1000);}catch(Exception e) {}
		}
	}

}
