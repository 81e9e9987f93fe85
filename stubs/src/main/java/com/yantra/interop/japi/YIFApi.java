// Stand-in for the commerce server's API entry: one method per API name the storefront calls.
package com.yantra.interop.japi;

import org.w3c.dom.Document;

// YIFClientFactory.invoke answers only these names; whoever adds a mashup adds its API here.
public interface YIFApi {
    Document login(Document input);
    Document getOrganizationList(Document input);
    Document getOrganizationHierarchy(Document input);
    Document getUserList(Document input);
    Document getUserHierarchy(Document input);
    Document getUserGroupList(Document input);
    Document getCustomerList(Document input);
    Document getCustomerDetails(Document input);
    Document manageCustomer(Document input);
    Document getCustomerContactList(Document input);
    Document getPersonInfoList(Document input);
    Document getItemList(Document input);
    Document getCompleteItemList(Document input);
    Document searchCatalogIndex(Document input);
    Document getSearchableIndexFieldList(Document input);
    Document getAttributeList(Document input);
    Document getAttributeGroupList(Document input);
    Document getCategoryList(Document input);
    Document getCategoryDomainList(Document input);
    Document findInventory(Document input);
    Document getSurroundingNodeList(Document input);
    Document getPage(Document input);
    Document getOrderList(Document input);
    Document getOrderDetails(Document input);
    Document getCompleteOrderDetails(Document input);
    Document getOrderLineList(Document input);
    Document getOrderLineDetails(Document input);
    Document validateItemForOrdering(Document input);
    Document createOrder(Document input);
    Document changeOrder(Document input);
    Document deleteOrder(Document input);
    Document copyOrder(Document input);
    Document processCXMLOrderRequest(Document input);
    Document getConfigurationDetails(Document input);
    Document createOrderEmail(Document input);
    Document getAssociationRelationshipList(Document input);
    Document getPricingRuleDetails(Document input);
    Document validateCoupon(Document input);
    Document confirmDraftOrder(Document input);
    Document getOrderFulfillmentDetails(Document input);
    Document invokeUE(Document input);
    Document getRuleDetails(Document input);
    Document getRuleList(Document input);
    Document getUserUiStateList(Document input);
    Document manageUserUiState(Document input);
    Document getCommonCodeList(Document input);
    Document getPaymentTypeList(Document input);
    Document getCarrierServiceList(Document input);
    Document getCurrencyList(Document input);
    Document getUomList(Document input);
    Document getLocaleList(Document input);
    Document sendMail(Document input);
    Document getSendMailList(Document input);
    Document modifyUserHierarchy(Document input);
    Document getAuthQuestionList(Document input);
    Document validateAuthAnswers(Document input);
    Document getPasswordPolicyDetails(Document input);
    Document validatePassword(Document input);
    Document createPasswordResetRequest(Document input);
    Document getPasswordResetRequestDetails(Document input);
    Document verifyAddress(Document input);
}
