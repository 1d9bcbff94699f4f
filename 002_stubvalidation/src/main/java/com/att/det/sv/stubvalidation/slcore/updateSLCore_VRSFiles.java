package com.att.det.sv.stubvalidation.slcore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ini4j.Ini;
import org.ini4j.Profile;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@SuppressWarnings("serial")
public class updateSLCore_VRSFiles extends Properties
{
    public Vector lineData = new Vector(0, 1);
    public Vector keyData = new Vector(0, 1);

    private static List<String> backendList = new ArrayList<String>();
    private final static String newline = "\n";
    String gsVRSFolder = "";
    String gsStubSrvIP = "";
    static String gsPortProjectName = "";
    String gsLisaProjectPath = "";
    int beCount = 0;
    String lsCurrentDir = "";
    String beListString = "";

    HashMap<String,String> hmListenPort = new HashMap<String, String>();
    static String portFILENAME = "portList";
    
    static Ini iniPortList;

    public void updateSlCore(String prmSLCoreFile, String prmVRSFolder, String prmStubSrvIP, String lsPortProjectName, String paramPortFilePath) throws IOException
    {

        gsVRSFolder = prmVRSFolder;
        gsStubSrvIP = prmStubSrvIP;
        gsPortProjectName = lsPortProjectName;
        
        lsCurrentDir = System.getProperty("user.dir");

        String portFILENAME = paramPortFilePath + "/" + updateSLCore_VRSFiles.portFILENAME;
        System.out.println("portFILENAME =  " + portFILENAME);

        initializeVariables();
        try
        {
            iniPortList = new Ini(new FileReader(portFILENAME));
            InputStream inStream = new FileInputStream(prmSLCoreFile);

            int limit;
            int keyLen;
            char c = 0;
            boolean precedingBackslash;

            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "ISO-8859-1"));

