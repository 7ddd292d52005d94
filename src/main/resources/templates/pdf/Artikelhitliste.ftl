<#-- Artikelhitliste: die meistbestellten Artikel -->
<html>
<head>
<style>
body { font-family: Helvetica; font-size: 9pt; }
th { text-align: left; border-bottom: 1px solid black; }
</style>
</head>
<body>
<h2>Artikelhitliste</h2>
<p>Erstellt am ${created_timestamp?string("dd.MM.yyyy HH:mm")}</p>
<table width="100%">
<thead>
<tr><th>Platz</th><th>Artikelnummer</th><th>Bezeichnung</th><th>Bestellt</th><th>VK</th></tr>
</thead>
<tbody>
<#list entries as e>
<tr><td>${e?counter?c}</td><td>${e.artikelnummer!}</td><td>${e.bezeichnung!}</td><td>${e.bestellt?c}</td><td>${e.vk!}</td></tr>
</#list>
</tbody>
</table>
</body>
</html>
