// Stand-in for the commerce server's data and API logic: an in-memory XML store answering an API by its verb and input.
package com.yantra.interop.japi;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.interop.util.UUIdGenerator;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Records are the children of the store's root (or, for a name no root child has, the elements of that name
// anywhere, e.g. CustomerContact inside Customer). Nested records inherit attributes of their enclosing elements
// for matching, and an answer of a nested record carries a copy of its enclosing record as a child.
class XmlApiStore {

    private static final Logger LOG = Logger.getLogger(XmlApiStore.class);

    private static final String[] WRITE_VERBS = {"create", "add", "manage", "change", "modify", "save", "update"};

    // Query controls of an input, never compared with a record.
    private static final Set<String> CONTROLS = new HashSet<String>(Arrays.asList("MaximumRecords",
            "CallingOrganizationCode", "DisplayLocalizedFieldInLocale", "Action", "InheritFromParents"));

    // Records whose key attributes are not named ...Key/...No/...ID/...Id after the record.
    private static final Map<String, String[]> KEYS = new HashMap<String, String[]>();

    // The key generated for a new record or list member where it is not <name>Key.
    private static final Map<String, String> NEW_KEY = new HashMap<String, String>();

    static {
        KEYS.put("User", new String[] {"Loginid"});
        // One preference per user and name: UpdateUserPreference saves and resets it without a key.
        KEYS.put("UserUiState", new String[] {"Loginid", "ComponentName", "ScreenName", "ApplicationName"});
        // An order has one hold of a type: resolving it (approval) names the type.
        KEYS.put("OrderHoldType", new String[] {"HoldType"});
        // One date of each type on a line: the committed dates saved again at checkout replace the earlier ones.
        KEYS.put("OrderDate", new String[] {"DateTypeId"});
        NEW_KEY.put("Order", "OrderHeaderKey");
        NEW_KEY.put("PaymentMethod", "PaymentKey");
        NEW_KEY.put("CustomerAdditionalAddress", "CustomerAdditionalAddressID");
    }

    private static final String[] MODIFICATIONS = {"ADD_QUANTITY", "CARRIER_SERVICE_CODE", "CHANGE_CURRENCY",
            "CHANGE_ORDER_DATE", "OTHERS", "REQ_SHIP_DATE"};

    private final Set<String> apis = new HashSet<String>();

    private final UUIdGenerator keys = new UUIdGenerator();

    private final Document db;

    // Changing a placed order (the order flow, flowID=2, entered from the order's details): the copy of an order
    // that holds its pending changes, kept apart from the order (see pend).
    private final Map<Element, Element> pending = new HashMap<Element, Element>();

    XmlApiStore(String resource) {
        for (Method m : YIFApi.class.getMethods()) {
            apis.add(m.getName());
        }
        db = SCXmlUtils.createFromStream(getClass().getClassLoader().getResourceAsStream(resource));
        strip(db.getDocumentElement());
        for (Element o : records("Order")) {
            order(o);
        }
    }

    synchronized Document invoke(String api, Document input) {
        try {
            return SCXmlUtils.getCopy(answer(api, input.getDocumentElement())).getOwnerDocument();
        } catch (APIManager.XMLExceptionWrapper e) {
            throw e;
        } catch (RuntimeException e) {
            throw error("YFS_API_FAILED", api + " failed: " + e);
        }
    }

    private Element answer(String api, Element in) {
        if (!apis.contains(api)) {
            throw error("YFS_API_UNKNOWN", "Unknown API: " + api);
        }
        // A key that names no record: a change… makes no empty one (a reset or an approval of an unknown order), and a
        // get…Details whose key attributes are all empty answers none (a guest's portal home has no customer).
        if (api.startsWith("change") && byKeys(records(in.getNodeName()), in) == null
                || api.startsWith("get") && api.endsWith("Details") && keysOf(in).isEmpty() && !keysOf(filled(in)).isEmpty()) {
            throw error("YFS_RECORD_NOT_FOUND", "No " + in.getNodeName() + " matches the key of " + api);
        }
        switch (api) {
        case "login":
            return login(in);
        case "getPage":
            return page(in);
        case "searchCatalogIndex":
            return search(in);
        case "findInventory":
            return promise(in);
        case "getSurroundingNodeList":
            return stores(in);
        case "copyOrder":
            return copyOrder(in);
        case "processCXMLOrderRequest":
            return cxmlOrder(in);
        case "sendMail":
            return mail(in);
        case "createOrderEmail":
            return orderMail(in);
        case "createPasswordResetRequest":
            return passwordMail(in);
        case "changeOrder":
            if ("CANCEL".equals(in.getAttribute("Action"))) {
                return cancel(in);
            }
            break;
        case "validateAuthAnswers":
            // forgot password: the answer must be the one stored for the user's question
            if (in.getAttribute("Answer").length() == 0 || find("AuthQuestion", in).isEmpty()) {
                throw error("YFS_INVALID_ANSWER", "The answer is not correct.");
            }
            return in;
        case "validatePassword":
            return password(in);
        case "validateItemForOrdering":
            return validateItems(in);
        case "validateCoupon":
            return coupon(in);
        case "getOrderFulfillmentDetails":
            return fulfillment(in);
        case "confirmDraftOrder":
            return confirm(in);
        case "invokeUE":
            return userExit(in);
        case "verifyAddress":
            return verify(in);
        case "getRegionList":
            // the caller reads the regions under their schema (Regions/RegionSchema/Region), which no list answer has
            return regions(in);
        case "getResourceHierarchy":
            // the seed keeps a group's resources under the group: the groups granted one resource are gathered here
            return permissions(in);
        case "getCustomerContactList":
            // a contact comes with its user (UserID = Loginid), read as CustomerContact/User (the approver list)
            return users(list(in.getNodeName(), in));
        default:
            break;
        }
        String x = in.getNodeName();
        // An input named after the list asks for its members (PaymentTypeHelper's <PaymentTypeList> of getPaymentTypeList).
        if (api.equals("get" + x) && x.endsWith("List")) {
            x = x.substring(0, x.length() - 4);
        }
        if (api.startsWith("get")) {
            if (api.endsWith("List")) {
                return list(x, in);
            }
            List<Element> found = find(x, in);
            if (found.isEmpty()) {
                throw error("YFS_RECORD_NOT_FOUND", "No " + x + " matches the input of " + api);
            }
            return view(found.get(0));
        } else if (api.startsWith("delete") || api.startsWith("remove")) {
            return delete(in);
        }
        for (String verb : WRITE_VERBS) {
            if (api.startsWith(verb)) {
                return write(in);
            }
        }
        throw error("YFS_API_NOT_SUPPORTED", "No rule answers the API " + api);
    }

    private Element list(String x, Element in) {
        List<Element> found = find(x, in);
        Element list = db.createElement(x + "List");
        for (Element r : found) {
            list.appendChild(view(r));
        }
        list.setAttribute("TotalNumberOfRecords", String.valueOf(found.size()));
        return list;
    }

