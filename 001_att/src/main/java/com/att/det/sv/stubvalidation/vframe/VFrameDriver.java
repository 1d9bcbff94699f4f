/*
 * Takes one transaction log file through a fixed pipeline. First it creates the dated working
 * directories, deletes outputs left by an earlier run of the same file name and opens per-file
 * error and info loggers. It then screens the name, backs the file up, moves it into the process
 * directory and hands it to a VFrameRecorder. Last, it moves the file to the move or error
 * directory according to the recorder's result. Every path comes from a VFrameProperties template
 * filled by MessageFormat with parts that VFrameUtil takes from the log's file name. The two
 * logger fields are shared state: initializeLoggers must run before any method that logs, and
 * closeLogHandlers sets them back to null.
 */
package com.att.det.sv.stubvalidation.vframe;

import com.att.det.sv.stubvalidation.vframe.servlet.VFrameRecorder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds one log file. processVFrameFile reopens the loggers through
 * initializeLoggers on every call, so the instance can be run again after the previous call has
 * nulled them.
 */
public class VFrameDriver
{
    private VFrameProperties vFrameProperties;
    /**
     * Only stored and exposed through the accessors; no method here reads it to choose between
     * branches, which depend on the file name instead.
     */
    private String csiOrJava;
    /**
     * Its name drives every derived path: the date, the FE/SL part, the raw traffic pattern and
     * the destination file names.
     */
    private File vFrameLog;


    /**
     * Both are null until initializeLoggers runs and again after closeLogHandlers. deleteFile
     * checks for null because cleanup runs before the loggers are opened, while most other methods
     * call them unguarded.
     */
    private Logger LOGGER_ERROR;
    private Logger LOGGER_DEBUG;

    /**
     * Stores the references only; no file or directory work happens until processVFrameFile is
     * called.
     */
    public VFrameDriver(VFrameProperties vFrameProperties,
                    String csiOrJava,
                    File vFrameLog)
    {
        this.vFrameProperties = vFrameProperties;
        this.csiOrJava = csiOrJava;
        this.vFrameLog = vFrameLog;
    }

