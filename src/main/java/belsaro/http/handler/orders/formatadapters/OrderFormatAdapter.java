/*
 * Converts one order's JSON object into a flat map keyed by longer field names. A static list of
 * KeyTransferAdapter pairs, built once when the class loads, pairs each source key with a target
 * key. convert walks that list and stores what each pair reads from the object. Keys that are not
 * in the list are not carried over, so nested data such as an order's "pos" array never reaches
 * the result.
 */
package belsaro.http.handler.orders.formatadapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import belsaro.utils.KeyTransferAdapter;

public class OrderFormatAdapter implements JsonFormatAdapter {

    /**
     * Every instance shares this list, and after class loading it is only read. The capacity of 32
     * is just a starting size; the list grows to hold all 88 pairs added below.
     */
    private static List<KeyTransferAdapter> keyTransferList = new ArrayList<KeyTransferAdapter>(32);
    static {
        // Each pair takes the source key first and the target key second; for example, the short
        // upload key bNr is paired with belegnummer.
        keyTransferList.add(new KeyTransferAdapter("bNr", "belegnummer"));
        keyTransferList.add(new KeyTransferAdapter("bArt", "belegart"));
        keyTransferList.add(new KeyTransferAdapter("kNr", "kundennummer"));
        keyTransferList.add(new KeyTransferAdapter("mNr", "mitarbeiternummer"));
        keyTransferList.add(new KeyTransferAdapter("lDatum", "lieferDatum"));
        keyTransferList.add(new KeyTransferAdapter("lKW", "lieferKW"));
        keyTransferList.add(new KeyTransferAdapter("wFT", "wunschFixTermin"));
        // Keys that are already long names are paired with themselves. They still need an entry,
        // because convert copies nothing that is not listed here.
        keyTransferList.add(new KeyTransferAdapter("teillieferung", "teillieferung"));
        keyTransferList.add(new KeyTransferAdapter("lKonditionen", "lieferkonditionen"));
        keyTransferList.add(new KeyTransferAdapter("valutaDatum", "valutaDatum"));
        keyTransferList.add(new KeyTransferAdapter("valutaTage", "valutaTage"));
        keyTransferList.add(new KeyTransferAdapter("belegrabatt", "belegrabatt"));
        keyTransferList.add(new KeyTransferAdapter("abVomWerk", "abVomWerk"));
        keyTransferList.add(new KeyTransferAdapter("kennzeichen", "kennzeichen"));
        // dId is the same field name that the handler reads from the "si" parameter to identify
        // the device. Here it is read from the order itself and paired with geraetenummer.
        keyTransferList.add(new KeyTransferAdapter("dId", "geraetenummer"));
        keyTransferList.add(new KeyTransferAdapter("belegwert", "belegwert"));
        // erfasstVon and erfasstBis are paired with names ending in Zeit, while the handler's
        // confirmation reads the same source keys under their short names.
        keyTransferList.add(new KeyTransferAdapter("erfasstVon", "erfasstVonZeit"));
        keyTransferList.add(new KeyTransferAdapter("erfasstBis", "erfasstBisZeit"));
        keyTransferList.add(new KeyTransferAdapter("aText", "belegtext"));
        keyTransferList.add(new KeyTransferAdapter("abFax", "abFax"));
        // abEmail is paired with abMail, so code that reads the converted map must look up abMail.
        keyTransferList.add(new KeyTransferAdapter("abEmail", "abMail"));
        keyTransferList.add(new KeyTransferAdapter("name1", "name1"));
        keyTransferList.add(new KeyTransferAdapter("name2", "name2"));
        keyTransferList.add(new KeyTransferAdapter("strasse", "strasse"));
        keyTransferList.add(new KeyTransferAdapter("plz", "plz"));
        keyTransferList.add(new KeyTransferAdapter("ort", "ort"));
        keyTransferList.add(new KeyTransferAdapter("email", "email"));
        keyTransferList.add(new KeyTransferAdapter("preislistenkennzeichen", "preislistenkennzeichen"));
        keyTransferList.add(new KeyTransferAdapter("mpart_order", "mpart_order"));
        // sign is paired with signaturFile; its value is whatever KeyTransferAdapter.getValue
        // yields for that key.
        keyTransferList.add(new KeyTransferAdapter("sign", "signaturFile"));
        keyTransferList.add(new KeyTransferAdapter("arbeitstagDatum","arbeitstagDatum"));
        keyTransferList.add(new KeyTransferAdapter("arbeitstagStart","arbeitstagStart"));
        keyTransferList.add(new KeyTransferAdapter("arbeitstagEnde","arbeitstagEnde"));
        keyTransferList.add(new KeyTransferAdapter("kilometerVon","kilometerVon"));
        keyTransferList.add(new KeyTransferAdapter("kilometerBis","kilometerBis"));
        keyTransferList.add(new KeyTransferAdapter("besuchsvermerk", "besuchsvermerk"));
        // Forty numbered comment keys, lieferant1Kommentar through lieferant40Kommentar, are
        // paired with themselves. An input key numbered 41 or higher is not listed and is
        // therefore dropped.
        keyTransferList.add(new KeyTransferAdapter("lieferant1Kommentar", "lieferant1Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant2Kommentar", "lieferant2Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant3Kommentar", "lieferant3Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant4Kommentar", "lieferant4Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant5Kommentar", "lieferant5Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant6Kommentar", "lieferant6Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant7Kommentar", "lieferant7Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant8Kommentar", "lieferant8Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant9Kommentar", "lieferant9Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant10Kommentar", "lieferant10Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant11Kommentar", "lieferant11Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant12Kommentar", "lieferant12Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant13Kommentar", "lieferant13Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant14Kommentar", "lieferant14Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant15Kommentar", "lieferant15Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant16Kommentar", "lieferant16Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant17Kommentar", "lieferant17Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant18Kommentar", "lieferant18Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant19Kommentar", "lieferant19Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant20Kommentar", "lieferant20Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant21Kommentar", "lieferant21Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant22Kommentar", "lieferant22Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant23Kommentar", "lieferant23Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant24Kommentar", "lieferant24Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant25Kommentar", "lieferant25Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant26Kommentar", "lieferant26Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant27Kommentar", "lieferant27Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant28Kommentar", "lieferant28Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant29Kommentar", "lieferant29Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant30Kommentar", "lieferant30Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant31Kommentar", "lieferant31Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant32Kommentar", "lieferant32Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant33Kommentar", "lieferant33Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant34Kommentar", "lieferant34Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant35Kommentar", "lieferant35Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant36Kommentar", "lieferant36Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant37Kommentar", "lieferant37Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant38Kommentar", "lieferant38Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant39Kommentar", "lieferant39Kommentar"));
        keyTransferList.add(new KeyTransferAdapter("lieferant40Kommentar", "lieferant40Kommentar"));
        // Twelve neu_ keys keep their names and stay apart from the plain fields, so neu_plz and
        // plz, or neu_mitarbeiternummer and mitarbeiternummer, are separate entries.
        keyTransferList.add(new KeyTransferAdapter("neu_sprachcode", "neu_sprachcode"));
        keyTransferList.add(new KeyTransferAdapter("neu_plz", "neu_plz"));
        keyTransferList.add(new KeyTransferAdapter("neu_postfach", "neu_postfach"));
        keyTransferList.add(new KeyTransferAdapter("neu_ansprechpartner", "neu_ansprechpartner"));
        keyTransferList.add(new KeyTransferAdapter("neu_telefon", "neu_telefon"));
        keyTransferList.add(new KeyTransferAdapter("neu_mobil", "neu_mobil"));
        keyTransferList.add(new KeyTransferAdapter("neu_fax", "neu_fax"));
        keyTransferList.add(new KeyTransferAdapter("neu_mitarbeiternummer", "neu_mitarbeiternummer"));
        keyTransferList.add(new KeyTransferAdapter("neu_nameBank", "neu_nameBank"));
        keyTransferList.add(new KeyTransferAdapter("neu_iban", "neu_iban"));
        keyTransferList.add(new KeyTransferAdapter("neu_einkaufsverband", "neu_einkaufsverband"));
        keyTransferList.add(new KeyTransferAdapter("neu_ustCode", "neu_ustCode"));
    }

    /**
     * Builds a new HashMap on each call and makes one put per listed pair, 88 in all, whether or
     * not the source object contains that key. The value for a missing key is whatever
     * KeyTransferAdapter.getValue returns.
     */
    @Override
    public Map<String, String> convert(JSONObject jsonObject) {
        Map<String, String> result = new HashMap<String, String>();

        for (KeyTransferAdapter adapter : keyTransferList) {
            result.put(adapter.getTargetKey(), adapter.getValue(jsonObject));
        }

        return result;
    }



}
