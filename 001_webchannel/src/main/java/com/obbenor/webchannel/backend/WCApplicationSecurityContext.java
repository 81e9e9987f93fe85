/*
 * Holds five string values for the webchannel backend (an acting user ID, an application view, a
 * document search key and type, and a remembered user name) behind getter and setter pairs, as a
 * YSCDataAccessPolicyAware implementation.
 */
package com.obbenor.webchannel.backend;

import com.yantra.shared.ysc.YSCDataAccessPolicyAware;

public class WCApplicationSecurityContext implements YSCDataAccessPolicyAware {

	protected String actAsUserID;
	protected String applicationView;
	protected String documentSearchKey;
	protected String documentSearchType;
	protected String rememberedUsername;
	
	/**
	 * Every field starts as an empty string, so a new context returns "" rather than null from
	 * each getter until a setter stores something else; setters store whatever they are given,
	 * null included.
	 */
	public WCApplicationSecurityContext() {
		super();
		rememberedUsername = "";
		documentSearchKey = "";
		documentSearchType = "";
		applicationView = "";
		actAsUserID = "";
	}

	public String getActsAsUserID() {
		return actAsUserID;
	}

	public String getApplicationView() {
		return applicationView;
	}

	/**
	 * The "claims as" getter and setter are the only members that touch rememberedUsername.
	 */
	public String getClaimsAsUserID() {
		return rememberedUsername;
	}

	public String getDocumentSearchKey() {
		return documentSearchKey;
	}

	public String getDocumentSearchType() {
		return documentSearchType;
	}

	public void setActsAsUserID(String actUserID) {
		actAsUserID = actUserID;
	}

	public void setApplicationView(String appView) {
		applicationView = appView;
	}

	public void setClaimsAsUserID(String remUserId) {
		rememberedUsername = remUserId;
	}

	public void setDocumentSearchKey(String docSearchKey) {
		documentSearchKey = docSearchKey;
	}

	public void setDocumentSearchType(String docSearchType) {
		documentSearchType = docSearchType;
	}
}
