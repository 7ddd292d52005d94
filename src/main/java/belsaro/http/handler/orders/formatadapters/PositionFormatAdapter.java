/*
 * Converts one order position's JSON object into a flat map, using the same KeyTransferAdapter
 * pairing as orders but with its own static list of nine pairs.
 */
package belsaro.http.handler.orders.formatadapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import belsaro.utils.KeyTransferAdapter;

public class PositionFormatAdapter implements JsonFormatAdapter{

    /**
     * The capacity of 7 is just a starting size; the list grows to hold the nine pairs added
     * below.
     */
    private static List<KeyTransferAdapter> positionKeyAdapterList = new ArrayList<KeyTransferAdapter>(7);
    static {
        // A position's bNr is paired with gehoertZuBelegId, while for orders the same source key
        // is paired with belegnummer.
        positionKeyAdapterList.add(new KeyTransferAdapter("bNr", "gehoertZuBelegId"));
        positionKeyAdapterList.add(new KeyTransferAdapter("aNr", "artikelnummer"));
        positionKeyAdapterList.add(new KeyTransferAdapter("m", "menge"));
        positionKeyAdapterList.add(new KeyTransferAdapter("p", "einzelpreis"));
        positionKeyAdapterList.add(new KeyTransferAdapter("pT", "positionstext"));
        positionKeyAdapterList.add(new KeyTransferAdapter("ld", "lieferdatum"));
        positionKeyAdapterList.add(new KeyTransferAdapter("pRabatt", "customPreis"));
        positionKeyAdapterList.add(new KeyTransferAdapter("nR", "naturalrabatt"));
        positionKeyAdapterList.add(new KeyTransferAdapter("manuellerEinzelpreis", "manuellerEinzelpreis"));
    }

    @Override
    public Map<String, String> convert(JSONObject position) {
        Map<String, String> result = new HashMap<String, String>();

        for (KeyTransferAdapter adapter : positionKeyAdapterList) {
            result.put(adapter.getTargetKey(), adapter.getValue(position));
        }

        return result;
    }
}
