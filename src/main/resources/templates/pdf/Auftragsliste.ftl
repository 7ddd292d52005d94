<#-- Auftragsliste: die Auftraege je Vertreter mit ihrer Summe -->
<html>
<head>
<style>
body { font-family: Helvetica; font-size: 9pt; }
th { text-align: left; border-bottom: 1px solid black; }
</style>
</head>
<body>
<h2>Auftragsliste</h2>
<p>Erstellt am ${created_timestamp?string("dd.MM.yyyy HH:mm")}, sortiert nach ${sorting_description}</p>
<#list entries as e>
<h4>Vertreter ${e.employeeNumber!}</h4>
<table width="100%">
<thead>
<tr><th>Auftrag</th><th>Belegnummer</th><th>Kundennummer</th><th>Name</th><th>Vertreter</th><th>Erfasst am</th><th>Positionen</th><th>Wert</th></tr>
</thead>
<tbody>
<#list e.orders as o>
<tr><td>${o.laufnummer?c}</td><td>${o.belegnummer!}</td><td>${o.kundennummer!}</td><td>${o.name1!}</td><td>${(e.vertreternummern[o?index])!}</td><td>${o.erfasstAmDatum!}</td><td>${(e.positionensize[o?index])!}</td><td>${(o.sum)!}</td></tr>
</#list>
<tr><td colspan="7">Summe Vertreter ${e.employeeNumber!}</td><td>${e.total}</td></tr>
</tbody>
</table>
</#list>
<p>Gesamtsumme: ${sum}</p>
</body>
</html>
