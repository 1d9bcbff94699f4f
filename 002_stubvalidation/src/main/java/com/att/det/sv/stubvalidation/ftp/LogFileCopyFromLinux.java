/*
 * Downloads application log files from a remote host over SFTP into a local project folder,
 * picking the files by a configured server type. main first reads every setting through
 * ConfigReader into the static fields. It then opens a JSch session on port 22 that checks the
 * host key against the user's known_hosts file, opens an sftp channel, copies the files and
 * disconnects. An OLAM server yields the current log and two numbered rollovers in FELog, a CEF
 * server yields only the current log in SLLog, and any other value connects and copies nothing.
 */
package com.att.det.sv.stubvalidation.ftp;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileCopyFromLinux {

	// Config sections and keys
	private static final String SECTION_FTPProcess = "FTPProcess";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
    private static final String KEY_projPath = "projPath";

	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	
	private static final String KEY_hostname = "hostname";
	private static final String KEY_username = "username";
	private static final String KEY_password = "password";
	private static final String KEY_ApplicationServer = "ApplicationServer";
	private static final String KEY_copyFrom = "copyFrom";
	
	private static final String KEY_copyTo = "copyTo";

	private static String lsprojPath = "";
    private static String lsDateOfRecording = "";
    private static String blnIsSystemDate = "";

	private static String lshostname = "";
	private static String lsusername = "";
	private static String lspassword = "";
	private static String lsApplicationServer = "";
	private static String lscopyFrom = "";

	/**
	 * Remote file names; the rolled-over OLAM copies are found by appending ".1" and ".2" to the
	 * first one.
	 */
	private static String lscopyFilePrefixOLAM = "olamlog4j.log";
	private static String lscopyFilePrefixCEF = "myworld_sl.log";
	private static String lscopyFilePrefix = "";
	private static String lscopyFile = "";
	private static String lscopyTo = "";

	private static String pathOfVServicesValidation = "VServices_Validation";
	private static String pathOfFELog = "FELog";
	private static String pathOfSLLog = "SLLog";

	
	
	public static void main(String[] args) {
		
        lsprojPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_projPath);

        // Only the text "false", in any case, makes the ProcessDate setting replace today's date;
        // any other value, such as "no", keeps the system date.
        blnIsSystemDate =  ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_SystemDate);
        // MMddyy gives six digits: two for the month, two for the day and two for the year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
        lsDateOfRecording = sdf.format(new Date());

        if(blnIsSystemDate.equalsIgnoreCase("false")){
        	lsDateOfRecording = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_ProcessDate);
        }

        
        
		lshostname = ConfigReader.getConfigProperty(SECTION_FTPProcess,KEY_hostname);
		lsusername = ConfigReader.getConfigProperty(SECTION_FTPProcess,KEY_username);
		lspassword = ConfigReader.getConfigProperty(SECTION_FTPProcess,KEY_password);
		lsApplicationServer = ConfigReader.getConfigProperty(SECTION_FTPProcess,KEY_ApplicationServer);
		// copyFrom is joined to the file name with no separator added, so it must end with one.
		lscopyFrom = ConfigReader.getConfigProperty(SECTION_FTPProcess,KEY_copyFrom);
		lscopyTo = "";

		JSch jsch = new JSch();
		Session session = null;
		
		System.out.println("Connecting to " + lshostname);

		try {
			// With StrictHostKeyChecking set to yes, connect throws JSchException unless the
			// host's key is already listed in this known_hosts file.
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session = jsch.getSession(lsusername, lshostname, 22);
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setPassword(lspassword);
			session.connect();
			
			Channel channel = session.openChannel("sftp");
			channel.connect();
			ChannelSftp sftpChannel = (ChannelSftp) channel;

			if(lsApplicationServer.equalsIgnoreCase("OLAM"))
			{
				
				// The target ends with a slash, so get saves into that folder under the remote
				// file's name.
				lscopyTo = lsprojPath + "/" + pathOfVServicesValidation + "/" + pathOfFELog + "/";
				lscopyFilePrefix = lscopyFilePrefixOLAM;

				// Copy the current log file, then the rolled-over ones
				lscopyFile = lscopyFrom + lscopyFilePrefix;
				
				System.out.println("Copy file stared...From =" + lscopyFile + " To =" + lscopyTo);
				
				sftpChannel.get(lscopyFile, lscopyTo);

				// Fetches "olamlog4j.log.1" and then "olamlog4j.log.2"; if either is absent, get
				// throws SftpException, the remaining copies are skipped and no success message
				// prints.
				for (int FileCount = 1; FileCount <= 2; FileCount++) {
					
					lscopyFile = lscopyFrom + lscopyFilePrefix + "." + FileCount;
					
					System.out.println("Copy file stared...From =" + lscopyFile + " To =" + lscopyTo);
					
					sftpChannel.get(lscopyFile, lscopyTo);
				}
				
			}
			else if(lsApplicationServer.equalsIgnoreCase("CEF"))
			{
				lscopyTo = lsprojPath + "/" + pathOfVServicesValidation + "/" + pathOfSLLog + "/";
				lscopyFilePrefix = lscopyFilePrefixCEF;

				// Copy the current log file only
				lscopyFile = lscopyFrom + lscopyFilePrefix;
				
				System.out.println("Copy file stared...From =" + lscopyFile + " To =" + lscopyTo);
				
				sftpChannel.get(lscopyFile, lscopyTo);
			}
			
			sftpChannel.exit();
			session.disconnect();
			System.out.println("Disconnected from " + lshostname);
			
			System.out.println("Process completed successfully ...");

		} catch (JSchException e) {
			// Failures are only printed, so main still returns normally.
			e.printStackTrace();
		} catch (SftpException e) {
			e.printStackTrace();
		} finally {
			// session stays null only when getSession threw; otherwise it is disconnected here on
			// both the success and the exception paths.
			if (session != null) {
				session.disconnect();
			}
		}
	}
}
