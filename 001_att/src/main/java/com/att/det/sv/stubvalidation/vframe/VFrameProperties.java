/*
 * Holds one configuration snapshot as a mutable bean. Most values are strings, grouped into an
 * unprefixed base set and the CSI_, CSIREST_ and OTHERWS_ sets, and sit beside a few int settings,
 * a flag and a name-to-Integer map. Callers fill it through the setters and read it back through
 * the getters; no accessor validates, converts or cross-checks anything, so each value comes back
 * exactly as stored, null included. toString dumps almost every field on its own line, and clone
 * makes a field-by-field copy that still shares the map. Nothing is synchronized, so threads that
 * share one instance must coordinate outside it.
 */
package com.att.det.sv.stubvalidation.vframe;

import java.util.Map;

/**
 * Implementing Cloneable is what lets the inherited Object.clone used by clone() copy the fields
 * instead of throwing CloneNotSupportedException.
 */
public class VFrameProperties implements Cloneable {

    /**
     * The unprefixed base group; like every String and the map here, these start as null because
     * no constructor or initializer assigns them.
     */
    private String ROOT;
    private String SIMPATH;
    /**
     * The memory bounds are kept as raw strings, not numbers, so any parsing or unit handling is
     * left to whoever reads them.
     */
    private String SIM_MIN_MEM;
    private String SIM_MAX_MEM;
    private String PROJECT;
    private String VSM_TEMPLATE;
    private String VSI_TEMPLATE;
    private String VRS;
    private String VRS_TEMPLATE;
    private String SCRIPT;
    private String RAWTRAFFIC;
    private String AGENT;
    private String VFRAME_READ;
    private String VFRAME_MOVE;
    private String VFRAME_Process;
    private String VFRAME_DRIVER_STDOUT_LOG;
    private String VFRAME_DRIVER_ERROR_LOG;
    private String VFRAME_ERROR;
    private String VFRAME_BACKUP;

    /**
     * Starts at 1 rather than the int default of 0, so a caller that never sets it still reads 1;
     * the next two ints follow the same rule.
     */
    private int VFRAME_DRIVER_CHECK_FILE_SYSTEM = 1;
    private int VFRAME_DRIVER_TIME_REST = 1;
    private int VFRAME_RECORDER_TIME_WAIT = 1;

    /**
     * The CSI_, CSIREST_ and OTHERWS_ groups repeat the same kinds of setting: recorder and
     * service port, service host, three templates, raw traffic, VRS and two driver logs. CSIREST_
     * and OTHERWS_ also hold SIM_NAME and SIM_PORT inline, while CSI_SIM_NAME and CSI_SIM_PORT are
     * declared further down.
     */
    private String CSI_RECORDER_PORT;
    /**
     * Ports here are strings, so a value such as "8080" must be parsed by the reader, and a
     * non-numeric string is stored without complaint.
     */
    private String CSI_SERVICE_PORT;
    private String CSI_SERVICE_HOST;
    private String CSI_VSM_TEMPLATE;
    private String CSI_VSI_TEMPLATE;
    private String CSI_RAWTRAFFIC;
    private String CSI_VRS;
    private String CSI_VRS_TEMPLATE;
    private String CSI_VFRAME_DRIVER_STDOUT_LOG;
    private String CSI_VFRAME_DRIVER_ERROR_LOG;

    /**
     * The CSIREST_ group is independent of the CSI_ group; setting a field in one never fills or
     * overrides its counterpart in the other.
     */
    private String CSIREST_RECORDER_PORT;
    private String CSIREST_SERVICE_PORT;
    private String CSIREST_SERVICE_HOST;
    private String CSIREST_VSM_TEMPLATE;
    private String CSIREST_VSI_TEMPLATE;
    private String CSIREST_RAWTRAFFIC;
    private String CSIREST_VRS;
    private String CSIREST_VRS_TEMPLATE;
    private String CSIREST_VFRAME_DRIVER_STDOUT_LOG;
    private String CSIREST_VFRAME_DRIVER_ERROR_LOG;
    private String CSIREST_SIM_NAME;
    private String CSIREST_SIM_PORT;

