<%@ taglib uri="urn:com.cj.taglib" prefix="cj" %>
<form name="g">
<cj:clientInfo what="time" formName="g"/><cj:clientInfo what="timeZone" formName="g"/>
<cj:clientInfo what="java" formName="g"/><cj:clientInfo what="javaScript" formName="g"/>
<cj:clientInfo what="browser" formName="g"/><cj:clientInfo what="version" formName="g"/>
<cj:clientInfo what="width" formName="g"/><cj:clientInfo what="height" formName="g"/>
<cj:clientInfo what="depth" formName="g"/><cj:clientInfo what="flash" formName="g"/>
<cj:clientInfo what="database" formName="g"/><cj:clientInfo what="video" formName="g"/>
</form>
<cj:form>
<cj:clientInfo what="time"/><cj:clientInfo what="timeZone"/>
<cj:clientInfo what="java"/><cj:clientInfo what="javaScript"/>
<cj:clientInfo what="browser"/><cj:clientInfo what="version"/>
<cj:clientInfo what="width"/><cj:clientInfo what="height"/>
<cj:clientInfo what="depth"/><cj:clientInfo what="flash"/>
<cj:clientInfo what="database"/><cj:clientInfo what="video"/>
</cj:form>
