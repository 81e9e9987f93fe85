// Stand-in for the server's migrator tool: the migrators' base, and a main that runs one on a restart-info file.
package com.yantra.tools.migrator;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.shared.dbclasses.YFS_ResourceBase;
import com.yantra.shared.dbclasses.YFS_ResourceDBHome;
import com.yantra.shared.dbclasses.YFS_Resource_PermissionBase;
import com.yantra.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.PLTQueryBuilderHelper;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.List;

public abstract class DefaultMigratorImpl {

    public abstract void migrate(YFSContext env, YFCElement restartInfo) throws Exception;

    public boolean getMigrationStatus(YFCElement restartInfo) {
        return restartInfo.getBooleanAttribute("MigrationComplete");
    }

    public void setMigrationStatus(boolean complete, YFCElement restartInfo) {
        restartInfo.setAttribute("MigrationComplete", complete ? "Y" : "N");
    }

    public void commit(YFSContext env) {
        env.commit();
    }

    /** Arguments: the migrator class and the restart-info XML file. Prints the rows the migration wrote. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: DefaultMigratorImpl <migrator class> <restart-info xml>");
            System.exit(2);
        }
        YFSContext env = new YFSContext();
        YFCElement restartInfo = new YFCDocument(SCXmlUtils.createFromFileOrUrl(args[1])).getDocumentElement();
        PLTQueryBuilder everything = PLTQueryBuilderHelper.createPLTQueryBuilder();
        int resources = YFS_ResourceDBHome.getInstance().listWithWhere(env, everything, Integer.MAX_VALUE).size();
        int permissions = YFS_Resource_PermissionDBHome.getInstance().listWithWhere(env, everything, Integer.MAX_VALUE).size();
        ((DefaultMigratorImpl) Class.forName(args[0]).newInstance()).migrate(env, restartInfo);
        // Tables only grow at their end, so the rows past the earlier counts are the ones written.
        List<YFS_ResourceBase> res = YFS_ResourceDBHome.getInstance().listWithWhere(env, everything, Integer.MAX_VALUE);
        List<YFS_Resource_PermissionBase> perms = YFS_Resource_PermissionDBHome.getInstance().listWithWhere(env, everything, Integer.MAX_VALUE);
        for (Object row : res.subList(resources, res.size())) {
            System.out.println(row);
        }
        for (Object row : perms.subList(permissions, perms.size())) {
            System.out.println(row);
        }
        System.out.println((res.size() - resources) + " resources and " + (perms.size() - permissions) + " permissions written");
    }
}