    /**
     * The OTHERWS_ group follows the same independence rule; each of its twelve fields has its own
     * getter and setter and nothing else.
     */
    private String OTHERWS_RECORDER_PORT;
    private String OTHERWS_SERVICE_PORT;
    private String OTHERWS_SERVICE_HOST;
    private String OTHERWS_VSM_TEMPLATE;
    private String OTHERWS_VSI_TEMPLATE;
    private String OTHERWS_RAWTRAFFIC;
    private String OTHERWS_VRS;
    private String OTHERWS_VRS_TEMPLATE;
    private String OTHERWS_VFRAME_DRIVER_STDOUT_LOG;
    private String OTHERWS_VFRAME_DRIVER_ERROR_LOG;
    private String OTHERWS_SIM_NAME;
    private String OTHERWS_SIM_PORT;





    /**
     * PROJECTS and PROJECT are separate fields with separate accessors; neither is derived from or
     * kept in step with the other.
     */
    private String  PROJECTS;
    /**
     * Stored verbatim as one string; splitting it into individual options is left to the caller.
     */
    private String SIM_VM_OPTIONS;

    private String CSI_SIM_NAME;
    private String CSI_SIM_PORT;

    /**
     * This single name/port pair lives apart from javaSIMNameAndPort; setting one never updates
     * the other, so the two can disagree.
     */
    private String JAVA_SIM_NAME;
    private String JAVA_SIM_PORT;

    /**
     * Defaults to 6 when never set. Nothing in this class compares the map size or any other count
     * against it.
     */
    private int MAX_SIM_COUNT = 6;

    /**
     * Starts false and is changed only through setiSIMPortAndSIMNamesSet; no other method in this
     * class reads or writes it.
     */
    private boolean  iSIMPortAndSIMNamesSet;


    /**
     * Maps a name to an Integer port, unlike the String ports above; null until
     * setJavaSIMNameAndPort is called.
     */
    private Map<String, Integer> javaSIMNameAndPort;


    /**
     * Like every String getter here, this returns the stored value unchanged, or null if its
     * setter was never called.
     */
    public String getROOT() {
        return ROOT;
    }

    /**
     * Like every setter here, this overwrites the previous value unconditionally; passing null
     * clears it.
     */
    public void setROOT(String rOOT) {
        ROOT = rOOT;
    }



    public String getSIMPATH() {
        return SIMPATH;
    }

    public void setSIMPATH(String sIMPATH) {
        SIMPATH = sIMPATH;
    }

    public String getPROJECT() {
        return PROJECT;
    }

    public void setPROJECT(String pROJECT) {
        PROJECT = pROJECT;
    }

    public String getVSM_TEMPLATE() {
        return VSM_TEMPLATE;
    }

    public void setVSM_TEMPLATE(String vSM_TEMPLATE) {
        VSM_TEMPLATE = vSM_TEMPLATE;
    }

    public String getVSI_TEMPLATE() {
        return VSI_TEMPLATE;
    }

    public void setVSI_TEMPLATE(String vSI_TEMPLATE) {
        VSI_TEMPLATE = vSI_TEMPLATE;
    }

    public String getVRS() {
        return VRS;
    }

    public void setVRS(String vRS) {
        VRS = vRS;
    }

    public String getSCRIPT() {
        return SCRIPT;
    }

    public void setSCRIPT(String sCRIPT) {
        SCRIPT = sCRIPT;
    }

    public String getRAWTRAFFIC() {
        return RAWTRAFFIC;
    }

    public void setRAWTRAFFIC(String rAWTRAFFIC) {
        RAWTRAFFIC = rAWTRAFFIC;
    }

    public String getAGENT() {
        return AGENT;
    }

    public void setAGENT(String aGENT) {
        AGENT = aGENT;
    }

    public String getVFRAME_READ() {
        return VFRAME_READ;
    }

    public void setVFRAME_READ(String vFRAME_READ) {
        VFRAME_READ = vFRAME_READ;
    }

    public String getVFRAME_MOVE() {
        return VFRAME_MOVE;
    }

    public void setVFRAME_MOVE(String vFRAME_MOVE) {
        VFRAME_MOVE = vFRAME_MOVE;
    }

