<#-- Auftrag mit den Beschriftungen aus languageFile.xml (language[1] bis language[23]) -->
<html>
<head>
<style>
body { font-family: Helvetica; font-size: 9pt; }
th { text-align: left; border-bottom: 1px solid black; }
</style>
</head>
<body>
<h2>${language[1]!} ${order.laufnummer?c}</h2>
<table width="100%">
<tr>
<td width="50%">
<#if customer??>${customer.name1!}<br/>${customer.name2!}<br/>${customer.strasseHausnr!}<br/>${customer.postleitzahl!} ${customer.ort!}
<#else>${order.name1!}<br/>${order.name2!}<br/>${order.strasse!}<br/>${order.plz!} ${order.ort!}</#if>
</td>
<td>
${language[2]!}: ${order.belegnummer!}<br/>
${language[3]!}: ${order.kundennummer!}<#if neukunde> (${language[4]!})</#if><br/>
${language[5]!}: ${order.erfasstAmDatum!}<br/>
${language[6]!}: ${order.lieferdatum!}<#if lieferKw??> (${language[7]!} ${lieferKw})</#if><br/>
${language[8]!}: ${order.mitarbeiternummer!} ${(employee.personalDetails.firstname)!} ${(employee.personalDetails.surname)!}<br/>
<#if valutaDatum?has_content || valutaTage?has_content>${language[21]!}: ${valutaDatum!} ${valutaTage!}<br/></#if>
${language[9]!}: ${order.belegtext!}
</td>
</tr>
</table>
<br/>
<table width="100%">
<thead>
<tr><th>${language[10]!}</th><th>${language[11]!}</th><th>${language[12]!}</th><th>${language[13]!}</th><#if displayve><th>${language[14]!}</th></#if><th>${language[15]!}</th><#if showdiscountscolumn><th>${language[16]!}</th></#if><th>${language[17]!}</th></tr>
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
</tr>
</#list>
</tbody>
</table>
<br/>
<table width="100%">
<tr><td width="70%">${language[18]!}</td><td><#if sum??>${sum}</#if><#if !disableCurrency> &#8364;</#if></td></tr>
<#if auftragsrabatt??>
<tr><td>${language[19]!} ${auftragsrabattInProzent} %</td><td>${auftragsrabatt}<#if !disableCurrency> &#8364;</#if></td></tr>
<tr><td>${language[20]!}</td><td>${gesamtsumme}<#if !disableCurrency> &#8364;</#if></td></tr>
</#if>
</table>
<#if !disableSignature && sigfile??>
<p>${language[22]!}:<br/><img src="${sigfile}" width="150" height="60"/></p>
</#if>
<p>${fusstext!}</p>
</body>
</html>
