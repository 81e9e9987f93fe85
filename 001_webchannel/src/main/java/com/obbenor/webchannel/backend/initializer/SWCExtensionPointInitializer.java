/*
 * When initialize is called, registers the application code "swc" under the name "Webchannel" and
 * then attaches a new SWCResourceTypeExtensionImpl to the YCP_RESOURCE_TYPE_EP extension point.
 */
package com.obbenor.webchannel.backend.initializer;

import com.obbenor.webchannel.backend.initializer.extensions.impl.SWCResourceTypeExtensionImpl;
import com.yantra.ycp.core.YCPExtensionPointRegistry;
import com.yantra.ycp.ui.backend.YCPBackendUtils;
import com.yantra.yfc.mdm.YFCModuleInitializer;

import org.apache.log4j.Logger;

public class SWCExtensionPointInitializer implements YFCModuleInitializer {

	private static final Logger LOG = Logger.getLogger(SWCExtensionPointInitializer.class);

	public void initialize() {
		YCPExtensionPointRegistry registry = YCPExtensionPointRegistry.getInstance();
		
			// "swc" is the same ApplicationCode that the extension writes onto each resource type
			// it contributes.
			YCPBackendUtils.registerApp("swc","Webchannel");
			registry.registerExtension("YCP_RESOURCE_TYPE_EP", new SWCResourceTypeExtensionImpl());
		
	}
}
