/*
 * Holds one customer record as a mutable bean and offers a chained Builder to assemble it. Callers
 * either create a Customer directly and fill it through its setters, or fill a Builder step by
 * step and call build(), which copies every collected value into a fresh Customer by direct field
 * access. Monthly sales for the previous and current year live in two maps keyed by the nested
 * Month type. Only the Builder constructor creates those maps, and build() hands the same map
 * instances to the Customer, so both objects then share them. Nested LimitedInteger subclasses set
 * the bounds for language code, price group, block status and month, and isNeukunde flags a number
 * string that contains the marker #NEW#.
 */
package belsaro.database.data;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import belsaro.database.data.util.LimitedInteger;

/**
 * Apart from sperrvermerk, every reference field starts as null and preislistenzwang as false
 * until a setter or build() assigns it. Getters return the stored reference as is, so callers see
 * null for anything never set.
 */
public class Customer {
	private String kundennummer;
	private String kundentyp;
	private Integer kundengruppe;
	private String kurzbezeichnung;
	private String name1;
	private String name2;
	private String strasseHausnr;
	private String postleitzahl;
	private String ort;
	private String ansprechpartner;
	private String vertreternummer;
	private String telefon;
	private String mobiltelefon;
	private String fax;
	private String email;
	private String laenderkennzeichen;
	/**
	 * Language code with bounds 0 to 3 handed to LimitedInteger by Sprachkennzeichen; stays null
	 * unless set.
	 */
	private Sprachkennzeichen sprachkennzeichen;
	private String preislistenkennzeichen;
	/**
	 * Price group with bounds 0 to 99 handed to LimitedInteger by Preisgruppe; stays null unless
	 * set.
	 */
	private Preisgruppe preisgruppe;
	/**
	 * Primitive, so it reads false when never set, unlike the nullable fields around it.
	 */
	private boolean preislistenzwang;
	private BigDecimal rabatt1;
	private BigDecimal rabatt2;
	private String bankName;
	private String bankleitzahlIban;
	private String kontonummer;
	private String einkaufsverbandName;
	private String einkaufsverbandNummer;
	private String lieferkonditionen;
	private String zahlungsart;
	/**
	 * Starts as NICHT_GESPERRT, and neither setSperrvermerk nor build() can store null here, so
	 * getSperrvermerk never returns null.
	 */
	private Sperrvermerk sperrvermerk = new Sperrvermerk(Sperrvermerk.NICHT_GESPERRT);
	private String sperrgrund;
	private BigDecimal umsatzGesamtVorjahr;
	private BigDecimal umsatzGesamtAktuellesJahr;
	/**
	 * Monthly sales per Month. This is null after the plain constructor and only filled by
	 * setUmsaetzeVorjahr or build(), so the per-month accessors need one of those first.
	 */
	private Map<Month, BigDecimal> umsaetzeVorjahr;
	/**
	 * Same rule as umsaetzeVorjahr, for the current year.
	 */
	private Map<Month, BigDecimal> umsaetzeAktuellesJahr;
	private BigDecimal offenePosten;
	private BigDecimal offenePostenFaellig;
	private String zusatz1;
	private String zusatz2;
	private String koordinaten;
	private String kommentare;
	private String debitorenpreisgruppe;
	private String debitorenrabattgruppe;
	private String adresse2;
	private String vertretername;
	private String vertretertelefon;
	/**
	 * Twenty extra customer-number slots, each stored and copied on its own with no link to
	 * kundennummer or to each other.
	 */
	private String kundennummer1;
	private String kundennummer2;
	private String kundennummer3;
	private String kundennummer4;
	private String kundennummer5;
	private String kundennummer6;
	private String kundennummer7;
	private String kundennummer8;
	private String kundennummer9;
	private String kundennummer10;
	private String kundennummer11;
	private String kundennummer12;
	private String kundennummer13;
	private String kundennummer14;
	private String kundennummer15;
	private String kundennummer16;
	private String kundennummer17;
	private String kundennummer18;
	private String kundennummer19;
	private String kundennummer20;
	
	/**
	 * Only kundennummer is set here, and the two sales maps stay null. getUmsatzVorjahr,
	 * setUmsatzVorjahr and their current-year versions therefore throw NullPointerException until
	 * setUmsaetzeVorjahr or setUmsaetzeAktuellesJahr supply a map.
	 */
	public Customer(String kundennummer) {
		this.kundennummer = kundennummer;
	}

	public String getKundennummer() {
		return kundennummer;
	}

	public String getKundentyp() {
		return kundentyp;
	}

	public Integer getKundengruppe() {
		return kundengruppe;
	}

	public String getKurzbezeichnung() {
		return kurzbezeichnung;
	}

	public String getName1() {
		return name1;
	}

	public String getName2() {
		return name2;
	}

	public String getStrasseHausnr() {
		return strasseHausnr;
	}

