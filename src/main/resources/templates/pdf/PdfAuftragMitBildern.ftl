<#-- Auftrag mit Artikelbildern (deutsch) -->
<html>
<head>
<style>
body { font-family: Helvetica; font-size: 9pt; }
th { text-align: left; border-bottom: 1px solid black; }
</style>
</head>
<body>
<h2>Auftrag ${order.laufnummer?c}</h2>
<table width="100%">
<tr>
<td width="50%">
<#if customer??>${customer.name1!}<br/>${customer.name2!}<br/>${customer.strasseHausnr!}<br/>${customer.postleitzahl!} ${customer.ort!}
<#else>${order.name1!}<br/>${order.name2!}<br/>${order.strasse!}<br/>${order.plz!} ${order.ort!}</#if>
</td>
<td>
Belegnummer: ${order.belegnummer!}<br/>
Kundennummer: ${order.kundennummer!}<#if neukunde> (Neukunde)</#if><br/>
Datum: ${order.erfasstAmDatum!}<br/>
Lieferdatum: ${order.lieferdatum!}<#if lieferKw??> (KW ${lieferKw})</#if><br/>
Mitarbeiter: ${order.mitarbeiternummer!} ${(employee.personalDetails.firstname)!} ${(employee.personalDetails.surname)!}<br/>
<#if valutaDatum?has_content || valutaTage?has_content>Valuta: ${valutaDatum!} ${valutaTage!}<br/></#if>
Bemerkung: ${order.belegtext!}
</td>
</tr>
</table>
<br/>
<table width="100%">
<thead>
<tr><th>Pos.</th><th>Artikelnummer</th><th>Bezeichnung</th><th>Menge</th><#if displayve><th>VE</th></#if><th>Einzelpreis</th><#if showdiscountscolumn><th>Rabatt</th></#if><th>Gesamtpreis</th><th>Bild</th></tr>
</thead>
<tbody>
<#list positionen as p>
<tr>
<td>${p?counter?c}</td>
<td>${p.artikelnummer!}</td>
<td>${artikelbezeichnungen[p.artikelnummer]!p.positionstext!}</td>
<td>${p.menge!}</td>
<#if displayve><td>${verpackungseinheiten[p.artikelnummer]!}</td></#if>
<td>${p.einzelpreis!}<#if printSpecialPriceSign && p.manuellerEinzelpreis?has_content> *</#if></td>
<#if showdiscountscolumn><td>${positionsdiscounts[p.artikelnummer]!}</td></#if>
<td>${p.preis}<#if !disableCurrency> &#8364;</#if></td>
<td><img src="${mediaPath}/${artikelBilder[p.artikelnummer]!'placeholder.png'}" width="60" height="60"/></td>
</tr>
</#list>
</tbody>
</table>
<br/>
<table width="100%">
<tr><td width="70%">Summe</td><td><#if sum??>${sum}</#if><#if !disableCurrency> &#8364;</#if></td></tr>
<#if auftragsrabatt??>
<tr><td>Auftragsrabatt ${auftragsrabattInProzent} %</td><td>${auftragsrabatt}<#if !disableCurrency> &#8364;</#if></td></tr>
<tr><td>Gesamtsumme</td><td>${gesamtsumme}<#if !disableCurrency> &#8364;</#if></td></tr>
</#if>
</table>
<#if !disableSignature && sigfile??>
<p>Unterschrift:<br/><img src="${sigfile}" width="150" height="60"/></p>
</#if>
<p>${fusstext!}</p>
</body>
</html>
