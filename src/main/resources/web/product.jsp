<%@ page session="false" contentType="text/html; charset=UTF-8" import="org.eclipse.jetty.util.StringUtil" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${StringUtil.sanitizeXmlString(description)}</title>
</head>
<body>
<p>${StringUtil.sanitizeXmlString(barcode)}</p>
<h1>${StringUtil.sanitizeXmlString(description)}</h1>
<p>${StringUtil.sanitizeXmlString(label1)} ${StringUtil.sanitizeXmlString(price1)}</p>
<p>${StringUtil.sanitizeXmlString(label2)} ${StringUtil.sanitizeXmlString(price2)}</p>
</body>
</html>
