/*
 * Runs SWCApiResourceMigrator through DefaultMigratorImpl.main on a restart file and checks what
 * it prints: the API resources and permissions written for a resource group and a login, that a
 * second run over the same file writes none, and that an unknown API name stops it with a
 * YFCException.
 */
package com.obbenor.webchannel.tools.migrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.yantra.tools.migrator.DefaultMigratorImpl;
import com.yantra.yfc.util.YFCException;

public class SWCApiResourceMigratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * System.out is swapped for a buffer around main and put back in finally, so a migrator that
     * throws still leaves the console restored and the exception reaches the caller.
     */
    private static String migrate(String file) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            DefaultMigratorImpl.main(new String[] {SWCApiResourceMigrator.class.getName(), file});
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    /**
     * The limit -1 keeps trailing empty pieces, so a match at the very end still counts: splitting
     * aXbX on X gives three pieces, so two matches. The part is read as a regex.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void migratesTheSampleUnderApiRootForTheGroupAndTheLoginAndASecondRunAddsNothing() throws Exception {
        String out = migrate("sample/restart-info.xml");
        for (String api : new String[] {"getOrderList", "changeOrder"}) {
            assertTrue(out, out.contains("RESOURCE_ID=" + api + " RESOURCE_DESC=" + api + " - Full Access RESOURCE_TYPE=APIPERM"
                    + " RESOURCE_CREATE_TYPE=SYSTEM PARENT_RESOURCE_ID=API_ROOT APPLICATION_NAME=API_ROOT APPLICATION_CODE=api"));
        }
        assertTrue(out, out.contains("FLOW_NAME=SWCSendOrderToERP"));
        // API_ROOT and the three resources, each for the group and for the login.
        assertEquals(out, 4, count(out, "USERGROUP_KEY=GROUP_SWC_ADMIN"));
        assertEquals(out, 4, count(out, "USER_KEY=USER_CSR1"));
        assertTrue(out, out.contains("3 resources and 8 permissions written"));
        // The sample's resources and permissions already exist after the first run, so this rerun
        // adds none.
        out = migrate("sample/restart-info.xml");
        assertTrue(out, out.contains("0 resources and 0 permissions written"));
    }

    @Test
    public void stopsAtAnUnknownApiName() throws Exception {
        File f = tmp.newFile("restart-info.xml");
        FileWriter w = new FileWriter(f);
        w.write("<R><ResourceGroup Name='G'><API Name='getOrderLists'/></ResourceGroup></R>");
        w.close();
        try {
            migrate(f.getPath());
            fail();
        } catch (YFCException e) {
            assertEquals("There is no API with Name: getOrderLists", e.getMessage());
        }
    }
}