    public String getVFRAME_Process() {
        return VFRAME_Process;
    }

    public void setVFRAME_Process(String vFRAME_Process) {
        VFRAME_Process = vFRAME_Process;
    }

    public String getVRS_TEMPLATE() {
        return VRS_TEMPLATE;
    }

    public void setVRS_TEMPLATE(String vRS_TEMPLATE) {
        VRS_TEMPLATE = vRS_TEMPLATE;
    }

    public String getVFRAME_DRIVER_STDOUT_LOG() {
        return VFRAME_DRIVER_STDOUT_LOG;
    }

    public void setVFRAME_DRIVER_STDOUT_LOG(String vFRAME_DRIVER_STDOUT_LOG) {
        VFRAME_DRIVER_STDOUT_LOG = vFRAME_DRIVER_STDOUT_LOG;
    }

    public String getVFRAME_DRIVER_ERROR_LOG() {
        return VFRAME_DRIVER_ERROR_LOG;
    }

    public void setVFRAME_DRIVER_ERROR_LOG(String vFRAME_DRIVER_ERROR_LOG) {
        VFRAME_DRIVER_ERROR_LOG = vFRAME_DRIVER_ERROR_LOG;
    }

    public String getVFRAME_ERROR() {
        return VFRAME_ERROR;
    }

    public void setVFRAME_ERROR(String vFRAME_ERROR) {
        VFRAME_ERROR = vFRAME_ERROR;
    }

    public String getVFRAME_BACKUP() {
        return VFRAME_BACKUP;
    }

    public void setVFRAME_BACKUP(String vFRAME_BACKUP) {
        VFRAME_BACKUP = vFRAME_BACKUP;
    }

    /**
     * The int getters never return null; an unset one returns its initializer value, 1 for these
     * three.
     */
    public int getVFRAME_DRIVER_CHECK_FILE_SYSTEM() {
        return VFRAME_DRIVER_CHECK_FILE_SYSTEM;
    }

    /**
     * Accepts any int, including 0 or negatives; there is no range check.
     */
    public void setVFRAME_DRIVER_CHECK_FILE_SYSTEM(int vFRAME_DRIVER_CHECK_FILE_SYSTEM) {
        VFRAME_DRIVER_CHECK_FILE_SYSTEM = vFRAME_DRIVER_CHECK_FILE_SYSTEM;
    }

    public int getVFRAME_DRIVER_TIME_REST() {
        return VFRAME_DRIVER_TIME_REST;
    }

    public void setVFRAME_DRIVER_TIME_REST(int vFRAME_DRIVER_TIME_REST) {
        VFRAME_DRIVER_TIME_REST = vFRAME_DRIVER_TIME_REST;
    }

    public int getVFRAME_RECORDER_TIME_WAIT() {
        return VFRAME_RECORDER_TIME_WAIT;
    }

    public void setVFRAME_RECORDER_TIME_WAIT(int vFRAME_RECORDER_TIME_WAIT) {
        VFRAME_RECORDER_TIME_WAIT = vFRAME_RECORDER_TIME_WAIT;
    }

    public String getCSI_RECORDER_PORT() {
        return CSI_RECORDER_PORT;
    }

    public void setCSI_RECORDER_PORT(String cSI_RECORDER_PORT) {
        CSI_RECORDER_PORT = cSI_RECORDER_PORT;
    }

    public String getCSI_SERVICE_PORT() {
        return CSI_SERVICE_PORT;
    }

    public void setCSI_SERVICE_PORT(String cSI_SERVICE_PORT) {
        CSI_SERVICE_PORT = cSI_SERVICE_PORT;
    }

    public String getCSI_VSM_TEMPLATE() {
        return CSI_VSM_TEMPLATE;
    }

    public void setCSI_VSM_TEMPLATE(String cSI_VSM_TEMPLATE) {
        CSI_VSM_TEMPLATE = cSI_VSM_TEMPLATE;
    }

    public String getCSI_VSI_TEMPLATE() {
        return CSI_VSI_TEMPLATE;
    }

    public void setCSI_VSI_TEMPLATE(String cSI_VSI_TEMPLATE) {
        CSI_VSI_TEMPLATE = cSI_VSI_TEMPLATE;
    }

