<%@ taglib uri="urn:com.cj.taglib" prefix="cj" %>
<form name="g"><cj:clientInfo what="width"/></form>
