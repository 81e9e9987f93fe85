/*
 * Carries the data for an editable address view: execute does no work and returns SUCCESS, so the
 * action only holds the properties set on it. The person-info setter turns text into an XML
 * element, while the option list, starting tab index and disable flag are stored as given.
 */
package com.obbenor.webchannel.common.address;

import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class EditableAddressAction extends WCAction {

    private static final Logger LOG = Logger.getLogger(EditableAddressAction.class);

    private Element renderPersonInfo = null;
    private boolean editableAddress_disableFields = false;

    private ArrayList residentialCommercialOpts = null;

    /**
     * Starts at 0 until a caller sets another value.
     */
    private int editAddressTabIndexStart = 0;

    public EditableAddressAction() {
    }

    public String execute(){
        return SUCCESS;
    }

    public Element getRenderPersonInfo() {
        return renderPersonInfo;
    }

    /**
     * Takes a raw value so that text, text arrays and ready elements can all be passed.
     */
    public void setRenderPersonInfo( Object renderPersonInfo) {
        if (renderPersonInfo instanceof String) {
            this.renderPersonInfo = XMLUtilities.getElementFromString(renderPersonInfo.toString());
        } else if (renderPersonInfo instanceof String[]) {
            // Only the first array entry is parsed and the rest are ignored.
            this.renderPersonInfo = XMLUtilities.getElementFromString( ((String[]) renderPersonInfo)[0].toString() );
        } else {
            // A null value lands here and sets the field to null; any other type that is not an
            // Element throws ClassCastException.
            this.renderPersonInfo = (Element) renderPersonInfo;
        }
    }

    public ArrayList getResidentialCommercialOpts() {
        return residentialCommercialOpts;
    }

    public void setResidentialCommercialOpts(ArrayList residentialCommercialOpts) {
        this.residentialCommercialOpts = residentialCommercialOpts;
    }

    public int getEditAddressTabIndexStart() {
        return editAddressTabIndexStart;
    }

    public void setEditAddressTabIndexStart(int editAddressTabIndexStart) {
        this.editAddressTabIndexStart = editAddressTabIndexStart;
    }

    public boolean isEditableAddress_disableFields() {
        return editableAddress_disableFields;
    }

    public void setEditableAddress_disableFields(boolean editableAddress_disableFields) {
        this.editableAddress_disableFields = editableAddress_disableFields;
    }
}