    public String getCSI_RAWTRAFFIC() {
        return CSI_RAWTRAFFIC;
    }

    public void setCSI_RAWTRAFFIC(String cSI_RAWTRAFFIC) {
        CSI_RAWTRAFFIC = cSI_RAWTRAFFIC;
    }

    public String getCSI_VRS() {
        return CSI_VRS;
    }

    public void setCSI_VRS(String cSI_VRS) {
        CSI_VRS = cSI_VRS;
    }

    public String getCSI_VRS_TEMPLATE() {
        return CSI_VRS_TEMPLATE;
    }

    public void setCSI_VRS_TEMPLATE(String cSI_VRS_TEMPLATE) {
        CSI_VRS_TEMPLATE = cSI_VRS_TEMPLATE;
    }

    public String getCSI_VFRAME_DRIVER_STDOUT_LOG() {
        return CSI_VFRAME_DRIVER_STDOUT_LOG;
    }

    public void setCSI_VFRAME_DRIVER_STDOUT_LOG(String cSI_VFRAME_DRIVER_STDOUT_LOG) {
        CSI_VFRAME_DRIVER_STDOUT_LOG = cSI_VFRAME_DRIVER_STDOUT_LOG;
    }

    public String getCSI_VFRAME_DRIVER_ERROR_LOG() {
        return CSI_VFRAME_DRIVER_ERROR_LOG;
    }

    public void setCSI_VFRAME_DRIVER_ERROR_LOG(String cSI_VFRAME_DRIVER_ERROR_LOG) {
        CSI_VFRAME_DRIVER_ERROR_LOG = cSI_VFRAME_DRIVER_ERROR_LOG;
    }


    public String getCSI_SERVICE_HOST() {
        return CSI_SERVICE_HOST;
    }

    public void setCSI_SERVICE_HOST(String cSI_SERVICE_HOST) {
        CSI_SERVICE_HOST = cSI_SERVICE_HOST;
    }

    public String getPROJECTS() {
        return PROJECTS;
    }

    public void setPROJECTS(String pROJECTS) {
        PROJECTS = pROJECTS;
    }

    public String getSIM_VM_OPTIONS() {
        return SIM_VM_OPTIONS;
    }

    public void setSIM_VM_OPTIONS(String sIM_VM_OPTIONS) {
        SIM_VM_OPTIONS = sIM_VM_OPTIONS;
    }

    public String getCSI_SIM_NAME() {
        return CSI_SIM_NAME;
    }

    public void setCSI_SIM_NAME(String cSI_SIM_NAME) {
        CSI_SIM_NAME = cSI_SIM_NAME;
    }

    public String getCSI_SIM_PORT() {
        return CSI_SIM_PORT;
    }

    public void setCSI_SIM_PORT(String cSI_SIM_PORT) {
        CSI_SIM_PORT = cSI_SIM_PORT;
    }

    public String getJAVA_SIM_NAME() {
        return JAVA_SIM_NAME;
    }

    public void setJAVA_SIM_NAME(String jAVA_SIM_NAME) {
        JAVA_SIM_NAME = jAVA_SIM_NAME;
    }

    public String getJAVA_SIM_PORT() {
        return JAVA_SIM_PORT;
    }

    public void setJAVA_SIM_PORT(String jAVA_SIM_PORT) {
        JAVA_SIM_PORT = jAVA_SIM_PORT;
    }

    /**
     * Returns 6 unless setMAX_SIM_COUNT has replaced it.
     */
    public int getMAX_SIM_COUNT() {
        return MAX_SIM_COUNT;
    }

    /**
     * Stores any int as given; a value of 0 or below is accepted.
     */
    public void setMAX_SIM_COUNT(int mAX_SIM_COUNT) {
        MAX_SIM_COUNT = mAX_SIM_COUNT;
    }


    /**
     * Reads the flag exactly as last stored by its setter, false if never set.
     */
    public boolean isiSIMPortAndSIMNamesSet() {
        return iSIMPortAndSIMNamesSet;
    }


