<%@ page session="false" contentType="text/html; charset=UTF-8" import="org.eclipse.jetty.util.StringUtil" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Not found</title>
</head>
<body>
<p>${StringUtil.sanitizeXmlString(barcode)}</p>
<h1>Not found</h1>
</body>
</html>
