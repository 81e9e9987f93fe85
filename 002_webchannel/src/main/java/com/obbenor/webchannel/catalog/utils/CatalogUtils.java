package com.obbenor.webchannel.catalog.utils;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Helpers for the catalog pages.
 */
public class CatalogUtils {

    /**
     * The currency prices are shown in: that of the cart in context, which loading the cart sets as the
     * effective currency, else the default one.
     */
    public static String getEffectiveCurrency(IWCContext ctx) {
        // This call is made for its side effect, since loading the cart sets the effective
        // currency read next. The returned key is not needed, but the call must stay.
        CommerceContextHelper.getCartInContextOrderHeaderKey(ctx);
        return ctx.getEffectiveCurrency();
    }

    /**
     * The Asset children of an AssetList of the given Type; empty for no list.
     */
    public static List<Element> getAssetList(Element assetList, String type) {
        List<Element> assets = new ArrayList<Element>();
        if (assetList != null) {
            for (Element asset : XMLUtilities.getChildElements(assetList, "Asset")) {
                // The comparison is case-sensitive. type must not be null when the list has Asset
                // children.
                if (type.equals(asset.getAttribute("Type"))) {
                    assets.add(asset);
                }
            }
        }
        return assets;
    }
}
