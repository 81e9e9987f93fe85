/*
 * Builds the attribute text, values and links that console JSP pages splice into HTML, working
 * from a PageContext whose request, session and page-scope XML documents it reads. Many helpers go
 * through resolveValue, which maps a binding to its current value and, on a search view showing a
 * detail panel (request attributes IsSearchView and yfcShowDetail both "Y"), moves unqualified
 * bindings into the yfcSearchCriteria namespace. The form-control builders then check
 * hasErrorOccurred: after a failed submit they show the value the user posted and keep the bound
 * value in OldValue or beforeErrorValue. The control version from YFCConsoleUtil decides whether
 * yfcControlChanged handlers are added, and the href builders that look up a linked view fall back
 * to a link with class protectedlink when none is permitted. Element ids come from a counter held
 * statically in YfsUtils, so every instance draws from the same sequence.
 */
package com.obbenor.webchannel.utilities;

import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.ui.backend.YFCContextParams;
import com.yantra.yfc.ui.backend.util.DetailView;
import com.yantra.yfc.ui.backend.util.LocalizedXMLPeon;
import com.yantra.yfc.ui.backend.util.UIApplication;
import com.yantra.yfc.ui.backend.util.UIDTypeUtil;
import com.yantra.yfc.ui.backend.util.Util;
import com.yantra.yfc.ui.backend.util.YFCConsoleUtil;
import com.yantra.yfc.ui.backend.util.YFCUIBackendConsts;
import com.yantra.yfc.ui.util.XMLBinding;
import com.yantra.yfc.ui.util.XMLPeon;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCConfigurator;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.yfc.util.YFCTimeZone;
import com.yantra.yfs.ui.backend.YFSUILoginManager;

import java.awt.Color;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * 
 * This is a Base class for JSP Templates.  This may also be used externally to get
 * the utils from &lt;%=new BaseUtils(pageContext).someMeth()%&gt;
 */
public class BaseUtils
{

    /**
     * Request, session and page context are captured once in the constructor; some methods read
     * the session through m_session and others ask m_pageContext for it again.
     */
    private final HttpSession m_session;
    private final PageContext m_pageContext;
    private final HttpServletRequest m_request;


    /**
     * Creates a new object of BaseUtils.
     * @param pageContext
     */

    public BaseUtils(PageContext pageContext)
    {
        m_pageContext = pageContext;
        m_request = (HttpServletRequest) pageContext.getRequest();
        // getSession() with no argument creates a session when the request has none, so
        // constructing this object leaves a session in place for the request.
        m_session = m_request.getSession();
    }

    public HttpSession getSession()
    {
        return m_session;
    }

    public HttpServletRequest getRequest()
    {
        return m_request;
    }

    public boolean isPopupWindow()
    {
        // Only the exact parameter value "Y" counts; "y", "true" or a missing Popup parameter all
        // give false.
        return "Y".equals(m_request.getParameter("Popup"));
    }

    public String getValue(String xmlName, String binding)
    {
        // findXML locates the XML document registered under xmlName for this page, and the
        // three-argument getValue below does the binding lookup on it.
        YFCElement e = Util.getInstance().findXML(m_pageContext, xmlName);
        return getValue(e, binding);
    }

    void setValue(YFCElement rootElem, String binding, String value)
    {
        // LocalizedXMLPeon writes the value through the binding using the session locale, so a
        // localized number or date typed by the user is stored in the form the XML expects.
        LocalizedXMLPeon peon = new LocalizedXMLPeon(binding);
        YFCLocale locale = getLocale();
        peon.setValue(rootElem, value, locale);
    }

    String getDefaultMaxRecords()
    {
        // The configured yfs.ui.MaxRecords property wins; a missing or blank property falls back
        // to "200", and the result is still a string so callers can put it straight into markup.
        String defaultMaxRecords = Util.getInstance().getProperty(
                "yfs.ui.MaxRecords");
        if (YFCCommon.isVoid(defaultMaxRecords))
        {
            defaultMaxRecords = "200";
        }
        return defaultMaxRecords;
    }

    public String getValue(String type, String xmlName, String binding)
    {
        YFCElement element = null;
        // The scope is chosen by exact match: "request" reads a request attribute, "session" a
        // session attribute, and anything else, including null, a page-scope attribute. An
        // attribute that is absent yields a null element, which is then passed on to the binding
        // lookup.
        if ("request".equals(type))
        {
            element = (YFCElement) m_pageContext.getRequest().getAttribute(
                    xmlName);
        }
        else if ("session".equals(type))
        {
            element = (YFCElement) m_pageContext.getSession().getAttribute(
                    xmlName);
        }
        else
        {
            element = (YFCElement) m_pageContext.getAttribute(xmlName);
        }

        return getValue(element, binding);
    }

    String fix(String s)
    {
        // Turns a null result into "" so callers can append it to markup without a null check.
        return (s == null) ? "" : s;
    }

    public String getValue(YFCElement element, String binding)
    {
        // The binding is parsed into an XMLBinding and resolved against the given element using
        // the console application's session locale; fix maps a null result to "".
        XMLBinding xmlb = new XMLBinding(binding);
        return fix(Util.getInstance().resolveValue(
                element,
                xmlb,
                UIApplication.getInstance(
                        YFCContextParams.getInstance(m_pageContext
                                .getServletConfig()).getConsoleApplicationId())
                        .getLocale(m_pageContext.getSession())));
    }

    /** 
     * Generates "NAME" and "VALUE" attributes for HTML Options.  The NAME attribute, for the most part,
     * never changes; the VALUE attribute, on the other hand, can change, whenever there is an error in
     * the HTML page.
     * @param value the value which will be the selected value in the HTML option list.
     * @param   name    the name binding
     */
    public String getComboOptions(String name, String value)
    {
        // The control version is read once here; version 2 adds an onchange hook so client script
        // can track edits.
        int version = YFCConsoleUtil.getVersionForControl(m_pageContext);

        // On a search view with a detail panel, a name without its own namespace value is
        // rewritten into the search criteria document, e.g. "xml:/Order/@Status" becomes
        // "xml:yfcSearchCriteria:/Order/@Status" (text after the first colon is kept). If there is
        // no colon, indexOf gives -1 and the whole string is kept behind the prefix. Name and
        // value must be non-null here.
        if ("Y".equals((String) m_request.getAttribute("IsSearchView"))
                && "Y".equals((String) m_request.getAttribute("yfcShowDetail")))
        {
            String sTmp = "";
            if (YFCCommon.isVoid(Util.getInstance()
                    .getNamespaceValue(name)))
            {
                sTmp = name.substring(name.indexOf(':') + 1);
                name = "xml:yfcSearchCriteria:" + sTmp;
            }
            if (YFCCommon.isVoid(Util.getInstance().getNamespaceValue(
                    value)))
            {
                sTmp = value.substring(value.indexOf(':') + 1);
                value = "xml:yfcSearchCriteria:" + sTmp;
            }
        }

        // The search-criteria mapping has already been applied above, so resolveValue is told not
        // to repeat it.
        String actValue = resolveValue(value, false);
        // The result is attribute text for a select element, e.g. ` Name="xml:/Order/@Status"
        // OldValue="1100"`; OldValue lets client script compare the current choice against what
        // was loaded.
        StringBuffer sbuf = new StringBuffer(" Name=\"");
        sbuf.append(name).append("\"");
        sbuf.append(" OldValue=\"").append(actValue).append("\"");
        if (version == 2)
        {
            sbuf.append(" onchange=\"yfcControlChanged(this)\"");
        }
        return sbuf.toString();
    }

