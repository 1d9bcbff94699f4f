/*
 * Builds and runs merge commands that fold dated service image (.vsi) files into one merged image
 * per service. `loadINI` must run first, because every path here is built from the static fields
 * it fills from `ConfigReader`. `main` then either handles one date folder or walks every date
 * folder, newest first. For each date, `runMergeForSingleDate` scans the JAVA and WEBSERVICES
 * Images folders and asks `createMergedServiceImage` for a command per image; creating that
 * command also creates an empty merged file when none exists yet. The commands are queued on a
 * fresh `MergeExecutor`, which runs them in parallel and returns once all have finished.
 */
package com.att.det.sv.stubvalidation.Merge;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class IncrementalMergeProcess {
	public static Semaphore sph = new Semaphore(1, true);
	private static final List<Runnable> processes = new ArrayList<Runnable>();

	private static String serviceImageManagerPath ="";
	/**
	 * Matches any name holding at least one non-digit, so negating it in `folderNameOnlyValidDate`
	 * keeps only all-digit names: "0315" passes, "0315_old" fails. Length is not checked here.
	 */
	private static String regEx = ".*[^0-9].*";

	private static String pathOfProjectSrc;
	private static String pathOfProjectTarget;
	private static String lisaHome = "";
	private static String lsMERGEPath = "";

	private static final String SECTION_PostProcess = "PostProcess";
	private static final String SECTION_GlobalSetting = "GlobalSetting";

	private static final String KEY_projPath = "projPath";
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";

	private static final String KEY_projPathTarget = "projPathTarget";
	private static final String SECTION_MERGEProcess = "MERGEProcess";
	private static final String KEY_MERGEPath = "MERGEPath";
	/**
	 * Appended both to the target path, where dated inputs live, and to MERGEPath, where merged
	 * outputs go.
	 */
	private static String pathOfVServices = "VServices";
	/**
	 * Raw config text; only "false", in any letter case, switches `main` from today's date to
	 * ProcessDate.
	 */
	private static String blnIsSystemDate = "";

	private static final String KEY_lisaHome = "lisaHome";

	/**
	 * Each value is both a folder name in the input path and the transport given to `getEmptyVSI`,
	 * which compares it against the same literals, so changing one affects both.
	 */
	static String lsJAVA = "JAVA";
	static String lsWEBSERVICES = "WEBSERVICES";

	private static final String KEY_MergeCompleteProject = "MergeCompleteProject";
	private static String lsMergeCompleteProject = "";

	public static void main(String[] args) {
		// Must precede everything else; until it runs, the path fields are empty or null.
		loadINI();
		
		// Two-digit month, day and year with no separators. The result must match the date folder
		// names and the date suffix in image file names.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		String fileDate = simpleDateFormat.format(new Date());
		if(blnIsSystemDate.equalsIgnoreCase("false")) {
			// Used verbatim, so ProcessDate must already be in the same MMddyy form.
			fileDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}
		System.out.println("fileDate " + fileDate);
		
		// Whole-folder mode ignores fileDate and derives its dates from the folder names instead.
		if(lsMergeCompleteProject.equalsIgnoreCase("YES")) {
			runMergeForEntireFolder();
		}else {
			runMergeForSingleDate(fileDate);
		}
	
	}
	
	private static void loadINI(){
		pathOfProjectSrc = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		lisaHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_lisaHome);
		// This path becomes the first token of every merge command, and `MergeTask` splits
		// commands on whitespace.
		serviceImageManagerPath = lisaHome + "/bin/ServiceImageManager";
		
		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		
		// The merged-output root always ends in "/VServices" after the configured MERGEPath.
		lsMERGEPath = ConfigReader.getConfigProperty(SECTION_MERGEProcess, KEY_MERGEPath) + "/" + pathOfVServices;
		lsMergeCompleteProject = ConfigReader.getConfigProperty(SECTION_MERGEProcess, KEY_MergeCompleteProject);
	
		System.out.println("pathOfProjectSrc " + pathOfProjectSrc);
		System.out.println("pathOfProjectTarget " + pathOfProjectTarget);
		System.out.println("lsMERGEPath " + lsMERGEPath);
		System.out.println("lsMergeCompleteProject " + lsMergeCompleteProject);
	}
	
	/**
	 * Returns the names of the date-named (MMddyy) subfolders, newest first.
	 */
	private static List<String> sortDateFlderByDesc(File[] listSubFolders) throws ParseException {

	    
	    List<String> sortDateFlderByDescTemp = new ArrayList<String>();
	    
	for (File fileDateWise : listSubFolders) {
		
		// Plain files and names not starting with a digit are skipped before the all-digits test.
		if(fileDateWise.isDirectory())
		if(Character.isDigit(fileDateWise.getName().charAt(0))) {
			String fileDate = fileDateWise.getName();
			
			if(folderNameOnlyValidDate(fileDate)) {
				sortDateFlderByDescTemp.add(fileDate);
			}
			
		}
	}
	    
	  //Create a SimpleDateFormat Object to write dates in given format and use it to parse too 
	SimpleDateFormat SDF_MMddyy = new SimpleDateFormat("MMddyy");
	     
	    System.out.println("Before Sort");
	    //Make a list of dates
	    List<Date> folderDates = new ArrayList<Date>();
	    for (String dateStr : sortDateFlderByDescTemp) {
	    	System.out.println("Before Sort date :" + dateStr);
	      // A failed parse throws `ParseException` out of the method; `runMergeForEntireFolder`
	      // then has no list and merges no date at all.
	      folderDates.add(SDF_MMddyy.parse(dateStr)); //storing raw Date objects
	    }
	    System.out.println("After Sort");
	    // Sorting parsed dates rather than strings orders across years: a December folder of one
	    // year sorts before a January folder of the next, even though its name compares greater as
	    // a string.
	    Collections.sort(folderDates);
	    
	    /*
	     * Format the sorted dates back to folder names, newest first
	     */
	    List<String> sortDateFlderByDescStr = new ArrayList<String>();
	    SimpleDateFormat SDF_BACK = new SimpleDateFormat("MMddyy");
	    // Walks the ascending list backwards to produce newest-first order. Each name is rebuilt
	    // with the same MMddyy pattern.
	    for (int i = folderDates.size() - 1; i >= 0; i--) {
	    	Date date = folderDates.get(i);
	    	String folderName = SDF_BACK.format(date);
	    	System.out.println(folderName);
	    	sortDateFlderByDescStr.add(folderName);
	    }
	    
	    return sortDateFlderByDescStr;
	  }
	
	
 
   public static void runMergeForEntireFolder() {
       System.out.println("*****************inside Merge project code*****************");
       long start = System.currentTimeMillis();
  	   	 
       // If VServices is missing under the target path, nothing merges, but the elapsed time is
       // still printed.
       String sourceFilePath = pathOfProjectTarget + "/"+ pathOfVServices;
       File fileVServices = new File(sourceFilePath);
       if(fileVServices.exists()) {
	       File[] listSubFoldersNotSorted = fileVServices.listFiles(); 
	       List<String> dateFolders = null;
		try {
			dateFolders = sortDateFlderByDesc(listSubFoldersNotSorted);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		   if(dateFolders != null) {
			   for(String fileDateWise : dateFolders) {
				   // Each call blocks until that date's tasks finish. Dates therefore merge one
				   // after another, newest first, into the same per-service merged files.
				   runMergeForSingleDate(fileDateWise);
			   }
		   }
       }
       
       long stop = System.currentTimeMillis();
       // Truncated to whole seconds: 125400 ms gives 125 s, printed as 2 minutes 5 seconds.
       long elapsedTime = ((stop - start)/1000);
        long minute = elapsedTime / 60;
        long second = elapsedTime % 60;
        System.out.println("Execution of multiple merge for completed for all the dates :"
                    + minute + " minunte " + second + " second");

       
   }

	private static boolean folderNameOnlyValidDate(String folderName) {
		return (!folderName.matches(regEx));
	}
	
   public static void runMergeForSingleDate(String fileDate) {
    // Any exception in the steps below is printed by the catch at the end. It skips the remaining
    // steps for this date, including `executeMerge`.
    try {
        MergeExecutor mergeExecutor = new MergeExecutor();        
        
        System.out.println("Start Merge Process for Java Backends");
        // Layout is target/VServices/<date>/JAVA/Images.
        String lsSourceFilePath = pathOfProjectTarget + "/"+ pathOfVServices + "/"+ fileDate + "/"+ lsJAVA + "/Images";
        System.out.println(lsSourceFilePath);
        
        boolean isFolderFileExist = isFolderFileExist(lsSourceFilePath);
        if(isFolderFileExist) {
	        File fJavaFolder = new File(lsSourceFilePath);
	        if(fJavaFolder.exists()) {
		        File [] listJavaFiles = fJavaFolder.listFiles();
		        for(File fSJavaFile : listJavaFiles) {
		        	if(fSJavaFile.isFile() && getFileExtension(fSJavaFile)) {
			        	// The backend name is the text before the first underscore, so
			        	// "Billing_A.vsi" yields "Billing". Two images sharing that prefix each
			        	// queue a task with an identical command.
			        	String FileNameSplit[] =  fSJavaFile.getName().split("_");
			        	String lsBEName = FileNameSplit[0];
			        	// Building the command also creates the empty merged file now, before any
			        	// task runs.
			        	String mergeCommand = createMergedServiceImage(lsSourceFilePath, lsBEName, lsJAVA, fileDate);
			        	System.out.println(lsBEName);
			        	System.out.println(mergeCommand);
			        	// Only queued here; nothing executes until `executeMerge`.
			        	mergeExecutor.addMergeTask(lsBEName, mergeCommand);
		        	}
		        }
	        }
        }
        
        // The same steps for WEBSERVICES. Both transports share one executor, so their tasks run
        // concurrently.
        lsSourceFilePath = pathOfProjectTarget + "/"+ pathOfVServices + "/"+ fileDate + "/"+ lsWEBSERVICES + "/Images";
        System.out.println(lsSourceFilePath);
        
        isFolderFileExist = isFolderFileExist(lsSourceFilePath);
        if(isFolderFileExist) {
	        File fWEBServiceFolder = new File(lsSourceFilePath);
	        if(fWEBServiceFolder.exists()) {
		        File [] listWEBServiceFiles = fWEBServiceFolder.listFiles();
		        for(File fSWEBServiceFile : listWEBServiceFiles) {
		        	if(fSWEBServiceFile.isFile() && getFileExtension(fSWEBServiceFile)) {
			        	String FileNameSplit[] =  fSWEBServiceFile.getName().split("_");
			        	String lsBEName = FileNameSplit[0];
			        	String mergeCommand = createMergedServiceImage(lsSourceFilePath, lsBEName, lsWEBSERVICES, fileDate);
			        	System.out.println(lsBEName);
			        	System.out.println(mergeCommand);
			        	mergeExecutor.addMergeTask(lsBEName, mergeCommand);
		        	}
		        }
	        }
        }

        // Starts one thread per queued task and returns only after every task has ended.
        mergeExecutor.executeMerge();
        System.out.println("Completed Merge Process for All Backends");
			        
       
    } catch (Exception e) {
        e.printStackTrace();
    }
    
   }
   
   /**
    * This function finds all files in the specified directory matching the name of the VSI file and returns the command that will be used to create Merged VSI file.
    *
    *@param  baseFolderPath is the folder to look under for VSI files
    * @param serviceShortName is the name of the VSI we are merging together
    * @return createImgCmd is the  command that  will be used to create Merged VSI file.
    */
    public static String createMergedServiceImage(String baseFolderPath, String serviceShortName, String transport, String fileDate) {

        Map<String, String> fileHash = new HashMap<String, String>();
        File currentDir = new File(baseFolderPath);
        // The output name has no date in it, so every date folder combines into the same file per
        // transport and service.
        String outputFileName = lsMERGEPath  + "/MERGED/" + transport + "/Images" + "/" + serviceShortName
        + "_Merged.vsi";

        // The name is used as a regex, so the dot in ".vsi" matches any character. The scan is not
        // recursive and keys results by canonical path.
        listDirectoryContents(currentDir, serviceShortName + "_" + fileDate + ".vsi", fileHash);
        File fIsExist = new File(outputFileName);
        // An existing merged file is reused untouched, which lets successive dates accumulate into
        // it.
        if (!fIsExist.exists()) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss.SSS");
                String dateStr = dateFormat.format(new java.util.Date());
                String emptyVsiString = "<?xml version=\"1.0\" ?>\n" + "<serviceImage id=\"1\" name=\""
                + serviceShortName + "_Merged" + "\"" + " created=\"" + dateStr
                + "\" lastModified=\"" + dateStr + "\" version=\"7.5.1\">\n" + "<ucrr>\n"
                + "<rp id=\"2\" t=\"0\">\n"
                + "</rp>\n" + "</ucrr>\n" + "<usrr>\n" + "<rp id=\"3\" t=\"0\">\n"
                + "</rp>\n" + "</usrr>\n" + "</serviceImage>\n";
                // Content depends on transport; any transport other than JAVA or WEBSERVICES gets
                // an empty string.
                emptyVsiString = getEmptyVSI(transport, serviceShortName + "_Merged");
                // Create file
                fIsExist.getParentFile().mkdirs();
                FileWriter fstream = new FileWriter(outputFileName);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(emptyVsiString);
                // Close the output stream
                out.close();
            } catch (Exception e) {// Catch exception if any
                e.printStackTrace();
                // A write failure is only printed; the command is still returned and still names
                // the output file.
                System.err.println("Error: " + e.getMessage());
            }
        }
        // MergeTask splits this string on whitespace, so no path in it may contain spaces.
        String command = serviceImageManagerPath + " --combine=";

        // The resulting form is "--combine=<merged> <input> …". With no matching input, only the
        // merged file follows. `HashMap` gives inputs in no fixed order.
        command += outputFileName + " ";

        Set<String> set = fileHash.keySet();
        Iterator<String> itr = set.iterator();
        while (itr.hasNext()) {
            String filePath = itr.next();
            // Only logs; the file stays in the command whatever its size.
            printFileSize(filePath);
            command += filePath + " ";
        }

        System.out.println("Command to create Merged Service Image File for " + serviceShortName + " is :" + command);
        return command;

    }
    
	private static void printFileSize(String fileName) {
		File file = new File(fileName);

		if (file.exists()) {
			double bytes = file.length();
			double kilobytes = (bytes / 1024);
			double megabytes = (kilobytes / 1024);
			// Sizes use 1024-based units and a strict comparison, so a file of exactly 47185920
			// bytes (45 MB) is not reported.
			if (megabytes > 45) {
				System.out.println(" $$$$$$$ File Size Greaterthan 45MB :" + megabytes
						+ ": for VSI  " + fileName);
			}
		}

	}
	
	/**
	 * True exactly when the path exists, whether file or directory.
	 */
	private static boolean isFolderFileExist(String prmFolderName) {
		boolean isExist = false;

		File file = new File(prmFolderName);
		if (file.exists()) {
			isExist = true;
		}
		
		return isExist;
	}
	
	/**
	 * True only when a dot exists past the first character and the text after the last dot is
	 * "vsi" in any case. "a.VSI" is true; ".vsi" and "a.vsi.bak" are false.
	 */
	private static boolean getFileExtension(File file) {
        String fileName = file.getName();
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
            if(fileName.substring(fileName.lastIndexOf(".")+1).equalsIgnoreCase("vsi"))
            	return true;
            else
            	return false;
        else return false;
    }
	
    
    /**
     * JAVA yields two reply sets whose rule body returns NO_MATCH. WEBSERVICES yields a 200 SOAP
     * fault in ucrr and a 404 SOAP fault in usrr. Both stamp created and lastModified with the
     * current time to the millisecond.
     */
    static String getEmptyVSI(String protocol, String siName) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss.SSS");
        String dateStr = dateFormat.format(new java.util.Date());
        String resultStr = "";
        if ("JAVA".equalsIgnoreCase(protocol)) {
            resultStr = "<?xml version=\"1.0\" ?>" + "<serviceImage id=\"1\" name=\"" + siName + "\"" +
            " created=\"" + dateStr + "\" lastModified=\"" + dateStr + "\"" +
            " version=\"7.5.1\">";
            resultStr += "<ucrr><rp id=\"2\" t=\"0\"><bd>return com.itko.lisa.remote.instrument.Rules.NO_MATCH;</bd></rp></ucrr>" +
            "<usrr><rp id=\"3\" t=\"0\"><bd>return com.itko.lisa.remote.instrument.Rules.NO_MATCH;</bd></rp></usrr></serviceImage>";
        } else if ("WEBSERVICES".equalsIgnoreCase(protocol)) {
            resultStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<serviceImage created=\"" + dateStr + "\"" +
            " id=\"1\" lastModified=\"" + dateStr + "\"" +
            " name=\"" + siName + "\"" +
            " version=\"7.5.1\">";
            resultStr += "<ucrr><rp id=\"2\" t=\"0\"><m>" +
            "<p n=\"HTTP-Response-Code\">200</p>" +
            "<p n=\"HTTP-Response-Code-Text\">OK</p>" +
            "<p n=\"Server\">LISA/Virtual-Environment-Server</p>" +
            "<p n=\"Date\">{{=httpNow()}}</p>" +
            "<p n=\"X-Powered-By\">LISA/{{=lisaVersionString()}}</p>" +
            "<p n=\"Content-Type\">text/xml</p>" +
            "</m>";
            // The SOAP envelope is XML-escaped because it is stored as text inside the bd element
            // of the image.
            resultStr += "<bd>&lt;?xml version=\"1.0\" encoding=\"UTF-8\"?&gt;&lt;S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"&gt;&lt;S:Body&gt;&lt;S:Fault xmlns:ns3=\"http://www.w3.org/2003/05/soap-envelope\"&gt;&lt;faultcode&gt;S:Server&lt;/faultcode&gt;";
            resultStr += "&lt;faultstring&gt;The LISA VSE service could not match your request to a recorded request. Consider expanding your service image.&lt;/faultstring&gt;&lt;detail&gt;&lt;ns2:exception xmlns:ns2=\"http://jax-ws.dev.java.net/\" class=\"java.lang.Exception\"&gt;";
            resultStr += "&lt;message&gt;The LISA VSE service could not match your request to a recorded request. Consider expanding your service image.&lt;/message&gt;&lt;ns2:stackTrace&gt;&lt;/ns2:stackTrace&gt;&lt;/ns2:exception&gt;&lt;/detail&gt;&lt;/S:Fault&gt;&lt;/S:Body&gt;&lt;/S:Envelope&gt;" +
            "</bd></rp></ucrr>";
            resultStr += "<usrr><rp id=\"3\" t=\"0\"><m>" +
            "<p n=\"HTTP-Response-Code\">404</p>" +
            "<p n=\"HTTP-Response-Code-Text\">Not Found</p>" +
            "<p n=\"Server\">LISA/Virtual-Environment-Server</p>" +
            "<p n=\"Date\">{{=httpNow()}}</p>" +
            "<p n=\"X-Powered-By\">LISA/{{=lisaVersionString()}}</p>" +
            "<p n=\"Content-Type\">text/xml</p>" +
            "</m>";
            resultStr += "<bd>&lt;?xml version=\"1.0\" encoding=\"UTF-8\"?&gt;&lt;S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"&gt;&lt;S:Body&gt;&lt;S:Fault xmlns:ns3=\"http://www.w3.org/2003/05/soap-envelope\"&gt;&lt;faultcode&gt;S:Server&lt;/faultcode&gt;";
            resultStr += "&lt;faultstring&gt;The LISA VSE service could not match your request to a recorded request. Consider expanding your service image.&lt;/faultstring&gt;&lt;detail&gt;&lt;ns2:exception xmlns:ns2=\"http://jax-ws.dev.java.net/\" class=\"java.lang.Exception\"&gt;";
            resultStr += "&lt;message&gt;The LISA VSE service could not match your request to a recorded request. Consider expanding your service image.&lt;/message&gt;&lt;ns2:stackTrace&gt;&lt;/ns2:stackTrace&gt;&lt;/ns2:exception&gt;&lt;/detail&gt;&lt;/S:Fault&gt;&lt;/S:Body&gt;&lt;/S:Envelope&gt;" +
            "</bd></rp></usrr></serviceImage>";
        }
        return resultStr;
    }
    
    /**
    * This function searches the files in the specified directory and creates
    
    *the list of files matching regular expression
    * @param dir is the file of directory in which files will be searched
    * @param regex is the regular expression to be searched
    * @param fileHash is the list of files in the directory matching pattern
    */
    static void listDirectoryContents(File dir, String regex, Map<String, String> fileHash) {
        try {
            // `listFiles` yields null when dir is not a readable directory; the map is then left
            // unchanged.
            File[] files = dir.listFiles();
            if (null != files) {
                for (File file : files) {
                    if (file.isFile() && file.getName().matches(regex)) {
                        // An `IOException` from `getCanonicalPath` ends the loop, so files after
                        // it are not added.
                        fileHash.put(file.getCanonicalPath(), file.getName());
                    }
                }
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

}
