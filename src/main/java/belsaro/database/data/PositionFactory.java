package belsaro.database.data;

import java.util.Map;

/**
 * Builds positions from the maps the order format adapters produce.
 */
public class PositionFactory {

	/**
	 * Takes each field from the map key of the same name. A missing key leaves its field null;
	 * keys without a field (vollstaendigeArtikelnummer, the Koziol keys b1, b2, image, lang, ean)
	 * are not taken.
	 */
	public static Position create(Map<String, String> map) {
		Position position = new Position();
		position.setGehoertZuBelegId(map.get("gehoertZuBelegId"));
		position.setArtikelnummer(map.get("artikelnummer"));
		position.setMenge(map.get("menge"));
		position.setEinzelpreis(map.get("einzelpreis"));
		position.setPositionstext(map.get("positionstext"));
		position.setLieferdatum(map.get("lieferdatum"));
		position.setCustomPreis(map.get("customPreis"));
		position.setNaturalrabatt(map.get("naturalrabatt"));
		position.setManuellerEinzelpreis(map.get("manuellerEinzelpreis"));
		return position;
	}
}
