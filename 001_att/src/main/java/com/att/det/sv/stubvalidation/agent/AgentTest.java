/*
 * Calls both lookups with TEST in an endless loop, discarding the expected exceptions, and pauses
 * for Enter between rounds.
 */
package com.att.det.sv.stubvalidation.agent;

public class AgentTest {

	public static void main(String[] args) throws Exception{
		
		AccountInfoService service = new AccountInfoService();
		while(true) {	
			System.out.println("***  Loop Start ******");
			try {
				AccountInfo test = service.getAccountName("TEST");
				System.out.println(test);
			}catch (InvalidAccountNumberException e){
				
			}
		
			System.out.println("***  SUB Ex ******");
			
			try {
				AccountInfo test = service.getAccountNameSUB("TEST");
				System.out.println(test);
			}catch (SubClassInvalidEx ex){
				
			}
			System.out.println("***  Loop End ******");
			System.out.println("*** Press Enter ******");
			byte[] b = new byte[1000];
			// Blocks until input arrives and drops up to 1000 bytes, so each Enter starts one more
			// round.
			System.in.read(b);
		}
		
	}
}
