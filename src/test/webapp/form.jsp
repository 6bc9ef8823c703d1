<%@ taglib uri="urn:com.cj.taglib" prefix="cj" %>
<cj:form name="f"><cj:clientInfo param="tz" what="timeZone"/><cj:clientInfo what="width"/></cj:form>