    /**
     * Catches every exception and prints it, and closes the handlers in the finally block, so
     * callers get neither a result nor an exception. The order of the first three steps matters.
     * Directories are created before anything writes into them. Old run files are deleted before
     * the loggers open, because the deleted files include the stdout and error log paths the
     * loggers then create.
     */
    public void processVFrameFile()
    {

        try
        {
            this.makeDirectoriesIfNeeded(this.vFrameProperties,
                            this.vFrameLog.getName());
            // Has to come after the directories are made and before initializeLoggers; otherwise
            // the fresh driver logs of this run would be among the files deleted.
            this.cleanupPreviousRunFiles(this.vFrameProperties,
                            this.vFrameLog);
            this.initializeLoggers(this.vFrameLog.getName(),
                            vFrameProperties);

            // checking if there is some other kind of log file created by any service

            if (!this.isLogFileValid(this.vFrameLog.getName()))
            {
                // Rejected names are not backed up or processed; they only go to the error
                // directory.
                LOGGER_ERROR.log(Level.SEVERE,
                                " Invalid log file name::" + this.vFrameLog);
                // moveFileToError looks for the file under the configured read directory by name,
                // not at vFrameLog's own path.
                if (!this.moveFileToError(vFrameProperties,
                                this.vFrameLog))
                {
                    LOGGER_ERROR.log(Level.SEVERE,
                                    " Couldn't move logFile to errror location shutdown FileProcess::"
                                                    + this.vFrameLog);
                    // The finally block still closes the handlers on this early return.
                    return;
                }

                this.closeLogHandlers();
                return;
            }

            LOGGER_DEBUG.info("VFrameDriver.processVFrameFiles() - 1: processing VFrame Transaction LogFile :"
                            + this.vFrameLog);

            try
            {
                // The copy runs while the file is still in its original location. The backup
                // template is formatted with the date, whereas the process directory string is
                // handed to moveFile as is.
                this.backupFile(this.vFrameLog,
                                vFrameProperties.getVFRAME_BACKUP());
                // REPLACE_EXISTING in moveFile means a same-named file already in the process
                // directory is overwritten.
                this.moveFile(this.vFrameLog,
                                vFrameProperties.getVFRAME_Process());
            } catch (Exception e)
            {
                // problem moving file from READ LOCATION to Process Location
                // move it to error folder and continue with next
                LOGGER_ERROR.log(Level.SEVERE,
                                e.getMessage() + " ::logFile::" + this.vFrameLog);

                // Reached when either the backup copy or the move throws. The file is then moved
                // to the error directory from the read location.
                if (!this.moveFileToError(vFrameProperties,
                                this.vFrameLog))
                {
                    LOGGER_ERROR.log(Level.SEVERE,
                                    " Couldn't move logFile to errror location shutdown FileProcess::"
                                                    + this.vFrameLog);
                    return;
                }

                this.closeLogHandlers();
                return;

            }

            LOGGER_DEBUG.info("VFrameDriver.processVFrameFiles() - 2: processing VFrame Transaction LogFile :"
                            + this.vFrameLog);

            // PROCESS VFrame FILE
            boolean VFrameFileProcessed = this.processSingleFile(vFrameProperties,
                            this.vFrameLog);
            if (VFrameFileProcessed)
            {
                LOGGER_DEBUG.info("VFrameDriver.processVFrameFiles() - 3: VFrame Transaction LogFile processed successfully::"
                                + this.vFrameLog);
                // On success the file goes to the move directory, whose template gets the file's
                // date filled in by moveFileFromProcess.
                if (!this.moveFileFromProcess(this.vFrameLog,
                                vFrameProperties.getVFRAME_Process(),
                                vFrameProperties.getVFRAME_MOVE()))
                {
                    // the file couldn't be moved due to some exception, so we stop processing
                    return;
                }
            } else
            {
                LOGGER_DEBUG.info("VFrameDriver.processVFrameFiles() - 3: VFrame Transaction LogFile failed::"
                                + this.vFrameLog);

                // The failure path uses the same routine, with the error template as destination.
                if (!this.moveFileFromProcess(this.vFrameLog,
                                vFrameProperties.getVFRAME_Process(),
                                vFrameProperties.getVFRAME_ERROR()))
                {
                    // there was problem moving the file to error folder due to some exception, so we stop processing
                    return;
                }
            }

            LOGGER_DEBUG.info("VFrameDriver.processVFrameFiles() - 4: close Log handlers for ::" + this.vFrameLog);

        } catch (Exception ex)
        {
            // Failures in directory creation, cleanup or logger setup land here. They are printed
            // to standard error because the loggers may not exist yet.
            ex.printStackTrace();
        } finally
        {
            // Runs on every path out of the try, including the early returns.
            this.closeLogHandlers();
        }
    }

    /**
     * Each logger is closed through the class that created it. The fields are nulled afterwards,
     * so any later logging call in this instance throws NullPointerException until
     * initializeLoggers runs again.
     */
    private void closeLogHandlers()
    {
        VFrameStdErrorLogger.closeHandlers(LOGGER_ERROR);
        VFrameStdOutLogger.closeHandlers(LOGGER_DEBUG);
        LOGGER_ERROR = null;
        LOGGER_DEBUG = null;
    }

    /**
     * Rebuilds the source as process directory plus separator plus file name, and the destination
     * as the template formatted with the file's date. It returns false after logging a failure and
     * true otherwise; on false the caller stops without moving the file anywhere else.
     */
    private boolean moveFileFromProcess(File vFrameLog,
                    String fromDir_processDir,
                    String toDestDir)
    {

        // For example, a template "/p/Move/{0}" with getMMDDYYDate returning "081916" yields
        // "/p/Move/081916", and the file keeps its own name inside it.
        String movePath = this.getVFrameMoveDir(vFrameLog.getName(),
                        toDestDir);
        try
        {
            this.moveFile(
                            new File(fromDir_processDir + VFrameUtil.getOSPathSeparator() + vFrameLog.getName()),
                            movePath);
            LOGGER_DEBUG.info("VFrameDriver.moveFileFromProcess() - 4: VFrame log file moved from Process folder to ::"
                            + movePath);
        } catch (Exception ex)
        {
            // The exception is logged and turned into a false return, so processVFrameFile can
            // stop without the exception reaching its outer catch.
            LOGGER_ERROR.log(Level.SEVERE,
                            "Exit program as File couldn't be moved from process to Error folder::" + ex.getMessage()
                                            + " ::logFile::" + vFrameLog);
            return false;
        }

        return true;
    }

