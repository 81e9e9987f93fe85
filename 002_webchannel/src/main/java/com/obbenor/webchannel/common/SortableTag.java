/*
 * A JSP tag that creates a SortableComponent for one field name. It first binds the component to
 * any SortControlComponent stored in the request. In populateParams it then rebinds the component
 * to that of the nearest enclosing SortControlTag, when one exists.
 */
package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class SortableTag extends ComponentTagSupport {

	private static final Logger LOGGER = Logger.getLogger(SortableTag.class);

	private String m_fieldname = null;

	public Component getBean(ValueStack valueStack,
	              HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		SortControlComponent sortControl = null;
		try {
			// A request attribute of another type is caught and logged, leaving the sort control
			// null.
			sortControl = (SortControlComponent) httpServletRequest.getAttribute("SortControlComponent");
		}
		catch (ClassCastException e) {
			LOGGER.warn("Unexpected SortControlComponent type found in request.", e);
		}
		return new SortableComponent(valueStack, sortControl);
	}


	@Override
	protected void populateParams() {
		super.populateParams();
		SortableComponent sortableComponent = (SortableComponent) component;
		sortableComponent.setFieldname(m_fieldname);
		// The enclosing tag's component, when found, replaces the one taken from the request in
		// getBean.
		SortControlTag parent = findSortCtlParent(this);
		if (parent != null) {
			sortableComponent.setSortControlComponent((SortControlComponent) parent.getComponent());
		}
	}

	/**
	 * Walks up recursively through TagSupport.getParent. The search ends with null at the top of
	 * the tree or at any tag that is not a TagSupport.
	 */
	SortControlTag findSortCtlParent(JspTag tag) {
		if (tag == null)
			return null;

		if (tag instanceof SortControlTag) {
			SortControlTag sortControlTag = (SortControlTag) tag;
			return sortControlTag;
		}
		else if (tag instanceof TagSupport) {
			TagSupport simpleTag = (TagSupport) tag;
			return findSortCtlParent(simpleTag.getParent());
		}
		else
			return null;
	}

	public String getFieldname() {
		return m_fieldname;
	}

	public void setFieldname(String fieldname) {
		// The attribute is evaluated against the value stack, so the stored value is the lookup
		// result, not the literal attribute text.
		m_fieldname = (String) findValue(fieldname);
	}
}
