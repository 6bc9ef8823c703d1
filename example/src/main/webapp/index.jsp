<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.cj.taglib" prefix="cj" %>
<!DOCTYPE html>
<html>
<head><title>clientInfo example</title></head>
<body>
<h1>clientInfo example</h1>

<h2>Inside the form tag: filled on submit</h2>
<cj:form name="f">
<cj:clientInfo what="timeZone" param="tz"/>
<cj:clientInfo what="width"/>
<cj:clientInfo what="javaScript"/>
<input type="submit" value="Send form f">
</cj:form>

<h2>In a plain HTML form with formName: filled as the page loads</h2>
<form name="g">
<cj:clientInfo what="browser" formName="g"/>
<cj:clientInfo what="time" formName="g"/>
<input type="submit" value="Send form g">
</form>

<p>Parameters received: ${param}</p>
</body>
</html>
