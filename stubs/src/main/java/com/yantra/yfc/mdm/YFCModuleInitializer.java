// Stand-in for the server's module initializer: called once at the server's start.
package com.yantra.yfc.mdm;

public interface YFCModuleInitializer {

    void initialize();
}
