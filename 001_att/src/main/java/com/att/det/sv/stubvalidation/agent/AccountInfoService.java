/*
 * Throws for a null account number or exactly TEST; any other number, empty included, yields null.
 */
package com.att.det.sv.stubvalidation.agent;

public class AccountInfoService {
	
	public AccountInfo getAccountName(String accountNumber) throws InvalidAccountNumberException{
	
		if (accountNumber==null||accountNumber.equals("TEST")) {
			throw new InvalidAccountNumberException("Invalid Account Number ::" + accountNumber );
		}
		return null;
	}
	public AccountInfo getAccountNameSUB(String accountNumber) throws SubClassInvalidEx{
		
		if (accountNumber==null||accountNumber.equals("TEST")) {
			// Throws the subclass, so a catch of InvalidAccountNumberException also catches it.
			throw new SubClassInvalidEx("SUB Invalid Account Number ::" + accountNumber );
		}
		return null;
	}
	
}
