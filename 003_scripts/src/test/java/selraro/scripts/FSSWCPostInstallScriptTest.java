/*
 * Runs FSSWCPostInstallScript through PostInstallRunner.main against an install layout built in a
 * temporary folder. The layout has a bin folder holding the helper XML from the test resources
 * and, optionally, a version file, plus a properties folder whose properties file holds one
 * unrelated key. An install.properties file names both folders. run captures standard output
 * during the script. One test checks that output and the rewritten properties file; the other
 * checks the ServiceInstallException messages for an unsupported version and for a missing version
 * file.
 */
package selraro.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obbenor.woodstock.install.module_loader.PostInstallRunner;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

public class FSSWCPostInstallScriptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File bin;
    private File props;

    private String run(String version) throws Exception {
        // newFolder fails if the folder already exists, so each call to run needs a fresh
        // temporary folder.
        bin = tmp.newFolder("bin");
        props = tmp.newFolder("properties");
        InputStream helper = getClass().getResourceAsStream("/SWCFSHelper.xml");
        Files.copy(helper, new File(bin, "SWCFSHelper.xml").toPath());
        // A null version leaves out swcversion.txt, which is the missing-file case.
        if (version != null) {
            write(new File(bin, "swcversion.txt"), version + "\n");
        }
        write(new File(props, "swcfpfactorysetup.properties"), "OTHER_KEY=kept\n");
        File env = tmp.newFile("install.properties");
        // Backslashes are turned into forward slashes because the properties format reads a
        // backslash as an escape.
        write(env, "BIN_DIR=" + bin.getPath().replace('\\', '/') + "\nPROP_DIR=" + props.getPath().replace('\\', '/') + "\n");
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output is restored in finally, so an exception from the script still reaches the test
        // with System.out put back.
        System.setOut(new PrintStream(captured, true));
        try {
            PostInstallRunner.main(new String[] {FSSWCPostInstallScript.class.getName(), env.getPath()});
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void writesFixPackNumberAndBuildKeepsOtherKeysAndRunsTheAntTarget() throws Exception {
        // "9.1 HF12 Build 345" yields FP_NUMBER 12 from HF12 and FP_BUILD 345 from Build 345.
        String out = run("9.1 HF12 Build 345");
        Properties p = new Properties();
        InputStream in = new FileInputStream(new File(props, "swcfpfactorysetup.properties"));
        p.load(in);
        in.close();
        assertEquals("12", p.getProperty("FP_NUMBER"));
        assertEquals("345", p.getProperty("FP_BUILD"));
        assertEquals("kept", p.getProperty("OTHER_KEY"));
        // The script's captured output must show FORCE_DELETE_RESTART_FILES=true; this is taken as
        // the sign that the Ant target ran.
        assertTrue(out, out.contains("FORCE_DELETE_RESTART_FILES=true"));
    }

    @Test
    public void stopsWhenTheVersionIsNot91OrTheFileIsMissing() throws Exception {
        try {
            run("9.2 HF1 Build 7");
            fail();
        } catch (ServiceInstallException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("SWC was not installed Properly"));
        }
        // Wiping and recreating the temporary folder lets run create bin and properties again,
        // this time without a version file.
        tmp.delete();
        tmp.create();
        try {
            run(null);
            fail();
        } catch (ServiceInstallException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not find the version text file"));
        }
    }
}
