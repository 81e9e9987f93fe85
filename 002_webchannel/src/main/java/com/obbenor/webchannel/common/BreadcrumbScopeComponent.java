/*
 * Struts component that, while its tag body renders, puts the breadcrumb string from the _bcs_
 * request attribute into a map shared through the _pparam_ request attribute. start creates that
 * map if no earlier component has, and end removes the _bcs_ key again.
 */
package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.components.Component;

public class BreadcrumbScopeComponent extends Component {
 	public boolean start(Writer writer) {
 		super.start(writer);
 		
 		HttpServletRequest req = ServletActionContext.getRequest();
 		
 		pparams = (Map) req.getAttribute("_pparam_");
 		
 		if (pparams == null) {
 			pparams = new HashMap();
 			req.setAttribute("_pparam_", pparams);
 		}
 		
 		String bcs = (String) req.getAttribute(BreadcrumbHelper.BREADCRUMB_STRING);
 		pparams.put(BreadcrumbHelper.BREADCRUMB_STRING, bcs);
		return true;
	}


 	public boolean end(Writer writer, String body) {
 		pparams.remove(BreadcrumbHelper.BREADCRUMB_STRING);
		return super.end(writer, body);
	}

	public BreadcrumbScopeComponent(ValueStack stack) {
		super(stack);
	}


	
 	/**
 	 * start sets this and end uses it, so end relies on start having run on the same instance.
 	 */
 	protected Map pparams = null;
}
