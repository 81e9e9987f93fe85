/*
 * Runs the action's configured mashup, keeps its output element, and pulls the item's large-image
 * asset list from its Item and AssetList children for the view to read through the getters.
 * execute must run before getItemListElem or getItemAssetList return data.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.catalog.utils.CatalogUtils;
import com.obbenor.webchannel.core.WCMashupAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Item image details action to initialize/display the image details.
 *
 */
public class ItemImageViewerAction extends WCMashupAction  {
	
	private static final Logger LOG = Logger.getLogger(ItemImageViewerAction.class);
	
	public String execute() {
		Element outElem = null ;
		Element itemElement  = null;
		Element assetListElement = null;
		Map<String, Element> returnedMashupOutputMap;
		String mashupID = null;
		try {
			returnedMashupOutputMap = prepareAndInvokeMashups();
			Set<String> mashupIds = getMashupIds();
			// Output is read only when exactly one mashup id is configured; with zero or several
			// ids, outElem stays null and execute returns ERROR.
			if(!mashupIds.isEmpty() && mashupIds.size()==1){
				mashupID = mashupIds.iterator().next();
				outElem = returnedMashupOutputMap.get(mashupID);
			}
			if(outElem == null) {
				return ERROR;
			}
			m_itemListElem = outElem;
			itemElement = SCXmlUtils.getChildElement(m_itemListElem, "Item");
			assetListElement = SCXmlUtils.getChildElement(itemElement, "AssetList");
			List assetList = CatalogUtils.getAssetList(assetListElement, "ITEM_IMAGE_LRG_1");
			
			// A null or empty result is replaced by an empty ArrayList, so after SUCCESS
			// getItemAssetList never returns null.
			if(assetList != null && assetList.size() > 0){
				setItemAssetList(assetList);
			}else
				setItemAssetList(new ArrayList());
		}catch (Exception e) {
			// Any exception from the mashup call or XML lookups maps to ERROR, and m_itemListElem
			// may already hold the mashup output.
			return ERROR;
		}
		return SUCCESS;
	}
	
	
	
	public Element getItemListElem() {
		return m_itemListElem;
	}
	
	
	protected Element m_itemListElem = null;
	public List itemAssetList = null;
	/**
	 * @return Returns the itemAssetList.
	 */
	public List getItemAssetList() {
		return itemAssetList;
	}
	/**
	 * @param itemAssetList The itemAssetList to set.
	 */
	public void setItemAssetList(List itemAssetList) {
		this.itemAssetList = itemAssetList;
	}
}