    /**
     * The flag's only writer in this class; callers decide when to flip it.
     */
    public void setiSIMPortAndSIMNamesSet(boolean iSIMPortAndSIMNamesSet) {
        this.iSIMPortAndSIMNamesSet = iSIMPortAndSIMNamesSet;
    }


    /**
     * Returns the stored map reference itself, not a copy. Mutating the returned map changes this
     * object's state and, after clone(), the clone's state as well.
     */
    public Map<String, Integer> getJavaSIMNameAndPort() {
        return javaSIMNameAndPort;
    }


    /**
     * Keeps the caller's map reference, so later changes the caller makes to that map show through
     * getJavaSIMNameAndPort; null clears it.
     */
    public void setJavaSIMNameAndPort(Map<String, Integer> javaSIMNameAndPort) {
        this.javaSIMNameAndPort = javaSIMNameAndPort;
    }


    /**
     * Gives a debug dump rather than a parseable format; the map field is left out entirely.
     */
    @Override
    public String toString() {
        // Puts each field after a newline and a space, opening with the class name and "[" and
        // closing with "]". String concatenation prints an unset field as null: with only
        // ROOT="/opt" set, the output starts "VFrameProperties \n [ROOT=/opt\n SIMPATH=null". The
        // order differs from declaration order; for example, SIM_MAX_MEM and SIM_MIN_MEM come
        // after the flag.
        return "VFrameProperties \n [ROOT=" + ROOT + "\n SIMPATH=" + SIMPATH + "\n PROJECT=" + PROJECT
                + "\n VSM_TEMPLATE=" + VSM_TEMPLATE + "\n VSI_TEMPLATE=" + VSI_TEMPLATE + "\n VRS=" + VRS
                + "\n VRS_TEMPLATE=" + VRS_TEMPLATE + "\n SCRIPT=" + SCRIPT + "\n RAWTRAFFIC=" + RAWTRAFFIC
                + "\n AGENT=" + AGENT + "\n VFRAME_READ=" + VFRAME_READ + "\n VFRAME_MOVE=" + VFRAME_MOVE
                + "\n VFRAME_Process=" + VFRAME_Process + "\n VFRAME_DRIVER_STDOUT_LOG=" + VFRAME_DRIVER_STDOUT_LOG
                + "\n VFRAME_DRIVER_ERROR_LOG=" + VFRAME_DRIVER_ERROR_LOG + "\n VFRAME_ERROR=" + VFRAME_ERROR
                + "\n VFRAME_BACKUP=" + VFRAME_BACKUP + "\n VFRAME_DRIVER_CHECK_FILE_SYSTEM="
                + VFRAME_DRIVER_CHECK_FILE_SYSTEM + "\n VFRAME_DRIVER_TIME_REST=" + VFRAME_DRIVER_TIME_REST
                + "\n VFRAME_RECORDER_TIME_WAIT=" + VFRAME_RECORDER_TIME_WAIT + "\n CSI_RECORDER_PORT="
                + CSI_RECORDER_PORT + "\n CSI_SERVICE_PORT=" + CSI_SERVICE_PORT + "\n CSI_SERVICE_HOST="
                + CSI_SERVICE_HOST + "\n CSI_VSM_TEMPLATE=" + CSI_VSM_TEMPLATE + "\n CSI_VSI_TEMPLATE="
                + CSI_VSI_TEMPLATE + "\n CSI_RAWTRAFFIC=" + CSI_RAWTRAFFIC + "\n CSI_VRS=" + CSI_VRS
                + "\n CSI_VRS_TEMPLATE=" + CSI_VRS_TEMPLATE + "\n CSI_VFRAME_DRIVER_STDOUT_LOG="
                + CSI_VFRAME_DRIVER_STDOUT_LOG + "\n CSI_VFRAME_DRIVER_ERROR_LOG=" + CSI_VFRAME_DRIVER_ERROR_LOG
                + "\n PROJECTS=" + PROJECTS + "\n SIM_VM_OPTIONS=" + SIM_VM_OPTIONS + "\n CSI_SIM_NAME="
                + CSI_SIM_NAME + "\n CSI_SIM_PORT=" + CSI_SIM_PORT + "\n JAVA_SIM_NAME=" + JAVA_SIM_NAME
                + "\n JAVA_SIM_PORT=" + JAVA_SIM_PORT + "\n MAX_SIM_COUNT=" + MAX_SIM_COUNT
                + "\n iSIMPortAndSIMNamesSet=" + iSIMPortAndSIMNamesSet + "\n SIM_MAX_MEM=" + SIM_MAX_MEM
                + "\n SIM_MIN_MEM=" + SIM_MIN_MEM + "\n CSIREST_RECORDER_PORT=" + CSIREST_RECORDER_PORT
                + "\n CSIREST_SERVICE_PORT=" + CSIREST_SERVICE_PORT + "\n CSIREST_SERVICE_HOST="
                + CSIREST_SERVICE_HOST + "\n CSIREST_VSM_TEMPLATE=" + CSIREST_VSM_TEMPLATE + "\n CSIREST_VSI_TEMPLATE="
                + CSIREST_VSI_TEMPLATE + "\n CSIREST_RAWTRAFFIC=" + CSIREST_RAWTRAFFIC + "\n CSIREST_VRS="
                + CSIREST_VRS + "\n CSIREST_VRS_TEMPLATE=" + CSIREST_VRS_TEMPLATE
                + "\n CSIREST_VFRAME_DRIVER_STDOUT_LOG=" + CSIREST_VFRAME_DRIVER_STDOUT_LOG
                + "\n CSIREST_VFRAME_DRIVER_ERROR_LOG=" + CSIREST_VFRAME_DRIVER_ERROR_LOG + "\n CSIREST_SIM_NAME="
                + CSIREST_SIM_NAME + "\n CSIREST_SIM_PORT=" + CSIREST_SIM_PORT + "\n OTHERWS_RECORDER_PORT="
                + OTHERWS_RECORDER_PORT + "\n OTHERWS_SERVICE_PORT=" + OTHERWS_SERVICE_PORT
                + "\n OTHERWS_SERVICE_HOST=" + OTHERWS_SERVICE_HOST + "\n OTHERWS_VSM_TEMPLATE="
                + OTHERWS_VSM_TEMPLATE + "\n OTHERWS_VSI_TEMPLATE=" + OTHERWS_VSI_TEMPLATE
                + "\n OTHERWS_RAWTRAFFIC=" + OTHERWS_RAWTRAFFIC + "\n OTHERWS_VRS=" + OTHERWS_VRS
                + "\n OTHERWS_VRS_TEMPLATE=" + OTHERWS_VRS_TEMPLATE + "\n OTHERWS_VFRAME_DRIVER_STDOUT_LOG="
                + OTHERWS_VFRAME_DRIVER_STDOUT_LOG + "\n OTHERWS_VFRAME_DRIVER_ERROR_LOG="
                + OTHERWS_VFRAME_DRIVER_ERROR_LOG + "\n OTHERWS_SIM_NAME=" + OTHERWS_SIM_NAME
                + "\n OTHERWS_SIM_PORT=" + OTHERWS_SIM_PORT  + "]";
    }

