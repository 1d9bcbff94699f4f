/*
 * A mutable record for one executed script: its ID, login data, release, description, session ID,
 * run time, GEN and VAL tokens, and an optional original transaction key. It also holds a list of
 * other ScriptInfo objects that share its login data. toString prints the record and then each of
 * those scripts, so a whole group can be logged from its first member.
 */
package com.att.det.sv.stubvalidation.db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ScriptInfo {
	
	private String scriptId;
	private String loginData;
	private String release;
	private String scriptDesc;
	private String originalTransactionIDKey;
	private String sessionId;
	private Timestamp scriptExecDateTime;
	private String tokenGEN;
	private String tokenVAL;
	
	/**
	 * Starts empty and is only ever added to. toString adds its "Additional Scripts" section only
	 * when this list is non-empty.
	 */
	private List<ScriptInfo> sameLoginDataScripts = new ArrayList<ScriptInfo>();

	/**
	 * Leaves every field null and the additional-script list empty.
	 */
	public ScriptInfo() {
	}
	
	/**
	 * Leaves originalTransactionIDKey null; only its setter fills it.
	 */
	public ScriptInfo(String scriptId, String loginData, String release,
			String scriptDesc, String sessionId, Timestamp scriptExecDateTime, String tokenGEN, String tokenVAL) {
		super();
		this.scriptId = scriptId;
		this.loginData = loginData;
		this.release = release;
		this.scriptDesc = scriptDesc;
		this.sessionId = sessionId;
		this.scriptExecDateTime = scriptExecDateTime;
		this.tokenGEN = tokenGEN;
		this.tokenVAL = tokenVAL;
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

	@Override
	public String toString() {
		// The text starts at a capacity of 100 characters and grows as needed. Fields print as
		// "null" when unset, and the output label for scriptId is "scriptName".
		StringBuffer sbScriptInfo = new StringBuffer(100);
		sbScriptInfo.append("ScriptInfo [ scriptName=" 
				+ scriptId 
				+ ", loginData=" 
				+ loginData 
				+ ", scriptDesc=" 
				+ scriptDesc 
				+ ", sessionID=" 
				+ sessionId 
				+ ", scriptExecDateTime=" 
				+ scriptExecDateTime 
				+ ", release=" 
				+ release				
				+ "]) " 
				+ ", tokenGEN=" 
				+ tokenGEN 
				+ "]) "
				+ ", tokenVAL=" 
				+ tokenVAL 
				+ "]) \n");
		
		if(!sameLoginDataScripts.isEmpty()){
			sbScriptInfo.append(" *************** Additional Scripts ******************* \n");
			sbScriptInfo.append(getSameLoginDataScriptsString());	
		}
		
		return sbScriptInfo.toString();
	}

	/**
	 * Each entry is printed through its own toString, so its own additional scripts nest inside
	 * this output. A closing separator line always follows the entries.
	 */
	private String getSameLoginDataScriptsString() {
		StringBuffer sb = new StringBuffer(1000);
		for(ScriptInfo eachAdditionalScriptInfo: sameLoginDataScripts){
			sb.append(eachAdditionalScriptInfo.toString());
		}
		sb.append(" ============================================================ ");
		return sb.toString();
	}


	public String getOriginalTransactionIDKey() {
		return originalTransactionIDKey;
	}

	public void setOriginalTransactionIDKey(String originalTransactionIDKey) {
		this.originalTransactionIDKey = originalTransactionIDKey;
	}

	/**
	 * This is the live list, so changes a caller makes to it appear in toString.
	 */
	public List<ScriptInfo> getSameLoginDataScripts() {
		return sameLoginDataScripts;
	}

	/**
	 * Appends in the given order and keeps duplicates; a null list throws NullPointerException
	 * from ArrayList.addAll.
	 */
	public void addSameLoginDataScripts(List<ScriptInfo> sameLoginDataScripts) {
		this.sameLoginDataScripts.addAll(sameLoginDataScripts);
	}
	
	public void addSameLoginDataScript(ScriptInfo sameLoginDataScript) {
		this.sameLoginDataScripts.add(sameLoginDataScript);
	}


	public String getScriptDesc() {
		return scriptDesc;
	}

	public void setScriptDesc(String scriptDesc) {
		this.scriptDesc = scriptDesc;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Timestamp getScriptExecDateTime() {
		return scriptExecDateTime;
	}

	public void setScriptExecDateTime(Timestamp scriptExecDateTime) {
		this.scriptExecDateTime = scriptExecDateTime;
	}

	public String getTokenGEN() {
		return tokenGEN;
	}

	public void setTokenGEN(String tokenGEN) {
		this.tokenGEN = tokenGEN;
	}

	public String getTokenVAL() {
		return tokenVAL;
	}

	public void setTokenVAL(String tokenVAL) {
		this.tokenVAL = tokenVAL;
	}
	
}
