/*
 * Implements a JSP tag that writes a hidden form field and fills it in the browser with one
 * client-side fact chosen by `what`, such as the time, time zone offset, screen size, colour
 * depth, browser name or version, or feature support. With `formName` set, an inline script runs
 * as the page loads and writes into `document.forms[formName]`. Without `formName`, the tag finds
 * its enclosing `formTag` and puts the assignment into a JavaScript function in that form's
 * footer, which the form's onsubmit calls. The container sets the attributes through the setters,
 * `doEndTag` uses them, and `dropData` then clears them so the next use of this handler starts
 * empty.
 */
package com.cj.client;

import com.cj.form.formTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class clientInfoTag extends TagSupport
{
    /**
     * Holds the context given through `setPageContext`; `doEndTag` writes its output through this
     * field.
     */
    private PageContext pageContext;
    /**
     * Returned by the overridden `getParent`, which `findAncestorWithClass` uses to walk up to the
     * enclosing `formTag`.
     */
    private Tag parent;
    /**
     * Picks the branch in `doEndTag`; it must be set, because `doEndTag` calls `what.equals` on it
     * and any value outside the listed ones raises a `JspException`.
     */
    private String what = null;
    /**
     * Used both as the hidden field's name and inside the generated JavaScript identifiers; when
     * null, `doEndTag` falls back to `what`.
     */
    private String param = null;
    /**
     * Chooses the output mode: when non-null, the tag emits a standalone script for the named
     * form, and when null, it edits the ancestor `formTag`.
     */
    private String formName = null;

    public void setWhat(String what)
    {
        this.what=what;
    }

    public String getWhat()
    {
        return what;
    }

    public void setParam(String param)
    {
        this.param=param;
    }
        
    public String getParam()
    {
        return param;
    }

    public void setFormName(String name)
    {
        this.formName=name;
    }
        
    public String getFormName()
    {
        return formName;
    }

    /**
     * The tag has no body to process, so all output is produced in `doEndTag`.
     */
    public int doStartTag() throws JspException
    {
        return SKIP_BODY;
    }

    /**
     * Builds the hidden input, works out the script for the chosen `what`, writes the input, then
     * in ancestor mode stores the updated onsubmit and footer back on the `formTag`.
     */
    public int doEndTag() throws JspException  
    {
        formTag pForm=null;
        StringBuffer value =new StringBuffer("");
        String saveFooter=null;
        String saveOnsubmit=null;

        // For example, `what="width"` with no `param` gives a field named `width` and the
        // JavaScript `theForm.width.value=screen.width`.
        if(param==null)param=what;

        // The hidden input is written in both modes; the script then sets its value by this name.
        value.append("<input type=\"hidden\" name=\"");
        value.append(param);
        value.append("\">\n");
        
        if(formName==null)
        {
            // Only consulted when no form name was given; without an enclosing `formTag`, there is
            // nowhere to attach the submit-time code.
            pForm=(formTag)findAncestorWithClass(this, formTag.class);
            if(pForm==null)  throw new JspException("clientInfo: could not find ancestor formTag");
            saveOnsubmit = pForm.getOnsubmit();
            // A missing footer counts as empty, so the `lastIndexOf` search below returns -1 and
            // raises the "corrupted" error instead of a NullPointerException.
            saveFooter = pForm.getFooter()==null ? "" : pForm.getFooter();
            // Only the first tag in a form creates the function and the onsubmit; later tags find
            // onsubmit already set and reuse the footer, adding their lines to it. For form `f`
            // and param `w`, onsubmit becomes `return f_w_req(this);` and the footer defines
            // `function f_w_req(theForm) { return true; }`.
            if(saveOnsubmit==null)
            {
                String onSubmit = "return ";
                String footer =  "<script language=\"JavaScript\">\n"+
                                 "function ";
                if(pForm.getName()!=null)
                {
                    onSubmit = onSubmit + pForm.getName()+"_";
                    footer = footer + pForm.getName()+"_";
                }
                footer = footer + param +"_req(theForm) {\n";

                onSubmit = onSubmit + param +"_req(this);";
                footer = footer + " return true;\n"+
                         "}\n"+
                         "</script>\n";
                saveOnsubmit=onSubmit;
                saveFooter=footer;
            }                          
        }

              

        // Each branch has the same two shapes: an inline script on `document.forms[formName]`, or
        // an assignment spliced into the footer function just before its last `return true;`.
        if(what.equals("time"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("var _"+param+"=new Date();\n");
                value.append("document.forms['"+formName+"']."+param+".value=_"+param+";\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                // Inserting before the last `return true;` makes the assignment run before the
                // function returns and the form submits. A result of -1 (not found) or 0 (nothing
                // before it, so no function header) is rejected.
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=new Date();\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("timeZone"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("var _"+param+"=new Date();\n");
                // `getTimezoneOffset` gives minutes from UTC, so the field receives a number such
                // as -60 or 300 rather than a zone name.
                value.append("document.forms['"+formName+"']."+param+".value=_"+param+".getTimezoneOffset();\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=(new Date()).getTimezoneOffset();\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("java"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("document.forms['"+formName+"']."+param+".value=navigator.javaEnabled();\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=navigator.javaEnabled();\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("javaScript"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("document.forms['"+formName+"']."+param+".value='true';\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value='true';\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("browser"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("document.forms['"+formName+"']."+param+".value=navigator.appName;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=navigator.appName;\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("version"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("document.forms['"+formName+"']."+param+".value=navigator.appVersion;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=navigator.appVersion;\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("width"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("document.forms['"+formName+"']."+param+".value=screen.width;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=screen.width;\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("height"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                value.append("document.forms['"+formName+"']."+param+".value=screen.height;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=screen.height;\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("depth"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                // Uses `colorDepth` when it is truthy, otherwise `pixelDepth`.
                value.append("document.forms['"+formName+"']."+param+".value=(screen.colorDepth?screen.colorDepth:screen.pixelDepth);\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=(screen.colorDepth?screen.colorDepth:screen.pixelDepth);\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("flash"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                // Sends the enabled plugin for the Flash MIME type when `navigator.mimeTypes` has
                // one, otherwise 0.
                value.append("document.forms['"+formName+"']."+param+".value=(navigator.mimeTypes && navigator.mimeTypes['application/x-shockwave-flash']) ? navigator.mimeTypes['application/x-shockwave-flash'].enabledPlugin : 0;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=(navigator.mimeTypes && navigator.mimeTypes['application/x-shockwave-flash']) ? navigator.mimeTypes['application/x-shockwave-flash'].enabledPlugin : 0;\n" + saveFooter.substring(p);
            }
        }
        else if(what.equals("database"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                // `!!` turns the presence of `window.openDatabase` into a boolean, and the
                // empty-string prefix makes it the text "true" or "false".
                value.append("document.forms['"+formName+"']."+param+".value=''+!!window.openDatabase;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                saveFooter = saveFooter.substring(0,p) +"\ntheForm."+param+".value=''+!!window.openDatabase;\n" + saveFooter.substring(p);
            }
        }    
    
         else if(what.equals("video"))
        {
            if(formName!=null)
            {
                value.append("<script language=\"JavaScript\">\n");
                value.append("<!--\n");
                // These two statements are appended without newlines; the semicolons still keep
                // them separate on the same script line.
                value.append("var videoElement = document.createElement('video');");
                value.append("var hasVideo = !!videoElement['canPlayType'];");
                value.append("document.forms['"+formName+"']."+param+".value=hasVideo;\n");
                value.append("//-->\n");
                value.append("</script>\n");
            }
            else
            {
                int p = saveFooter.lastIndexOf("return true;");
                if (p<=0) throw new JspException("clientInfo: parent tag is corrupted");
                // Unlike the other branches, this inserts several statements before `return
                // true;`, and they declare the `videoElement` and `hasVideo` variables inside the
                // footer function.
                saveFooter = saveFooter.substring(0,p) +
                    " var videoElement = document.createElement('video');"+ 
                    "var hasVideo = !!videoElement['canPlayType'];"+ 
                   "\ntheForm."+param+".value=hasVideo;\n" + 
                   saveFooter.substring(p);
            }
        }
        else throw new JspException("clientInfo: invalid attribute "+what);
        
   

        // In ancestor mode, this writes only the hidden input; the script reaches the page through
        // the `formTag` footer.
        try
        {
            pageContext.getOut().write(value.toString());
        } 
        catch (java.io.IOException ioe) 
        {
            // The message text is kept, but the original IOException is not chained as the cause.
            throw new JspException("IO Error: " + ioe.getMessage());
        }   
        
        
        // `pForm` is set only in ancestor mode, so this guard keeps the setters from running on
        // null in form-name mode.
        if(formName==null)           
        {
            if(saveOnsubmit!=null)pForm.setOnsubmit(saveOnsubmit);
            if(saveFooter!=null)pForm.setFooter(saveFooter);
        }


        // Clearing here matters because `param` may have been overwritten with `what` above; a
        // reused handler would otherwise keep that default for a later tag whose `param` was not
        // given.
        dropData();
        return EVAL_PAGE;   
    }

    /**
     * Resets the same attributes as the end of `doEndTag`, for when the container discards the
     * handler.
     */
    public void release()
    {
        // Free class specific resources
        dropData();
    }

    private void dropData()
    {
        what=null;
        param=null;
        formName = null;
    }

    /**
     * Stores the context in this class's own field, which is the one `doEndTag` reads.
     */
    public void setPageContext(PageContext pc)
    {
        pageContext=pc;
    }

    /**
     * Keeps the enclosing tag so that `getParent`, and through it `findAncestorWithClass`, can
     * reach it.
     */
    public void setParent(Tag t)
    {
        parent=t;
    }

    public Tag getParent()
    {
        return(parent);
    }
}