    /**
     * Gets displayable text for a combo field.
     * 
     * @param name the name binding
     * @param value the value binding
     * @param selected the value which will be the selected value in the HTML option list.
     */
    public String getComboText(String binding, String name, String value,
            String selected)
    {
        // The lookup is left entirely to Util.getComboText; this overload returns its text without
        // translation.
        return Util.getInstance().getComboText(m_pageContext, binding, name,
                value, selected);
    }

    /** 
     * Gets displayable text for a combo field.
     * 
     * @param name the name binding
     * @param value the value binding
     * @param selected the value which will be the selected value in the HTML option list.
     * @param localized controls whether or not to use the ultimate db string somewhere upstairs
     */
    public String getComboText(String binding, String name, String value,
            String selected, boolean localized)
    {
        String retString = Util.getInstance().getComboText(m_pageContext,
                binding, name, value, selected);

        // When localized is false the text is returned as found; otherwise it is passed through
        // getDBString, which looks up a localized string for it in the current request.
        if (!localized)
        {
            return retString;
        }
        else
        {
            return Util.getInstance().getDBString(
                    (HttpServletRequest) m_pageContext.getRequest(), retString);
        }
    }

    /**
     * Gets localized String for displayable text. This method is specially used when combo box options values are fetched dynamically.
     *
     * @param inString
     * @return
     */
    public String getDBString(String inString)
    {
        // Used for option texts built at run time, where the text is only known after the data is
        // read.
        return Util.getInstance().getDBString(
                (HttpServletRequest) m_pageContext.getRequest(), inString);
    }

    /**
     * Returns "NAME" and "VALUE" attributes for HTML Checkbox.  The NAME attribute, for the most part,
     * never changes; the VALUE attribute, on the other hand, can change, whenever there is an error in
     * the HTML page.
     * @param name    the name binding
     */
    public String getCheckBoxOptions(String name)
    {
        // With a single binding, the name, the checked source and the value are all the same
        // binding, so the box is checked when that binding resolves to "true", "Y" or, trivially,
        // to its own value.
        return getCheckBoxOptions(name, name, name);
    }

    /**
     * Returns "NAME" and "VALUE" attributes for HTML Radio Button.  The NAME attribute, for the most part,
     * never changes; the VALUE attribute, on the other hand, can change, whenever there is an error in
     * the HTML page.
     * @param name    the name binding
     */
    public String getRadioOptions(String name)
    {
        // Name, checked source and value all use one binding; since the checked test below is
        // equality, a resolved value is always equal to itself and the button comes out checked
        // unless an error reload says otherwise.
        return getRadioOptions(name, name, name);
    }

    /**
     * Returns "NAME" and "VALUE" attributes for HTML Radio Button.  The NAME attribute, for the most part,
     * never changes; the VALUE attribute, on the other hand, can change, whenever there is an error in
     * the HTML page.
     * @param name    the name binding
     */
    public String getRadioOptions(String name, String checked)
    {
        // The button's own value comes from the name binding, while checked is a separate binding
        // whose resolved value must match it exactly.
        return getRadioOptions(name, checked, name);
    }

    //	this function is also used to populate name and value for checkboxes
    public String getCheckBoxOptions(String name, String a_checked,
            String a_value)
    {
        YFCConsoleUtil
                .requireVersionForControl(
                        m_pageContext,
                        1);

        // Same search-criteria remapping as getComboOptions, applied to the name and to the
        // checked binding but not to a_value, which resolveValue below may remap on its own.
        if ("Y".equals((String) m_request.getAttribute("IsSearchView"))
                && "Y".equals((String) m_request.getAttribute("yfcShowDetail")))
        {
            String sTmp = "";
            if (YFCCommon.isVoid(Util.getInstance()
                    .getNamespaceValue(name)))
            {
                sTmp = name.substring(name.indexOf(':') + 1);
                name = "xml:yfcSearchCriteria:" + sTmp;
            }
            if (YFCCommon.isVoid(Util.getInstance().getNamespaceValue(
                    a_checked)))
            {
                sTmp = a_checked.substring(a_checked.indexOf(':') + 1);
                a_checked = "xml:yfcSearchCriteria:" + sTmp;
            }
        }

        // a_value is resolved with search-criteria mapping, while a_checked was already remapped
        // above and is resolved without it.
        String value = resolveValue(a_value);
        String checked = resolveValue(a_checked, false);
        // The box is checked when the checked binding reads "true" or "Y" in any case, or equals
        // the box's value. Example: value "Y" and checked "y" gives true via the second test;
        // value "A" and checked "A" gives true via the third.
        boolean isChecked = (checked.equalsIgnoreCase("true")
                || checked.equalsIgnoreCase("Y") || checked.equals(value));
        boolean errorIsChecked = false;
        // After a failed submit the posted parameter decides the checked state with the same three
        // tests; a missing parameter, which browsers send for an unchecked box, leaves
        // errorIsChecked false.
        if (hasErrorOccurred())
        {
            String targetValue = m_request.getParameter(name);
            if (targetValue != null)
            {
                String value1 = targetValue;
                errorIsChecked = (value1.equalsIgnoreCase("true")
                        || value1.equalsIgnoreCase("Y") || value1
                            .equals(value));
            }
        }

        StringBuffer sbuf = new StringBuffer(" Name=\"");
        sbuf.append(name).append("\"  Value=\"").append(value)
                .append("\"");

        // In the error case the state shown follows what the user posted, and beforeErrorValue
        // keeps the state computed from the data, e.g. data "Y" but posted nothing gives `
        // Name=".." Value="Y" beforeErrorValue="true"` without Checked.
        if (hasErrorOccurred())
        {
            if (errorIsChecked)
            {
                sbuf.append(" Checked ").append(" beforeErrorValue=\"").append(
                        isChecked).append("\"");
            }
            else
            {
                sbuf.append(" beforeErrorValue=\"")
                        .append(isChecked).append("\"");
            }
        }
        else
        {
            if (isChecked)
            {
                sbuf.append(" Checked ");
            }
        }

        return sbuf.toString();
    }

