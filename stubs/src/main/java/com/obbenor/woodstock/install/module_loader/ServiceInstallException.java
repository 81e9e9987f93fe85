// Stand-in for the installer framework's failure of an install step.
package com.obbenor.woodstock.install.module_loader;

public class ServiceInstallException extends Exception {
    public ServiceInstallException(String message) {
        super(message);
    }

    public ServiceInstallException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceInstallException(Throwable cause) {
        super(cause);
    }
}