    // Each contact of the list with a copy of its user, without the password.
    private Element users(Element list) {
        for (Element c : SCXmlUtils.getChildren(list, "CustomerContact")) {
            for (Element u : records("User")) {
                if (u.getAttribute("Loginid").equals(c.getAttribute("UserID"))) {
                    ((Element) c.appendChild(u.cloneNode(true))).removeAttribute("Password");
                }
            }
        }
        return list;
    }

    // getRegionList: the matching regions under a copy of the schema holding them.
    private Element regions(Element in) {
        Element out = db.createElement("Regions"), schema = null;
        for (Element r : find("Region", in)) {
            if (schema == null) {
                schema = (Element) out.appendChild(r.getParentNode().cloneNode(false));
            }
            schema.appendChild(r.cloneNode(true));
        }
        return out;
    }

    // getResourceHierarchy: the resource with a ResourcePermission for each user group granted it.
    private Element permissions(Element in) {
        Element res = db.createElement("Resource");
        res.setAttribute("ResourceId", in.getAttribute("ResourceId"));
        Element list = SCXmlUtils.createChild(res, "ResourcePermissionList");
        for (Element g : records("UserGroup")) {
            for (Element r : SCXmlUtils.getElements(g, "Resources/Resource")) {
                if (r.getAttribute("ResourceId").equals(in.getAttribute("ResourceId"))) {
                    SCXmlUtils.createChild(list, "ResourcePermission").setAttribute("UsergroupKey", g.getAttribute("UsergroupKey"));
                }
            }
        }
        return res;
    }

    // login: the active user with that Loginid and Password (no password for a guest), without the password.
    private Element login(Element in) {
        for (Element u : records("User")) {
            if (u.getAttribute("Loginid").equals(in.getAttribute("LoginID")) && "Y".equals(u.getAttribute("Activateflag"))
                    && ("Y".equals(u.getAttribute("IsGuest")) || u.getAttribute("Password").equals(in.getAttribute("Password")))) {
                Element user = (Element) u.cloneNode(true);
                user.removeAttribute("Password");
                return user;
            }
        }
        throw error("YFS_INVALID_LOGIN", "The login id or the password is not valid.");
    }

    private List<Element> records(String x) {
        List<Element> list = SCXmlUtils.getChildren(db.getDocumentElement(), x);
        if (list.isEmpty()) {
            NodeList all = db.getDocumentElement().getElementsByTagName(x);
            for (int i = 0; i < all.getLength(); i++) {
                list.add((Element) all.item(i));
            }
        }
        return list;
    }

    private List<Element> find(String x, Element in) {
        List<Element> found = new ArrayList<Element>();
        for (Element r : records(x)) {
            if (matches(r, in)) {
                found.add(r);
            }
        }
        Element by = SCXmlUtils.getChildElement(SCXmlUtils.getChildElement(in, "OrderBy"), "Attribute");
        if (by != null) {
            final String name = by.getAttribute("Name");
            final int sign = "Y".equals(by.getAttribute("Desc")) ? -1 : 1;
            Collections.sort(found, new Comparator<Element>() {
                public int compare(Element a, Element b) {
                    return sign * cmp(value(a, name), value(b, name));
                }
            });
        }
        int max = (int) num(in.getAttribute("MaximumRecords"));
        return max > 0 && max < found.size() ? found.subList(0, max) : found;
    }

