/*
 * Holds one price entry keyed by article number, sale kind and sale code, with a price and a
 * row-discount flag kept as text. Every field has a getter and setter, and nothing checks or
 * converts the values.
 */
package belsaro.database.data;

import java.math.BigDecimal;

/**
 * A row of the "ig_preise" table. The id is set after construction.
 */
public class IGPreis {
	/**
	 * The constructor does not take it, so it stays null until setId is called.
	 */
	private Long id;
	private String artikelnummer;
	private String verkaufsart;
	private String verkaufscode;
	private BigDecimal preis;
	/**
	 * Kept as the string it was given; this class gives it no true or false meaning.
	 */
	private String zeilenrabattZulassen;

	public IGPreis(String artikelnummer, String verkaufsart, String verkaufscode, BigDecimal preis, String zeilenrabattZulassen) {
		this.artikelnummer = artikelnummer;
		this.verkaufsart = verkaufsart;
		this.verkaufscode = verkaufscode;
		this.preis = preis;
		this.zeilenrabattZulassen = zeilenrabattZulassen;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getArtikelnummer() {
		return artikelnummer;
	}

	public void setArtikelnummer(String artikelnummer) {
		this.artikelnummer = artikelnummer;
	}

	public String getVerkaufsart() {
		return verkaufsart;
	}

	public void setVerkaufsart(String verkaufsart) {
		this.verkaufsart = verkaufsart;
	}

	public String getVerkaufscode() {
		return verkaufscode;
	}

	public void setVerkaufscode(String verkaufscode) {
		this.verkaufscode = verkaufscode;
	}

	public BigDecimal getPreis() {
		return preis;
	}

	public void setPreis(BigDecimal preis) {
		this.preis = preis;
	}

	public String getZeilenrabattZulassen() {
		return zeilenrabattZulassen;
	}

	public void setZeilenrabattZulassen(String zeilenrabattZulassen) {
		this.zeilenrabattZulassen = zeilenrabattZulassen;
	}
}
