/*
 * Holds one sales figure: representative, customer, period, a BigDecimal amount, two group texts,
 * year, month and article. It has getters only, so every value is set through the nested Builder
 * before the object is handed out. build returns the builder's single instance, and later builder
 * calls still change it.
 */
package belsaro.database.data;

import java.math.BigDecimal;

/**
 * A row of the "volumeofsales" table.
 */
public class VolumeOfSales {
	private String vertreter;
	private String kundennummer;
	/**
	 * periode, jahr and monat are ints and read as 0 when the builder never set them; umsatz and
	 * the strings stay null.
	 */
	private int periode;
	private BigDecimal umsatz;
	private String produktgruppe;
	private String gebaeckgruppe;
	private int jahr;
	private int monat;
	private String artikelnummer;

	/**
	 * Private, so the Builder is the only way to create one.
	 */
	private VolumeOfSales() {

	}

	public String getVertreter() {
		return vertreter;
	}

	public String getKundennummer() {
		return kundennummer;
	}

	public int getPeriode() {
		return periode;
	}

	public BigDecimal getUmsatz() {
		return umsatz;
	}

	public String getProduktgruppe() {
		return produktgruppe;
	}

	public String getGebaeckgruppe() {
		return gebaeckgruppe;
	}

	public int getJahr() {
		return jahr;
	}

	public int getMonat() {
		return monat;
	}

	public String getArtikelnummer() {
		return artikelnummer;
	}

	/**
	 * Each setter writes straight into the one instance and returns the builder for chaining.
	 */
	public static class Builder {
		private final VolumeOfSales volumeOfSales = new VolumeOfSales();

		public Builder setVertreter(String vertreter) {
			volumeOfSales.vertreter = vertreter;
			return this;
		}

		public Builder setKundennummer(String kundennummer) {
			volumeOfSales.kundennummer = kundennummer;
			return this;
		}

		public Builder setPeriode(int periode) {
			volumeOfSales.periode = periode;
			return this;
		}

		public Builder setUmsatz(BigDecimal umsatz) {
			volumeOfSales.umsatz = umsatz;
			return this;
		}

		public Builder setProduktgruppe(String produktgruppe) {
			volumeOfSales.produktgruppe = produktgruppe;
			return this;
		}

		public Builder setGebaeckgruppe(String gebaeckgruppe) {
			volumeOfSales.gebaeckgruppe = gebaeckgruppe;
			return this;
		}

		public Builder setJahr(int jahr) {
			volumeOfSales.jahr = jahr;
			return this;
		}

		public Builder setMonat(int monat) {
			volumeOfSales.monat = monat;
			return this;
		}

		public Builder setArtikelnummer(String artikelnummer) {
			volumeOfSales.artikelnummer = artikelnummer;
			return this;
		}

		public VolumeOfSales build() {
			return volumeOfSales;
		}
	}
}
