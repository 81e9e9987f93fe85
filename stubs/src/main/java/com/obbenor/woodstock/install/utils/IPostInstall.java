// Stand-in for the installer framework's post-install hook: the installer calls it once the files are laid down.
package com.obbenor.woodstock.install.utils;

import java.util.Properties;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

public interface IPostInstall {
    void doPostInstallTasks(Properties siEnvProps, String patchScriptDir) throws ServiceInstallException;
}