    // SLFE logs and logs carrying the default 01_000101_1201 stamp are not processed
    private boolean isLogFileValid(String vFrameLogName)
    {
        // Both checks are case-sensitive substring tests that look anywhere in the name, not only
        // at the prefix: "X_SLFE_a.log" is rejected, while "slfe_a.log" passes.
        if (vFrameLogName.contains("SLFE") || vFrameLogName.contains("01_000101_1201"))
        {
            return false;
        }
        return true;
    }

    /**
     * The source path is rebuilt from VFRAME_READ and the file name, so the file is found only if
     * it sits in the configured read directory. The destination is the error template formatted
     * with the file's date.
     */
    private boolean moveFileToError(VFrameProperties vFrameProperties,
                    File vFrameLog)
    {

        String toDestDir = this.getVFrameMoveDir(vFrameLog.getName(),
                        vFrameProperties.getVFRAME_ERROR());
        try
        {
            this.moveFile(
                            new File(vFrameProperties.getVFRAME_READ() + VFrameUtil.getOSPathSeparator()
                                            + vFrameLog.getName()),
                            toDestDir);
        } catch (Exception ex)
        {
            LOGGER_ERROR.log(Level.SEVERE,
                            "Exit program as File couldn't be moved to Error folder::" + ex.getMessage()
                                            + " ::logFile::" + vFrameLog);
            return false;
        }

        return true;

    }

    /**
     * Missing files are not an error, since deleteIfExists is used. A path with no file name
     * component, such as a root, is skipped. Delete failures are logged (only printed while the
     * loggers are not yet open, as during cleanup) and swallowed, so cleanup carries on with the
     * remaining paths.
     */
    private void deleteFile(Path filePath) throws Exception
    {
        try
        {
            if (filePath != null && filePath.getFileName() != null)
                Files.deleteIfExists(filePath);
        } catch (Exception e)
        {
            // The null check is needed because this runs during cleanup, before initializeLoggers
            // has set the fields.
            if (LOGGER_ERROR != null)
                LOGGER_ERROR.log(Level.SEVERE,
                                "VFrameDriver.deleteFile()  coudln't delete file::" + filePath.getFileName());
            // The stack trace is printed whether or not a logger exists.
            e.printStackTrace();
        }
    }