    //	this function is also used to populate name and value for radio buttons
    String getRadioOptions(String name, String a_checked, String a_value)
    {
        // Unlike the checkbox builder, this reads the control version so that version 2 can add
        // the tracking attributes at the end.
        int version = YFCConsoleUtil.getVersionForControl(m_pageContext);

        if ("Y".equals((String) m_request.getAttribute("IsSearchView"))
                && "Y".equals((String) m_request.getAttribute("yfcShowDetail")))
        {
            String sTmp = "";
            if (YFCCommon.isVoid(Util.getInstance()
                    .getNamespaceValue(name)))
            {
                sTmp = name.substring(name.indexOf(':') + 1);
                name = "xml:yfcSearchCriteria:" + sTmp;
            }
            if (YFCCommon.isVoid(Util.getInstance().getNamespaceValue(
                    a_checked)))
            {
                sTmp = a_checked.substring(a_checked.indexOf(':') + 1);
                a_checked = "xml:yfcSearchCriteria:" + sTmp;
            }
        }

        String value = resolveValue(a_value);
        String checked = resolveValue(a_checked, false);
        // A radio button is checked only on exact, case-sensitive equality with its value; "Y" and
        // "true" get no special treatment here.
        boolean isChecked = checked.equals(value);
        boolean errorIsChecked = false;
        if (hasErrorOccurred())
        {
            // After a failed submit the posted value of the radio group is compared with this
            // button's value, so only the button the user picked is shown as checked.
            String targetValue = m_request.getParameter(name);
            if (targetValue != null)
            {
                String value1 = targetValue;
                errorIsChecked = value1.equals(value);
            }
        }

        StringBuffer sbuf = new StringBuffer(" Name=\"");
        sbuf.append(name).append("\"  Value=\"").append(value).append("\"");
        if (hasErrorOccurred())
        {
            if (errorIsChecked)
            {
                sbuf.append(" Checked ").append(" beforeErrorValue=\"").append(
                        isChecked).append("\"");
            }
            else
            {
                sbuf.append(" beforeErrorValue=\"")
                        .append(isChecked).append("\"");
            }
        }
        else
        {
            if (isChecked)
            {
                sbuf.append(" Checked ");
            }
        }
        if (version == 2)
        {
            // oldChecked is written only when the button starts checked, so its value is always
            // "true"; an unchecked button carries no oldChecked attribute.
            if (isChecked)
            {
                sbuf.append(" oldChecked=\"").append(isChecked ? "true"
                        : "false").append('"');
            }
            sbuf.append(" onclick=\"yfcControlChanged(this)\"");
        }
        return sbuf.toString();
    }

    String getLocalizedPath(String src)
    {
        // Returns the path unchanged, so image paths are used as given.
        return src;
    }

    /**
     * Gets the options for an image button field consisting of image and alternate name.
     * @return String.
     */
    public String getImageOptions(String src)
    {
        return getImageOptions(src, "");
    }

    /**
     * Gets the options for an image button field consisting of image and alternate name.
     * @param src
     * @param alt
     * @return String.
     */
    String getImageOptions(String src, String alt)
    {
        // The returned text starts with a closing quote, so it is meant to be placed directly
        // after an attribute value already opened in the markup.
        StringBuffer sb = new StringBuffer("\" src=\"");
        String localizedPath = getLocalizedPath(src);
        // Double quotes are replaced with &quot; so they cannot end the src or alt value early,
        // e.g. `a"b.gif` becomes `a&quot;b.gif`. The alt text is escaped before getI18N looks it
        // up.
        localizedPath = replaceString(localizedPath, "\"", "&quot;");
        alt = replaceString(alt, "\"", "&quot;");
        sb.append(localizedPath).append("\"").append(" alt=\"").append(
                getI18N(alt)).append("\"");
        return sb.toString();
    }

    String replaceI18N(String value)
    {
        // The text is localized first and then each single quote gets a backslash, for use inside
        // a single-quoted JavaScript string, e.g. "Don't" becomes "Don\'t".
        value = replaceString(getI18N(value), "\'", "\\\'");
        return value;
    }

    /**
     * This is a overloaded method with name as parameter.
     * @param name the name binding
     * @return the HTML attributes for a text field
     */
    public String getTextOptions(String name)
    {
        // With no default, the field shows the bound value, or an empty value if the binding is
        // void.
        return getTextOptions(name, name, "");
    }

    public String getTextOptions(String name, String value)
    {
        return getTextOptions(name, value, "");
    }

    public String getTextAreaOptions(String name)
    {
        return getTextAreaOptions(name, name);
    }

    public String getTextAreaOptions(String name, String a_value)
    {
        // The version decides whether onblur also calls yfcControlChanged.
        int version = YFCConsoleUtil.getVersionForControl(m_pageContext);
        String value = resolveValue(a_value);
        String oldValue = value;
        // After a failed submit the posted text replaces the bound value, and oldValue is re-read
        // from the binding without search-criteria mapping so beforeErrorValue shows what the data
        // held.
        if (hasErrorOccurred())
        {
            String targetValue = m_request.getParameter(name);
            if (targetValue != null)
            {
                value = targetValue;
                oldValue = resolveValue(a_value, false);
            }
        }
        // The binding's data type supplies MaxLength, so the client can cap the typed length to
        // what the field allows.
        UIDTypeUtil dtype = UIDTypeUtil.getDType(name, getLocale());
        StringBuffer sb = new StringBuffer(" Name=\"").append(name);
        // Quotes are escaped after the error override so posted text is escaped too.
        value = replaceString(value, "\"", "&quot;");
        sb.append("\"").append("  Value=\"").append(value).append("\"");

        if (hasErrorOccurred())
        {
            sb.append("\"").append("  beforeErrorValue=\"");
            sb.append(replaceString(oldValue, "\"", "&quot;")).append("\"");
        }

        sb.append("\" MaxLength=\"").append(dtype.getMaxLength()).append("\"");
        sb.append(" onblur=\"onBlurHandler()");
        if (version == 2)
        {
            sb.append("; yfcControlChanged(this)");
        }
        sb.append('"');
        return sb.toString();
    }

    String getTextAreaValue(String name)
    {
        return getTextAreaValue(name, name);
    }

    String getTextAreaValue(String name, String a_value)
    {
        // Gives the text between the textarea tags, preferring the posted text after a failed
        // submit; a missing parameter keeps the bound value.
        String value = resolveValue(a_value);
        if (hasErrorOccurred())
        {
            String targetValue = m_request.getParameter(name);
            if (targetValue != null)
            {
                value = targetValue;
            }
        }
        return value;
    }

