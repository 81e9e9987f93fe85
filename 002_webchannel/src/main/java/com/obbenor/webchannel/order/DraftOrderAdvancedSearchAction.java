/*
 * Prepares the localized labels for the starting and ending date fields of the draft order
 * advanced search, passing the date pattern M/D/YYYY as each label's argument.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.AbstractWCAction;

public class DraftOrderAdvancedSearchAction extends AbstractWCAction {

	private String startingDateHeader = "";
	private String endingDateHeader = "";
		
    /**
     * Sets the starting and ending date headers.
     *
     * @return the result code
     */
    public String execute() {
    	
    	setStartingDateHeader();
    	setEndingDateHeader();
        
        return SUCCESS;
    }

    public String getStartingDateHeader() {
    	return startingDateHeader;
    }
    
    /**
     * Takes no argument, so it fills the label from the resource text rather than acting as a
     * property setter.
     */
    public void setStartingDateHeader(){
    	String[] para = new String[1];
        para[0] = "M/D/YYYY";
        this.startingDateHeader = getText("StartingDate", para);
    }
    
    public String getEndingDateHeader() {
    	return endingDateHeader;
    }
    
    public void setEndingDateHeader() {
    	String[] para = new String[1];
        para[0] = "M/D/YYYY";
        this.endingDateHeader = getText("EndingDate", para);
    }
}
