/*
 * Holds one open item of a customer: document number and date, original and remaining amount, due
 * date and an extra text. Objects come from the nested Builder, since the constructor is private.
 * The builder creates the object from kundennummer and laufnummer and writes every later value
 * directly into it, and build returns that same instance each time.
 */
package belsaro.database.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A row of the "openpositions" table, identified by kundennummer and laufnummer.
 */
public class OpenPosition {
	private String kundennummer;
	private long laufnummer;
	private String belegnummer;
	private Date belegdatum;
	/**
	 * Both amounts are BigDecimal as given and stay null unless set; no relation between them is
	 * enforced.
	 */
	private BigDecimal ursprungsbetrag;
	private BigDecimal restbetrag;
	private Date faelligkeitsdatum;
	private String zusatz1;

	private OpenPosition(String kundennummer, long laufnummer) {
		this.kundennummer = kundennummer;
		this.laufnummer = laufnummer;
	}

	public String getKundennummer() {
		return kundennummer;
	}

	/**
	 * The key values can still be changed after building through these public setters.
	 */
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

	public BigDecimal getUrsprungsbetrag() {
		return ursprungsbetrag;
	}

	public void setUrsprungsbetrag(BigDecimal ursprungsbetrag) {
		this.ursprungsbetrag = ursprungsbetrag;
	}

	public BigDecimal getRestbetrag() {
		return restbetrag;
	}

	public void setRestbetrag(BigDecimal restbetrag) {
		this.restbetrag = restbetrag;
	}

	public Date getFaelligkeitsdatum() {
		return faelligkeitsdatum;
	}

	public void setFaelligkeitsdatum(Date faelligkeitsdatum) {
		this.faelligkeitsdatum = faelligkeitsdatum;
	}

	public String getZusatz1() {
		return zusatz1;
	}

	public void setZusatz1(String zusatz1) {
		this.zusatz1 = zusatz1;
	}

	/**
	 * Chained setters return the builder; setting a value twice keeps the last one.
	 */
	public static class Builder {
		private final OpenPosition openPosition;

		public Builder(String kundennummer, long laufnummer) {
			this.openPosition = new OpenPosition(kundennummer, laufnummer);
		}

		public Builder setBelegnummer(String belegnummer) {
			openPosition.belegnummer = belegnummer;
			return this;
		}

		public Builder setBelegdatum(Date belegdatum) {
			openPosition.belegdatum = belegdatum;
			return this;
		}

		public Builder setUrsprungsbetrag(BigDecimal ursprungsbetrag) {
			openPosition.ursprungsbetrag = ursprungsbetrag;
			return this;
		}

		public Builder setRestbetrag(BigDecimal restbetrag) {
			openPosition.restbetrag = restbetrag;
			return this;
		}

		public Builder setFaelligkeitsdatum(Date faelligkeitsdatum) {
			openPosition.faelligkeitsdatum = faelligkeitsdatum;
			return this;
		}

		public Builder setZusatz1(String zusatz1) {
			openPosition.zusatz1 = zusatz1;
			return this;
		}

		/**
		 * Values set on the builder after this call still reach the returned object.
		 */
		public OpenPosition build() {
			return openPosition;
		}
	}
}