    public String getTextOptions(String name, String a_value,
            String defaultValue)
    {
        int version = YFCConsoleUtil.getVersionForControl(m_pageContext);

        // Same remapping as the combo builder, except the value is remapped only when it is an XML
        // binding, so a literal value such as "10" is left alone.
        if ("Y".equals((String) m_request.getAttribute("IsSearchView"))
                && "Y".equals((String) m_request.getAttribute("yfcShowDetail")))
        {
            String sTmp = "";
            if (YFCCommon.isVoid(Util.getInstance()
                    .getNamespaceValue(name)))
            {
                sTmp = name.substring(name.indexOf(':') + 1);
                name = "xml:yfcSearchCriteria:" + sTmp;
            }
            if (YFCCommon.isVoid(Util.getInstance().getNamespaceValue(
                    a_value))
                    && XMLBinding.isXMLBinding(a_value))
            {
                sTmp = a_value.substring(a_value.indexOf(':') + 1);
                a_value = "xml:yfcSearchCriteria:" + sTmp;
            }
        }

        // The value is read without search-criteria mapping because the mapping above has already
        // been done, while the default binding is resolved with it.
        String value = resolveValue(a_value, false);
        String def = resolveValue(defaultValue);
        // A void bound value falls back to the default, e.g. an empty binding with defaultValue
        // "10" gives Value="10" and OldValue="10".
        if (YFCCommon.isVoid(value))
            value = def;
        String oldValue = value;

        // After a failed submit the posted text is shown and OldValue is re-read from the binding
        // alone, so a field that had fallen back to its default reports the bound value rather
        // than the default.
        if (hasErrorOccurred())
        {
            String targetValue = m_request.getParameter(name);
            if (targetValue != null)
            {
                value = targetValue;
                oldValue = resolveValue(a_value, false);
            }
        }
        // The data type of the name binding supplies dataType, size and the limits written below.
        UIDTypeUtil dtype = UIDTypeUtil.getDType(name, getLocale());
        StringBuffer sbuf = new StringBuffer(" Name=\"");
        // This is the same session locale that getLocale returns; it is used to format the min and
        // max range strings.
        YFCLocale locale = UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getLocale(
                m_pageContext.getSession());
        sbuf.append(name);
        value = replaceString(value, "\"", "&quot;");
        sbuf.append("\"").append("  Value=\"").append(value).append("\"");
        oldValue = replaceString(oldValue, "\"", "&quot;");
        sbuf.append(" OldValue=\"").append(oldValue).append("\"");
        sbuf.append(" dataType=\"").append(dtype.getHtmlDataType()).append(
                "\"");
        sbuf.append(" size=\"").append(dtype.getSize()).append("\"");
        // STRING fields get only a maxLength and, in version 2, an onblur tracking hook; every
        // other type gets onBlurHandler on blur.
        if ("STRING".equals(dtype.getHtmlDataType()))
        {
            sbuf.append(" maxLength=\"").append(dtype.getMaxLength()).append(
                    "\"");
            if (version == 2)
            {
                sbuf.append(" onblur=\"yfcControlChanged(this)\"");
            }
        }
        else
        {
            sbuf.append(" onblur=\"onBlurHandler()");
            if (version == 2)
            {
                sbuf.append("; yfcControlChanged(this)");
            }
            sbuf.append('"');
            // Numeric types get min and max both raw and as locale-formatted strings, while DATE
            // fields get no range attributes.
            if (!("DATE".equals(dtype.getHtmlDataType())))
            {
                sbuf.append(" maxValue=\"").append(dtype.getMaxValue())
                        .append("\"");
                sbuf.append(" minValue=\"").append(dtype.getMinValue())
                        .append("\"");
                sbuf.append(" maxValueString=\"").append(
                        dtype.getMaxValueString(locale)).append("\"");
                sbuf.append(" minValueString=\"").append(
                        dtype.getMinValueString(locale)).append("\"");
            }
        }

        return sbuf.toString();
    }

    /**
     * Follows the same steps as getTextOptions, but each displayed value is first converted into
     * displayTimeZone and formatted as a date, time or timestamp according to dateOrTime.
     */
    String getTextOptionsForTimeZone(String name, String a_value,
            String defaultValue, String displayTimeZone, String dateOrTime)
    {
        int version = YFCConsoleUtil.getVersionForControl(m_pageContext);

        if ("Y".equals((String) m_request.getAttribute("IsSearchView"))
                && "Y".equals((String) m_request.getAttribute("yfcShowDetail")))
        {
            String sTmp = "";
            if (YFCCommon.isVoid(Util.getInstance()
                    .getNamespaceValue(name)))
            {
                sTmp = name.substring(name.indexOf(':') + 1);
                name = "xml:yfcSearchCriteria:" + sTmp;
            }
            if (YFCCommon.isVoid(Util.getInstance().getNamespaceValue(
                    a_value))
                    && XMLBinding.isXMLBinding(a_value))
            {
                sTmp = a_value.substring(a_value.indexOf(':') + 1);
                a_value = "xml:yfcSearchCriteria:" + sTmp;
            }
        }

        String value = resolveValue(a_value, false);
        String def = resolveValue(defaultValue);
        if (YFCCommon.isVoid(value))
            value = def;
        // The conversion runs after the default fallback, so a default value is shown in the
        // display time zone as well.
        value = getDisplayTimeZoneTimeStamp(value, displayTimeZone,
                dateOrTime);
        String oldValue = value;

        if (hasErrorOccurred())
        {
            String targetValue = m_request.getParameter(name);
            if (targetValue != null)
            {
                // Posted text is converted the same way, so it must be parseable as a timestamp in
                // the session locale.
                value = getDisplayTimeZoneTimeStamp(targetValue,
                        displayTimeZone, dateOrTime);
                oldValue = getDisplayTimeZoneTimeStamp(
                        resolveValue(a_value, false), displayTimeZone,
                        dateOrTime);
            }
        }
        UIDTypeUtil dtype = UIDTypeUtil.getDType(name, getLocale());
        StringBuffer sbuf = new StringBuffer(" Name=\"");
        YFCLocale locale = UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getLocale(
                m_pageContext.getSession());
        sbuf.append(name);
        value = replaceString(value, "\"", "&quot;");
        sbuf.append("\"").append("  Value=\"").append(value).append("\"");
        oldValue = replaceString(oldValue, "\"", "&quot;");
        sbuf.append(" OldValue=\"").append(oldValue).append("\"");
        sbuf.append(" dataType=\"").append(dtype.getHtmlDataType()).append(
                "\"");
        sbuf.append(" size=\"").append(dtype.getSize()).append("\"");
        if ("STRING".equals(dtype.getHtmlDataType()))
        {
            sbuf.append(" maxLength=\"").append(dtype.getMaxLength()).append(
                    "\"");
            if (version == 2)
            {
                sbuf.append(" onblur=\"yfcControlChanged(this)\"");
            }
        }
        else
        {
            sbuf.append(" onblur=\"onBlurHandler()");
            if (version == 2)
            {
                sbuf.append("; yfcControlChanged(this)");
            }
            sbuf.append('"');
            if (!("DATE".equals(dtype.getHtmlDataType())))
            {
                sbuf.append(" maxValue=\"").append(dtype.getMaxValue())
                        .append("\"");
                sbuf.append(" minValue=\"").append(dtype.getMinValue())
                        .append("\"");
                sbuf.append(" maxValueString=\"").append(
                        dtype.getMaxValueString(locale)).append("\"");
                sbuf.append(" minValueString=\"").append(
                        dtype.getMinValueString(locale)).append("\"");
            }
        }

        return sbuf.toString();
    }

    String getDisplayTimeZoneTimeStamp(String value, String displayTimeZone,
            String dateOrTime)
    {
        String ret = value;
        // A void value is returned unchanged, so an empty field stays empty instead of failing to
        // parse.
        if (!YFCCommon.isVoid(value))
        {
            // The text is parsed with the session locale and then converted into displayTimeZone
            // by YFCTimeZone.
            YTimestamp displayTimeStampInInstallTimeZone = new YTimestamp(
                    value, getLocale());
            YTimestamp displayTimeZoneTimeStamp = YFCTimeZone
                    .getTimeZoneTimestamp(displayTimeStampInInstallTimeZone,
                            displayTimeZone);
            // "_YFCDATE" formats only the date part and "_YFCTIME" only the time part; any other
            // dateOrTime value, including null, uses the full timestamp format, all with the
            // session locale.
            if (YFCCommon.equals(dateOrTime, "_YFCDATE"))
            {
                ret = displayTimeZoneTimeStamp.getString(getLocale()
                        .getDateFormat(), getLocale().getLocale());
            }
            else if (YFCCommon.equals(dateOrTime, "_YFCTIME"))
            {
                ret = displayTimeZoneTimeStamp.getString(getLocale()
                        .getTimeFormat(), getLocale().getLocale());
            }
            else
            {
                ret = displayTimeZoneTimeStamp.getString(getLocale()
                        .getTimestampFormat(), getLocale().getLocale());
            }
        }
        return ret;
    }