	public String getPostleitzahl() {
		return postleitzahl;
	}

	public String getOrt() {
		return ort;
	}

	public String getAnsprechpartner() {
		return ansprechpartner;
	}

	public String getVertreternummer() {
		return vertreternummer;
	}

	public String getTelefon() {
		return telefon;
	}

	public String getMobiltelefon() {
		return mobiltelefon;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getLaenderkennzeichen() {
		return laenderkennzeichen;
	}

	public Sprachkennzeichen getSprachkennzeichen() {
		return sprachkennzeichen;
	}

	public String getPreislistenkennzeichen() {
		return preislistenkennzeichen;
	}

	public Preisgruppe getPreisgruppe() {
		return preisgruppe;
	}
	
	public boolean getPreislistenzwang() {
		return preislistenzwang;
	}

	public BigDecimal getRabatt1() {
		return rabatt1;
	}

	public BigDecimal getRabatt2() {
		return rabatt2;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankleitzahlIban() {
		return bankleitzahlIban;
	}

	public String getKontonummer() {
		return kontonummer;
	}

	public String getEinkaufsverbandName() {
		return einkaufsverbandName;
	}

	public String getEinkaufsverbandNummer() {
		return einkaufsverbandNummer;
	}

	public String getLieferkonditionen() {
		return lieferkonditionen;
	}

	public String getZahlungsart() {
		return zahlungsart;
	}

	public Sperrvermerk getSperrvermerk() {
		return sperrvermerk;
	}

	public String getSperrgrund() {
		return sperrgrund;
	}

	public BigDecimal getUmsatzGesamtVorjahr() {
		return umsatzGesamtVorjahr;
	}

	public BigDecimal getUmsatzGesamtAktuellesJahr() {
		return umsatzGesamtAktuellesJahr;
	}

	/**
	 * Looks up one month's value and returns null when that month has no entry; it throws
	 * NullPointerException when the map itself was never set. For example, after build() with only
	 * MARCH set, getUmsatzVorjahr(Month.APRIL) gives null.
	 */
	public BigDecimal getUmsatzVorjahr(Month month) {
		return umsaetzeVorjahr.get(month);
	}

	/**
	 * Same lookup against the current-year map, with the same null and missing-month behaviour.
	 */
	public BigDecimal getUmsatzAktuellesJahr(Month month) {
		return umsaetzeAktuellesJahr.get(month);
	}

	public BigDecimal getOffenePosten() {
		return offenePosten;
	}

	public BigDecimal getOffenePostenFaellig() {
		return offenePostenFaellig;
	}

	public String getZusatz1() {
		return zusatz1;
	}

	public String getZusatz2() {
		return zusatz2;
	}

	public String getKoordinaten() {
		return koordinaten;
	}

	public String getKommentare() {
		return kommentare;
	}

	public String getDebitorenpreisgruppe() {
		return debitorenpreisgruppe;
	}

	public String getAdresse2() {
		return adresse2;
	}

	/**
	 * The capital N in the accessor name maps to the lower-case field vertretername;
	 * setVertreterName and the telephone pair follow the same pattern.
	 */
	public String getVertreterName() {
		return vertretername;
	}

	public String getVertreterTelefon() {
		return vertretertelefon;
	}

	public String getKundennummer1() {
		return kundennummer1;
	}

	public String getKundennummer2() {
		return kundennummer2;
	}

	public String getKundennummer3() {
		return kundennummer3;
	}

	public String getKundennummer4() {
		return kundennummer4;
	}

	public String getKundennummer5() {
		return kundennummer5;
	}

	public String getKundennummer6() {
		return kundennummer6;
	}

	public String getKundennummer7() {
		return kundennummer7;
	}

	public String getKundennummer8() {
		return kundennummer8;
	}

	public String getKundennummer9() {
		return kundennummer9;
	}

	public String getKundennummer10() {
		return kundennummer10;
	}

	public String getKundennummer11() {
		return kundennummer11;
	}

	public String getKundennummer12() {
		return kundennummer12;
	}

	public String getKundennummer13() {
		return kundennummer13;
	}

	public String getKundennummer14() {
		return kundennummer14;
	}

	public String getKundennummer15() {
		return kundennummer15;
	}

	public String getKundennummer16() {
		return kundennummer16;
	}

	public String getKundennummer17() {
		return kundennummer17;
	}

	public String getKundennummer18() {
		return kundennummer18;
	}

	public String getKundennummer19() {
		return kundennummer19;
	}

	public String getKundennummer20() {
		return kundennummer20;
	}

	public String getDebitorenrabattgruppe() {
		return debitorenrabattgruppe;
	}

	/**
	 * Replaces the number passed to the constructor; the kundennummer1 to kundennummer20 slots are
	 * unaffected.
	 */
	public void setKundennummer(String kundennummer) {
		this.kundennummer = kundennummer;
	}

	public void setKundentyp(String kundentyp) {
		this.kundentyp = kundentyp;
	}

	public void setKundengruppe(Integer kundengruppe) {
		this.kundengruppe = kundengruppe;
	}

	public void setKurzbezeichnung(String kurzbezeichnung) {
		this.kurzbezeichnung = kurzbezeichnung;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setStrasseHausnr(String strasseHausnr) {
		this.strasseHausnr = strasseHausnr;
	}

	public void setPostleitzahl(String postleitzahl) {
		this.postleitzahl = postleitzahl;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	public void setAnsprechpartner(String ansprechpartner) {
		this.ansprechpartner = ansprechpartner;
	}

	public void setVertreternummer(String vertreternummer) {
		this.vertreternummer = vertreternummer;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public void setMobiltelefon(String mobiltelefon) {
		this.mobiltelefon = mobiltelefon;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLaenderkennzeichen(String laenderkennzeichen) {
		this.laenderkennzeichen = laenderkennzeichen;
	}

	public void setSprachkennzeichen(Sprachkennzeichen sprachkennzeichen) {
		this.sprachkennzeichen = sprachkennzeichen;
	}

	public void setPreislistenkennzeichen(String preislistenkennzeichen) {
		this.preislistenkennzeichen = preislistenkennzeichen;
	}

	public void setPreisgruppe(Preisgruppe preisgruppe) {
		this.preisgruppe = preisgruppe;
	}

	public void setPreislistenzwang(boolean preislistenzwang) {
		this.preislistenzwang = preislistenzwang;
	}

	public void setRabatt1(BigDecimal rabatt1) {
		this.rabatt1 = rabatt1;
	}

	public void setRabatt2(BigDecimal rabatt2) {
		this.rabatt2 = rabatt2;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankleitzahlIban(String bankleitzahlIban) {
		this.bankleitzahlIban = bankleitzahlIban;
	}

	public void setKontonummer(String kontonummer) {
		this.kontonummer = kontonummer;
	}

	public void setEinkaufsverbandName(String einkaufsverbandName) {
		this.einkaufsverbandName = einkaufsverbandName;
	}

	public void setEinkaufsverbandNummer(String einkaufsverbandNummer) {
		this.einkaufsverbandNummer = einkaufsverbandNummer;
	}

	public void setLieferkonditionen(String lieferkonditionen) {
		this.lieferkonditionen = lieferkonditionen;
	}

	public void setZahlungsart(String zahlungsart) {
		this.zahlungsart = zahlungsart;
	}

	/**
	 * Null is ignored and the previous value kept, which preserves the rule that sperrvermerk is
	 * never null. To unblock, pass new Sperrvermerk(Sperrvermerk.NICHT_GESPERRT) instead.
	 */
	public void setSperrvermerk(Sperrvermerk sperrvermerk) {
		if (sperrvermerk != null) {
			this.sperrvermerk = sperrvermerk;
		}
	}

	public void setSperrgrund(String sperrgrund) {
		this.sperrgrund = sperrgrund;
	}

	public void setUmsatzGesamtVorjahr(BigDecimal umsatzGesamtVorjahr) {
		this.umsatzGesamtVorjahr = umsatzGesamtVorjahr;
	}

	public void setUmsatzGesamtAktuellesJahr(BigDecimal umsatzGesamtAktuellesJahr) {
		this.umsatzGesamtAktuellesJahr = umsatzGesamtAktuellesJahr;
	}

	/**
	 * Stores the given map itself, not a copy, so later changes through this Customer or through
	 * the caller's reference are seen by both. Passing null makes the per-month accessors throw
	 * again.
	 */
	public void setUmsaetzeVorjahr(Map<Month, BigDecimal> umsaetzeVorjahr) {
		this.umsaetzeVorjahr = umsaetzeVorjahr;
	}

	/**
	 * Same as setUmsaetzeVorjahr, for the current-year map.
	 */
	public void setUmsaetzeAktuellesJahr(Map<Month, BigDecimal> umsaetzeAktuellesJahr) {
		this.umsaetzeAktuellesJahr = umsaetzeAktuellesJahr;
	}

	public void setOffenePosten(BigDecimal offenePosten) {
		this.offenePosten = offenePosten;
	}

	public void setOffenePostenFaellig(BigDecimal offenePostenFaellig) {
		this.offenePostenFaellig = offenePostenFaellig;
	}

	public void setZusatz1(String zusatz1) {
		this.zusatz1 = zusatz1;
	}

	public void setZusatz2(String zusatz2) {
		this.zusatz2 = zusatz2;
	}

	public void setKoordinaten(String koordinaten) {
		this.koordinaten = koordinaten;
	}

	public void setKommentare(String kommentare) {
		this.kommentare = kommentare;
	}

	public void setDebitorenpreisgruppe(String debitorenpreisgruppe) {
		this.debitorenpreisgruppe = debitorenpreisgruppe;
	}

	public void setDebitorenrabattgruppe(String debitorenrabattgruppe) {
		this.debitorenrabattgruppe = debitorenrabattgruppe;
	}

	public void setAdresse2(String adresse2) {
		this.adresse2 = adresse2;
	}

	public void setVertreterName(String vertretername) {
		this.vertretername = vertretername;
	}

	public void setVertreterTelefon(String vertretertelefon) {
		this.vertretertelefon = vertretertelefon;
	}

	public void setKundennummer1(String kundennummer1) {
		this.kundennummer1 = kundennummer1;
	}

	public void setKundennummer2(String kundennummer2) {
		this.kundennummer2 = kundennummer2;
	}

	public void setKundennummer3(String kundennummer3) {
		this.kundennummer3 = kundennummer3;
	}

	public void setKundennummer4(String kundennummer4) {
		this.kundennummer4 = kundennummer4;
	}

	public void setKundennummer5(String kundennummer5) {
		this.kundennummer5 = kundennummer5;
	}

	public void setKundennummer6(String kundennummer6) {
		this.kundennummer6 = kundennummer6;
	}

	public void setKundennummer7(String kundennummer7) {
		this.kundennummer7 = kundennummer7;
	}

	public void setKundennummer8(String kundennummer8) {
		this.kundennummer8 = kundennummer8;
	}

	public void setKundennummer9(String kundennummer9) {
		this.kundennummer9 = kundennummer9;
	}

	public void setKundennummer10(String kundennummer10) {
		this.kundennummer10 = kundennummer10;
	}

	public void setKundennummer11(String kundennummer11) {
		this.kundennummer11 = kundennummer11;
	}

	public void setKundennummer12(String kundennummer12) {
		this.kundennummer12 = kundennummer12;
	}

	public void setKundennummer13(String kundennummer13) {
		this.kundennummer13 = kundennummer13;
	}

	public void setKundennummer14(String kundennummer14) {
		this.kundennummer14 = kundennummer14;
	}

	public void setKundennummer15(String kundennummer15) {
		this.kundennummer15 = kundennummer15;
	}

	public void setKundennummer16(String kundennummer16) {
		this.kundennummer16 = kundennummer16;
	}

	public void setKundennummer17(String kundennummer17) {
		this.kundennummer17 = kundennummer17;
	}

	public void setKundennummer18(String kundennummer18) {
		this.kundennummer18 = kundennummer18;
	}

	public void setKundennummer19(String kundennummer19) {
		this.kundennummer19 = kundennummer19;
	}

	public void setKundennummer20(String kundennummer20) {
		this.kundennummer20 = kundennummer20;
	}

	/**
	 * Writes into the existing map, so a map must have been set earlier. Because build() shares
	 * the Builder's map, a value put here also shows up in that Builder and in any other Customer
	 * it built. Putting the same month twice overwrites the earlier value.
	 */
	public void setUmsatzVorjahr(Month month, BigDecimal umsatz) {
		umsaetzeVorjahr.put(month, umsatz);
	}

	/**
	 * Current-year counterpart, with the same sharing and overwrite behaviour.
	 */
	public void setUmsatzAktuellesJahr(Month month, BigDecimal umsatz) {
		umsaetzeAktuellesJahr.put(month, umsatz);
	}

	/**
	 * Objekte dieser Klasse werden ueber einen Builder erzeugt.
	 * 
	 */
	public static class Builder {
		/**
		 * Builder fields mirror the Customer fields one for one. The explicit null initialisers
		 * and the bare declarations further down behave the same, since both leave references
		 * null.
		 */
		private String kundennummer;
		private String kundentyp = null;
		private Integer kundengruppe = null;
		private String kurzbezeichnung = null;
		private String name1 = null;
		private String name2 = null;
		private String strasseHausnr = null;
		private String postleitzahl = null;
		private String ort = null;
		private String ansprechpartner = null;
		private String vertreternummer = null;
		private String telefon = null;
		private String mobiltelefon = null;
		private String fax = null;
		private String email = null;
		private String laenderkennzeichen = null;
		private Sprachkennzeichen sprachkennzeichen = null;
		private String preislistenkennzeichen = null;
		private Preisgruppe preisgruppe = null;
		private BigDecimal rabatt1 = null;
		private BigDecimal rabatt2 = null;
		private String bankName = null;
		private String bankleitzahlIban = null;
		private String kontonummer = null;
		private String einkaufsverbandName = null;
		private String einkaufsverbandNummer = null;
		private String lieferkonditionen = null;
		private String zahlungsart = null;
		/**
		 * Same default as in Customer, so a built customer is unblocked unless setSperrvermerk
		 * supplies another value.
		 */
		private Sperrvermerk sperrvermerk = new Sperrvermerk(Sperrvermerk.NICHT_GESPERRT);
		private String sperrgrund = null;
		private BigDecimal umsatzGesamtVorjahr = null;
		private BigDecimal umsatzGesamtAktuellesJahr = null;
		/**
		 * Replaced by fresh maps in the constructor and never reassigned afterwards, so they are
		 * never null while the Builder is used.
		 */
		private Map<Month, BigDecimal> umsaetzeVorjahr = null;
		private Map<Month, BigDecimal> umsaetzeAktuellesJahr = null;
		private BigDecimal offenePosten = null;
		private BigDecimal offenePostenFaellig = null;
		private String zusatz1 = null;
		private String zusatz2 = null;
		private String koordinaten = null;
		private String kommentare = null;
		private String debitorenpreisgruppe;
		private String debitorenrabattgruppe;
		/**
		 * Primitive boolean, false unless setPreislistenzwang is called.
		 */
		private boolean preislistenzwang;
		private String adresse2;
		private String vertretername;
		private String vertretertelefon;
		private String kundennummer1;
		private String kundennummer2;
		private String kundennummer3;
		private String kundennummer4;
		private String kundennummer5;
		private String kundennummer6;
		private String kundennummer7;
		private String kundennummer8;
		private String kundennummer9;
		private String kundennummer10;
		private String kundennummer11;
		private String kundennummer12;
		private String kundennummer13;
		private String kundennummer14;
		private String kundennummer15;
		private String kundennummer16;
		private String kundennummer17;
		private String kundennummer18;
		private String kundennummer19;
		private String kundennummer20;
		
		/**
		 * The maps are created here, which is why every Builder, unlike a bare Customer, can take
		 * per-month sales right away.
		 */
		public Builder(String kundennummer) {
			this.kundennummer = kundennummer;
			// An initial capacity of 12 becomes a table of 16 with the default load factor 0.75.
			// That gives a resize threshold of 16 × 0.75 = 12, so all twelve months fit without
			// rehashing.
			umsaetzeAktuellesJahr = new HashMap<Month, BigDecimal>(12);
			umsaetzeVorjahr = new HashMap<Month, BigDecimal>(12);
		}
		
		/**
		 * Overrides the number given to the constructor; the last call before build() wins.
		 */
		public Builder setKundennummer(String kundennummer) {
			this.kundennummer = kundennummer;
			return this;
		}
		
		public Builder setKundentyp(String kundentyp) {
			this.kundentyp = kundentyp;
			return this;
		}

		public Builder setKundengruppe(Integer kundengruppe) {
			this.kundengruppe = kundengruppe;
			return this;
		}

		public Builder setKurzbezeichnung(String kurzbezeichnung) {
			this.kurzbezeichnung = kurzbezeichnung;
			return this;
		}

		public Builder setName1(String name1) {
			this.name1 = name1;
			return this;
		}

		public Builder setName2(String name2) {
			this.name2 = name2;
			return this;
		}

		public Builder setStrasseHausnr(String strasseHausnr) {
			this.strasseHausnr = strasseHausnr;
			return this;
		}

		public Builder setPostleitzahl(String postleitzahl) {
			this.postleitzahl = postleitzahl;
			return this;
		}

		public Builder setOrt(String ort) {
			this.ort = ort;
			return this;
		}

		public Builder setAnsprechpartner(String ansprechpartner) {
			this.ansprechpartner = ansprechpartner;
			return this;
		}

		public Builder setVertreternummer(String vertreternummer) {
			this.vertreternummer = vertreternummer;
			return this;
		}

		public Builder setTelefon(String telefon) {
			this.telefon = telefon;
			return this;
		}

		public Builder setMobiltelefon(String mobiltelefon) {
			this.mobiltelefon = mobiltelefon;
			return this;
		}

		public Builder setFax(String fax) {
			this.fax = fax;
			return this;
		}

		public Builder setEmail(String email) {
			this.email = email;
			return this;
		}

		public Builder setLaenderkennzeichen(String laenderkennzeichen) {
			this.laenderkennzeichen = laenderkennzeichen;
			return this;
		}

		public Builder setSprachkennzeichen(Sprachkennzeichen sprachkennzeichen) {
			this.sprachkennzeichen = sprachkennzeichen;
			return this;
		}

		public Builder setPreislistenkennzeichen(String preislistenkennzeichen) {
			this.preislistenkennzeichen = preislistenkennzeichen;
			return this;
		}

		public Builder setPreisgruppe(Preisgruppe preisgruppe) {
			this.preisgruppe = preisgruppe;
			return this;
		}

		public Builder setPreislistenzwang(boolean preislistenzwang) {
			this.preislistenzwang = preislistenzwang;
			return this;
		}

		public Builder setRabatt1(BigDecimal rabatt1) {
			this.rabatt1 = rabatt1;
			return this;
		}

		public Builder setRabatt2(BigDecimal rabatt2) {
			this.rabatt2 = rabatt2;
			return this;
		}

		public Builder setBankName(String bankName) {
			this.bankName = bankName;
			return this;
		}

		public Builder setBankleitzahlIban(String bankleitzahlIban) {
			this.bankleitzahlIban = bankleitzahlIban;
			return this;
		}

		public Builder setKontonummer(String kontonummer) {
			this.kontonummer = kontonummer;
			return this;
		}

		public Builder setEinkaufsverbandName(String einkaufsverbandName) {
			this.einkaufsverbandName = einkaufsverbandName;
			return this;
		}

		public Builder setEinkaufsverbandNummer(String einkaufsverbandNummer) {
			this.einkaufsverbandNummer = einkaufsverbandNummer;
			return this;
		}

		public Builder setLieferkonditionen(String lieferkonditionen) {
			this.lieferkonditionen = lieferkonditionen;
			return this;
		}

		public Builder setZahlungsart(String zahlungsart) {
			this.zahlungsart = zahlungsart;
			return this;
		}

		/**
		 * A null argument leaves the current value, NICHT_GESPERRT by default, in place and still
		 * returns the Builder so chaining continues.
		 */
		public Builder setSperrvermerk(Sperrvermerk sperrvermerk) {
			if (sperrvermerk != null) {
				this.sperrvermerk = sperrvermerk;
			}
			return this;
		}

		public Builder setSperrgrund(String sperrgrund) {
			this.sperrgrund = sperrgrund;
			return this;
		}

		public Builder setUmsatzGesamtVorjahr(BigDecimal umsatzGesamtVorjahr) {
			this.umsatzGesamtVorjahr = umsatzGesamtVorjahr;
			return this;
		}

		public Builder setUmsatzGesamtAktuellesJahr(BigDecimal umsatzGesamtAktuellesJahr) {
			this.umsatzGesamtAktuellesJahr = umsatzGesamtAktuellesJahr;
			return this;
		}

		/**
		 * Puts straight into the Builder's map; since build() passes this map on, calling it after
		 * build() also changes that customer's sales. A repeated month replaces the earlier
		 * amount, e.g. MARCH set to 100 and then 120 leaves 120.
		 */
		public Builder setUmsatzVorjahr(Month month, BigDecimal umsatz) {
			umsaetzeVorjahr.put(month, umsatz);
			return this;
		}

		/**
		 * Current-year counterpart, with the same sharing after build() and the same overwrite on
		 * a repeated month.
		 */
		public Builder setUmsatzAktuellesJahr(Month month, BigDecimal umsatz) {
			umsaetzeAktuellesJahr.put(month, umsatz);
			return this;
		}

		public Builder setOffenePosten(BigDecimal offenePosten) {
			this.offenePosten = offenePosten;
			return this;
		}

		public Builder setOffenePostenFaellig(BigDecimal offenePostenFaellig) {
			this.offenePostenFaellig = offenePostenFaellig;
			return this;
		}

		public Builder setZusatz1(String zusatz1) {
			this.zusatz1 = zusatz1;
			return this;
		}

		public Builder setZusatz2(String zusatz2) {
			this.zusatz2 = zusatz2;
			return this;
		}

		public Builder setKoordinaten(String koordinaten) {
			this.koordinaten = koordinaten;
			return this;
		}

		public Builder setKommentare(String kommentare) {
			this.kommentare = kommentare;
			return this;
		}
		
		public Builder setDebitorenpreisgruppe(String debitorenpreisgruppe) {
			this.debitorenpreisgruppe = debitorenpreisgruppe;
			return this;
		}

		public Builder setDebitorenrabattgruppe(String debitorenrabattgruppe) {
			this.debitorenrabattgruppe = debitorenrabattgruppe;
			return this;
		}

		public Builder setAdresse2(String adresse2) {
			this.adresse2 = adresse2;
			return this;
		}

		public Builder setVertreterName(String vertretername) {
			this.vertretername = vertretername;
			return this;
		}

		public Builder setVertreterTelefon(String vertretertelefon) {
			this.vertretertelefon = vertretertelefon;
			return this;
		}

		public Builder setKundennummer1(String kundennummer1) {
			this.kundennummer1 = kundennummer1;
			return this;
		}

		public Builder setKundennummer2(String kundennummer2) {
			this.kundennummer2 = kundennummer2;
			return this;
		}

		public Builder setKundennummer3(String kundennummer3) {
			this.kundennummer3 = kundennummer3;
			return this;
		}

		public Builder setKundennummer4(String kundennummer4) {
			this.kundennummer4 = kundennummer4;
			return this;
		}

		public Builder setKundennummer5(String kundennummer5) {
			this.kundennummer5 = kundennummer5;
			return this;
		}

		public Builder setKundennummer6(String kundennummer6) {
			this.kundennummer6 = kundennummer6;
			return this;
		}

		public Builder setKundennummer7(String kundennummer7) {
			this.kundennummer7 = kundennummer7;
			return this;
		}

		public Builder setKundennummer8(String kundennummer8) {
			this.kundennummer8 = kundennummer8;
			return this;
		}

		public Builder setKundennummer9(String kundennummer9) {
			this.kundennummer9 = kundennummer9;
			return this;
		}

		public Builder setKundennummer10(String kundennummer10) {
			this.kundennummer10 = kundennummer10;
			return this;
		}

		public Builder setKundennummer11(String kundennummer11) {
			this.kundennummer11 = kundennummer11;
			return this;
		}

		public Builder setKundennummer12(String kundennummer12) {
			this.kundennummer12 = kundennummer12;
			return this;
		}

		public Builder setKundennummer13(String kundennummer13) {
			this.kundennummer13 = kundennummer13;
			return this;
		}

		public Builder setKundennummer14(String kundennummer14) {
			this.kundennummer14 = kundennummer14;
			return this;
		}

		public Builder setKundennummer15(String kundennummer15) {
			this.kundennummer15 = kundennummer15;
			return this;
		}

		public Builder setKundennummer16(String kundennummer16) {
			this.kundennummer16 = kundennummer16;
			return this;
		}

		public Builder setKundennummer17(String kundennummer17) {
			this.kundennummer17 = kundennummer17;
			return this;
		}

		public Builder setKundennummer18(String kundennummer18) {
			this.kundennummer18 = kundennummer18;
			return this;
		}

		public Builder setKundennummer19(String kundennummer19) {
			this.kundennummer19 = kundennummer19;
			return this;
		}

		public Builder setKundennummer20(String kundennummer20) {
			this.kundennummer20 = kundennummer20;
			return this;
		}

		// Note: All parameters are accessed directly as they are in the same scope as
		//       this inner class(!).
		public Customer build() {
			// The constructor sets kundennummer and the default Sperrvermerk. The assignments
			// below then overwrite every other field, including sperrvermerk, with the Builder's
			// values.
			Customer c = new Customer(kundennummer);
			c.kundentyp = kundentyp;
			c.kundengruppe = kundengruppe;
			c.kurzbezeichnung = kurzbezeichnung;
			c.name1 = name1;
			c.name2 = name2;
			c.strasseHausnr = strasseHausnr;
			c.postleitzahl = postleitzahl;
			c.ort = ort;
			c.ansprechpartner = ansprechpartner;
			c.vertreternummer = vertreternummer;
			c.telefon = telefon;
			c.mobiltelefon = mobiltelefon;
			c.fax = fax;
			c.email = email;
			c.laenderkennzeichen = laenderkennzeichen;
			c.sprachkennzeichen = sprachkennzeichen;
			c.preislistenkennzeichen = preislistenkennzeichen;
			c.preisgruppe = preisgruppe;
			c.rabatt1 = rabatt1;
			c.rabatt2 = rabatt2;
			c.bankName = bankName;
			c.bankleitzahlIban = bankleitzahlIban;
			c.kontonummer = kontonummer;
			c.einkaufsverbandName = einkaufsverbandName;
			c.einkaufsverbandNummer = einkaufsverbandNummer;
			c.lieferkonditionen = lieferkonditionen;
			c.zahlungsart = zahlungsart;
			// The Builder's Sperrvermerk object is shared, not copied, and is never null because
			// the Builder's setter ignores null.
			c.sperrvermerk = sperrvermerk;
			c.sperrgrund = sperrgrund;
			c.umsatzGesamtVorjahr = umsatzGesamtVorjahr;
			c.umsatzGesamtAktuellesJahr = umsatzGesamtAktuellesJahr;
			// Both sales maps are handed over by reference. A Builder that builds twice therefore
			// produces customers sharing one pair of maps, and later per-month Builder calls reach
			// them all.
			c.umsaetzeVorjahr = umsaetzeVorjahr;
			c.umsaetzeAktuellesJahr = umsaetzeAktuellesJahr;
			c.offenePosten = offenePosten;
			c.offenePostenFaellig = offenePostenFaellig;
			c.zusatz1 = zusatz1;
			c.zusatz2 = zusatz2;
			c.koordinaten = koordinaten;
			c.kommentare = kommentare;
			c.debitorenpreisgruppe = debitorenpreisgruppe;
			c.debitorenrabattgruppe = debitorenrabattgruppe;
			c.preislistenzwang = preislistenzwang;
			c.adresse2 = adresse2;
			c.vertretername = vertretername;
			c.vertretertelefon = vertretertelefon;
			c.kundennummer1 = kundennummer1;
			c.kundennummer2 = kundennummer2;
			c.kundennummer3 = kundennummer3;
			c.kundennummer4 = kundennummer4;
			c.kundennummer5 = kundennummer5;
			c.kundennummer6 = kundennummer6;
			c.kundennummer7 = kundennummer7;
			c.kundennummer8 = kundennummer8;
			c.kundennummer9 = kundennummer9;
			c.kundennummer10 = kundennummer10;
			c.kundennummer11 = kundennummer11;
			c.kundennummer12 = kundennummer12;
			c.kundennummer13 = kundennummer13;
			c.kundennummer14 = kundennummer14;
			c.kundennummer15 = kundennummer15;
			c.kundennummer16 = kundennummer16;
			c.kundennummer17 = kundennummer17;
			c.kundennummer18 = kundennummer18;
			c.kundennummer19 = kundennummer19;
			c.kundennummer20 = kundennummer20;
			// The Builder stays usable after this. Further setter calls change only the Builder,
			// except the per-month sales setters, which write into maps the built Customer also
			// holds.
			return c;
		}
	}
	/**
	 * Static check on a raw number string, so it can run before any Customer exists. Guava's
	 * nullToEmpty turns null into an empty string, so null yields false instead of throwing.
	 */
	public static boolean isNeukunde(String kundennummer) {
		// The marker may sit anywhere in the string: "#NEW#17" and "K#NEW#" both give true, while
		// "#new#17" gives false because contains is case-sensitive.
		return Strings.nullToEmpty(kundennummer).contains("#NEW#");
	}

	/**
	 * Language code with bounds 0 to 3 handed to LimitedInteger; the four constants fill that
	 * range exactly, from GERMAN = 0 up to DUTCH = 3.
	 */
	public final static class Sprachkennzeichen extends LimitedInteger {
		public final static int GERMAN = 0x0;
		public final static int ENGLISH = 0x1;
		public final static int FRENCH = 0x2;
		public final static int DUTCH = 0x3;
		
		private final static int LOWER_LIMIT = 0;
		private final static int UPPER_LIMIT = 3;
		
		/**
		 * Parses the text with Integer.parseInt, so null, empty, padded or non-numeric input fails
		 * with NumberFormatException, itself an IllegalArgumentException, before any bound is
		 * applied. For example, "2" yields value 2, which equals FRENCH.
		 */
		public Sprachkennzeichen(String str) throws IllegalArgumentException {
			super(LOWER_LIMIT, UPPER_LIMIT, Integer.parseInt(str));
		}
		
		public Sprachkennzeichen(int value) throws IllegalArgumentException {
			super(LOWER_LIMIT, UPPER_LIMIT, value);
		}
		
		/**
		 * Prints the bare number, so toString output fed back into the String constructor gives
		 * the same value: "3" becomes 3 and prints as "3" again.
		 */
		@Override
		public String toString() {
			return String.valueOf(getValue());
		}
	}

	/**
	 * Price group with bounds 0 to 99; unlike the language and block types it defines no named
	 * constants and has only an int constructor.
	 */
	public final static class Preisgruppe extends LimitedInteger {
		private final static int LOWER_LIMIT = 0;
		private final static int UPPER_LIMIT = 99;
		
		public Preisgruppe(int value) throws IllegalArgumentException {
			super(LOWER_LIMIT, UPPER_LIMIT, value);
		}
	}

	/**
	 * Block status with bounds 0 to 2, where the three constants cover every value in that range;
	 * unlike its siblings the constructor declares no exception.
	 */
	public final static class Sperrvermerk extends LimitedInteger {
		public final static int NICHT_GESPERRT = 0x0;
		public final static int GESPERRT_MIT_SPERRGRUNDAUSWAHL = 0x1;
		public final static int GESPERRT_OHNE_SPERRGRUNDAUSWAHL = 0x2;
		private final static int LOWER_LIMIT = 0;
		private final static int UPPER_LIMIT = 2;
		
		public Sperrvermerk(int value) {
			super(LOWER_LIMIT, UPPER_LIMIT, value);
		}
	}
	
	/**
	 * Month numbers 1 to 12 serve as keys of the sales maps. The twelve shared constants let
	 * callers use the same instances for puts and gets; a lookup with a separately created Month
	 * depends on LimitedInteger's equals and hashCode.
	 */
	public final static class Month extends LimitedInteger {
		public final static Month JANUARY = new Month(1);
		public final static Month FEBRUARY = new Month(2);
		public final static Month MARCH = new Month(3);
		public final static Month APRIL = new Month(4);
		public final static Month MAY = new Month(5);
		public final static Month JUNE = new Month(6);
		public final static Month JULY = new Month(7);
		public final static Month AUGUST = new Month(8);
		public final static Month SEPTEMBER = new Month(9);
		public final static Month OCTOBER = new Month(10);
		public final static Month NOVEMBER = new Month(11);
		public final static Month DECEMBER = new Month(12);
		
		/**
		 * Bounds are written inline as 1 and 12, and JANUARY is new Month(1), so numbering follows
		 * the calendar and starts at 1, not 0.
		 */
		public Month(int value) throws IllegalArgumentException {
			super(1, 12, value);
		}
	}
}
