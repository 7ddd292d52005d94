<#-- Auftragsliste nach Auftragswert -->
<html>
<head>
<style>
body { font-family: Helvetica; font-size: 9pt; }
th { text-align: left; border-bottom: 1px solid black; }
</style>
</head>
<body>
<h2>Auftragsliste nach Auftragswert</h2>
<p>Erstellt am ${created_timestamp?string("dd.MM.yyyy HH:mm")}</p>
<table width="100%">
<thead>
<tr><th>Erfasst am</th><th>Auftrag</th><th>Belegnummer</th><th>Kundennummer</th><th>Name</th><th>Vertreter</th><th>Rabatt</th><th>Wert</th></tr>
</thead>
<tbody>
<#list orders as o>
<tr><td>${o.erfasstAmDatum!}</td><td>${o.laufnummer?c}</td><td>${o.belegnummer!}</td><td>${o.kundennummer!}</td><td>${o.name1!}</td><td>${vertreternummern[o?index]!}</td><td>${o.belegrabatt!}</td><td>${(o.sum)!}</td></tr>
</#list>
</tbody>
</table>
<p>Summe: ${sum}<br/>Rabatt gesamt: ${totalDicount}<br/>Summe abzgl. Rabatt: ${sumWithDiscount}</p>
</body>
</html>
