/*
 * A mutable holder that ties a transaction key to the script, login data and release it belongs
 * to. TransactionMappingData extends it with backend details, and its toString prints these four
 * fields after its own.
 */
package com.att.det.sv.stubvalidation.db;

public class TransactionData {
	private String transactionIDKey;
	private String scriptId;
	private String loginData;
	private String release;
	
	/**
	 * Every field stays null until a setter fills it.
	 */
	public TransactionData() {
		super();
	}
	
	public TransactionData(String transactionIDKey, String scriptId,
			String loginData, String release) {
		super();
		this.transactionIDKey = transactionIDKey;
		this.scriptId = scriptId;
		this.loginData = loginData;
		this.release = release;
	}

	public String getTransactionIDKey() {
		return transactionIDKey;
	}
	public void setTransactionIDKey(String transactionIDKey) {
		this.transactionIDKey = transactionIDKey;
	}
	public String getScriptId() {
		return scriptId;
	}
	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}
	public String getLoginData() {
		return loginData;
	}
	public void setLoginData(String loginData) {
		this.loginData = loginData;
	}
	public String getRelease() {
		return release;
	}
	public void setRelease(String release) {
		this.release = release;
	}

	/**
	 * The label printed for transactionIDKey is spelled "transasctionIDKey", so anything that
	 * parses this text must match that spelling.
	 */
	@Override
	public String toString() {
		return "TransactionData ["
				+ "transasctionIDKey=" + transactionIDKey
				+ ", scriptId=" + scriptId
				+ ", loginData=" + loginData
				+ ", release=" + release				
				+ "]";
	}
	
}