    boolean hasErrorOccurred()
    {
        // Util decides from the request whether the page is being redisplayed after a failed
        // action; the control builders use this to show posted values.
        return Util.getInstance().hasErrorOccurred(m_request);
    }

    public String resolveValue(String sel)
    {
        // Resolves with search-criteria mapping switched on.
        return resolveValue(sel, true);
    }

    public String resolveValue(String sel, boolean checkForSearchCriteria)
    {
        // on an advanced search view, unqualified bindings are read from the search criteria
        if (checkForSearchCriteria
                && "Y".equals((String) m_request.getAttribute("IsSearchView"))
                && "Y".equals((String) m_request.getAttribute("yfcShowDetail"))
                && YFCCommon.isVoid(Util.getInstance().getNamespaceValue(sel))
                && XMLBinding.isXMLBinding(sel)
                && sel.indexOf("xml:yfcSearchCriteria") == -1)
        {
            String sTmp = sel.substring(sel.indexOf(':') + 1);
            sel = "xml:yfcSearchCriteria:" + sTmp;
        }
        // A null binding yields "" rather than being passed to Util.
        if (sel == null)
            return "";
        String ret = Util.getInstance().resolveValue(m_pageContext, sel);
        // When the lookup comes back void, an XML binding yields "" while any other string is
        // returned unchanged, so a literal such as "Y" can be passed wherever a binding is
        // accepted.
        if (Util.getInstance().isVoidReturn(ret))
        {
            ret = XMLBinding.isXMLBinding(sel) ? "" : sel;
        }
        return ret;
    }

    /**
     * Don't use direct, use resolveValue for getting i/p params
     */
    public String getParameter(String name)
    {
        return Util.getInstance().getParameter(m_pageContext, name);
    }

    boolean getBooleanParameter(String paramName)
    {
        // Only the exact lower-case string "true" gives true; "TRUE", "Y" or a missing parameter
        // give false.
        String paramValue = getParameter(paramName);
        if (!YFCCommon.isVoid(paramValue) && paramValue.equals("true"))
        {
            return true;
        }
        return false;
    }

    int getIntParameter(String paramName)
    {
        // The default comes from YFCUIBackendConsts and is parsed like any parameter value.
        return getIntParameter(paramName,
                YFCUIBackendConsts.YFC_DEFAULT_INT_VALUE);

    }

    int getIntParameter(String paramName, String defaultVal)
    {
        // A non-blank value that is not an integer, such as "12a" or "1.5", makes Integer.parseInt
        // throw NumberFormatException; only a void value falls back to the default.
        String paramValue = getParameter(paramName);
        if (!YFCCommon.isVoid(paramValue))
            return Integer.parseInt(paramValue);
        return Integer.parseInt(defaultVal);
    }

    String getEncoded(String s)
    {
        // Null gives "" instead of an exception.
        if (s == null)
            return "";
        // The single-argument URLEncoder.encode uses the platform default character set and form
        // encoding, e.g. "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(s);
    }

    /* Provided as a convenience to be used, instead of passing in a
     * a localized string
     * 
     */
    public YFCLocale getLocale()
    {
        // The locale is stored per session by the console application, so it follows the user's
        // locale choice for this session.
        return UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getLocale(
                m_pageContext.getSession());
    }

    String getI18N(String message)
    {
        // Util looks the message up for the request; when it returns null the message text itself
        // is shown.
        String str = Util.getInstance().getString(m_request, message);
        return (str = (str == null) ? message : str);
    }

    String getDivId()
    {
        // Draws from the same counter as getUniqueId, so ids from the two methods do not repeat
        // within one pass of the counter.
        return String.valueOf(getNextDivId());
    }
    String getUniqueId()
    {
        return String.valueOf(getNextDivId());
    }

    int getNextDivId()
    {
        // The counter lives in a static field of YfsUtils and is shared by all requests. Once it
        // holds 99999 it restarts at 0, so after 98 the sequence continues 99998, 0, 1; 99999
        // itself is never returned.
        if (YfsUtils.currentDivID == 99999)
        {
            //
            // May need to add special code to handle this depending on
            // speed of client/server
            //
            YfsUtils.currentDivID = 0;
        }

        return YfsUtils.currentDivID++;
    }

    /**
     * This is a overloaded method that takes boolean as prarameter.  Boolean determines
     * whether this is to be opened as a popup or not
     * @param partialLinkId
     * @param popup
     * @return String
     */ 
    String getHrefOptions(String partialLinkId, boolean popup)
    {
        // The entity and its key come from request attributes set earlier in the request, and the
        // detail action is used.
        String entityID = (String)m_request.getAttribute("Entity");
        String entityKey = (String)m_request.getAttribute("EntityKey");
        return getHrefOptions(partialLinkId, entityID, entityKey, "detail", popup);
    }

    String getHrefOptions(String partialLinkId, String extraParams)
    {
        // getPermissibleLinkedIDForID gives the linked view id only when the user may open it; a
        // null result yields a link whose click does nothing.
        String lid = Util.getInstance().getPermissibleLinkedIDForID(m_request,
                partialLinkId);
        if (lid != null)
        {

            // The popup is opened at a fixed 500 by 500 size with extraParams passed as the last
            // argument.
            return " href='' onclick='yfcShowDetailPopup(\"" + lid + "\", \"\", 500, 500, \"" + extraParams + "\");return false;' ";
        }

        return " href='' onclick='return false;' class='protectedlink' ";
    }

    public String getDetailHrefOptions(String partialLinkId, String key, String extraParams)
    {
        return getDetailHrefOptions(partialLinkId, "", key, extraParams);
    }

    public String getDetailHrefOptions(String partialLinkId, String conditionalLinkId, String key, String extraParams)
    {
        // A conditional link id is tried first by appending it to the partial id, e.g. "L01" +
        // "Return" looks up "L01Return", and the plain partial id is used only if that gives no
        // permitted view.
        String linkedViewID = null;
        if (!YFCCommon.isVoid(conditionalLinkId))
        {
            linkedViewID = Util.getInstance().getPermissibleLinkedIDForID(m_request,
                    partialLinkId + conditionalLinkId);
        }

        if (YFCCommon.isVoid(linkedViewID))
        {
            linkedViewID = Util.getInstance().getPermissibleLinkedIDForID(m_request,
                    partialLinkId);
        }

        if (linkedViewID != null)
        {
            // The entity id for the chosen view is written into the script call so the detail page
            // opens on the right entity.
            String entityID = UIApplication.getInstance(
                    YFCContextParams.getInstance(m_pageContext.getServletConfig())
                            .getConsoleApplicationId()).getEntityID(linkedViewID);
            // When the page shows a detail panel, the link calls the advanced-list handler instead
            // of opening a popup.
            if ("Y".equals((String) m_request.getAttribute("yfcShowDetail")))
            {
                return getDetailHrefOptionsOnAdvancedList(linkedViewID, entityID, key, extraParams);
            }
            else
            {
                String entityKey = key;
                StringBuffer retVal = new StringBuffer("");
                // With extra parameters the WithParams variant of the popup function is called.
                if (YFCCommon.isVoid(extraParams))
                {
                    retVal.append(" href='' onclick='yfcShowDetailPopup(\"");
                }
                else
                {
                    retVal.append(" href='' onclick='yfcShowDetailPopupWithParams(\"");
                }
                retVal.append(linkedViewID).append("\", \"\", ");
                // The view's width and height size the popup; if the view id has no view
                // registered the link is rendered as protected.
                DetailView vw = (DetailView) UIApplication.getInstance(
                        YFCContextParams.getInstance(m_pageContext
                                .getServletConfig()).getConsoleApplicationId())
                        .getView(linkedViewID);
                if (vw == null)
                {
                    return " href='' onclick='return false;' class='protectedlink' ";
                }
                // Example: view "V1" of 800 by 600, no extra params, entity "order" and key "K"
                // gives ` href='' onclick='yfcShowDetailPopup("V1", "", "800", "600", new
                // Object(), "order", "K");return false;' `.
                retVal.append("\"").append(vw.getWidth()).append("\", \"").append(
                        vw.getHeight()).append("\"");
                if (YFCCommon.isVoid(extraParams))
                {
                    retVal.append(", new Object()");
                }
                else
                {
                    retVal.append(", \"").append(extraParams).append("\"");
                }
                retVal.append(", \"").append(entityID).append("\"");
                // The key argument is left out when it is void, so the script receives one
                // argument fewer.
                if (!YFCCommon.isVoid(entityKey))
                {
                    retVal.append(", \"").append(entityKey).append("\"");
                }
                retVal.append(");return false;' ");
                return retVal.toString();
            }
        }
            return " href='' onclick='return false;' class='protectedlink' ";
    }

