/*
 * Starts LogFileCopyFromLinux in a new JVM from the current java.home and class path, with its
 * output and errors written to stubValidationProcess.log. The printed java command, built from
 * fixed library paths, is only shown, never run.
 */
package com.att.det.sv.stubvalidation.driver;

import com.att.det.sv.stubvalidation.ftp.LogFileCopyFromLinux;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class processDriver {

    public static void main(String[] args) {

        System.out.println("Starting an app");
        ProcessBuilder pb = new ProcessBuilder();
         
		String workingDir = System.getProperty("user.dir");
		System.out.println("Current working directory : " + workingDir);		

		String pathToClassFiles = new File("\\ftp").getPath();
		String pathSeparator = File.pathSeparator;
		
		  String pathToLib = "C:\\Lisa\\bin/*" + File.pathSeparator +
		                      "C:\\Lisa\\lib/*";

		System.out.println("java -cp " + pathToLib + pathSeparator + " "
							+ workingDir		
							
							+ pathToClassFiles + "\\LogFileCopyFromLinux")	;

		 
		
        File log = new File("stubValidationProcess.log");
        // Reusing java.class.path gives the child JVM the same classes as this process.
        pb.command(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        		System.getProperty("java.class.path"), LogFileCopyFromLinux.class.getName());
		try {
	        pb.redirectOutput(log);
	        pb.redirectErrorStream(true);
			// Does not wait for the child, so main may return while the copy is still running.
			pb.start();
		} catch (IOException ex) {
			 Logger.getLogger(processDriver.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