    // Every non-empty attribute of the input (with its <name>QryType, From<name>/To<name> as bounds), every child
    // of the input that holds criteria (against a descendant or enclosing element of that name), ComplexQuery.
    private boolean matches(Element rec, Element in) {
        NamedNodeMap as = in.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            String n = as.item(i).getNodeName(), v = as.item(i).getNodeValue();
            if (criterion(n, v) && !test(rec, n, in.getAttribute(n + "QryType"), v)) {
                return false;
            }
        }
        for (Element c : SCXmlUtils.getChildren(in, null)) {
            String n = c.getNodeName();
            if (n.equals("ComplexQuery")) {
                if (!complex(rec, c)) {
                    return false;
                }
            } else if (!n.equals("OrderBy") && hasCriteria(c)) {
                boolean any = false;
                NodeList ds = rec.getElementsByTagName(n);
                for (int i = 0; i < ds.getLength() && !any; i++) {
                    any = matches((Element) ds.item(i), c);
                }
                for (Node p = rec.getParentNode(); p instanceof Element && !any; p = p.getParentNode()) {
                    any = p.getNodeName().equals(n) && matches((Element) p, c);
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean criterion(String name, String value) {
        return value.length() > 0 && !CONTROLS.contains(name) && !name.endsWith("QryType");
    }

    private boolean hasCriteria(Element e) {
        NamedNodeMap as = e.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            if (criterion(as.item(i).getNodeName(), as.item(i).getNodeValue())) {
                return true;
            }
        }
        for (Element c : SCXmlUtils.getChildren(e, null)) {
            if (hasCriteria(c)) {
                return true;
            }
        }
        return false;
    }

    // And (any other element) needs all its children, Or one of them; Exp tests Name/Value/QryType.
    private boolean complex(Element rec, Element e) {
        if (e.getNodeName().equals("Exp")) {
            return e.getAttribute("Value").length() == 0 || test(rec, e.getAttribute("Name"), e.getAttribute("QryType"), e.getAttribute("Value"));
        }
        boolean or = e.getNodeName().equals("Or");
        for (Element c : SCXmlUtils.getChildren(e, null)) {
            if (complex(rec, c) == or) {
                return or;
            }
        }
        return !or;
    }

    private boolean test(Element rec, String n, String op, String v) {
        String have = inherited(rec, n);
        if (have == null) {
            if (n.startsWith("From") && (have = inherited(rec, n.substring(4))) != null) {
                return cmp(have, v) >= 0;
            }
            if (n.startsWith("To") && (have = inherited(rec, n.substring(2))) != null) {
                return cmp(have.substring(0, Math.min(have.length(), v.length())), v) <= 0;
            }
            return false;
        }
        if (op.equals("FLIKE")) {
            return have.toLowerCase().startsWith(v.toLowerCase());
        } else if (op.equals("LIKE")) {
            return have.toLowerCase().contains(v.toLowerCase());
        } else if (op.equals("NE")) {
            return !have.equals(v);
        } else if (op.equals("GT") || op.equals("GE") || op.equals("LT") || op.equals("LE")) {
            int c = cmp(have, v);
            return op.charAt(0) == 'G' ? c > 0 || c == 0 && op.equals("GE") : c < 0 || c == 0 && op.equals("LE");
        }
        return have.equals(v);
    }

    // The attribute of the element or, where it has none, of its nearest enclosing element; null when none has it.
    private String inherited(Element e, String name) {
        for (Node p = e; p instanceof Element && p != db.getDocumentElement(); p = p.getParentNode()) {
            if (((Element) p).hasAttribute(name)) {
                return ((Element) p).getAttribute(name);
            }
        }
        return null;
    }

    private String value(Element e, String name) {
        String v = inherited(e, name);
        return v == null ? "" : v;
    }

    private static int cmp(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    // A copy of the record; a nested one gets a copy of its enclosing record without the branch holding it.
    private Element view(Element rec) {
        Element copy = (Element) (pending.containsKey(rec) ? pending.get(rec) : rec).cloneNode(true);
        Node top = rec, branch = null;
        while (top.getParentNode() != null && top.getParentNode() != db.getDocumentElement()) {
            branch = top;
            top = top.getParentNode();
        }
        if (branch != null && SCXmlUtils.getChildElement(copy, top.getNodeName()) == null) {
            Element t = (Element) copy.appendChild(top.cloneNode(false));
            for (Element c : SCXmlUtils.getChildren((Element) top, null)) {
                if (c != branch) {
                    t.appendChild(c.cloneNode(true));
                }
            }
        }
        return copy;
    }

    // The keys an element is matched by: its KEYS, else its non-empty attributes named <element>...Key/No/ID/Id
    // (case aside) and its NEW_KEY.
    private List<String> keysOf(Element e) {
        String x = e.getNodeName();
        List<String> k = new ArrayList<String>();
        if (KEYS.containsKey(x)) {
            for (String n : KEYS.get(x)) {
                if (e.getAttribute(n).length() == 0) {
                    return new ArrayList<String>();
                }
                k.add(n);
            }
            return k;
        }
        NamedNodeMap as = e.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            String n = as.item(i).getNodeName();
            if (as.item(i).getNodeValue().length() > 0 && (n.equals(NEW_KEY.get(x))
                    || n.toLowerCase().startsWith(x.toLowerCase()) && n.matches(".*(Key|No|ID|Id)"))) {
                k.add(n);
            }
        }
        return k;
    }

    // A copy of the element's attributes, each with a value: its keysOf are the key attributes it names.
    private static Element filled(Element in) {
        Element e = (Element) in.cloneNode(false);
        NamedNodeMap as = e.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            as.item(i).setNodeValue("?");
        }
        return e;
    }

    private Element byKeys(List<Element> candidates, Element in) {
        List<String> k = keysOf(in);
        for (Element r : k.isEmpty() ? Collections.<Element>emptyList() : candidates) {
            boolean all = true;
            for (String n : k) {
                all &= in.getAttribute(n).equals(inherited(r, n));
            }
            if (all) {
                return r;
            }
        }
        return null;
    }

    private Element write(Element in) {
        String action = in.getAttribute("Action");
        if (action.equalsIgnoreCase("DELETE") || action.equalsIgnoreCase("REMOVE")) {
            return delete(in);
        }
        Element rec = byKeys(records(in.getNodeName()), in);
        if (rec == null) {
            rec = add((Element) db.importNode(in, true));
        } else if (pend(rec, in)) {
            return view(rec);
        } else {
            merge(rec, in);
        }
        return saved(rec);
    }

    // Changing a placed order (the order flow): a change sent with PendingChanges/@RecordPendingChanges Y goes into
    // a copy of the order kept apart from it, which the order's reads answer, with HasPendingChanges Y (the order's
    // details); a change made at once goes into the copy as well; writing HasPendingChanges N (resetPendingOrder)
    // discards the copy. True when the change was kept apart.
    private boolean pend(Element rec, Element in) {
        Element flag = SCXmlUtils.getChildElement(in, "PendingChanges"), copy = pending.get(rec);
        if ("N".equals(in.getAttribute("HasPendingChanges"))) {
            pending.remove(rec);
        } else if (flag != null && "Y".equals(flag.getAttribute("RecordPendingChanges"))) {
            copy = copy == null ? (Element) rec.cloneNode(true) : copy;
            Element change = (Element) in.cloneNode(true);
            change.removeChild(SCXmlUtils.getChildElement(change, "PendingChanges"));
            merge(copy, change);
            order(copy);
            copy.setAttribute("HasPendingChanges", "Y");
            rec.setAttribute("HasPendingChanges", "Y");
            pending.put(rec, copy);
            return true;
        } else if (copy != null) {
            merge(copy, in);
            order(copy);
        }
        return false;
    }

    private Element add(Element rec) {
        db.getDocumentElement().appendChild(rec);
        fresh(rec, true);
        rec.setAttribute("Createts", now());
        return rec;
    }

    private Element saved(Element rec) {
        if (rec.getNodeName().equals("Order")) {
            order(rec);
        }
        // to the millisecond: the cart in context is the cart changed last, which a second does not tell apart
        rec.setAttribute("Modifyts", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
        return view(rec);
    }

    // The mail server: a message is kept as a SendMail record (read back with getSendMailList) and written to the
    // server's log, so that a run shows what went out (e-mail an item, an order, a password reset).
    private Element mail(Element m) {
        Element header = SCXmlUtils.getChildElement(m, "MessageHeader"), detail = SCXmlUtils.getChildElement(m, "MessageDetail");
        StringBuilder body = new StringBuilder();
        for (Node n = detail == null ? null : detail.getFirstChild(); n != null; n = n.getNextSibling()) {
            body.append(n instanceof Element ? SCXmlUtils.getString((Element) n) : n.getNodeValue());
        }
        LOG.info("Mail to " + addresses(header, "ToAddresses/ToAddress") + ", cc " + addresses(header, "CCAddresses/CCAddress")
                + ", subject " + at(m, "MessageHeader/@SubjectText") + ":\n" + body);
        return write(m);
    }

    private static String at(Element e, String xpath) {
        String v = SCXmlUtils.getXpathAttribute(e, xpath);
        return v == null ? "" : v;
    }

    private static List<String> addresses(Element header, String path) {
        List<String> list = new ArrayList<String>();
        for (Element a : SCXmlUtils.getElements(header, path)) {
            if (a.getAttribute("EmailID").length() > 0) {
                list.add(a.getAttribute("EmailID"));
            }
        }
        return list;
    }

    // A mail as sendMail takes it.
    private Element message(String subject, String from, String to, String cc, String body) {
        Element m = db.createElement("SendMail"), header = SCXmlUtils.createChild(m, "MessageHeader");
        header.setAttribute("SubjectText", subject);
        header.setAttribute("FromAddress", from);
        SCXmlUtils.createChild(SCXmlUtils.createChild(header, "ToAddresses"), "ToAddress").setAttribute("EmailID", to);
        SCXmlUtils.createChild(SCXmlUtils.createChild(header, "CCAddresses"), "CCAddress").setAttribute("EmailID", cc);
        SCXmlUtils.createChild(m, "MessageDetail").setTextContent(body);
        return m;
    }

    // createOrderEmail (e-mail an order): a mail of the order's number, lines and total to the To and Cc given; the
    // OrderEmail is kept and answered (the page names it). An unknown order is refused.
    private Element orderMail(Element in) {
        Element o = null;
        for (Element r : in.getAttribute("OrderHeaderKey").length() == 0 ? Collections.<Element>emptyList() : records("Order")) {
            o = r.getAttribute("OrderHeaderKey").equals(in.getAttribute("OrderHeaderKey")) ? r : o;
        }
        if (o == null) {
            throw error("YFS_RECORD_NOT_FOUND", "No order " + in.getAttribute("OrderHeaderKey") + " to e-mail");
        }
        StringBuilder body = new StringBuilder("Order " + o.getAttribute("OrderNo") + " " + o.getAttribute("OrderName")
                + " of " + o.getAttribute("OrderDate") + "\n");
        for (Element l : SCXmlUtils.getElements(o, "OrderLines/OrderLine")) {
            body.append(l.getAttribute("PrimeLineNo") + "  " + at(l, "Item/@ItemID") + "  " + l.getAttribute("OrderedQty") + " "
                    + at(l, "Item/@UnitOfMeasure") + "  " + at(l, "LineOverallTotals/@LineTotal") + "\n");
        }
        body.append("Total " + at(o, "OverallTotals/@GrandTotal") + " " + at(o, "PriceInfo/@Currency") + "\n" + in.getAttribute("Memo"));
        mail(message("Order " + o.getAttribute("OrderNo"), in.getAttribute("FromAddress"), in.getAttribute("ToAddress"),
                in.getAttribute("CCAddress"), body.toString()));
        return write(in);
    }

    // createPasswordResetRequest (forgot password, an administrator's reset): the request is kept, and its id mailed
    // to the e-mail of the user's customer contact.
    private Element passwordMail(Element in) {
        Element req = write(in);
        String to = "";
        for (Element c : records("CustomerContact")) {
            to = c.getAttribute("UserID").equals(in.getAttribute("Loginid")) ? c.getAttribute("EmailID") : to;
        }
        mail(message("Password reset", "", to, "", "A new password was asked for the login " + in.getAttribute("Loginid")
                + ". Set it at /swc/home/forgotPassword.action?requestId=" + req.getAttribute("PasswordResetRequestKey")));
        return req;
    }

    private Element delete(Element in) {
        Element rec = byKeys(records(in.getNodeName()), in);
        if (rec != null) {
            rec.getParentNode().removeChild(rec);
        }
        return in;
    }

    // Attributes overwrite; a list member merges into the stored member its keys match, any other child into the
    // stored child of its name; Action REMOVE/DELETE removes the matched child; a child with no match is appended.
    private void merge(Element rec, Element in) {
        NamedNodeMap as = in.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            if (!as.item(i).getNodeName().equals("Action")) {
                rec.setAttribute(as.item(i).getNodeName(), as.item(i).getNodeValue());
            }
        }
        for (Element c : SCXmlUtils.getChildren(in, null)) {
            boolean member = member(rec.getNodeName(), c.getNodeName());
            List<Element> same = SCXmlUtils.getChildren(rec, c.getNodeName());
            Element old = member ? byKeys(same, c) : same.isEmpty() ? null : same.get(0);
            String action = c.getAttribute("Action");
            if (action.equalsIgnoreCase("REMOVE") || action.equalsIgnoreCase("DELETE")) {
                if (old != null) {
                    rec.removeChild(old);
                }
            } else if (old != null) {
                merge(old, c);
            } else {
                fresh((Element) rec.appendChild(db.importNode(c, true)), member);
            }
        }
    }

    // OrderLines/OrderLine, CustomerContactList/CustomerContact, Addresses/Address: a list and its member.
    private static boolean member(String parent, String child) {
        return parent.startsWith(child) && Arrays.asList("s", "es", "List").contains(parent.substring(child.length()));
    }

    // A new record or list member gets its key where it has none, and so do the members of its lists.
    private void fresh(Element e, boolean member) {
        e.removeAttribute("Action");
        // a customer's address made here is its own, not one inherited from a parent customer (the portal home's
        // default address)
        if (member && e.getNodeName().equals("CustomerAdditionalAddress")) {
            def(e, "IsInherited", "N");
        }
        String k = NEW_KEY.containsKey(e.getNodeName()) ? NEW_KEY.get(e.getNodeName()) : e.getNodeName() + "Key";
        if (member && e.getAttribute(k).length() == 0) {
            e.setAttribute(k, keys.generateKey());
        }
        for (Element c : SCXmlUtils.getChildren(e, null)) {
            fresh(c, member(e.getNodeName(), c.getNodeName()));
        }
    }

    // Orders as the server completes them (the cart, checkout and order pages read these parts): number, date and
    // defaults, item details, prices and totals of the lines from the catalog, the modifications allowed.
    private void order(Element o) {
        String key = o.getAttribute("OrderHeaderKey");
        def(o, "OrderNo", "Y" + key.substring(Math.max(0, key.length() - 7)));
        def(o, "OrderDate", now());
        def(o, "DocumentType", "0001");
        def(o, "DraftOrderFlag", "N");
        def(o, "SupportLevel", "Full");
        // an order (or a cart) is made in the status its lines start in, which confirming a cart moves on (a placed
        // order's status in the order list and the order search's status filter)
        boolean cart = "Y".equals(o.getAttribute("DraftOrderFlag"));
        def(o, "Status", cart ? "Draft Order Created" : "Created");
        def(o, "MinOrderStatus", cart ? "1000" : "1100");
        def(o, "MaxOrderStatus", cart ? "1000" : "1100");
        modifications(o);
        Element lines = SCXmlUtils.getChildElement(o, "OrderLines");
        double total = 0;
        int n = 0;
        for (Element l : SCXmlUtils.getChildren(lines, "OrderLine")) {
            def(l, "PrimeLineNo", String.valueOf(++n));
            def(l, "DeliveryMethod", "SHP");
            // a line added is in the status a cart's (or an order's) lines start in
            def(l, "Status", cart ? "Draft Order Created" : "Created");
            def(l, "MinLineStatus", cart ? "1000" : "1100");
            def(l, "MaxLineStatus", cart ? "1000" : "1100");
            // what is not shipped yet stays open (the cart page's quantity bounds)
            l.setAttribute("OpenQty", num(l.getAttribute("MaxLineStatus")) >= 3700 ? "0" : l.getAttribute("OrderedQty"));
            Element item = SCXmlUtils.getChildElement(l, "Item"), rec = null;
            for (Element i : item == null ? Collections.<Element>emptyList() : records("Item")) {
                rec = i.getAttribute("ItemID").equals(item.getAttribute("ItemID")) ? i : rec;
            }
            Element price = SCXmlUtils.getChildElement(l, "LinePriceInfo", true);
            if (rec != null) {
                if (SCXmlUtils.getChildElement(l, "ItemDetails") == null) {
                    l.appendChild(db.renameNode(rec.cloneNode(true), null, "ItemDetails"));
                }
                def(item, "UnitOfMeasure", rec.getAttribute("UnitOfMeasure"));
                Element computed = SCXmlUtils.getChildElement(rec, "ComputedPrice");
                def(price, "UnitPrice", computed == null ? "0" : computed.getAttribute("UnitPrice"));
                def(price, "ListPrice", computed == null ? "0" : computed.getAttribute("ListPrice"));
            }
            double amount = num(l.getAttribute("OrderedQty")) * num(price.getAttribute("UnitPrice"));
            Element totals = SCXmlUtils.getChildElement(l, "LineOverallTotals", true);
            totals.setAttribute("UnitPrice", price.getAttribute("UnitPrice"));
            totals.setAttribute("ExtendedPrice", money(amount));
            totals.setAttribute("LineTotal", money(amount));
            def(SCXmlUtils.getChildElement(l, "KitLines", true), "NumberOfKitLines", "0");
            modifications(l);
            total += amount;
        }
        if (lines != null) {
            lines.setAttribute("TotalNumberOfRecords", String.valueOf(n));
        }
        // the last four digits of a card number are what the pages show of it
        for (Element pm : SCXmlUtils.getElements(o, "PaymentMethods/PaymentMethod")) {
            for (String[] no : new String[][] {{"CreditCardNo", "DisplayCreditCardNo"}, {"SvcNo", "DisplaySvcNo"}}) {
                String v = pm.getAttribute(no[0]);
                if (v.length() > 0) {
                    pm.setAttribute(no[1], v.substring(Math.max(0, v.length() - 4)));
                }
            }
        }
        Element totals = SCXmlUtils.getChildElement(o, "OverallTotals", true);
        for (String a : new String[] {"LineSubTotal", "AdjustedSubtotalWithoutTaxes", "GrandTotal"}) {
            totals.setAttribute(a, money(total));
        }
    }

    private void modifications(Element e) {
        if (SCXmlUtils.getChildElement(e, "Modifications") == null) {
            Element mods = SCXmlUtils.createChild(e, "Modifications");
            for (String type : MODIFICATIONS) {
                Element m = SCXmlUtils.createChild(mods, "Modification");
                m.setAttribute("ModificationType", type);
                m.setAttribute("ModificationAllowed", "Y");
            }
        }
    }

    // changeOrder with Action CANCEL (order cancel): the lines not shipped yet (status below 3700) take the
    // cancelled status 9000, and the order the lowest and highest status of its lines; fails when none can.
    private Element cancel(Element in) {
        Element o = byKeys(records("Order"), in);
        int n = 0;
        String min = "9000", max = "";
        for (Element l : o == null ? Collections.<Element>emptyList() : SCXmlUtils.getChildren(SCXmlUtils.getChildElement(o, "OrderLines"), "OrderLine")) {
            if (num(l.getAttribute("MaxLineStatus")) < 3700) {
                l.setAttribute("Status", "Cancelled");
                l.setAttribute("MinLineStatus", "9000");
                l.setAttribute("MaxLineStatus", "9000");
                n++;
            }
            min = cmp(l.getAttribute("MinLineStatus"), min) < 0 ? l.getAttribute("MinLineStatus") : min;
            max = cmp(l.getAttribute("MaxLineStatus"), max) > 0 ? l.getAttribute("MaxLineStatus") : max;
        }
        if (n == 0) {
            throw error("YFS_ORDER_NOT_CANCELLABLE", "No line of the order can be cancelled");
        }
        // a cancelled order keeps no pending changes (changing a placed order)
        pending.remove(o);
        o.removeAttribute("HasPendingChanges");
        o.setAttribute("MinOrderStatus", min);
        o.setAttribute("MaxOrderStatus", max);
        if (min.equals("9000")) {
            o.setAttribute("Status", "Cancelled");
        }
        return saved(o);
    }

    // copyOrder: a new order from the one named by CopyFromOrderHeaderKey (or OrderHeaderKey) with the input over
    // it (DraftOrderCopyAction, the cart taken over at login).
    private Element copyOrder(Element in) {
        String from = in.hasAttribute("CopyFromOrderHeaderKey") ? in.getAttribute("CopyFromOrderHeaderKey") : in.getAttribute("OrderHeaderKey");
        for (Element o : records("Order")) {
            if (o.getAttribute("OrderHeaderKey").equals(from)) {
                Element copy = (Element) o.cloneNode(true);
                clearKeys(copy);
                copy.removeAttribute("OrderNo");
                copy.removeAttribute("OrderDate");
                merge(copy, in);
                copy.removeAttribute("CopyFromOrderHeaderKey");
                copy.removeAttribute("OrderHeaderKey");
                return saved(add(copy));
            }
        }
        throw error("YFS_RECORD_NOT_FOUND", "No order " + from + " to copy");
    }

    // processCXMLOrderRequest: a new order from a cXML OrderRequest (the buying system's purchase order): the
    // storefront's EnterpriseCode, BillToID and CustomerContactID on its header, orderID as CustomerPONo, a line
    // per ItemOut with its quantity, SupplierPartID, UnitOfMeasure and BOMXML.
    private Element cxmlOrder(Element in) {
        Element header = SCXmlUtils.getXpathElement(in, "Request/OrderRequest/OrderRequestHeader");
        Element o = db.createElement("Order");
        for (String a : new String[] {"EnterpriseCode", "BillToID", "CustomerContactID"}) {
            o.setAttribute(a, header.getAttribute(a));
        }
        o.setAttribute("CustomerPONo", header.getAttribute("orderID"));
        Element lines = SCXmlUtils.createChild(o, "OrderLines");
        for (Element out : SCXmlUtils.getElements(in, "Request/OrderRequest/ItemOut")) {
            Element line = SCXmlUtils.createChild(lines, "OrderLine");
            line.setAttribute("OrderedQty", out.getAttribute("quantity"));
            Element item = SCXmlUtils.createChild(line, "Item");
            item.setAttribute("ItemID", SCXmlUtils.getXpathElement(out, "ItemID/SupplierPartID").getTextContent().trim());
            Element uom = SCXmlUtils.getXpathElement(out, "ItemDetail/UnitOfMeasure");
            if (uom != null) {
                item.setAttribute("UnitOfMeasure", uom.getTextContent().trim());
            }
            if (out.hasAttribute("BOMXML")) {
                line.setAttribute("BOMXML", out.getAttribute("BOMXML"));
            }
        }
        return saved(add(o));
    }

    private static void clearKeys(Element e) {
        NamedNodeMap as = e.getAttributes();
        for (int i = as.getLength() - 1; i >= 0; i--) {
            if (as.item(i).getNodeName().endsWith("Key")) {
                e.removeAttribute(as.item(i).getNodeName());
            }
        }
        for (Element c : SCXmlUtils.getChildren(e, null)) {
            clearKeys(c);
        }
    }

    // validatePassword: a new password of the user (DisplayUserID, EnterpriseCode) against the policy of its
    // enterprise (forgot password, user info): YCP0468 it is the current one, YCP0469 shorter than MinLength,
    // YCP0471 longer than MaxLength.
    private Element password(Element in) {
        String p = in.getAttribute("Password"), ent = in.getAttribute("EnterpriseCode");
        Element policy = null;
        for (Element o : records("Organization")) {
            for (Element pp : o.getAttribute("OrganizationCode").equals(ent) ? records("PasswordPolicy") : Collections.<Element>emptyList()) {
                policy = pp.getAttribute("PasswordPolicyKey").equals(o.getAttribute("PasswordPolicyKey")) ? pp : policy;
            }
        }
        for (Element u : records("User")) {
            if (u.getAttribute("DisplayUserID").equals(in.getAttribute("DisplayUserID")) && u.getAttribute("EnterpriseCode").equals(ent)
                    && u.getAttribute("Password").equals(p)) {
                throw error("YCP0468", "The new password must differ from the current one.");
            }
        }
        if (policy != null && p.length() < num(policy.getAttribute("MinLength"))) {
            throw error("YCP0469", "The password is too short.");
        }
        if (policy != null && policy.hasAttribute("MaxLength") && p.length() > num(policy.getAttribute("MaxLength"))) {
            throw error("YCP0471", "The password is too long.");
        }
        return in;
    }

    // validateItemForOrdering: the order's lines, with the Error OMP85_0056 (and the item's MinOrderQuantity) on a
    // line ordered below the item's minimum (the cart page's line messages).
    private Element validateItems(Element in) {
        Element out = db.createElement("Order"), lines = SCXmlUtils.createChild(out, "OrderLines");
        for (Element l : records("OrderLine")) {
            if (in.getAttribute("OrderHeaderKey").equals(inherited(l, "OrderHeaderKey"))) {
                Element line = SCXmlUtils.createChild(lines, "OrderLine");
                line.setAttribute("OrderLineKey", l.getAttribute("OrderLineKey"));
                Element info = SCXmlUtils.getChildElement(SCXmlUtils.getChildElement(l, "ItemDetails"), "PrimaryInformation");
                String min = info == null ? "" : info.getAttribute("MinOrderQuantity");
                if (num(l.getAttribute("OrderedQty")) < num(min)) {
                    Element e = SCXmlUtils.createChild(SCXmlUtils.createChild(line, "Errors"), "Error");
                    e.setAttribute("ErrorCode", "OMP85_0056");
                    Element a = SCXmlUtils.createChild(e, "Attribute");
                    a.setAttribute("Name", "MinOrderQuantity");
                    a.setAttribute("Value", min);
                }
            }
        }
        return out;
    }

    // validateCoupon: Valid Y for a coupon of a PricingRule in effect; N with YPM_RULE_EXPIRED past the rule's
    // EndDate, YPM_RULE_INVALID for no rule (the coupon form's messages).
    private Element coupon(Element in) {
        Element out = (Element) db.importNode(in, false);
        String status = "YPM_RULE_INVALID";
        for (Element r : records("PricingRule")) {
            if (r.getAttribute("CouponID").equalsIgnoreCase(in.getAttribute("CouponID"))) {
                String end = r.getAttribute("EndDate");
                status = end.length() > 0 && end.compareTo(day(0)) < 0 ? "YPM_RULE_EXPIRED" : "";
            }
        }
        out.setAttribute("Valid", status.length() == 0 ? "Y" : "N");
        out.setAttribute("CouponStatusMsgCode", status);
        return out;
    }

    // getOrderFulfillmentDetails: the order with, on each line to ship, the carrier services it can go by and the
    // delivery dates each gives, today plus the service's transit days (shipping options, committed dates).
    private Element fulfillment(Element in) {
        Element o = answer("getCompleteOrderDetails", in);
        for (Element l : SCXmlUtils.getElements(o, "OrderLines/OrderLine[@DeliveryMethod='SHP']")) {
            Element list = SCXmlUtils.createChild(l, "CarrierServiceList");
            for (Element cs : records("CarrierService")) {
                if ("Y".equals(cs.getAttribute("UsedForOrdering"))) {
                    Element c = (Element) list.appendChild(cs.cloneNode(false));
                    c.setAttribute("DeliveryStartDate", day((int) num(cs.getAttribute("MinTransitDays"))));
                    c.setAttribute("DeliveryEndDate", day((int) num(cs.getAttribute("MaxTransitDays"))));
                }
            }
        }
        return o;
    }

    // confirmDraftOrder: the cart, with the input merged, becomes an order created now (placing the order).
    private Element confirm(Element in) {
        Element o = byKeys(records("Order"), in);
        if (o == null || !"Y".equals(o.getAttribute("DraftOrderFlag"))) {
            throw error("YFS_NOT_A_DRAFT_ORDER", "No cart " + in.getAttribute("OrderHeaderKey") + " to confirm");
        }
        merge(o, in);
        o.setAttribute("DraftOrderFlag", "N");
        o.setAttribute("OrderDate", now());
        for (Element e : SCXmlUtils.getElements(o, "self::Order | OrderLines/OrderLine")) {
            e.setAttribute("Status", "Created");
            for (String a : new String[] {"MinOrderStatus", "MaxOrderStatus", "MinLineStatus", "MaxLineStatus"}) {
                if (e.hasAttribute(a)) {
                    e.setAttribute(a, "1100");
                }
            }
        }
        hold(o);
        return saved(o);
    }

    // An order placed over its buyer's spending limit (the contact's SpendingLimit, which the user profile saves) is
    // put on the hold that the rule HOLD_TO_BE_APPLIED_FOR_ORDER_APPROVAL names, in status 1100, for an approver to
    // approve (the approval list).
    private void hold(Element o) {
        order(o);
        Element contact = db.createElement("CustomerContact"), rule = db.createElement("Rules");
        contact.setAttribute("CustomerContactID", o.getAttribute("CustomerContactID"));
        contact.setAttribute("CustomerID", o.getAttribute("BillToID"));
        rule.setAttribute("RuleSetFieldName", "HOLD_TO_BE_APPLIED_FOR_ORDER_APPROVAL");
        rule.setAttribute("OrganizationCode", o.getAttribute("EnterpriseCode"));
        List<Element> contacts = o.getAttribute("CustomerContactID").length() == 0 ? Collections.<Element>emptyList() : find("CustomerContact", contact);
        List<Element> rules = find("Rules", rule);
        String limit = contacts.isEmpty() ? "" : contacts.get(0).getAttribute("SpendingLimit");
        if (limit.length() > 0 && !rules.isEmpty()
                && num(SCXmlUtils.getXpathAttribute(o, "OverallTotals/@GrandTotal")) > num(limit)) {
            Element h = SCXmlUtils.createChild(SCXmlUtils.getChildElement(o, "OrderHoldTypes", true), "OrderHoldType");
            h.setAttribute("HoldType", rules.get(0).getAttribute("RuleSetValue"));
            h.setAttribute("Status", "1100");
            h.setAttribute("ReasonText", "Over the buyer's spending limit of " + limit);
        }
    }

    // invokeUE: IsUserExitImplemented says whether the server has the user exit named (a UserExit record); the
    // input comes back with the funds available on each stored value card of XMLData (gift card payments).
    private Element userExit(Element in) {
        Element out = (Element) db.importNode(in, true);
        out.setAttribute("IsUserExitImplemented", "N");
        for (Element ue : records("UserExit")) {
            if (ue.getAttribute("UserExit").equals(in.getAttribute("UserExit"))) {
                out.setAttribute("IsUserExitImplemented", "Y");
            }
        }
        NodeList pms = out.getElementsByTagName("PaymentMethod");
        for (int i = 0; i < pms.getLength(); i++) {
            Element pm = (Element) pms.item(i), card = null;
            for (Element c : records("StoredValueCard")) {
                card = c.getAttribute("SvcNo").equals(pm.getAttribute("SvcNo")) ? c : card;
            }
            pm.setAttribute("FundsAvailable", card == null ? "0.00" : card.getAttribute("FundsAvailable"));
        }
        return out;
    }

    // getPage: one page (PageNumber, PageSize) of the list the API of API/@Name answers for API/Input/*
    // (the order and cart lists read Page/Output/OrderList).
    private Element page(Element in) {
        Element api = SCXmlUtils.getChildElement(in, "API");
        Element list = answer(api.getAttribute("Name"), SCXmlUtils.getChildElement(SCXmlUtils.getChildElement(api, "Input"), null));
        Element page = db.createElement("Page");
        window(SCXmlUtils.getChildren(list, null), in, page);
        SCXmlUtils.createChild(page, "Output").appendChild(list);
        return page;
    }

    // Sets the paging attributes on the answer and removes the elements outside the page.
    private static void window(List<Element> all, Element in, Element answer) {
        int size = (int) num(in.getAttribute("PageSize")), no = Math.max(1, (int) num(in.getAttribute("PageNumber")));
        int pages = size <= 0 ? 1 : Math.max(1, (all.size() + size - 1) / size);
        for (int i = 0; i < all.size(); i++) {
            if (size > 0 && (i < (no - 1) * size || i >= no * size)) {
                all.get(i).getParentNode().removeChild(all.get(i));
            }
        }
        answer.setAttribute("PageNumber", String.valueOf(no));
        answer.setAttribute("PageSize", String.valueOf(size));
        answer.setAttribute("TotalNumberOfPages", String.valueOf(pages));
        answer.setAttribute("IsFirstPage", no == 1 ? "Y" : "N");
        answer.setAttribute("IsLastPage", no >= pages ? "Y" : "N");
    }

    // searchCatalogIndex: the category domains and the categories under CategoryPath; a page of the items under
    // CategoryPath ("/" or none: all) whose text (or values of the term's IndexFieldName) holds every word of the MUST
    // terms and none of a MUST_NOT term (SHOULD terms only rank; with no MUST term, one of them must hold), that pass
    // the Filters (Normal: a value of IndexFieldName; PriceRange: UnitPrice From-To), in OrderBy order; the sortable
    // fields, and the facets (the additional attributes) of all hits. A word no item holds is an invalid term,
    // YCP85_0002 (catalog browse and search, advanced search, the navigation bar).
    private Element search(Element in) {
        Element out = db.createElement("CatalogSearch");
        String path = in.getAttribute("CategoryPath");
        boolean all = path.length() == 0 || path.equals("/");
        for (Element d : records("CategoryDomain")) {
            out.appendChild(d.cloneNode(true));
        }
        Element cats = SCXmlUtils.createChild(out, "CategoryList");
        for (Element c : records("Category")) {
            if (all || c.getAttribute("CategoryPath").startsWith(path + "/")) {
                cats.appendChild(c.cloneNode(true));
            }
        }
        List<Element> terms = SCXmlUtils.getChildren(SCXmlUtils.getChildElement(in, "Terms"), "Term");
        StringBuilder known = new StringBuilder();
        for (Element item : records("Item")) {
            known.append(text(item).toLowerCase());
        }
        for (Element t : terms) {
            for (String w : words(t)) {
                if (known.indexOf(w) < 0 && !"MUST_NOT".equals(t.getAttribute("Condition"))) {
                    throw error("YCP85_0002", "Invalid search term: " + w);
                }
            }
        }
        Element items = SCXmlUtils.createChild(out, "ItemList");
        Map<String, Map<String, Integer>> facets = new TreeMap<String, Map<String, Integer>>();
        boolean must = false;
        for (Element t : terms) {
            must |= !"SHOULD".equals(t.getAttribute("Condition")) && !"MUST_NOT".equals(t.getAttribute("Condition"));
        }
        for (Element item : records("Item")) {
            boolean ok = all || item.getAttribute("CategoryPath").startsWith(path);
            boolean should = false, held = false;
            for (Element t : terms) {
                List<String> vs = values(item, t.getAttribute("IndexFieldName"));
                String text = (vs.isEmpty() ? text(item) : vs.toString()).toLowerCase();
                boolean has = true;
                for (String w : words(t)) {
                    has &= text.contains(w);
                    ok &= "SHOULD".equals(t.getAttribute("Condition")) || text.contains(w) != "MUST_NOT".equals(t.getAttribute("Condition"));
                }
                if ("SHOULD".equals(t.getAttribute("Condition"))) {
                    should = true;
                    held |= has;
                }
            }
            ok &= must || !should || held;
            for (Element f : SCXmlUtils.getChildren(SCXmlUtils.getChildElement(in, "Filters"), "Filter")) {
                if ("PriceRange".equals(f.getAttribute("Type"))) {
                    double p = num(first(item, "UnitPrice"));
                    ok &= (f.getAttribute("From").length() == 0 || p >= num(f.getAttribute("From")))
                            && (f.getAttribute("To").length() == 0 || p <= num(f.getAttribute("To")));
                } else {
                    ok &= values(item, f.getAttribute("IndexFieldName")).contains(f.getAttribute("Value"));
                }
            }
            if (ok) {
                items.appendChild(item.cloneNode(true));
                NodeList as = item.getElementsByTagName("AdditionalAttribute");
                for (int i = 0; i < as.getLength(); i++) {
                    Element a = (Element) as.item(i);
                    if (!facets.containsKey(a.getAttribute("Name"))) {
                        facets.put(a.getAttribute("Name"), new TreeMap<String, Integer>());
                    }
                    Map<String, Integer> counts = facets.get(a.getAttribute("Name"));
                    counts.put(a.getAttribute("Value"), counts.containsKey(a.getAttribute("Value")) ? counts.get(a.getAttribute("Value")) + 1 : 1);
                }
            }
        }
        List<Element> hits = SCXmlUtils.getChildren(items, null);
        Element by = SCXmlUtils.getChildElement(SCXmlUtils.getChildElement(in, "OrderBy"), "Attribute");
        if (by != null && by.getAttribute("Name").length() > 0) {
            final String name = by.getAttribute("Name");
            final int sign = "Y".equals(by.getAttribute("Desc")) ? -1 : 1;
            Collections.sort(hits, new Comparator<Element>() {
                public int compare(Element a, Element b) {
                    return sign * cmp(first(a, name), first(b, name));
                }
            });
            for (Element h : hits) {
                items.appendChild(h);
            }
        }
        out.setAttribute("TotalHits", String.valueOf(hits.size()));
        items.setAttribute("TotalNumberOfRecords", String.valueOf(hits.size()));
        window(hits, in, out);
        Element sorts = SCXmlUtils.createChild(out, "SortFieldList");
        for (Element f : records("SearchableIndexField")) {
            if ("Y".equals(f.getAttribute("IsSortable"))) {
                SCXmlUtils.createChild(sorts, "SortField").setAttribute("IndexFieldName", f.getAttribute("IndexFieldName"));
            }
        }
        Element facetList = SCXmlUtils.createChild(out, "FacetList");
        for (Map.Entry<String, Map<String, Integer>> f : facets.entrySet()) {
            Element ia = SCXmlUtils.createChild(facetList, "ItemAttribute");
            ia.setAttribute("IndexFieldName", f.getKey());
            SCXmlUtils.createChild(ia, "Attribute").setAttribute("ShortDescription", f.getKey());
            Element vs = SCXmlUtils.createChild(ia, "AssignedValueList");
            for (Map.Entry<String, Integer> v : f.getValue().entrySet()) {
                Element av = SCXmlUtils.createChild(vs, "AssignedValue");
                av.setAttribute("Value", v.getKey());
                av.setAttribute("Count", String.valueOf(v.getValue()));
            }
        }
        return out;
    }

    private static List<String> words(Element term) {
        List<String> ws = new ArrayList<String>();
        for (String w : term.getAttribute("Value").replace("*", " ").trim().toLowerCase().split("\\s+")) {
            if (w.length() > 0) {
                ws.add(w);
            }
        }
        return ws;
    }

    // The values of the attributes named name of the element and its descendants, and of its AdditionalAttributes
    // of that Name.
    private static List<String> values(Element e, String name) {
        List<String> vs = new ArrayList<String>();
        if (e.hasAttribute(name)) {
            vs.add(e.getAttribute(name));
        }
        if (e.getNodeName().equals("AdditionalAttribute") && e.getAttribute("Name").equals(name)) {
            vs.add(e.getAttribute("Value"));
        }
        for (Element c : SCXmlUtils.getChildren(e, null)) {
            vs.addAll(values(c, name));
        }
        return vs;
    }

    private static String first(Element e, String name) {
        List<String> vs = values(e, name);
        return vs.isEmpty() ? "" : vs.get(0);
    }

    private static String text(Element e) {
        StringBuilder b = new StringBuilder();
        NamedNodeMap as = e.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            b.append(as.item(i).getNodeValue()).append(' ');
        }
        for (Element c : SCXmlUtils.getChildren(e, null)) {
            b.append(text(c));
        }
        return b.toString();
    }