            String line;
            while ((line = reader.readLine()) != null)
            {

                // 1. check for blank or comment line
                limit = line.length();
                keyLen = 0;
                while (keyLen < limit && Character.isWhitespace(c = line.charAt(keyLen)))
                {
                    keyLen++;
                }

                if (limit - keyLen == 0 || line.charAt(keyLen) == '#' || line.charAt(keyLen) == '!')
                {
                    lineData.add(line);
                    keyData.add("");
                    continue;
                }

                // 2. This is key string
                int start = keyLen;

                precedingBackslash = (line.indexOf('\\', keyLen) != -1);

                StringBuffer key = precedingBackslash ? new StringBuffer() : null;
                while (keyLen < limit
                        && !Character.isWhitespace(c = line.charAt(keyLen++)) && c != '=' && c != ':')
                {
                    if (precedingBackslash && c == '\\')
                    {
                        if ((keyLen) == line.length())
                        {
                            line = reader.readLine();

                            if (line == null)
                                line = "";

                            limit = line.length();
                            keyLen = 0;
                            while (keyLen < limit && Character.isWhitespace(c = line.charAt(keyLen)))
                            {
                                keyLen++;
                            }
                        }
                        else
                        {
                            c = line.charAt(keyLen++);

                            switch (c)
                            {
                            case 'n':
                                key.append('\n');
                                break;

                            case 'r':
                                key.append('\r');
                                break;

                            case 't':
                                key.append('\t');
                                break;

                            case 'u':
                                if (keyLen + 4 <= line.length())
                                {
                                    char uni = (char) Integer.parseInt(line.substring(keyLen, keyLen + 4), 16);
                                    key.append(uni);
                                    keyLen += 4;
                                }

                                break;

                            default:
                                key.append(c);
                                break;

                            }

                        }
                    }
                    else if (precedingBackslash)
                    {
                        key.append(c);
                    }
                }

                boolean isDelim = (c == ':' || c == '=');
                String keyString;
                if (precedingBackslash)
                {
                    keyString = key.toString();
                }
                else
                {
                    if (!isDelim && !Character.isWhitespace(c))
                    {
                        keyString = line.substring(start, keyLen);
                    }
                    else
                    {
                        keyString = line.substring(start, keyLen - 1);
                    }

                }

                while (keyLen < limit && Character.isWhitespace(c = line.charAt(keyLen)))
                {
                    keyLen++;
                }

                if (!isDelim && (c == ':' || c == '='))
                {
                    keyLen++;
                    while (keyLen < limit && Character.isWhitespace(c = line.charAt(keyLen)))
                    {
                        keyLen++;
                    }
                }

                if (!precedingBackslash)
                {
                    put(keyString, line.substring(keyLen));
                    lineData.add("");
                    keyData.add(keyString);
                    checkAndUpdateVRSFiles(keyString, line.substring(keyLen));
                }
                else
                {
                    StringBuffer element = new StringBuffer(line.length() - keyLen);
                    while (keyLen < line.length())
                    {
                        c = line.charAt(keyLen++);
                        if (c != '\\')
                        {
                            element.append(c);
                        }
                        else
                        {
                            if ((keyLen) != line.length())
                            {
                                c = line.charAt(keyLen++);
                                switch (c)
                                {
                                case 'n':
                                    element.append('\n');
                                    break;

                                case 'r':
                                    element.append('\r');
                                    break;

                                case 't':
                                    element.append('\t');
                                    break;

                                case 'u':
                                    if (keyLen + 4 <= line.length())
                                    {
                                        char uni = (char) Integer.parseInt(line.substring(keyLen, keyLen + 4), 16);
                                        element.append(uni);
                                        keyLen += 4;
                                    }

                                    break;

                                default:
                                    element.append(c);
                                    break;

                                }
                            }
                            else
                            {
                                line = reader.readLine();

                                if (line == null)
                                    break;

                                limit = line.length();
                                keyLen = 0;

                                while (keyLen < limit && Character.isWhitespace(c = line.charAt(keyLen)))
                                {
                                    keyLen++;
                                }

                                element.ensureCapacity(line.length() - keyLen + element.length());
                            }
                        }
                    }
                    put(keyString, element.toString());
                    lineData.add("");
                    keyData.add(keyString);

                }

            }
            System.out.println("SlcoreUrl  ,VRS  and beList files updated successfully ...");
            writeBEList();
            StoreProperties(prmSLCoreFile);
        }
        catch (IOException IOE)
        {
            IOE.printStackTrace();
        }

    }

    private void writeBEList()
    {
        try
        {

            File beListFile = new File(lsCurrentDir + "/" + "beList");
            FileWriter fw = new FileWriter(beListFile);
            fw.write(beListString);
            fw.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void checkAndUpdateVRSFiles(String strKey, String strValue)
    {
        String delimiterChar = "\\.";
        String[] KeySplits = strKey.split(delimiterChar);
        if (KeySplits.length > 1)
        {
            if (KeySplits[KeySplits.length - 1].equalsIgnoreCase("url"))
            {
                if (isKnownBackEnd(KeySplits[KeySplits.length - 2]))
                {

                    updateVRS(gsVRSFolder + "/" + KeySplits[KeySplits.length - 2].toUpperCase() + ".vrs", strValue,
                            KeySplits[KeySplits.length - 2]);
                }
            }
        }
    }

    private boolean checkforBackEnd(String strKey)
    {
        boolean isBackEnd = false;
        String delimiterChar = "\\.";
        String[] KeySplits = strKey.split(delimiterChar);
        if (KeySplits.length > 1)
        {
            if (KeySplits[KeySplits.length - 1].equalsIgnoreCase("url"))
            {
                if (isKnownBackEnd(KeySplits[KeySplits.length - 2]))
                {

                    isBackEnd = true;
                }
            }
        }
        return isBackEnd;
    }

    private String getBackEnd(String strKey)
    {
        String lsBackEndName = "";
        String delimiterChar = "\\.";
        String[] KeySplits = strKey.split(delimiterChar);
        if (KeySplits.length >= 5)
        {
            lsBackEndName = KeySplits[4];
        }
        return lsBackEndName;
    }

    /**
     * Returns true if the given name is one of the known backends (case-insensitive).
     */
    private static boolean isKnownBackEnd(String prmBackEndName)
    {
        Iterator<String> itrBackendList = backendList.iterator();
        Boolean isBackend = false;
        while (itrBackendList.hasNext())
        {
            if (itrBackendList.next().equalsIgnoreCase(prmBackEndName))
                isBackend = true;
        }
        return isBackend;
    }

    private static void initializeVariables()
    {

        backendList.clear();

        backendList.add("CSI");
        backendList.add("EDP");
        backendList.add("VRI");
        backendList.add("SDP");
        backendList.add("MPS-IGP");
        backendList.add("TGUARD");
        backendList.add("CSI-IFSQ");
        backendList.add("YODA");
        backendList.add("DLC");
        backendList.add("ICBT");
        backendList.add("AMNQ");
        backendList.add("BDS");
        backendList.add("XI");
        backendList.add("SPD");
        backendList.add("EFC");
        backendList.add("ROAR");
        backendList.add("BCAM");
        backendList.add("BDS-CAAM");
        backendList.add("BIM");
        backendList.add("UM");
        backendList.add("MRE");
        backendList.add("IFSQ");
        backendList.add("IGP");
        backendList.add("MPS");

    }

    public void updateVRS(String prmVRSFile, String prmTargetHost, String prmBackEnd)
    {
        try
        {
            String lsURLPort = "";
            String lsTargetHost = "";
            String lsURLAddress = "";
            String lsHostDomainName = "";
            String lsHostPath="";

            String delimiterChar = ";";
            String[] URLSplits = prmTargetHost.split(delimiterChar);
            if (URLSplits.length > 0)
            {
                lsTargetHost = URLSplits[URLSplits.length - 1];
                URL SLCoreURL = new URL(lsTargetHost);
                lsHostDomainName = SLCoreURL.getHost();
                lsHostPath = SLCoreURL.getPath();
            }

            delimiterChar = ":";
            String[] URLSegment = lsTargetHost.split(delimiterChar);
            if (URLSegment.length > 0)
            {
                String lsURLProtocol = URLSegment[0];
                if (URLSegment.length > 1)
                    lsURLAddress = URLSegment[1];
                if (URLSegment.length > 2)
                    lsURLPort = URLSegment[2];
                if (lsURLPort.indexOf("/") != -1)
                    lsURLPort = lsURLPort.substring(0, lsURLPort.indexOf("/"));

                if ((lsURLPort == null) || (lsURLPort.trim().equals("")))
                    if (lsURLProtocol.trim().equalsIgnoreCase("https"))
                    {
                        lsURLPort = "443";
                    }
                    else
                        lsURLPort = "80";
                if (lsURLAddress.indexOf("//") != -1)
                    lsURLAddress = lsURLAddress.substring(2);
            }

            File fileVRS = new File(prmVRSFile);
            boolean blnVRSFileExist = false;
            
            // the VRS file may be missing; only an existing one is updated
            if (fileVRS.exists())
            {
                blnVRSFileExist = true;
                
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                Document vrsDoc = docBuilder.parse(prmVRSFile);
                
                // update the raw traffic file, target host and target port
                Node ndExportFileTag = vrsDoc.getElementsByTagName("exportFile").item(0);
                Node ndTargetHostTag = vrsDoc.getElementsByTagName("targetHost").item(0);
                Node ndTargetPortTag = vrsDoc.getElementsByTagName("targetPort").item(0);
    
                ndExportFileTag.setTextContent("SampleRawtraffic.xml");
                ndTargetHostTag.setTextContent(lsHostDomainName);
                ndTargetPortTag.setTextContent(lsURLPort);
    
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(vrsDoc);
                StreamResult result = new StreamResult(new File(prmVRSFile));
    
                transformer.transform(source, result);
            }
            beCount++;
            String lsPortList = iniPortList.get(gsPortProjectName).fetch("WSPort_"+beCount).toString();
            String lsPortArr[] = lsPortList.split("#");
            
            String lsPortListener="";
            if( lsPortArr.length > 0 )
            {
                lsPortListener = lsPortArr[0];
            }
            
            hmListenPort.put(prmBackEnd, lsPortListener+lsHostPath);

            // only backends with an existing VRS file go into the beList
            if(blnVRSFileExist)
            {
                 beListString = beListString + prmBackEnd.toUpperCase() + "#" + "WEBService" + "#" + lsPortList + "#" + lsHostDomainName
                 + "#" + lsURLPort + "#" + "Start" + newline;                 
            }
        }
        catch (ParserConfigurationException pce)
        {
            pce.printStackTrace();
        }
        catch (TransformerException tfe)
        {
            tfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (SAXException sae) {
            sae.printStackTrace();
        }
    }

    public void StoreProperties(String prmSLCoreFile) throws IOException
    {

        OutputStream outStream = new FileOutputStream(prmSLCoreFile);

        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outStream, "ISO-8859-1"));

        StringBuffer s = new StringBuffer();
        for (int i = 0; i < lineData.size(); i++)
        {
            String line = (String) lineData.get(i);

            String key = (String) keyData.get(i);
            if (key.length() > 0)
            {

                formatForOutput(key, s, true);
                s.append('=');
                if (checkforBackEnd(key))
                {
                    String LPort = hmListenPort.get(getBackEnd(key));
                    formatForOutput("http://" + gsStubSrvIP + ":" + LPort, s, false);

                }
                else
                {
                    formatForOutput((String) get(key), s, false);
                }

                writer.println(s);
            }
            else
            {

                writer.println(line);
            }

        }
        writer.flush();
    }

    private void formatForOutput(String str, StringBuffer buffer, boolean key)
    {
        if (key)
        {
            buffer.setLength(0);
            buffer.ensureCapacity(str.length());
        }
        else
        {
            buffer.ensureCapacity(buffer.length() + str.length());
        }
        boolean head = true;
        int size = str.length();
        for (int i = 0; i < size; i++)
        {
            char c = str.charAt(i);

            switch (c)
            {
            case '\n':
                buffer.append("\\n");
                break;

            case '\r':
                buffer.append("\\r");
                break;

            case '\t':
                buffer.append("\\t");
                break;

            case ' ':
                buffer.append(head ? "\\ " : " ");
                break;

            case '\\':
            case '!':
            case '#':
            case '=':
                buffer.append('\\').append(c);
                break;

            default:
                if (c < ' ' || c > '~')
                {
                    String hex = Integer.toHexString(c);
                    buffer.append("\\u0000".substring(0, 6 - hex.length()));
                    buffer.append(hex);
                }
                else
                {
                    buffer.append(c);
                }

            }

            if (c != ' ')
            {
                head = key;
            }

        }
    }

    private static String readConfigINI(String paramKey)
    {
        return iniPortList.get(gsPortProjectName).fetch(paramKey).toString();
    }

    public void add(String keyString, String value)
    {
        put(keyString, value);
        lineData.add("");
        keyData.add(keyString);
    }

    public void addLine(String line)
    {
        lineData.add(line);
        keyData.add("");
    }

}
