// Stand-in for the installer framework's Ant runner: hands on to Apache Ant to run one target of a build file.
package com.obbenor.woodstock.install.deployer;

import java.io.File;
import java.util.Map;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class AntDeployer {
    private String targetName;
    private Map<String, String> userProps;

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setUserProps(Map<String, String> userProps) {
        this.userProps = userProps;
    }

    /** Runs the target (or the file's default target) of the build file at buildFilePath. */
    public void deploy(String buildFilePath) {
        File buildFile = new File(buildFilePath);
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.err);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        if (userProps != null) {
            for (Map.Entry<String, String> e : userProps.entrySet()) {
                project.setUserProperty(e.getKey(), e.getValue());
            }
        }
        project.init();
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget(targetName != null ? targetName : project.getDefaultTarget());
    }
}