    // findInventory: each PromiseLine is assigned from the Supply records of its item (at its or the input's
    // ShipNode where one is named), available LeadDays from today; what no supply covers is an assignment without
    // ShipNode (availability texts, store pickup).
    private Element promise(Element in) {
        Element out = (Element) db.importNode(in, false);
        Element lines = SCXmlUtils.createChild(SCXmlUtils.createChild(SCXmlUtils.createChild(out, "SuggestedOption"), "Option"), "PromiseLines");
        NodeList asked = in.getElementsByTagName("PromiseLine");
        for (int i = 0; i < asked.getLength(); i++) {
            Element pl = (Element) asked.item(i);
            Element line = (Element) lines.appendChild(db.importNode(pl, false));
            Element assignments = SCXmlUtils.createChild(line, "Assignments");
            String node = pl.getAttribute("ShipNode").length() > 0 ? pl.getAttribute("ShipNode") : in.getAttribute("ShipNode");
            double need = num(pl.getAttribute("RequiredQty"));
            for (Element s : records("Supply")) {
                String at = value(s, "ShipNode");
                double q = Math.min(need, num(s.getAttribute("Quantity")));
                if (q > 0 && s.getAttribute("ItemID").equals(pl.getAttribute("ItemID")) && (node.length() == 0 || node.equals(at))) {
                    assign(assignments, at, q, day((int) num(s.getAttribute("LeadDays"))));
                    need -= q;
                }
            }
            if (need > 0) {
                assign(assignments, "", need, day(0));
            }
        }
        return out;
    }

