/*
 * Holds one undelivered order line of a customer: document number and date, article, ordered and
 * open quantities, delivery date and document kind. The constructor is private, so objects are
 * made with the nested Builder. The Builder creates the object at once from kundennummer and
 * laufnummer and writes each later value straight into it. build hands back that same object, so a
 * builder used again after build changes the object already returned, and two build calls return
 * one shared object.
 */
package belsaro.database.data;

import java.util.Date;

/**
 * A row of the "notdelivered" table, identified by kundennummer and laufnummer.
 */
public class NotDelivered {
	private String kundennummer;
	private long laufnummer;
	private String belegnummer;
	private Date belegdatum;
	private String artikelnummer;
	private String artikelbezeichnung1;
	/**
	 * The quantities and belegart are ints, so any not set through the builder read as 0, while
	 * unset strings and dates stay null.
	 */
	private int bestellmenge;
	private int offeneMenge;
	private Date liefertermin;
	private int belegart;

	/**
	 * Reachable only from the Builder; the two key values are the only ones it requires.
	 */
	private NotDelivered(String kundennummer, long laufnummer) {
		this.kundennummer = kundennummer;
		this.laufnummer = laufnummer;
	}

	public String getKundennummer() {
		return kundennummer;
	}

	public void setKundennummer(String kundennummer) {
		this.kundennummer = kundennummer;
	}

	public long getLaufnummer() {
		return laufnummer;
	}

	public void setLaufnummer(long laufnummer) {
		this.laufnummer = laufnummer;
	}

	public String getBelegnummer() {
		return belegnummer;
	}

	public void setBelegnummer(String belegnummer) {
		this.belegnummer = belegnummer;
	}

	public Date getBelegdatum() {
		return belegdatum;
	}

	public void setBelegdatum(Date belegdatum) {
		this.belegdatum = belegdatum;
	}

	public String getArtikelnummer() {
		return artikelnummer;
	}

	public void setArtikelnummer(String artikelnummer) {
		this.artikelnummer = artikelnummer;
	}

	public String getArtikelbezeichnung1() {
		return artikelbezeichnung1;
	}

	public void setArtikelbezeichnung1(String artikelbezeichnung1) {
		this.artikelbezeichnung1 = artikelbezeichnung1;
	}

	public int getBestellmenge() {
		return bestellmenge;
	}

	public void setBestellmenge(int bestellmenge) {
		this.bestellmenge = bestellmenge;
	}

	public int getOffeneMenge() {
		return offeneMenge;
	}

	public void setOffeneMenge(int offeneMenge) {
		this.offeneMenge = offeneMenge;
	}

	public Date getLiefertermin() {
		return liefertermin;
	}

	public void setLiefertermin(Date liefertermin) {
		this.liefertermin = liefertermin;
	}

	public int getBelegart() {
		return belegart;
	}

	public void setBelegart(int belegart) {
		this.belegart = belegart;
	}

	/**
	 * It keeps one instance rather than copying on build, and each setter returns the builder
	 * itself so calls can be chained.
	 */
	public static class Builder {
		private final NotDelivered notDelivered;

		public Builder(String kundennummer, long laufnummer) {
			this.notDelivered = new NotDelivered(kundennummer, laufnummer);
		}

		public Builder setBelegnummer(String belegnummer) {
			notDelivered.belegnummer = belegnummer;
			return this;
		}

		public Builder setBelegdatum(Date belegdatum) {
			notDelivered.belegdatum = belegdatum;
			return this;
		}

		public Builder setArtikelnummer(String artikelnummer) {
			notDelivered.artikelnummer = artikelnummer;
			return this;
		}

		public Builder setArtikelbezeichnung1(String artikelbezeichnung1) {
			notDelivered.artikelbezeichnung1 = artikelbezeichnung1;
			return this;
		}

		public Builder setBestellmenge(int bestellmenge) {
			notDelivered.bestellmenge = bestellmenge;
			return this;
		}

		public Builder setOffeneMenge(int offeneMenge) {
			notDelivered.offeneMenge = offeneMenge;
			return this;
		}

		public Builder setLiefertermin(Date liefertermin) {
			notDelivered.liefertermin = liefertermin;
			return this;
		}

		public Builder setBelegart(int belegart) {
			notDelivered.belegart = belegart;
			return this;
		}

		/**
		 * Returns the same instance every time; no check is made that any value besides the key
		 * was set.
		 */
		public NotDelivered build() {
			return notDelivered;
		}
	}
}