    String getDetailHrefOptionsOnAdvancedList(String linkedViewID, String entityID, String key, String extraParams)
    {
        StringBuffer retVal = new StringBuffer("");
        // Produces a call such as `showDetailForOnAdvancedList("order","V1","K",null)`; the values
        // are inserted as given.
        retVal.append(" href='' onclick='showDetailForOnAdvancedList(\"" + entityID + "\",\"" + linkedViewID + "\",\"" + key + "\",");
        // Without extra parameters the script receives a JavaScript null rather than an empty
        // string.
        if (!YFCCommon.isVoid(extraParams))
        {
            retVal.append("\"" + extraParams + "\"");
        }
        else
        {
            retVal.append("null");
        }
        retVal.append(");return false;' ");
        return retVal.toString();
    }

    String getEntityIDForLink(String partialLinkId, String conditionalLinkId)
    {
        String entityID = null;
        // Uses the same lookup order as getDetailHrefOptions: conditional link id first, then the
        // plain partial id; a null view id gives a null entity id.
        String linkedViewID = getViewIDForLink(partialLinkId, conditionalLinkId);
        if (linkedViewID != null)
        {
            entityID = UIApplication.getInstance(
                    YFCContextParams.getInstance(m_pageContext.getServletConfig())
                            .getConsoleApplicationId()).getEntityID(linkedViewID);
        }
        return entityID;
    }

    /**
     * Checks whether this is to be opened as a popup and returns the string for href options.
     * @param partialLinkId
     * @param entityID
     * @param entityKey
     * @param action
     * @param popup
     * @return String
     */
    String getHrefOptions(String partialLinkId, String entityID,
            String entityKey, String action, boolean popup)
    {
        // Only a permitted linked view produces a working link; otherwise the result is an empty
        // onclick with class protectedlink.
        String lid = Util.getInstance().getPermissibleLinkedIDForID(m_request,
                partialLinkId);
        if (lid != null)
        {
            StringBuffer sb = new StringBuffer(" onClick=\"callHrefJS(\'");
            // These three entries become the query string; the popup flag is written as "true" or
            // "false".
            Map m = new HashMap();
            m.put("EntityKey", entityKey);
            m.put("CurrentDetailViewID", lid);
            m.put("popup", new Boolean(popup));

            // Example: entity "order", action "detail", key "K" and view "V1" give something like
            // `
            // onClick="callHrefJS('order.detail?EntityKey=K&CurrentDetailViewID=V1&popup=false')"
            // `, with the parameter order set by the map.
            sb.append(entityID).append('.').append(action).append("?").append(
                    makeURLParams(m)).append("')\" ");
            return sb.toString();
        }
        return " onclick='' class='protectedlink' ";
    }