    /**
     * Removes everything an earlier run of the same file name produced, so reprocessing starts
     * clean. That covers the two driver logs, the raw traffic file, the VSI and VSM templates and
     * the VRS file, plus copies of the log in the error, process and move directories. Java log
     * names fill three-argument templates ({0} date, {1} FE/SL, {2} pattern); all other names use
     * the CSI templates with two arguments ({0} date, {1} pattern).
     */
    private void cleanupPreviousRunFiles(VFrameProperties vFrameProperties,
                    File VFrameFile) throws Exception
    {

        // clean previous run files
        String VFrameFileName = VFrameFile.getName();
        // All three values come from the file name only, so the same name always maps to the same
        // set of paths.
        String feOrSL = VFrameUtil.getFESL(VFrameFileName);
        String MMDDYYDate = VFrameUtil.getMMDDYYDate(VFrameFileName);
        String pattern_1 = VFrameUtil.getRawTrafficPattern(VFrameFileName);

        // The same test picks the template set in initializeLoggers, so both methods resolve the
        // driver log paths from the same templates.
        if (this.isJavaTransactionLogFile(VFrameFile.getName()))
        {
            this.deleteFile(Paths.get(MessageFormat.format(vFrameProperties.getVFRAME_DRIVER_STDOUT_LOG(),
                            MMDDYYDate,
                            feOrSL,
                            pattern_1)));
            this.deleteFile(Paths.get(MessageFormat.format(vFrameProperties.getVFRAME_DRIVER_ERROR_LOG(),
                            MMDDYYDate,
                            feOrSL,
                            pattern_1)));

            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getRAWTRAFFIC(), MMDDYYDate, feOrSL, pattern_1)));

            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getVSI_TEMPLATE(), MMDDYYDate, feOrSL, pattern_1)));

            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getVSM_TEMPLATE(), MMDDYYDate, feOrSL, pattern_1)));

            // Only the date and the pattern are passed here, so in the VRS template the pattern is
            // argument {1}, not {2} as in the calls above.
            this.deleteFile(Paths.get(MessageFormat.format(vFrameProperties.getVRS(), MMDDYYDate, pattern_1)));

        } else
        {
            // CSI templates take no FE/SL argument: {0} is the date and {1} is the pattern.
            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getCSI_VFRAME_DRIVER_STDOUT_LOG(),
                                            MMDDYYDate,
                                            pattern_1)));
            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getCSI_VFRAME_DRIVER_ERROR_LOG(),
                                            MMDDYYDate,
                                            pattern_1)));

            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getCSI_RAWTRAFFIC(), MMDDYYDate, pattern_1)));

            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getCSI_VSI_TEMPLATE(), MMDDYYDate, pattern_1)));

            this.deleteFile(
                            Paths.get(MessageFormat.format(vFrameProperties.getCSI_VSM_TEMPLATE(), MMDDYYDate, pattern_1)));

            this.deleteFile(Paths.get(MessageFormat.format(vFrameProperties.getCSI_VRS(), MMDDYYDate, pattern_1)));

        }

        // The error and move templates take only the date. The process directory is used
        // unformatted, matching how the file is moved there in processVFrameFile.
        this.deleteFile(
                        Paths.get(MessageFormat.format(vFrameProperties.getVFRAME_ERROR(), MMDDYYDate)
                                        + VFrameUtil.getOSPathSeparator() + VFrameFileName));
        this.deleteFile(Paths.get(vFrameProperties.getVFRAME_Process() + VFrameUtil.getOSPathSeparator()
                        + VFrameFileName));
        this.deleteFile(
                        Paths.get(MessageFormat.format(vFrameProperties.getVFRAME_MOVE(), MMDDYYDate)
                                        + VFrameUtil.getOSPathSeparator() + VFrameFileName));
    }

    /**
     * Creates the dated folders under PROJECT: three top-level ones and a VServices/<date> tree
     * with JAVA, WebServices, their RawTraffic subfolders, Images, VSM and VFrameTransactionLogs.
     * Each parent comes before its children, so the order holds even if mkDirMMDDYY creates one
     * level at a time. The folder names are fixed strings, independent of the VFRAME_ERROR and
     * VFRAME_BACKUP templates used elsewhere.
     */
    private void makeDirectoriesIfNeeded(VFrameProperties vFrameProperties,
                    String VFrameFileName)
    {
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VFRAME_Driver_Logs"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName));
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VFRAME_Error"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName));
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VFRAME_Backup"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName));
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName));
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "JAVA");
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "WebServices");
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "JAVA" + VFrameUtil.getOSPathSeparator() + "RawTraffic");
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "WebServices" + VFrameUtil.getOSPathSeparator()
                        + "RawTraffic");
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "Images");
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "VSM");
        VFrameUtil.mkDirMMDDYY(vFrameProperties.getPROJECT() + VFrameUtil.getOSPathSeparator() + "VServices"
                        + VFrameUtil.getOSPathSeparator() + VFrameUtil.getMMDDYYDate(VFrameFileName)
                        + VFrameUtil.getOSPathSeparator() + "VFrameTransactionLogs");
    }

    /**
     * Case-sensitive prefix test: "vframe_01_x.log" and "BEST_x.log" count as Java logs. Any other
     * name, "CSI_x.log" or "FESBE_x.log" for example, takes the CSI branch in cleanup and logger
     * setup.
     */
    private boolean isJavaTransactionLogFile(String VFrameLogFileName)
    {
        if (VFrameLogFileName.startsWith("vframe") || VFrameLogFileName.startsWith("BEST"))
        {
            return true;
        }

        return false;
    }

    /**
     * Log file names are built from the same templates and arguments as in cleanupPreviousRunFiles.
     * If the two ever diverge, stale logs from an earlier run would survive or be appended to.
     */
    private void initializeLoggers(String VFrameLogFileName,
                    VFrameProperties vFrameProperties)
    {
        String mmDDYYDate = VFrameUtil.getMMDDYYDate(VFrameLogFileName);
        String pattern_RawTrafficPattern = VFrameUtil.getRawTrafficPattern(VFrameLogFileName);

        String stdOutLogFileName = null;
        String stdErrorLogFileName = null;

        String feOrSL = VFrameUtil.getFESL(VFrameLogFileName);
        if (this.isJavaTransactionLogFile(VFrameLogFileName))
        {
            stdOutLogFileName = MessageFormat.format(vFrameProperties.getVFRAME_DRIVER_STDOUT_LOG(),
                            mmDDYYDate,
                            feOrSL,
                            pattern_RawTrafficPattern);
            stdErrorLogFileName = MessageFormat.format(vFrameProperties.getVFRAME_DRIVER_ERROR_LOG(),
                            mmDDYYDate,
                            feOrSL,
                            pattern_RawTrafficPattern);
        } else
        {
            stdOutLogFileName = MessageFormat.format(vFrameProperties.getCSI_VFRAME_DRIVER_STDOUT_LOG(),
                            mmDDYYDate,
                            pattern_RawTrafficPattern);
            stdErrorLogFileName = MessageFormat.format(vFrameProperties.getCSI_VFRAME_DRIVER_ERROR_LOG(),
                            mmDDYYDate,
                            pattern_RawTrafficPattern);

            // For non-Java names that don't start with CSI, every "CSI" in the two built log paths
            // is replaced by the part of the name before the first underscore. For example,
            // "FESBE_a.log" and a template ".../CSI_{1}.log" give ".../FESBE_<pattern>.log".
            // String.replace replaces each occurrence, including any in the directory part. A name
            // with no underscore supplies itself whole, because split then returns one element.
            if (!VFrameLogFileName.startsWith("CSI"))
            {
                // SLFE* -> SLFE, FESBE -> FESBE etc
                String filename[] = VFrameLogFileName.split("_");

                stdOutLogFileName = stdOutLogFileName.replace("CSI", filename[0]);
                stdErrorLogFileName = stdErrorLogFileName.replace("CSI", filename[0]);

            }
        }

        // The fields are assigned before the info call below, which is the first use of
        // LOGGER_DEBUG in a run.
        LOGGER_ERROR = VFrameStdErrorLogger.initializeLogger(stdErrorLogFileName);
        LOGGER_DEBUG = VFrameStdOutLogger.initializeLogger(stdOutLogFileName);

        LOGGER_DEBUG.info("VFrameDriver.initializeLoggers() - 1: stdOutLogFileName/stdErrorLogFileName::"
                        + stdOutLogFileName + "/" + stdErrorLogFileName);

    }

    /**
     * Fills the template's {0} with the date taken from the file name. It is used for both the
     * move and the error destinations.
     */
    private String getVFrameMoveDir(String VFrameFileName,
                    String vFrameMove)
    {

        String pattern_0_MMDDYY = VFrameUtil.getMMDDYYDate(VFrameFileName);

        return MessageFormat.format(vFrameMove, pattern_0_MMDDYY);

    }

    /**
     * The destination is the directory plus separator plus the source's own file name, and
     * REPLACE_EXISTING overwrites a file of that name. The directory itself is not created here;
     * Files.move throws if it is absent. Any failure is rethrown with both paths and the original
     * cause attached.
     */
    private void moveFile(File fileFromOriginalFolder,
                    String copyToDir) throws Exception
    {

        String fileName = fileFromOriginalFolder.getName(); // get file name from full abs path to use in destination to keep same file name

        Path originalDirFilenamePath = fileFromOriginalFolder.toPath();

        File copyToDirFilename = new File(copyToDir + VFrameUtil.getOSPathSeparator() + fileName);

        Path copyToDirFilePath = copyToDirFilename.toPath();

        try
        {
            Files.move(originalDirFilenamePath,
                            copyToDirFilePath,
                            StandardCopyOption.REPLACE_EXISTING);

            // Logs through LOGGER_DEBUG, so the loggers must be open before any move succeeds.
            LOGGER_DEBUG.info("VFrameDriver.moveFile() - 1 file moved!:: originalDirFilenamePath/copyToDirFilePath"
                            + originalDirFilenamePath + "/" + copyToDirFilePath);

        } catch (Exception e)
        {
            throw new Exception("VFrameDriver.moveFile() - 2 file couldn't be moved!:: originalDirFilenamePath/copyToDirFilePath"
                            + originalDirFilenamePath + "/" + copyToDirFilePath + e.getMessage(),
                            e);
        }

    }

    /**
     * Works like moveFile but copies, leaving the source in place for the move that follows. It
     * also formats the directory template with the file's date itself, while moveFile expects a
     * ready directory.
     */
    private void backupFile(File fileFromOriginalFolder,
                    String copyToDirTemp) throws Exception
    {

        String fileName = fileFromOriginalFolder.getName(); // get file name from full abs path to use in destination to keep same file name
        Path originalDirFilenamePath = fileFromOriginalFolder.toPath();
        String MMDDYYDate = VFrameUtil.getMMDDYYDate(fileName);
        String copyToDir = MessageFormat.format(copyToDirTemp, MMDDYYDate);

        File copyToDirFilename = new File(copyToDir + VFrameUtil.getOSPathSeparator() + fileName);

        Path copyToDirFilePath = copyToDirFilename.toPath();

        try
        {
            Files.copy(originalDirFilenamePath,
                            copyToDirFilePath,
                            StandardCopyOption.REPLACE_EXISTING);

            LOGGER_DEBUG.info("VFrameDriver.copyFile() - 1 file copied to backup folder!:: originalDirFilenamePath/copyToDirFilePath"
                            + originalDirFilenamePath + "/" + copyToDirFilePath);

        } catch (Exception e)
        {
            throw new Exception("VFrameDriver.copyFile() - 2 file couldn't be copied to backup folder!:: originalDirFilenamePath/copyToDirFilePath"
                            + originalDirFilenamePath + "/" + copyToDirFilePath + e.getMessage(),
                            e);
        }

    }

    /**
     * Builds a recorder from a long positional argument list, so the order must match the
     * VFrameRecorder constructor exactly. Many arguments are Strings, and swapping two still
     * compiles but routes values to the wrong parameters. The recorder gets this instance's
     * loggers, so its output lands in the same per-file logs. It also gets the process directory
     * and the absolute path of the File this driver was given.
     */
    private boolean processSingleFile(VFrameProperties vFrameProperties,
                    File vFrameLog)
    {

        // @formatter:off

        VFrameRecorder vFrameRecorder = new VFrameRecorder( vFrameProperties.getROOT(),
                                                            vFrameProperties.getSIMPATH(),
                                                            vFrameProperties.getPROJECT(),
                                                            vFrameProperties.getVSM_TEMPLATE(),
                                                            vFrameProperties.getVSI_TEMPLATE(),
                                                            vFrameProperties.getVRS(),
                                                            vFrameProperties.getSCRIPT(),
                                                            vFrameProperties.getRAWTRAFFIC(),
                                                            vFrameProperties.getAGENT(),
                                                            vFrameLog.getName(),
                                                            vFrameProperties.getVRS_TEMPLATE(),
                                                            vFrameProperties.getVFRAME_RECORDER_TIME_WAIT(),
                                                            /*CSI*/ vFrameProperties.getCSI_RECORDER_PORT(),
                                                            vFrameProperties.getCSI_SERVICE_PORT(),
                                                            vFrameProperties.getCSI_VSM_TEMPLATE(),
                                                            vFrameProperties.getCSI_VSI_TEMPLATE(),
                                                            vFrameProperties.getCSI_RAWTRAFFIC(),
                                                            vFrameProperties.getCSI_VRS(),
                                                            vFrameProperties.getCSI_VRS_TEMPLATE(),
                                                            vFrameProperties.getCSI_SERVICE_HOST(),/*File transaction log per directory*/
                                                            vFrameProperties.getVFRAME_Process() ,  /*JAVA*/
                                                            vFrameProperties.getSIM_VM_OPTIONS(),
                                                            vFrameProperties.getCSI_SIM_NAME(),
                                                            vFrameProperties.getJAVA_SIM_NAME(),
                                                            vFrameProperties.getJAVA_SIM_PORT(),
                                                            this.LOGGER_ERROR,
                                                            this.LOGGER_DEBUG,
                                                            vFrameProperties.getCSI_SIM_PORT(),
                                                            vFrameLog.getAbsolutePath(),
                                                            vFrameProperties.getSIM_MIN_MEM(),
                                                            vFrameProperties.getSIM_MAX_MEM(),
                                                            // for CSIREST we require following
                                                            vFrameProperties.getCSIREST_RECORDER_PORT(),
                                                            vFrameProperties.getCSIREST_SERVICE_PORT(),
                                                            vFrameProperties.getCSIREST_VSM_TEMPLATE(),
                                                            vFrameProperties.getCSIREST_VSI_TEMPLATE(),
                                                            vFrameProperties.getCSIREST_RAWTRAFFIC(),
                                                            vFrameProperties.getCSIREST_VRS(),
                                                            vFrameProperties.getCSIREST_VRS_TEMPLATE(),
                                                            vFrameProperties.getCSIREST_SERVICE_HOST(),
                                                            vFrameProperties.getCSIREST_SIM_NAME(),
                                                            vFrameProperties.getCSIREST_SIM_PORT(),
                                                            //OTHERWS_* configurations
                                                            vFrameProperties.getOTHERWS_RECORDER_PORT(),
                                                            vFrameProperties.getOTHERWS_SERVICE_PORT(),
                                                            vFrameProperties.getOTHERWS_VSM_TEMPLATE(),
                                                            vFrameProperties.getOTHERWS_VSI_TEMPLATE(),
                                                            vFrameProperties.getOTHERWS_RAWTRAFFIC(),
                                                            vFrameProperties.getOTHERWS_VRS(),
                                                            vFrameProperties.getOTHERWS_VRS_TEMPLATE(),
                                                            vFrameProperties.getOTHERWS_SERVICE_HOST(),
                                                            vFrameProperties.getOTHERWS_SIM_NAME(),
                                                            vFrameProperties.getOTHERWS_SIM_PORT());

        // Starts as false, so an exception from the recorder yields a failure result and the
        // caller sends the file to the error directory.
        boolean isFileProcessed = false;
        // @formatter:on   
        try
        {
            LOGGER_DEBUG.info(
                            "VFrameDriver.processSingleFile() - 1 vFrameLog before calling vFrameRecorder.procesVFrame()::"
                                            + vFrameLog);

            isFileProcessed = vFrameRecorder.procesVFrame();

            LOGGER_DEBUG.info("VFrameDriver.processSingleFile() - 2 vFrameLog after calling vFrameRecorder.procesVFrame()::"
                            + vFrameLog + ":: isFileProcessed::" + isFileProcessed);
        } catch (Exception e)
        {
            // Logged, not rethrown; the false result is the only signal processVFrameFile
            // receives.
            LOGGER_ERROR.log(Level.SEVERE,
                            "VFrameDriver.processSingleFile() - 3 vFrameRecorder.procesVFrame() exception:"
                                            + e.getMessage() + " ::logFile::" + vFrameLog);
        }

        return isFileProcessed;

    }
    
    /**
     * Static and unconnected to the instance state. It reads a file at a fixed path and appends
     * the content it read back onto the same file four times, each copy preceded by a newline. The
     * content is read once before writing, so each pass appends the original text, not the growing
     * file: the file ends as the original followed by four copies.
     */
    public static void processVFrameLines() throws Exception
    {
        String fileName = "C:/stubbing/branches/b1608/1608_p1_Grid_On/1608_myATT_Recording_GridOn/1608_myATT_Recording_GridOn/VFRAME_Read/vframe_01_160819_1201.log.1.log";
        // The whole file is held in memory at once; new String uses the platform default charset,
        // and so does FileWriter.
        byte[] vrsBytes = Files.readAllBytes(Paths.get(fileName));
        String content = new String(vrsBytes);
        
        
        FileWriter f = null;
        BufferedWriter b = null;
        PrintWriter p = null;
        try
        {
            // The second argument opens the file in append mode, so the existing content stays and
            // the copies follow it.
            f = new FileWriter(fileName,true);
            b = new BufferedWriter(f);
            p = new PrintWriter(b);
            for(int index=0; index<4;index++){
                p.println("\n" + content);
                // Prints the pass number, 0 to 3, to standard output after each copy is written.
                System.out.println("index:" + index);
            }      
        } finally
        {
            try
            {
                // Closing the PrintWriter flushes the buffered text to the file. IOExceptions from
                // the closes below are ignored.
                p.close();
                b.close();
                f.close();
            } catch (IOException e)
            {
              
            }

        }

    }

    /**
     * The setters replace the stored values without touching the loggers or any files; the new
     * values take effect on the next processVFrameFile call.
     */
    public String getCsiOrJava()
    {
        return csiOrJava;
    }

    public void setCsiOrJava(String csiOrJava)
    {
        this.csiOrJava = csiOrJava;
    }

    public File getvFrameLog()
    {
        return vFrameLog;
    }

    public void setvFrameLog(File vFrameLog)
    {
        this.vFrameLog = vFrameLog;
    }

    public VFrameProperties getvFrameProperties()
    {
        return vFrameProperties;
    }

    public void setvFrameProperties(VFrameProperties vFrameProperties)
    {
        this.vFrameProperties = vFrameProperties;
    }

}
