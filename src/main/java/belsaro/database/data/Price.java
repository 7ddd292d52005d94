/*
 * Holds one price row: the list and article it belongs to, a customer, a price group and currency,
 * four BigDecimal prices with three int quantity values, a change date and two text fields.
 * Objects are made only through the nested Builder. After building, only the id, list, article,
 * the four prices and the three quantities can still be changed through setters. equals and
 * hashCode cover every field except id, so a saved and an unsaved copy of the same row compare
 * equal.
 */
package belsaro.database.data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * A price row of the "prices" table. Two prices are equal when all their values are equal, so a
 * HashSet keeps each distinct price once.
 */
public class Price {
	private Long id;
	private String preislistenkennzeichen;
	private String artikelnummer;
	private String kundennummer;
	private int preisgruppe;
	private String waehrungskennzeichen;
	private BigDecimal preis1;
	private BigDecimal preis2;
	private BigDecimal preis3;
	private BigDecimal preis4;
	private int preis2AbMenge;
	private int preis3AbMenge;
	private int preis4AbMenge;
	private Date geaendert;
	private String kennzeichen;
	private String zusatz;

	/**
	 * Private so that instances come only from the Builder.
	 */
	private Price() {

	}

	/**
	 * The row id in "prices", or null for a price that has not been saved yet. It takes no part in
	 * equals.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPreislistenkennzeichen() {
		return preislistenkennzeichen;
	}

	public void setPreislistenkennzeichen(String preislistenkennzeichen) {
		this.preislistenkennzeichen = preislistenkennzeichen;
	}

	public String getArtikelnummer() {
		return artikelnummer;
	}

	public void setArtikelnummer(String artikelnummer) {
		this.artikelnummer = artikelnummer;
	}

	/**
	 * kundennummer, preisgruppe, waehrungskennzeichen, geaendert, kennzeichen and zusatz have no
	 * setter and can be set only while building.
	 */
	public String getKundennummer() {
		return kundennummer;
	}

	public int getPreisgruppe() {
		return preisgruppe;
	}

	public String getWaehrungskennzeichen() {
		return waehrungskennzeichen;
	}

	public BigDecimal getPreis1() {
		return preis1;
	}

	public void setPreis1(BigDecimal preis1) {
		this.preis1 = preis1;
	}

	public BigDecimal getPreis2() {
		return preis2;
	}

	public void setPreis2(BigDecimal preis2) {
		this.preis2 = preis2;
	}

	public BigDecimal getPreis3() {
		return preis3;
	}

	public void setPreis3(BigDecimal preis3) {
		this.preis3 = preis3;
	}

	public BigDecimal getPreis4() {
		return preis4;
	}

	public void setPreis4(BigDecimal preis4) {
		this.preis4 = preis4;
	}

	public int getPreis2AbMenge() {
		return preis2AbMenge;
	}

	public void setPreis2AbMenge(int preis2AbMenge) {
		this.preis2AbMenge = preis2AbMenge;
	}

	public int getPreis3AbMenge() {
		return preis3AbMenge;
	}

	public void setPreis3AbMenge(int preis3AbMenge) {
		this.preis3AbMenge = preis3AbMenge;
	}

	public int getPreis4AbMenge() {
		return preis4AbMenge;
	}

	public void setPreis4AbMenge(int preis4AbMenge) {
		this.preis4AbMenge = preis4AbMenge;
	}

	public Date getGeaendert() {
		return geaendert;
	}

	public String getKennzeichen() {
		return kennzeichen;
	}

	public String getZusatz() {
		return zusatz;
	}

	@Override
	public boolean equals(Object o) {
		// Both objects must be exactly of class Price, so a subclass instance is never equal to a
		// Price.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Price p = (Price) o;
		// BigDecimal.equals also compares scale, so preis1 values 1.5 and 1.50 make two different
		// prices, and Date values must match to the millisecond.
		return preisgruppe == p.preisgruppe && preis2AbMenge == p.preis2AbMenge && preis3AbMenge == p.preis3AbMenge
				&& preis4AbMenge == p.preis4AbMenge && Objects.equals(preislistenkennzeichen, p.preislistenkennzeichen)
				&& Objects.equals(artikelnummer, p.artikelnummer) && Objects.equals(kundennummer, p.kundennummer)
				&& Objects.equals(waehrungskennzeichen, p.waehrungskennzeichen) && Objects.equals(preis1, p.preis1)
				&& Objects.equals(preis2, p.preis2) && Objects.equals(preis3, p.preis3) && Objects.equals(preis4, p.preis4)
				&& Objects.equals(geaendert, p.geaendert) && Objects.equals(kennzeichen, p.kennzeichen)
				&& Objects.equals(zusatz, p.zusatz);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out id. Because the setters change hashed
		// fields, a price must not be changed while it sits in a HashSet or serves as a map key,
		// or it can no longer be found there.
		return Objects.hash(preislistenkennzeichen, artikelnummer, kundennummer, preisgruppe, waehrungskennzeichen, preis1,
				preis2, preis3, preis4, preis2AbMenge, preis3AbMenge, preis4AbMenge, geaendert, kennzeichen, zusatz);
	}

	/**
	 * Every value is optional; a value that is not set stays null or 0.
	 */
	public static class Builder {
		/**
		 * The builder owns one instance from the start and writes into it directly.
		 */
		private final Price price = new Price();

		public Builder setPreislistenkennzeichen(String preislistenkennzeichen) {
			price.preislistenkennzeichen = preislistenkennzeichen;
			return this;
		}

		public Builder setArtikelnummer(String artikelnummer) {
			price.artikelnummer = artikelnummer;
			return this;
		}

		public Builder setKundennummer(String kundennummer) {
			price.kundennummer = kundennummer;
			return this;
		}

		/**
		 * Ints not set here stay 0, which equals compares like any other value.
		 */
		public Builder setPreisgruppe(int preisgruppe) {
			price.preisgruppe = preisgruppe;
			return this;
		}

		public Builder setWaehrungskennzeichen(String waehrungskennzeichen) {
			price.waehrungskennzeichen = waehrungskennzeichen;
			return this;
		}

		/**
		 * Stored as given, scale included, which matters for equals.
		 */
		public Builder setPreis1(BigDecimal preis1) {
			price.preis1 = preis1;
			return this;
		}

		public Builder setPreis2(BigDecimal preis2) {
			price.preis2 = preis2;
			return this;
		}

		public Builder setPreis3(BigDecimal preis3) {
			price.preis3 = preis3;
			return this;
		}

		public Builder setPreis4(BigDecimal preis4) {
			price.preis4 = preis4;
			return this;
		}

		public Builder setPreis2AbMenge(int preis2AbMenge) {
			price.preis2AbMenge = preis2AbMenge;
			return this;
		}

		public Builder setPreis3AbMenge(int preis3AbMenge) {
			price.preis3AbMenge = preis3AbMenge;
			return this;
		}

		public Builder setPreis4AbMenge(int preis4AbMenge) {
			price.preis4AbMenge = preis4AbMenge;
			return this;
		}

		public Builder setGeaendert(Date geaendert) {
			price.geaendert = geaendert;
			return this;
		}

		public Builder setKennzeichen(String kennzeichen) {
			price.kennzeichen = kennzeichen;
			return this;
		}

		public Builder setZusatz(String zusatz) {
			price.zusatz = zusatz;
			return this;
		}

		/**
		 * Returns that instance itself, so calls on the builder after build still change the built
		 * price and its hash code.
		 */
		public Price build() {
			return price;
		}
	}
}