    /**
     * Returns Object, so callers must cast the result back to VFrameProperties.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy. Ints and the flag are copied by value, and the
        // strings are shared but immutable, while the map is the same object in both copies.
        // Because the class implements Cloneable, this call does not throw for lack of that
        // interface.
        return super.clone();
    }

    /**
     * SIM_MIN_MEM's accessors sit after clone but behave like the others: return and store the raw
     * string.
     */
    public String getSIM_MIN_MEM() {
        return SIM_MIN_MEM;
    }

    public void setSIM_MIN_MEM(String sIM_MIN_MEM) {
        SIM_MIN_MEM = sIM_MIN_MEM;
    }

    /**
     * Returns the raw upper-bound string; nothing here checks it against SIM_MIN_MEM.
     */
    public String getSIM_MAX_MEM() {
        return SIM_MAX_MEM;
    }

    public void setSIM_MAX_MEM(String sIM_MAX_MEM) {
        SIM_MAX_MEM = sIM_MAX_MEM;
    }

    /**
     * The CSIREST_ accessors below are plain pass-throughs with no parsing, defaulting or fallback
     * to the CSI_ values.
     */
    public String getCSIREST_RECORDER_PORT() {
        return CSIREST_RECORDER_PORT;
    }

    public void setCSIREST_RECORDER_PORT(String cSIREST_RECORDER_PORT) {
        CSIREST_RECORDER_PORT = cSIREST_RECORDER_PORT;
    }