    private static void assign(Element assignments, String node, double qty, String date) {
        Element a = SCXmlUtils.createChild(assignments, "Assignment");
        a.setAttribute("ShipNode", node);
        a.setAttribute("Quantity", qty == Math.floor(qty) ? String.valueOf((long) qty) : String.valueOf(qty));
        a.setAttribute("ProductAvailDate", date);
        a.setAttribute("ShipDate", date);
    }

    // getSurroundingNodeList: the stores (Node records with NodeType Store) in a NodeList; distance is not
    // modelled (store pickup).
    private Element stores(Element in) {
        Element out = (Element) db.importNode(in, false);
        Element list = SCXmlUtils.createChild(out, "NodeList");
        for (Element n : records("Node")) {
            if ("Store".equals(n.getAttribute("NodeType"))) {
                list.appendChild(n.cloneNode(true));
            }
        }
        return out;
    }

    // verifyAddress: the address is verified when an address of the store with its zip code and country lies in its
    // city and state; else the message names the zip code's city and state, or says the zip code is unknown.
    private Element verify(Element in) {
        String zip = in.getAttribute("ZipCode");
        Element known = null;
        NodeList all = db.getElementsByTagName("*");
        for (int i = 0; i < all.getLength() && known == null && zip.length() > 0; i++) {
            Element e = (Element) all.item(i);
            if (zip.equals(e.getAttribute("ZipCode")) && in.getAttribute("Country").equals(e.getAttribute("Country"))) {
                known = e;
            }
        }
        boolean ok = known != null && known.getAttribute("City").equalsIgnoreCase(in.getAttribute("City"))
                && known.getAttribute("State").equalsIgnoreCase(in.getAttribute("State"));
        Element out = db.createElement("PersonInfoList");
        out.setAttribute("Status", ok ? "VERIFIED" : "FAILED");
        out.appendChild(db.importNode(in, false));
        Element msg = SCXmlUtils.createChild(SCXmlUtils.createChild(out, "AddressVerificationResponseMessages"),
                "AddressVerificationResponseMessage");
        msg.setAttribute("MessageCode", ok ? "VERIFIED" : known == null ? "UNKNOWN_ZIP" : "CITY_STATE_MISMATCH");
        msg.setAttribute("MessageText", ok ? "The address is verified." : known == null ? "The zip code " + zip
                + " is not known." : "The zip code " + zip + " is in " + known.getAttribute("City") + ", " + known.getAttribute("State") + ".");
        return out;
    }

    private static void def(Element e, String name, String value) {
        if (e.getAttribute(name).length() == 0) {
            e.setAttribute(name, value);
        }
    }

    private static double num(String s) {
        return s.length() == 0 ? 0 : Double.parseDouble(s);
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    // Only elements matter in the store: text and comments of the seed file are dropped.
    private static void strip(Element e) {
        for (Node n = e.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (n instanceof Element) {
                strip((Element) n);
            } else {
                e.removeChild(n);
            }
        }
    }

    static APIManager.XMLExceptionWrapper error(String code, String description) {
        Document errors = SCXmlUtils.createDocument("Errors");
        Element e = SCXmlUtils.createChild(errors.getDocumentElement(), "Error");
        e.setAttribute("ErrorCode", code);
        e.setAttribute("ErrorDescription", description);
        return new APIManager.XMLExceptionWrapper(errors);
    }
}
