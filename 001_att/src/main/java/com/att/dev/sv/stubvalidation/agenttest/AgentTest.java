/*
 * Calls both lookups with "TEST" in an endless console loop, so each call throws and its catch
 * block silently swallows the exception, and the println of info is never reached. Each round then
 * waits for the Enter key before repeating.
 */
package com.att.dev.sv.stubvalidation.agenttest;

import com.att.det.sv.stubvalidation.agent.AccountInfo;
import com.att.det.sv.stubvalidation.agent.InvalidAccountNumberException;

public class AgentTest {
	public static void main(String args[]) throws Exception {
		AccountInfoService service = new AccountInfoService(); 
		while (true) {
			System.out.println("***  Loop Start ******");
			try {
				AccountInfo info = service.getAccountName("TEST");	
				System.out.println(info);
				
			} catch (InvalidAccountNumberException e) {
			}

			System.out.println("***  SUB Ex ******");
			try {
				AccountInfo info = service.getAccountNameSUB("TEST");	
				System.out.println(info);
				
			} catch (SubClassInvalidEx e) {
			}
			
			System.out.println("***  Loop End ******");
			System.out.println("*** Press Enter ******");
			byte[] b=new byte[1000];
			// Blocks until input arrives and ignores the returned count; at end of stream read
			// returns -1 at once, so the loop keeps cycling without waiting.
			System.in.read(b);
			
		}
	}
}