    public String getCSIREST_SERVICE_PORT() {
        return CSIREST_SERVICE_PORT;
    }

    public void setCSIREST_SERVICE_PORT(String cSIREST_SERVICE_PORT) {
        CSIREST_SERVICE_PORT = cSIREST_SERVICE_PORT;
    }

    public String getCSIREST_SERVICE_HOST() {
        return CSIREST_SERVICE_HOST;
    }

    public void setCSIREST_SERVICE_HOST(String cSIREST_SERVICE_HOST) {
        CSIREST_SERVICE_HOST = cSIREST_SERVICE_HOST;
    }

    public String getCSIREST_VSM_TEMPLATE() {
        return CSIREST_VSM_TEMPLATE;
    }

    public void setCSIREST_VSM_TEMPLATE(String cSIREST_VSM_TEMPLATE) {
        CSIREST_VSM_TEMPLATE = cSIREST_VSM_TEMPLATE;
    }

    public String getCSIREST_VSI_TEMPLATE() {
        return CSIREST_VSI_TEMPLATE;
    }

    public void setCSIREST_VSI_TEMPLATE(String cSIREST_VSI_TEMPLATE) {
        CSIREST_VSI_TEMPLATE = cSIREST_VSI_TEMPLATE;
    }

    public String getCSIREST_RAWTRAFFIC() {
        return CSIREST_RAWTRAFFIC;
    }

    public void setCSIREST_RAWTRAFFIC(String cSIREST_RAWTRAFFIC) {
        CSIREST_RAWTRAFFIC = cSIREST_RAWTRAFFIC;
    }

    public String getCSIREST_VRS() {
        return CSIREST_VRS;
    }

    public void setCSIREST_VRS(String cSIREST_VRS) {
        CSIREST_VRS = cSIREST_VRS;
    }

    public String getCSIREST_VRS_TEMPLATE() {
        return CSIREST_VRS_TEMPLATE;
    }

    public void setCSIREST_VRS_TEMPLATE(String cSIREST_VRS_TEMPLATE) {
        CSIREST_VRS_TEMPLATE = cSIREST_VRS_TEMPLATE;
    }

    public String getCSIREST_VFRAME_DRIVER_STDOUT_LOG() {
        return CSIREST_VFRAME_DRIVER_STDOUT_LOG;
    }

    public void setCSIREST_VFRAME_DRIVER_STDOUT_LOG(String cSIREST_VFRAME_DRIVER_STDOUT_LOG) {
        CSIREST_VFRAME_DRIVER_STDOUT_LOG = cSIREST_VFRAME_DRIVER_STDOUT_LOG;
    }

    public String getCSIREST_VFRAME_DRIVER_ERROR_LOG() {
        return CSIREST_VFRAME_DRIVER_ERROR_LOG;
    }

    public void setCSIREST_VFRAME_DRIVER_ERROR_LOG(String cSIREST_VFRAME_DRIVER_ERROR_LOG) {
        CSIREST_VFRAME_DRIVER_ERROR_LOG = cSIREST_VFRAME_DRIVER_ERROR_LOG;
    }

    public String getCSIREST_SIM_NAME() {
        return CSIREST_SIM_NAME;
    }

    public void setCSIREST_SIM_NAME(String cSIREST_SIM_NAME) {
        CSIREST_SIM_NAME = cSIREST_SIM_NAME;
    }

    /**
     * Returns the port as a string, null if unset; it is not looked up in or added to
     * javaSIMNameAndPort.
     */
    public String getCSIREST_SIM_PORT() {
        return CSIREST_SIM_PORT;
    }

    public void setCSIREST_SIM_PORT(String cSIREST_SIM_PORT) {
        CSIREST_SIM_PORT = cSIREST_SIM_PORT;
    }

    /**
     * The OTHERWS_ accessors follow the same pass-through pattern as the CSIREST_ ones.
     */
    public String getOTHERWS_RECORDER_PORT() {
        return OTHERWS_RECORDER_PORT;
    }

