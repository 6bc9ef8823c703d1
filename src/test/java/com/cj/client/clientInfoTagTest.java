/*
 * Starts embedded Tomcat on a free port, serving src/test/webapp, and fetches JSP pages over HTTP
 * to compare the markup the form and clientInfo tags write. One server is shared by all tests: it
 * is started once before them and stopped once after. The last test also drives clientInfoTag
 * directly under a formTag parent, to reach an error that only a pre-set onsubmit causes.
 */
package com.cj.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.jsp.JspException;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cj.form.formTag;

/**
 * Serves the pages in src/test/webapp from embedded Tomcat, which finds the tag library
 * descriptor in target/classes, and checks what the tags write.
 */
public class clientInfoTagTest
{
    private static Tomcat tomcat;

    @BeforeClass
    public static void start() throws Exception
    {
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        // Port 0 lets the system choose a free port, which get later reads back through
        // getLocalPort.
        tomcat.setPort(0);
        // Calling getConnector creates the default HTTP connector, so the server actually listens
        // once started.
        tomcat.getConnector();
        // The empty path maps the webapp to the root, and scanning all directories lets the jar
        // scanner look into classpath folders, not just jars.
        Context context = tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
        ((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
        tomcat.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String get(String page, int status) throws Exception
    {
        URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/" + page);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The status is checked first because getInputStream throws for error responses, so for
        // those the error stream is read instead.
        assertEquals(status, connection.getResponseCode());
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void formTagCollectsFieldsIntoOneSubmitFunction() throws Exception
    {
        String page = get("form.jsp", 200);
        // Both hidden inputs sit inside the form, while one script follows the closing tag as the
        // footer. That script's single function fills both tz and width and returns true, so the
        // submit goes ahead.
        assertTrue(page, page.contains("<form name=\"f\" onsubmit=\"return f_tz_req(this);\">"
                + "<input type=\"hidden\" name=\"tz\">\n<input type=\"hidden\" name=\"width\">\n</form>\n"
                + "<script language=\"JavaScript\">\nfunction f_tz_req(theForm) {\n"
                + " \ntheForm.tz.value=(new Date()).getTimezoneOffset();\n"
                + "\ntheForm.width.value=screen.width;\nreturn true;\n}\n</script>\n"));
    }

    @Test
    public void samePageTwiceGivesSameOutput() throws Exception
    {
        // This holds only if pooled tag instances carry no name, onsubmit or footer from the first
        // request into the second.
        assertEquals(get("form.jsp", 200), get("form.jsp", 200));
    }

    @Test
    public void formNameWritesInlineScript() throws Exception
    {
        String page = get("all.jsp", 200);
        // With a named form, each field is also followed by an inline script that fills it through
        // document.forms at page load.
        assertTrue(page, page.contains("<input type=\"hidden\" name=\"browser\">\n<script language=\"JavaScript\">\n"
                + "<!--\ndocument.forms['g'].browser.value=navigator.appName;\n//-->\n</script>\n"));
    }

    @Test
    public void eachWhatGivesItsOwnExpression() throws Exception
    {
        String page = get("all.jsp", 200);
        assertTrue(page, page.contains("<form onsubmit=\"return time_req(this);\">"));
        String flash = "(navigator.mimeTypes && navigator.mimeTypes['application/x-shockwave-flash'])"
                + " ? navigator.mimeTypes['application/x-shockwave-flash'].enabledPlugin : 0";
        String depth = "(screen.colorDepth?screen.colorDepth:screen.pixelDepth)";
        // Each row holds the field name, its expression in the inline script and its expression in
        // the submit function; only time and timeZone differ between the two.
        String[][] expected = {
            {"time", "_time", "new Date()"},
            {"timeZone", "_timeZone.getTimezoneOffset()", "(new Date()).getTimezoneOffset()"},
            {"java", "navigator.javaEnabled()", "navigator.javaEnabled()"},
            {"javaScript", "'true'", "'true'"},
            {"browser", "navigator.appName", "navigator.appName"},
            {"version", "navigator.appVersion", "navigator.appVersion"},
            {"width", "screen.width", "screen.width"},
            {"height", "screen.height", "screen.height"},
            {"depth", depth, depth},
            {"flash", flash, flash},
            {"database", "''+!!window.openDatabase", "''+!!window.openDatabase"},
            {"video", "hasVideo", "hasVideo"},
        };
        for (String[] row : expected)
        {
            assertTrue(row[0], page.contains("document.forms['g']." + row[0] + ".value=" + row[1] + ";\n"));
            assertTrue(row[0], page.contains("theForm." + row[0] + ".value=" + row[2] + ";\n"));
        }
    }

    @Test
    public void errorsEndThePage() throws Exception
    {
        // The error page body contains the message of the JspException the tag threw.
        assertTrue(get("badwhat.jsp", 500).contains("clientInfo: invalid attribute bogus"));
        assertTrue(get("noform.jsp", 500).contains("clientInfo: could not find ancestor formTag"));
        // The parent's onsubmit is set to a handler no clientInfo tag wrote, and doEndTag is
        // expected to reject that parent.
        formTag form = new formTag();
        form.setOnsubmit("return check(this);");
        clientInfoTag tag = new clientInfoTag();
        tag.setParent(form);
        tag.setWhat("width");
        try
        {
            tag.doEndTag();
            // Reached only if doEndTag returns normally, which fails the test.
            fail();
        }
        catch (JspException e)
        {
            assertEquals("clientInfo: parent tag is corrupted", e.getMessage());
        }
    }
}
