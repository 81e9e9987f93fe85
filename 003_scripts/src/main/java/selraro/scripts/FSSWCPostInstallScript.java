/*
 * Records the installed version and then runs a data-migration step as the last part of an
 * installation. The installer calls doPostInstallTasks, which reads the first line of a version
 * text file in the BIN_DIR directory and rejects it if it is missing, blank or does not contain
 * "9.1". It then pulls the fix pack and build numbers out of that line and merges them into a
 * properties file in PROP_DIR. Only after both steps succeed does it run a target of an ant build
 * file in BIN_DIR through AntDeployer. Each failure is reported as ServiceInstallException, which
 * stops the remaining steps.
 */
package selraro.scripts;

import com.obbenor.woodstock.install.deployer.AntDeployer;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.install.utils.IPostInstall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class FSSWCPostInstallScript implements IPostInstall 
{
    private static final String HF_PATTERN             = "HF";
    private static final String BUILD_PATTERN          = "Build ";
    private static final String BIN_DIR                = "BIN_DIR";
    private static final String PROP_DIR               = "PROP_DIR";
    private static final String ANT_SCRIPT_NAME        = "SWCFSHelper.xml";
    private static final String VERSION_TXT_FILE       = "swcversion.txt";
    private static final String ANT_SCRIPT_TARGET_NAME = "resume-fp-datamigration";
    private static final String HF_FACTORYSETUP_PROPERTIES = "swcfpfactorysetup.properties";
    /**
     * Property keys under which the extracted fix pack number and build number are written; they
     * replace any earlier values loaded from the properties file.
     */
    private String CURR_HF                             = "FP_NUMBER";
    private String CURR_HF_BUILD                       = "FP_BUILD";

    @Override
    public void doPostInstallTasks( Properties siEnvProps, String patchScriptDir ) 
    throws ServiceInstallException 
    {
        // BIN_DIR holds both the version text file and the ant build file, so both later steps
        // resolve their paths from this one directory.
        File binDir = new File(siEnvProps.getProperty(BIN_DIR));
        System.out.println("Inside post Install Tasks");
        // The version is checked and persisted before the ant target runs, so a bad or missing
        // version file stops the install before any migration work starts.
        String versionInfo = readVersionFile(binDir);
        persistVersionInfo(versionInfo, new File(siEnvProps.getProperty(PROP_DIR)));
        logStartMessage(binDir);

        callExternalDatamigrationTask(binDir);
        logEndMessage();

    }

    /**
     * Returns only the first line of the version file; any later lines are ignored.
     */
    private String readVersionFile(File binDir) 
    throws ServiceInstallException
    {
        System.out.println("Reading file:" + binDir + File.separator + VERSION_TXT_FILE);
        File versionFile = new File(binDir.getPath() + File.separator + VERSION_TXT_FILE);
        if( versionFile.exists() && !versionFile.isDirectory()  ) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(versionFile));
                String line = reader.readLine();
                System.out.println("Found following version infomation:" + line);
                // A file with no lines gives a null first line, and a whitespace-only line counts
                // as empty too; both fail the install.
                if( (line == null || line.trim().length() == 0)  ) {
                    throw new ServiceInstallException( "Found empty version text file:" + versionFile);
                }	
                if( !line.contains("9.1") ) {
                    throw new ServiceInstallException( "SWC was not installed Properly" + versionFile);
                }
                return line;
            } catch (IOException e) {
                e.printStackTrace();
                throw new ServiceInstallException( " Error reading version text file:" + versionFile, e);

            } finally {
                try 
                {
                    // Errors on close are swallowed so they cannot replace the returned line or
                    // the exception already being thrown.
                    if( reader != null ) reader.close();
                } catch (IOException e) { }	
            }
        } else {
            throw new ServiceInstallException( "Could not find the version text file:" + versionFile);
        }		
    }


    private void callExternalDatamigrationTask(File binDir) 
    throws ServiceInstallException
    {
        System.out.println("Calling ant file: " + ANT_SCRIPT_NAME + " in directroy " + binDir);
        File buildFile = new File(binDir.getPath() + File.separator + ANT_SCRIPT_NAME);

        try {

            Map<String, String> userPropMap = new HashMap<String, String>();

            // ant.file carries the absolute path of the build file to the ant run, and
            // FORCE_DELETE_RESTART_FILES is passed as the string "true".
            userPropMap.put("ant.file", buildFile.getAbsolutePath());
            userPropMap.put("FORCE_DELETE_RESTART_FILES", "true");

            AntDeployer antDeployer = new AntDeployer();
            antDeployer.setTargetName(ANT_SCRIPT_TARGET_NAME);
            antDeployer.setUserProps(userPropMap);
            antDeployer.deploy(buildFile.getPath());

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceInstallException( "FP Factory Setup threw an exception.", e );

        }
    }

    private void logStartMessage(File binDir) 
    {

        System.out.println();
        // Printed after the version properties are written and before the ant target runs, which
        // is why a restart from the ant script does not need the earlier steps again.
        System.out.println("** FP FILE-SYSTEM INSTALLATION COMPLETED. STARTING FP FACTORYSETUP INSTALL NOW *****");
        System.out.println("*");
        System.out.println("* If installation fails beyond this point,");
        System.out.println("* you can restart it from the external ant script,");
        System.out.println("* " + ANT_SCRIPT_NAME + " in the directory " + binDir);
        System.out.println("* without running the InstallService again.");
        System.out.println("*");
        System.out.println("************************************************************************************");
        System.out.println();

    }

    private void logEndMessage() 
    {

        System.out.println();
        System.out.println("******************* FP FACTORYSETUP INSTALLATION COMPLETED ******************");
        System.out.println();
    }

    private void persistVersionInfo(String versionInfo, File propDir) 
    throws ServiceInstallException
    {
        System.out.println("Version info:" + versionInfo);
        // Existing properties are loaded first so keys other than the two written here survive
        // when the file is rewritten.
        Properties hfFactorySetupProps = new Properties();

        loadHFFactorysetupProps(propDir, hfFactorySetupProps);
        System.out.println("FP factory setup property file:" + hfFactorySetupProps);
        // Stays "0" when the version line has no "HF" marker; the build number defaults the same
        // way.
        String  currentHF =     "0";	

        if( versionInfo.indexOf(HF_PATTERN) > -1 ) {
            // For "9.1 HF12 Build 345", "HF" is found at 4, so digits start at 6; the scan stops
            // at the space at 8 and substring(6, 8) gives "12".
            int nonNumberIndex = getNextNonNumberIndex(versionInfo,  versionInfo.indexOf(HF_PATTERN) + HF_PATTERN.length());
            currentHF = versionInfo.substring(versionInfo.indexOf(HF_PATTERN) + HF_PATTERN.length(),nonNumberIndex);
        } 
        hfFactorySetupProps.setProperty( CURR_HF, currentHF  );

        String  currentHFBuild = "0";
        if ( versionInfo.indexOf(BUILD_PATTERN) > -1 ) {
            // In the same example "Build " is found at 9, so digits start at 15; the digits run to
            // the end, the end index is the length 18, and substring(15, 18) gives "345".
            int nonNumberIndex = getNextNonNumberIndex(versionInfo,  versionInfo.indexOf(BUILD_PATTERN)  + BUILD_PATTERN.length());
            currentHFBuild = versionInfo.substring(versionInfo.indexOf(BUILD_PATTERN)  + BUILD_PATTERN.length(),nonNumberIndex);		
        }
        hfFactorySetupProps.setProperty( CURR_HF_BUILD, currentHFBuild );


        storeHFFactorysetupProps(propDir, hfFactorySetupProps);		 
    }

    /**
     * Find non number position 
     * @param value  The string to check
     * @param startIndex The start index 
     * @return position of the first non number after startIndex, the string length
     *         if the digits run to the end, or -1 if startIndex is out of range
     * */
    private int getNextNonNumberIndex(String value, int startIndex) {

        int nonNumberIndex                      = -1;
        // Trimming happens before the range check, so both the check and a returned length refer
        // to the trimmed string.
        value                                   = value.trim();

        if(startIndex < 0 || startIndex >= value.length() ) {
            return nonNumberIndex;
        }

        char ch = '0';
        // Matches a single digit character; each character is tested on its own.
        Pattern pattern = Pattern.compile("[\\d]");
        // The scan begins one past startIndex, so the character at startIndex itself is never
        // tested and is always kept as part of the number.
        for(int i=startIndex+1; i<value.length(); ++i) {
            ch = value.charAt(i);
            if( !pattern.matcher(String.valueOf(ch)).matches()) {
                nonNumberIndex = i;			
                break;
            }			
        }

        // number runs up to the end of the string
        if( nonNumberIndex == -1 ) {
            nonNumberIndex = value.length();
        }

        return nonNumberIndex;
    }


    private void loadHFFactorysetupProps(File propDir, Properties hfFactorySetupProps ) throws ServiceInstallException
    {
        FileInputStream hfPropStream = null;
        try {
            File hfFactoryPropFile = new File(propDir.getPath() + File.separator + HF_FACTORYSETUP_PROPERTIES);
            // A missing file is not an error: the properties stay empty and the later store
            // creates a new file holding only the two keys.
            if ( hfFactoryPropFile.exists() && !hfFactoryPropFile.isDirectory() ) {
                System.out.println("Reading FP Factory setup file: " + hfFactoryPropFile);
                hfPropStream = new FileInputStream(hfFactoryPropFile);
                hfFactorySetupProps.load(hfPropStream);
            } else {
                System.out.println("Did not find an existing FP factory setup properties file:" + HF_FACTORYSETUP_PROPERTIES);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Read failures are wrapped so the install stops before anything is written back.
            throw new ServiceInstallException(e);
        } finally {
            try {
                if ( hfPropStream != null )
                    hfPropStream.close();
            } catch (IOException e) {
            }
        }
    }

    private void storeHFFactorysetupProps(File propDir, Properties hfFactorySetupProps) throws ServiceInstallException
    {

        // Writes to the same path it was loaded from, replacing the whole file with the merged
        // properties.
        File hfFactorysetupFile = new File(propDir.getPath() + File.separator + HF_FACTORYSETUP_PROPERTIES);
        System.out.println("Persisting the properties in FP factory setup file: " + hfFactorysetupFile);
        System.out.println("Properties to be persisted: " + hfFactorySetupProps);
        FileOutputStream out = null;		       
        try {

            out = new FileOutputStream(hfFactorysetupFile);
            // With a null comment, Properties.store writes only its timestamp header line before
            // the entries.
            hfFactorySetupProps.store(out, null);

        } catch (IOException e) {
            e.printStackTrace();
            throw new ServiceInstallException("Error persisting properties into " + HF_FACTORYSETUP_PROPERTIES, e);
        } finally {
            try 
                {
                    // Close errors are ignored, so a failure at close time does not fail the
                    // install once store has returned.
                    if( out != null ) out.close();
                } catch (IOException e) { }
        }      
    }

}
