/*
 * Action that only carries the selected profile navigation tab name to the view; execute always
 * returns SUCCESS.
 */
package com.obbenor.webchannel.profile;

import com.obbenor.webchannel.core.WCAction;

public class ProfileNavigationTab extends WCAction {
	private static final long serialVersionUID = 1L;
	private String navSelectedTab;

	public String execute() {

		return SUCCESS;
	}

	public String getNavSelectedTab() {
		return navSelectedTab;
	}

	public void setNavSelectedTab(String navSelectedTab) {
		this.navSelectedTab = navSelectedTab;
	}

}
