package belsaro.database.data;

import com.google.common.base.Strings;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Persistent order position mapped to the "positions" table. Quantities and prices are kept as
 * the text the device sent. gehoertZuBelegId holds the laufnummer of the order once the position
 * is attached to it, and that column is the link to the order.
 */
@Entity
@Table(name = "positions")
public class Position {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String gehoertZuBelegId;
	private String artikelnummer;
	private String menge;
	private String einzelpreis;
	private String positionstext;
	private String lieferdatum;
	private String customPreis;
	private String naturalrabatt;
	private String manuellerEinzelpreis;

	/**
	 * Read-only: the link is written through gehoertZuBelegId, which refers to Order.laufnummer.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "gehoertZuBelegId", referencedColumnName = "laufnummer", insertable = false, updatable = false)
	private Order order;

	public String getGehoertZuBelegId() {
		return gehoertZuBelegId;
	}

	public void setGehoertZuBelegId(String gehoertZuBelegId) {
		this.gehoertZuBelegId = gehoertZuBelegId;
	}

	public String getArtikelnummer() {
		return artikelnummer;
	}

	public void setArtikelnummer(String artikelnummer) {
		this.artikelnummer = artikelnummer;
	}

	public String getMenge() {
		return menge;
	}

	public void setMenge(String menge) {
		this.menge = menge;
	}

	public String getEinzelpreis() {
		return einzelpreis;
	}

	public void setEinzelpreis(String einzelpreis) {
		this.einzelpreis = einzelpreis;
	}

	public String getPositionstext() {
		return positionstext;
	}

	public void setPositionstext(String positionstext) {
		this.positionstext = positionstext;
	}

	public String getLieferdatum() {
		return lieferdatum;
	}

	public void setLieferdatum(String lieferdatum) {
		this.lieferdatum = lieferdatum;
	}

	public String getCustomPreis() {
		return customPreis;
	}

	public void setCustomPreis(String customPreis) {
		this.customPreis = customPreis;
	}

	public String getNaturalrabatt() {
		return naturalrabatt;
	}

	public void setNaturalrabatt(String naturalrabatt) {
		this.naturalrabatt = naturalrabatt;
	}

	public String getManuellerEinzelpreis() {
		return manuellerEinzelpreis;
	}

	public void setManuellerEinzelpreis(String manuellerEinzelpreis) {
		this.manuellerEinzelpreis = manuellerEinzelpreis;
	}

	/**
	 * The position total, computed like OrderCalculator: menge times einzelpreis, less the
	 * customPreis fraction. menge "2", einzelpreis "10,00" and customPreis "0.1" give 18.0.
	 */
	public double getPreis() {
		double preis = Double.parseDouble(einzelpreis.replace(",", "."));
		if (!Strings.isNullOrEmpty(customPreis)) {
			preis -= Double.parseDouble(customPreis) * preis;
		}
		return Integer.parseInt(menge) * preis;
	}
}