    public void setOTHERWS_RECORDER_PORT(String oTHERWS_RECORDER_PORT) {
        OTHERWS_RECORDER_PORT = oTHERWS_RECORDER_PORT;
    }

    public String getOTHERWS_SERVICE_PORT() {
        return OTHERWS_SERVICE_PORT;
    }

    public void setOTHERWS_SERVICE_PORT(String oTHERWS_SERVICE_PORT) {
        OTHERWS_SERVICE_PORT = oTHERWS_SERVICE_PORT;
    }

    public String getOTHERWS_SERVICE_HOST() {
        return OTHERWS_SERVICE_HOST;
    }

    public void setOTHERWS_SERVICE_HOST(String oTHERWS_SERVICE_HOST) {
        OTHERWS_SERVICE_HOST = oTHERWS_SERVICE_HOST;
    }

    public String getOTHERWS_VSM_TEMPLATE() {
        return OTHERWS_VSM_TEMPLATE;
    }

    public void setOTHERWS_VSM_TEMPLATE(String oTHERWS_VSM_TEMPLATE) {
        OTHERWS_VSM_TEMPLATE = oTHERWS_VSM_TEMPLATE;
    }

    public String getOTHERWS_VSI_TEMPLATE() {
        return OTHERWS_VSI_TEMPLATE;
    }

    public void setOTHERWS_VSI_TEMPLATE(String oTHERWS_VSI_TEMPLATE) {
        OTHERWS_VSI_TEMPLATE = oTHERWS_VSI_TEMPLATE;
    }

    public String getOTHERWS_RAWTRAFFIC() {
        return OTHERWS_RAWTRAFFIC;
    }

    public void setOTHERWS_RAWTRAFFIC(String oTHERWS_RAWTRAFFIC) {
        OTHERWS_RAWTRAFFIC = oTHERWS_RAWTRAFFIC;
    }

    public String getOTHERWS_VRS() {
        return OTHERWS_VRS;
    }

    public void setOTHERWS_VRS(String oTHERWS_VRS) {
        OTHERWS_VRS = oTHERWS_VRS;
    }

    public String getOTHERWS_VRS_TEMPLATE() {
        return OTHERWS_VRS_TEMPLATE;
    }

    public void setOTHERWS_VRS_TEMPLATE(String oTHERWS_VRS_TEMPLATE) {
        OTHERWS_VRS_TEMPLATE = oTHERWS_VRS_TEMPLATE;
    }

    public String getOTHERWS_VFRAME_DRIVER_STDOUT_LOG() {
        return OTHERWS_VFRAME_DRIVER_STDOUT_LOG;
    }

    public void setOTHERWS_VFRAME_DRIVER_STDOUT_LOG(String oTHERWS_VFRAME_DRIVER_STDOUT_LOG) {
        OTHERWS_VFRAME_DRIVER_STDOUT_LOG = oTHERWS_VFRAME_DRIVER_STDOUT_LOG;
    }

    public String getOTHERWS_VFRAME_DRIVER_ERROR_LOG() {
        return OTHERWS_VFRAME_DRIVER_ERROR_LOG;
    }

    public void setOTHERWS_VFRAME_DRIVER_ERROR_LOG(String oTHERWS_VFRAME_DRIVER_ERROR_LOG) {
        OTHERWS_VFRAME_DRIVER_ERROR_LOG = oTHERWS_VFRAME_DRIVER_ERROR_LOG;
    }

    public String getOTHERWS_SIM_NAME() {
        return OTHERWS_SIM_NAME;
    }

    public void setOTHERWS_SIM_NAME(String oTHERWS_SIM_NAME) {
        OTHERWS_SIM_NAME = oTHERWS_SIM_NAME;
    }

    public String getOTHERWS_SIM_PORT() {
        return OTHERWS_SIM_PORT;
    }

    /**
     * Nothing stops two groups from holding the same port string, because no setter compares
     * values across groups.
     */
    public void setOTHERWS_SIM_PORT(String oTHERWS_SIM_PORT) {
        OTHERWS_SIM_PORT = oTHERWS_SIM_PORT;
    }








}
