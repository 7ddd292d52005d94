package belsaro.database.data;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A registered order-entry device, mapped to the "devices" table. Devices are looked up by the
 * first ten characters of their device number (geraeteNrStart).
 */
@Entity
@Table(name = "devices")
public class Device {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String geraeteNrStart;
	private String mitarbeiterNr;

	/**
	 * Further employee numbers whose data the device receives, separated by commas.
	 */
	private String zusaetzlicheMitarbeiter;
	private boolean nurMitarbeiterBezogeneDaten;
	private Date letzterKontakt;

	/**
	 * Cuts the device number to the ten characters that DeviceDao looks it up by, so a device
	 * saved with its full number is found again.
	 */
	public void onPrePersist() {
		if (geraeteNrStart != null && geraeteNrStart.length() > 10) {
			geraeteNrStart = geraeteNrStart.substring(0, 10);
		}
	}

	public String getGeraeteNrStart() {
		return geraeteNrStart;
	}

	public void setGeraeteNrStart(String geraeteNrStart) {
		this.geraeteNrStart = geraeteNrStart;
	}

	public String getMitarbeiterNr() {
		return mitarbeiterNr;
	}

	public void setMitarbeiterNr(String mitarbeiterNr) {
		this.mitarbeiterNr = mitarbeiterNr;
	}

	public String getZusaetzlicheMitarbeiter() {
		return zusaetzlicheMitarbeiter;
	}

	public void setZusaetzlicheMitarbeiter(String zusaetzlicheMitarbeiter) {
		this.zusaetzlicheMitarbeiter = zusaetzlicheMitarbeiter;
	}

	/**
	 * "12, 13" gives [12, 13]; no numbers give an empty list.
	 */
	public List<String> getZusaetzlicheMitarbeiterAsList() {
		if (zusaetzlicheMitarbeiter == null) {
			return new ArrayList<>();
		}
		return Splitter.on(',').trimResults().omitEmptyStrings().splitToList(zusaetzlicheMitarbeiter);
	}

	public boolean nurMitarbeiterBezogeneDatenTransferieren() {
		return nurMitarbeiterBezogeneDaten;
	}

	public void setNurMitarbeiterBezogeneDatenTransferieren(boolean nurMitarbeiterBezogeneDaten) {
		this.nurMitarbeiterBezogeneDaten = nurMitarbeiterBezogeneDaten;
	}

	public Date getLetzterKontakt() {
		return letzterKontakt;
	}

	public void setLetzterKontakt(Date letzterKontakt) {
		this.letzterKontakt = letzterKontakt;
	}
}
