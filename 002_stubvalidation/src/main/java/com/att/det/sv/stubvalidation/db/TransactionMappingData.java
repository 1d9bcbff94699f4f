/*
 * Adds backend name, operation name, key parameters, backend type and a signature size to a
 * TransactionData row. The full constructor passes the first four values to the parent and keeps
 * the rest. toString prints these extra fields first and then the parent's four fields.
 */
package com.att.det.sv.stubvalidation.db;

public class TransactionMappingData extends TransactionData {
	private String backendName;
	private String operationName;
	private String keyParams;
	private String backendType;

	/**
	 * A primitive int, so the no-argument constructor leaves it 0, not null.
	 */
	private int signatureSize;
	
	public TransactionMappingData() {
		super();
	}
	public TransactionMappingData(String transactionIDKey, String scriptId,
			String loginData, String release, String backendName, String operationName,
			String keyParams, String backendType, int signatureSize) {
		super(transactionIDKey, scriptId, loginData, release);
		this.backendName = backendName;
		this.operationName = operationName;
		this.keyParams = keyParams;
		this.backendType = backendType;
		this.signatureSize = signatureSize;
	}	
	public String getBackendName() {
		return backendName;
	}
	public void setBackendName(String backendName) {
		this.backendName = backendName;
	}
	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	public String getKeyParams() {
		return keyParams;
	}
	public void setKeyParams(String keyParams) {
		this.keyParams = keyParams;
	}
	
	public String getBackendType() {
		return backendType;
	}
	
	public void setBackendType(String backendType) {
		this.backendType = backendType;
	}
	
	@Override
	public String toString() {
		return "TransactionMappingData ["
				+ "backendName=" + backendName 
				+ ", operationName=" + operationName 
				+ ", keyParams=" + keyParams 
				+ ", backendType=" + backendType
				+ ",signatureSize=" + signatureSize 
				+ "]" + super.toString();
	}
	public int getSignatureSize() {
		return signatureSize;
	}
	public void setSignatureSize(int signatureSize) {
		this.signatureSize = signatureSize;
	}
	
}
