/*
 * JSP tag whose getBean creates a new BreadcrumbScopeComponent on the given value stack and stores
 * it in the inherited component field.
 */
package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class BreadcrumbScopeTag extends ComponentTagSupport {

	public static final String BREADCRUMB_SCOPE ="_bc_scope_";

	public Component getBean(ValueStack stack, HttpServletRequest req,
			HttpServletResponse res) {

			component = new BreadcrumbScopeComponent(stack);
			
			return component;

	}
}
