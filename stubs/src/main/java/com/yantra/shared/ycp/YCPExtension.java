// Stand-in for the server's extension: contributes to the context of the extension point it is registered at.
package com.yantra.shared.ycp;

public interface YCPExtension {

    void contribute(YFSContext env, String extensionPoint, Object context);
}
