<%@ taglib uri="urn:com.cj.taglib" prefix="cj" %>
<form name="g"><cj:clientInfo what="bogus" formName="g"/></form>
