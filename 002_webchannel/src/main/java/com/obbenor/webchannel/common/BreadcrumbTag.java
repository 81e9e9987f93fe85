/*
 * JSP tag that holds breadcrumb attributes set through its setters. Every attribute starts as
 * null, except replaceLast, which starts as false. In getBean it builds a BreadcrumbComponent from
 * the value stack and this tag instance, and stores it in the inherited component field.
 */
package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class BreadcrumbTag extends ComponentTagSupport {


	protected String rootURL = null;
	protected String displayGroup = null;
	protected String group = null;
	protected String displayParam = null;
	
	protected String displayPrefix = null;
	protected String displaySuffix = null;
	
	protected boolean replaceLast = false;
	
	
	public String getRootURL() {
		return rootURL;
	}
	public void setRootURL(String rootURL) {
		this.rootURL = rootURL;
	}
	
	public String getDisplayGroup() {
		return displayGroup;
	}
	public void setDisplayGroup(String displayGroup) {
		this.displayGroup = displayGroup;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getDisplayParam() {
		return displayParam;
	}
	public void setDisplayParam(String displayParam) {
		this.displayParam = displayParam;
	}
	
	public String getDisplayPrefix() {
		return displayPrefix;
	}
	public void setDisplayPrefix(String displayPrefix) {
		this.displayPrefix = displayPrefix;
	}
	public String getDisplaySuffix() {
		return displaySuffix;
	}
	public void setDisplaySuffix(String display) {
		this.displaySuffix = display;
	}
	
	public boolean isReplaceLast() {
		return replaceLast;
	}
	public void setReplaceLast(boolean replaceLast) {
		this.replaceLast = replaceLast;
	}
	public Component getBean(ValueStack stack, HttpServletRequest req,
			HttpServletResponse res) {
		this.component = new BreadcrumbComponent(stack, this);
		
		
		return this.component;
	}
	

}
