/*
 * Finds, in the cached category document for the current storefront, the CategoryDomain asset
 * whose Type equals the assetType property. It exposes that asset and its content URL through
 * getters. execute always returns success: a missing category document or asset is only logged and
 * leaves assetURL null.
 */
package com.obbenor.webchannel.home;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.catalog.helper.CatalogContextHelper;
import com.obbenor.webchannel.core.WCAction;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CatalogHomePageAssetWidgetAction extends WCAction {

	private final static Logger log = Logger.getLogger(CatalogHomePageAssetWidgetAction.class);

    private String assetType;
    private Element asset;
    private String assetURL;

	private static final String SUCCESS = "success";
	
	/**
	 * Looks up the asset of the configured type on the cached category domain and builds its URL.
	 */
	public String execute() {
		Document categoryDoc = CatalogContextHelper.getCategoryFromCache(wcContext);
		
		if(categoryDoc != null) {
            Element categoryDomainElem = SCXmlUtils.getChildElement(categoryDoc.getDocumentElement(), "CategoryDomain");
            // Searches AssetList/Asset under the CategoryDomain child for the element whose Type
            // attribute matches. assetType must be set before execute runs for this match to be
            // meaningful.
            Element assetElem = SCXmlUtils.getElementByAttribute(categoryDomainElem, "/AssetList/Asset", "Type", getAssetType());
            if(assetElem != null) {
                asset = assetElem;
                // The URL is the location and the ID joined by a slash. For example,
                // ContentLocation images/home and ContentID banner.jpg give
                // images/home/banner.jpg.
                assetURL = asset.getAttribute("ContentLocation") + "/" + asset.getAttribute("ContentID");
            } else {
                assetURL = null;
                log.error("Assets not defined for Asset Type : " + assetType + " at Category Domain level for Category Domain : " + categoryDomainElem.getAttribute("CategoryDomain"));
            }
        } else {
        	assetURL = null;
            log.error("Categories not defined for the storefront : " + wcContext.getStorefrontId());
        }
		
		return SUCCESS;
	}

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public Element getAsset() {
        return asset;
    }

    public void setAsset(Element asset) {
        this.asset = asset;
    }

    public String getAssetURL() {
        return assetURL;
    }

    public void setAssetURL(String assetURL) {
        this.assetURL = assetURL;
    }
}
