/*
 * Returns null for any non-null account number other than "TEST", and throws for null or "TEST".
 * getAccountNameSUB throws the SubClassInvalidEx subtype instead of the base exception.
 */
package com.att.dev.sv.stubvalidation.agenttest;

import com.att.det.sv.stubvalidation.agent.AccountInfo;
import com.att.det.sv.stubvalidation.agent.InvalidAccountNumberException;

public class AccountInfoService {

	public AccountInfo getAccountName(String accountNumber) throws InvalidAccountNumberException {
		if (accountNumber !=null && !accountNumber.equals("TEST")) {
			return null;
		}
		throw new InvalidAccountNumberException("Invalid Account Number ::" + accountNumber);
	}

	public AccountInfo getAccountNameSUB(String accountNumber) throws SubClassInvalidEx {
		if (accountNumber !=null && !accountNumber.equals("TEST")) {
			return null;
		}
		throw new SubClassInvalidEx("SUB Invalid Account Number ::" + accountNumber);
	}
}
