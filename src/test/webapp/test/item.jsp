<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/softsol-form.tld" prefix="ss" %>
<html>
<body>
<ss:form action="/test/item"><input type="text" name="itemCode"/></ss:form>
</body>
</html>
