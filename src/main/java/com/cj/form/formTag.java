/*
 * Builds a form element from optional name and onsubmit attributes, the buffered body and an
 * optional footer, and writes it all at once in doEndTag. Nested tags may call the setters while
 * the body runs, so onsubmit and footer are read only after the body is done. dropData clears
 * every field both after each write and on release.
 */
package com.cj.form;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Writes an HTML form around its buffered body. Nested tags such as clientInfo add to its
 * onsubmit handler and footer while the body is evaluated; the footer follows the closing tag.
 */
public class formTag extends BodyTagSupport
{
    private String name = null;
    private String onsubmit = null;
    private String footer = null;

    public void setName(String name)
    {
        this.name=name;
    }

    public String getName()
    {
        return name;
    }

    public void setOnsubmit(String onsubmit)
    {
        this.onsubmit=onsubmit;
    }

    public String getOnsubmit()
    {
        return onsubmit;
    }

    public void setFooter(String footer)
    {
        this.footer=footer;
    }

    public String getFooter()
    {
        return footer;
    }

    public int doStartTag() throws JspException
    {
        // Buffering keeps the body out of the page until doEndTag, so the opening tag can still
        // carry an onsubmit value that nested tags set during the body.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException
    {
        StringBuffer value =new StringBuffer("<form");
        // Each attribute is written only when non-null, so with only onsubmit set the result
        // starts with <form onsubmit="...">.
        if(name!=null) value.append(" name=\""+name+"\"");
        if(onsubmit!=null) value.append(" onsubmit=\""+onsubmit+"\"");
        value.append(">");
        // bodyContent stays null when no body was buffered, which yields an empty <form
        // ...></form>.
        if(bodyContent!=null) value.append(bodyContent.getString());
        value.append("</form>\n");
        if(footer!=null) value.append(footer);

        try
        {
            pageContext.getOut().write(value.toString());
        }
        catch (java.io.IOException ioe)
        {
            // Only the message of the I/O error is carried over; the cause is not attached.
            throw new JspException("IO Error: " + ioe.getMessage());
        }

        // A pooled instance starts its next use with no name, onsubmit, footer or body.
        dropData();
        return EVAL_PAGE;
    }

    public void release()
    {
        super.release();
        // Clearing here as well means a released instance holds no strings or body from its last
        // use.
        dropData();
    }

    private void dropData()
    {
        name=null;
        onsubmit=null;
        footer=null;
        bodyContent=null;
    }
}
