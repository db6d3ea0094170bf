<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>evreren common</title></head>
<body>
<p>The application is running. Session <%= session.getId() %>.</p>
</body>
</html>
