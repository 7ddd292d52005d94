<#-- Order (English); with displayve the PU column -->
<html>
<head>
<style>
body { font-family: Helvetica; font-size: 9pt; }
th { text-align: left; border-bottom: 1px solid black; }
</style>
</head>
<body>
<h2>Order ${order.laufnummer?c}</h2>
<table width="100%">
<tr>
<td width="50%">
<#if customer??>${customer.name1!}<br/>${customer.name2!}<br/>${customer.strasseHausnr!}<br/>${customer.postleitzahl!} ${customer.ort!}
<#else>${order.name1!}<br/>${order.name2!}<br/>${order.strasse!}<br/>${order.plz!} ${order.ort!}</#if>
</td>
<td>
Document no.: ${order.belegnummer!}<br/>
Customer no.: ${order.kundennummer!}<#if neukunde> (new customer)</#if><br/>
Date: ${order.erfasstAmDatum!}<br/>
Delivery date: ${order.lieferdatum!}<#if lieferKw??> (CW ${lieferKw})</#if><br/>
Sales representative: ${order.mitarbeiternummer!} ${(employee.personalDetails.firstname)!} ${(employee.personalDetails.surname)!}<br/>
<#if valutaDatum?has_content || valutaTage?has_content>Value date: ${valutaDatum!} ${valutaTage!}<br/></#if>
Remark: ${order.belegtext!}
</td>
</tr>
</table>
<br/>
<table width="100%">
<thead>
<tr><th>Pos.</th><th>Article no.</th><th>Description</th><th>Quantity</th><#if displayve><th>PU</th></#if><th>Unit price</th><#if showdiscountscolumn><th>Discount</th></#if><th>Total price</th></tr>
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
<tr><td width="70%">Sum</td><td><#if sum??>${sum}</#if><#if !disableCurrency> &#8364;</#if></td></tr>
<#if auftragsrabatt??>
<tr><td>Order discount ${auftragsrabattInProzent} %</td><td>${auftragsrabatt}<#if !disableCurrency> &#8364;</#if></td></tr>
<tr><td>Total</td><td>${gesamtsumme}<#if !disableCurrency> &#8364;</#if></td></tr>
</#if>
</table>
<#if !disableSignature && sigfile??>
<p>Signature:<br/><img src="${sigfile}" width="150" height="60"/></p>
</#if>
<p>${fusstext!}</p>
</body>
</html>