    String makeURLParams(Map m)
    {
        StringBuffer sb = new StringBuffer("");
        // Entries are joined with "&" in the map's iteration order, which for a HashMap is not
        // fixed. Keys and values are appended as they are, without URL encoding, and a null value
        // appears as the text "null".
        Iterator i = m.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry) i.next();
            if (sb.length() > 0)
            {
                sb.append("&");
            }
            sb.append(me.getKey()).append("=").append(me.getValue());
        }
        return sb.toString();
    }

    public String getUITableSize(String bindingStr)
    {
        UIDTypeUtil dtype = UIDTypeUtil.getDType(bindingStr, getLocale());
        // The data type's table size is scaled by 5 pixels per unit, e.g. a size of "20" gives
        // "100px"; a non-integer size makes parseInt throw.
        return ((5 * Integer.parseInt(dtype.getUITableSize())) + "px");
    }

    String getEntityKey()
    {
        // Reads the key stored in the CurrentEntityKey request attribute; null when it is not set.
        return (String) m_request.getAttribute("CurrentEntityKey");
    }

    public String getColor(Color c)
    {
        return getColor(c.getRed(), c.getGreen(), c.getBlue());
    }

    public String getColor(int r, int g, int b)
    {
        // Each channel is written as two hex digits and upper-cased, e.g. (255, 0, 128) gives
        // "#FF0080"; values outside 0 to 255 produce more or fewer digits.
        String sColor = String.format("#%02x%02x%02x", r, g, b);
        return sColor.toUpperCase();
    }

    String getUISize(String bindingStr)
    {
        UIDTypeUtil dtype = UIDTypeUtil.getDType(bindingStr, getLocale());
        // Gives the display size defined for the binding's data type.
        return dtype.getSize();
    }

    String getTheme()
    {
        // The theme is resolved per session by the console application.
        return UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getTheme(
                m_pageContext.getSession(), m_pageContext.getServletContext());
    }

    String getJsFileName(String name, String path)
    {
        // The console application maps the script name and path for this session and servlet
        // context.
        return UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getJsFileName(name, path,
                m_pageContext.getSession(), m_pageContext.getServletContext());
    }

    String getEntityID(String Name)
    {
        return UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getEntityID(Name);
    }

    boolean hasPermission(String ID)
    {
        // Util checks the resource id against the current user's permissions for this request.
        return Util.getInstance().hasPermission(m_request, ID);
    }

    boolean hasResourcePermission(String partialActionID)
    {
        // A void action id is denied without a lookup.
        if (YFCCommon.isVoid(partialActionID))
            return false;
        String sInnerpanelID = (String) m_request
                .getAttribute("CurrentInnerPanelID");
        // Inside an inner panel the panel id is prefixed to the action id, e.g. panel "IP1" and
        // action "Save" check "IP1Save"; outside a panel the action id is checked alone.
        if (YFCCommon.isVoid(sInnerpanelID))
        {
            return hasPermission(partialActionID);
        }

        return hasPermission(sInnerpanelID + partialActionID);
    }

    List getLocaleList()
    {
        return YFCLocale.getAvailableLocaleCode();
    }
    String getCurrentLocale()
    {
        // Same session locale as getLocale, reduced to its locale code.
        YFCLocale locale = UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getLocale(
                m_pageContext.getSession());
        return locale.getLocaleCode();
    }

    String replaceString(String inStr, String sFind, String sReplace)
    {
        // Replaces every occurrence of sFind; inStr must be non-null.
        StringBuffer inSBuf = new StringBuffer(inStr);

        // The next search starts just past the inserted text, so a replacement that contains sFind
        // is not replaced again, e.g. `"` to `&quot;` in `a"b"` gives `a&quot;b&quot;` in two
        // passes.
        for (int iPos = inSBuf.toString().indexOf(sFind); iPos != -1; iPos = inSBuf
                .toString().indexOf(sFind, iPos + sReplace.length()))
        {
            inSBuf.replace(iPos, iPos + sFind.length(), sReplace);
        }

        return inSBuf.toString();
    }

    public boolean equals(Object obj1, Object obj2)
    {
        // Delegates to YFCCommon.equals so JSP pages can compare values through this object;
        // getCookie also uses it.
        return YFCCommon.equals(obj1, obj2);
    }

    public boolean isVoid(Object obj)
    {
        return YFCCommon.isVoid(obj);
    }

    public void changeSessionLocale(String localecode)
    {
        // Changes the locale stored for this session, which getLocale, getCurrentLocale and the
        // formatting helpers read through the same application instance.
        UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).changeSessionLocale(
                m_pageContext.getSession(), localecode);
    }

    void addCookie(HttpServletResponse response, String Name, String Value)
    {
        Cookie ck = new Cookie(Name, Value);
        ck.setMaxAge(-1); //A negative value means that the cookie will be deleted when the browser exits.
        response.addCookie(ck);
    }

    String getActualPath(String path)
    {
        // Util maps the path against the servlet context of this page.
        return Util.getInstance().getActualPath(m_pageContext.getServletContext(),
                path);
    }


    String getCookie(String name)
    {
        // getCookies returns null when the request carries no cookies, which is why the array is
        // checked first.
        Cookie[] Cks = m_request.getCookies();
        if (Cks != null)
        {
            for (int i = 0; i < Cks.length; i++)
            {
                // The first cookie whose name matches is returned; null means no such cookie.
                if (this.equals(Cks[i].getName(), name))
                    return Cks[i].getValue();
            }
        }
        return null;
    }

    List getThemeList()
    {
        List themeList = new ArrayList();
        // The theme list is an XML element kept in the session under "ThemeList"; when it is
        // absent the result is an empty list.
        YFCElement root = (YFCElement) (YFCElement) m_session
                .getAttribute("ThemeList");
        YFCElement oTheme = null;

        if (root != null)
        {

            Iterator i = root.getChildren();
            while (i.hasNext())
            {
                oTheme = (YFCElement) i.next();
                // Each child element contributes its ID attribute, in document order.
                themeList.add(oTheme.getAttribute("ID"));
            }
        }

        return themeList;
    }

    //API to return current value of the fetched binding as double.  Returns 0.0 if not available.

    public double getNumericValue(String sCurrentBinding)
    {
        double sRetVal = 0.0;
        String sCurrentVal = "";

        // A string with no "@" is not treated as a binding: the string itself is parsed as a
        // localized number. With "@" it is resolved first, and a void result leaves 0.0.
        if (sCurrentBinding.indexOf("@") == -1)
        {
            sRetVal = YFCI18NUtils.getDeFormattedDouble(getLocale(),
                    sCurrentBinding);
        }
        else
        {
            sCurrentVal = resolveValue(sCurrentBinding);
            if (!YFCCommon.isVoid(sCurrentVal))
            {
                sRetVal = YFCI18NUtils.getDeFormattedDouble(getLocale(),
                        sCurrentVal);
            }
        }
        return sRetVal;
    }

    // Returns the date value of the binding.  Returns "" if not available.

    public String getDateValue(String sCurrentBinding)
    {
        // The binding is resolved with search-criteria mapping, and a void value gives "".
        String sCurrentVal = resolveValue(sCurrentBinding);
        String sRetVal = "";
        if (!YFCCommon.isVoid(sCurrentVal))
        {
            // The value is parsed with the session locale and returned through YFCDate.toString.
            YFCDate oDate = new YFCDate(sCurrentVal, getLocale());
            if (oDate != null)
            {
                sRetVal = oDate.toString();
            }
        }
        return sRetVal;
    }

    String getISODateValue(String sCurrentBinding)
    {
        // Same as getDateValue but the parsed date is returned through getString.
        String sCurrentVal = resolveValue(sCurrentBinding);
        String sRetVal = "";
        if (!YFCCommon.isVoid(sCurrentVal))
        {
            YFCDate oDate = new YFCDate(sCurrentVal, getLocale());
            if (oDate != null)
            {
                sRetVal = oDate.getString();
            }
        }
        return sRetVal;
    }

    String getDefaultEntityKeyName()
    {
        // Reads the request attribute YFC_DEFAULT_OVERRIDE_ENTITY_KEY_NAME; null when it is not
        // set.
        return (String) m_request
                .getAttribute("YFC_DEFAULT_OVERRIDE_ENTITY_KEY_NAME");
    }

    public String getDateOrTimePart(String type, String value)
    {
        YFCLocale locale = UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getLocale(
                m_pageContext.getSession());
        // The part name is prefixed with "ABC_" before it is passed to Util.dateOrTimePart with
        // the session locale.
        return Util.getInstance().dateOrTimePart("ABC_" + type, value, locale);
    }

    /**
     * Returns true iff the binding is equal ignoring case to Y or true.
     */
    public boolean isTrue(String xmlBinding, boolean ifNotFound)
    {
        String s = resolveValue(xmlBinding);
        // A blank or whitespace-only value counts as not found and returns ifNotFound; otherwise
        // only "Y" or "true", ignoring case, are true, so "N", "yes" or "1" give false.
        if (s == null || "".equals(s.trim()))
            return ifNotFound;
        return ("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s));
    }

    /**
     * Returns true iff the binding is equal ignoring case to Y or true.
     * If the field is not found in xml or binding, will return false.
     */
    public boolean isTrue(String xmlBinding)
    {
        return isTrue(xmlBinding, false);
    }
    
    public YFCElement getElement(String namespace){
    	// Returns the XML element registered under the namespace for this page, as
    	// getValue(xmlName, binding) uses.
    	YFCElement e = Util.getInstance().findXML(m_pageContext, namespace);
    	return e;
    }

    String getViewIDForLink(String partialLinkId, String conditionalLinkId)
    {
        String linkedViewID = null;
        // The conditional id is appended to the partial id and tried first; the plain partial id
        // is the fallback, and null means neither is permitted.
        if (!YFCCommon.isVoid(conditionalLinkId))
        {
            linkedViewID = Util.getInstance().getPermissibleLinkedIDForID(m_request,
                    partialLinkId + conditionalLinkId);
        }

        if (YFCCommon.isVoid(linkedViewID))
        {
            linkedViewID = Util.getInstance().getPermissibleLinkedIDForID(m_request,
                    partialLinkId);
        }

        return linkedViewID;
    }

    String localizeValue(YFCElement root, String sAttrBinding)
    {
        // Reads the attribute through a LocalizedXMLPeon so the value comes back formatted for the
        // session locale.
        LocalizedXMLPeon oXMLPeon = new LocalizedXMLPeon(sAttrBinding);
        return oXMLPeon.getValue(root, UIApplication.getInstance(
                YFCContextParams.getInstance(m_pageContext.getServletConfig())
                        .getConsoleApplicationId()).getLocale(
                m_pageContext.getSession()));
    }

    /**
     * @param aDblVal        The value to be localized and formatted
     * @return String        The locale specific numeric string value
     */
    public String getLocalizedStringFromDouble(YFCLocale aLocale,
            double aDblVal)
    {
        // When YFCDocument is set for double quantities the value keeps its decimals; otherwise
        // longValue truncates toward zero, e.g. 3.9 gives "3" and -3.9 gives "-3", before
        // formatting.
        if (YFCDocument.isDoubleQuantity())
        {
            return YFCI18NUtils.getFormattedDouble(aLocale, aDblVal);
        }
        else
        {
            return YFCI18NUtils.getFormattedLong(aLocale,
                    (new Double(aDblVal)).longValue());
        }
    }

    String getLocalizedStringFromComputedDouble(YFCLocale aLocale, double aDblVal)
    {
        // Always formats with decimals, whatever the quantity setting, for values produced by
        // calculation.
        return YFCI18NUtils.getFormattedDouble(aLocale, aDblVal);
    }

    /**
     * This function is used to display as a Numerical value the value of a xml text attribute
     * @param aLocale
     * @param sVal
     * @return
     */
    public double getDoubleFromLocalizedString(YFCLocale aLocale, String sVal)
    {
        // Parses locale-formatted text such as user input back into a double.
        return YFCI18NUtils.getDeFormattedDouble(aLocale, sVal);
    }

    /**
     * This function is used to display as a string the value of a xml int attribute
     * 
     * @param intVal
     * @return
     */
    public String getLocalizedStringFromInt(YFCLocale aLocale, int intVal)
    {
        return YFCI18NUtils.getFormattedInt(aLocale, intVal);
    }

    /**
     * This function is for getting a list of all the elements specified by a looping tag
     * @param binding
     * @return
     */
    public ArrayList getLoopingElementList(String binding)
    {
        ArrayList childrenList = new ArrayList();
        XMLPeon peon = new XMLPeon(binding);

        // The binding's namespace finds the XML document and the peon walks the binding to the
        // target element, whose direct children are then filtered.
        YFCElement root = Util.getInstance().findXML(m_pageContext,
                peon.getBinding().getNamespace());
        YFCElement element = peon.getTargetElement(root);
        // The attribute part of the binding is used as a child tag name, so a binding whose
        // attribute part is Order collects the Order children of the target element; grandchildren
        // are not searched. A missing element or tag name gives an empty list.
        String childTagName = peon.getBinding().getAttribute();

        if (element != null && childTagName != null)
        {
            for (YFCNode n = element.getFirstChild(); n != null; n = n
                    .getNextSibling())
            {
                if (childTagName.equals(n.getNodeName()))
                {
                    childrenList.add(n);
                }
            }
        }
        return childrenList;
    }
    
    public String getSearchCriteriaValueWithDefaulting(String binding, String defaultBinding) 
    {
    	// The search-criteria value wins when it is not void.
    	String returnValue = resolveValue(binding);
    	if (isVoid(returnValue)) {
    		String savedSearchInvoked = (String)m_request.getAttribute("SavedSearchInvoked");
    		// The default is used only when no saved search is being run and no search has been
    		// executed yet, so the default fills a fresh search screen but a field the user
    		// cleared before searching is not refilled.
    		if (!equals(savedSearchInvoked, "Y")) {
						if(!hasSearchBeenExecuted()){
							returnValue = resolveValue(defaultBinding, false);
						}
    		}
    	}
    	return returnValue;
    }

    boolean hasSearchBeenExecuted() {
    	// YFC_RECORDS_X holding an integer is taken as evidence that a search has already run.
    	String x = (String)m_request.getAttribute("YFC_RECORDS_X");
    	return ((x != null) && isNumeric(x));
    }

    boolean isNumeric(String s) {
    	// Integer.parseInt accepts only whole numbers in int range, so "10" and "-3" count while
    	// "1.5", "" or "99999999999" do not.
    	try { Integer.parseInt(s); return true; } catch(NumberFormatException e) { return false; }
    }
    
    public YFCElement getRequestDOM() {
    	throw new UnsupportedOperationException();
    }
    
    int countChildElements(YFCElement elem) {
    	// A void element counts as having no children.
    	if(YFCCommon.isVoid(elem)) {
    		return 0;  	
    	}
    	// Only element nodes are counted, so text, comments and whitespace between tags are
    	// skipped, e.g. `<A> <B/><C/> </A>` gives 2.
    	YFCNodeList list = elem.getChildNodes();
    	final int len = list.getLength();
    	int count = 0;
    	for(int i=0; i<len; i++) {
    		YFCNode node = list.item(i);
    		// 1 is the element node type
    		if(node.getNodeType() == 1) {
    			count++;
    		}
    	}
    	
    	return count;
    }

    public void goToDetailView(HttpServletResponse response, String viewGroupId) throws Exception {
    	// The console application chooses the default detail view of the group for this request.
    	DetailView detailView = (DetailView)UIApplication.getInstance(YFCContextParams.getInstance(m_pageContext
                        .getServletConfig()).getConsoleApplicationId()).getDefaultDetailViewForGroup(m_request, viewGroupId);
    	// Both attributes must be set before the include so the included detail resource can read
    	// them from the same request.
    	m_request.setAttribute("DecodeEntityKey", "Y");
    	m_request.setAttribute("CurrentDetailViewID", detailView.getID());

    	// The detail output is included into the current response rather than forwarded, so the
    	// caller's output so far is kept.
    	RequestDispatcher dispatcher = m_request.getRequestDispatcher("/console/shipment.detail");
	    dispatcher.include(m_request, response);
    	
    	
    }
    
    String getDefaultDetailViewForGroup(String viewGroupId) throws Exception {
    	String detailViewId = "";
    	DetailView detailView = (DetailView)UIApplication.getInstance(YFCContextParams.getInstance(m_pageContext
                        .getServletConfig()).getConsoleApplicationId()).getDefaultDetailViewForGroup(m_request, viewGroupId);
    	// When the group has no default view, "" is returned.
    	if(!YFCCommon.isVoid(detailView)) {
    		detailViewId = detailView.getID();
    	}
    	return detailViewId;
    }
    
    String getPasswordExpiresDays() {
	// Returns the ExpiresInDays request parameter as passed, or null when absent.
	return (String)m_request.getParameter("ExpiresInDays");
    }    
    
    String getPasswordChangeLink() {
    // Returns the ChangePasswordLink request parameter as passed, or null when absent.
    return (String)m_request.getParameter("ChangePasswordLink");
    }
    
    String getAnalyticsReportNetUrl() {
	// Analytics settings are read from the login manager singleton, not from the request.
	return YFSUILoginManager.getInstance().getAnalyticsReportNetUrl();
    }
    
    String getAnalyticsNameSpace() {
	return YFSUILoginManager.getInstance().getAnalyticsNameSpace();
    }
    
    String getAnalyticsUrl() {
    return YFSUILoginManager.getInstance().getAnalyticsUrl();
    }
    
    public boolean viewScheduledReports() {
    	// Only the exact property value "Y" enables the view; a missing property gives false.
    	String viewProperty = YFCConfigurator.getInstance().getProperty("yfs.analytics.checkCachedReports");
    	return "Y".equals(viewProperty);
    }
}
