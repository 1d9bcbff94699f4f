package com.att.det.sv.stubvalidation.Merge;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * This class merged all stub validation files (VSI) in master location.  
 */
public class MergeTask implements Runnable {

    private String imageName;
    private String mergeCommand;

    /**
     * This is the constructor of MergeTask that simply sets the image name
     * and the merge command to run.
     * 
     * @param imageName
     *            is the name of the merged image.
     * @param mergeCommand
     *            is the command that creates the merged file.
     */
    public MergeTask(String imageName,
    		                   String mergeCommand) {
        this.imageName = imageName;
        this.mergeCommand=mergeCommand;
    }

    /**
     * Runs the merge command and prints the time taken.
     */
    @Override
    public void run() {
        // Failures are only logged here, so the executor never sees them.
        try {            
        	long start = System.currentTimeMillis();
            System.out.println(" Execution of merge command for Image :" + mergeCommand
            		+ " started " +"  mergeCommand" + mergeCommand);
            runMerge();
            long stop = System.currentTimeMillis();
            long elapsedTime = ((stop - start)/1000);
            long minute = elapsedTime / 60;
            long second = elapsedTime % 60;
            System.out.println(
                    "Execution of " + imageName + " completed for merge command :" + mergeCommand + " Total time taken for " + imageName + ":"
                            + minute + " minunte " + second + " second");
        } catch (Exception ex) {
            System.out.println(" ERROR occured during execution of " + "  merge command " + mergeCommand
            		+ " for "+ imageName
                    + "\n Reason: " + ex.getMessage());
            ex.printStackTrace();
            
        }
    }

    
    /**
    * This function runs the merge command as a subprocess and waits for it
    * to finish. A non-zero exit status is thrown as an exception.
    *
    *@throws java.lang.Exception
    */
    private void runMerge() throws Exception {
		// mergeCommand is split on whitespace into the program and its arguments. Its error output
		// is merged into its standard output, so one reader drains both.
		Process cmdProc = new ProcessBuilder(mergeCommand.trim().split("\\s+")).redirectErrorStream(true).start();
				
		 BufferedReader stdoutReader = new BufferedReader(
				 new InputStreamReader(cmdProc.getInputStream()));
		 // The child's output is read and discarded. Reading it keeps the process from blocking on
		 // a full pipe.
		 while (stdoutReader.readLine() != null) {
		 }

			System.out.println("SubProcess running.....");
			// The merged stream has reached its end here, so waitFor returns once the process exits.
			cmdProc.waitFor();
			System.out.println("SubProcess Ended.....");

			if (cmdProc.exitValue() != 0) {
				throw new Exception("merge command exited with status " + cmdProc.exitValue());
			}
    }
 
    /**
     * Describes the image name and merge command of this task.
     */
    @Override
	public String toString() {
		return "MergeTask [imageName=" + imageName + ", mergeCommand=" + mergeCommand
				+ "]";
	}

    
}
