/*
 * Holds one article record as a mutable bean of strings, numbers, dates, flags and two sets, and
 * creates it through the nested Builder, since the private constructor is called only from
 * Builder.build. A caller passes the two required values to the Builder constructor, chains any
 * optional setters, then calls build, which copies the builder's fields one by one into a new
 * Article through the article's public setters. The two static Guava converters translate between
 * a flat text form and the sets held in serien and stuecklistennummern. Their forward direction
 * accepts a blank string, a bare single value, or a bracketed comma-separated list whose items may
 * be quoted. Their backward direction writes a bare value for one element and a bracketed list of
 * double-quoted items otherwise, and both directions share splitMultipart and isInQuotationMarks
 * for the list case.
 */
package belsaro.database.data;

import com.google.common.base.Converter;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Every field can be changed through a public setter after build, so an Article is not frozen once
 * created, and nothing here checks one field against another.
 */
public class Article {
	/**
	 * The Builder constructor requires this value and rubrik, but passes them on without a null
	 * check, so either can still be null.
	 */
	private String artikelnummer;
	private String barcode;
	private String bezeichnung1deutsch;
	private String bezeichnung2deutsch;
	/**
	 * The four BigDecimal prices pair with the four int fields below by number; this class stores
	 * both halves without relating or ordering them, and the builder leaves unset prices null and
	 * unset ints 0.
	 */
	private BigDecimal preis1;
	private BigDecimal preis2;
	private BigDecimal preis3;
	private BigDecimal preis4;
	private int preis1AbMenge;
	private int preis2AbMenge;
	private int preis3AbMenge;
	private int preis4AbMenge;
	private BigDecimal aktionspreis;
	/**
	 * Both dates are stored by reference and never compared, so nothing ensures that the start
	 * lies before the end.
	 */
	private Date aktionVonDatum;
	private Date aktionBisDatum;
	private int lagerbestand;
	/**
	 * The three dates are kept as raw strings, each paired with an int quantity of the same
	 * number, so no date parsing happens in this class.
	 */
	private String bestelldatum1;
	private int bestellmenge1;
	private String bestelldatum2;
	private int bestellmenge2;
	private String bestelldatum3;
	private int bestellmenge3;
	private String rubrik;
	private String warengruppe;
	private String artikelgruppe;
	/**
	 * Filled in text form through SERIEN_STRING_CONVERTER; the builder supplies an empty set when
	 * no value is given.
	 */
	private Set<String> serien;
	/**
	 * Builder.setStatus limits this to 0 through 6, but the article's own setStatus stores any
	 * int.
	 */
	private int status;
	private String statustext;
	private String ausfuehrung;
	private int verpackungseinheit;
	private String barcode2;
	/**
	 * Unlike aktionspreis and lagerbestand, these two are plain strings, and no conversion links
	 * them to their typed counterparts.
	 */
	private String aktionspreis2;
	private String lagerbestand2;
	private String bezeichnung1englisch;
	private String bezeichnung2englisch;
	private String bezeichnung1franzoesisch;
	private String bezeichnung2franzoesisch;
	private String bezeichnung1niederlaendisch;
	private String bezeichnung2niederlaendisch;
	private String bezeichnung3;
	private boolean kennzeichenTopseller;
	private boolean kennzeichenSonderangebot;
	private boolean kennzeichenNeuheit;
	private BigDecimal uvp;
	private int umverpackung;
	private String bezeichnung1spanisch;
	private String bezeichnung2spanisch;
	private String artikelkategorie4;
	/**
	 * Parsed from text through STUECKLISTENNUMMERN_STRING_CONVERTER; nothing ties its contents to
	 * the stuecklisteJaNein flag.
	 */
	private Set<Integer> stuecklistennummern;
	private boolean stuecklisteJaNein;
	private boolean farbartikelJaNein;
	private String gruppenkennzeichen;
	private String artikelrabattgruppe;
	private String artikelbild;
	private String farbnummer;
	private String groessennummer;
	private String matrixkennzeichen;
	private String artikelquerverweise;
	private String lieferantenartikelnummer;
	private String lieferantenname;
	private String lieferantennummer;
	private String artikelsortierung;
	private String artikelrabattfaehig;
	
	
	/**
	 * Leaves every field at its Java default (null, 0 or false) until Builder.build fills them
	 * through the setters.
	 */
	private Article() {
		
	}

	public String getArtikelnummer() {
		return artikelnummer;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getBezeichnung1deutsch() {
		return bezeichnung1deutsch;
	}

	public String getBezeichnung2deutsch() {
		return bezeichnung2deutsch;
	}

	public BigDecimal getPreis1() {
		return preis1;
	}

	public BigDecimal getPreis2() {
		return preis2;
	}

	public BigDecimal getPreis3() {
		return preis3;
	}

	public BigDecimal getPreis4() {
		return preis4;
	}

	public int getPreis1AbMenge() {
		return preis1AbMenge;
	}

	public int getPreis2AbMenge() {
		return preis2AbMenge;
	}

	public int getPreis3AbMenge() {
		return preis3AbMenge;
	}

	public int getPreis4AbMenge() {
		return preis4AbMenge;
	}

	public BigDecimal getAktionspreis() {
		return aktionspreis;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * the article.
	 */
	public Date getAktionVonDatum() {
		return aktionVonDatum;
	}

	public Date getAktionBisDatum() {
		return aktionBisDatum;
	}

	public int getLagerbestand() {
		return lagerbestand;
	}

	public String getBestelldatum1() {
		return bestelldatum1;
	}

	public int getBestellmenge1() {
		return bestellmenge1;
	}

	public String getBestelldatum2() {
		return bestelldatum2;
	}

	public int getBestellmenge2() {
		return bestellmenge2;
	}

	public String getBestelldatum3() {
		return bestelldatum3;
	}

	public int getBestellmenge3() {
		return bestellmenge3;
	}

	public String getRubrik() {
		return rubrik;
	}

	public String getWarengruppe() {
		return warengruppe;
	}

	public String getArtikelgruppe() {
		return artikelgruppe;
	}

	/**
	 * Returns the live set rather than a copy, so adding or removing elements changes the article
	 * and, after build, also the builder that supplied it.
	 */
	public Set<String> getSerien() {
		return serien;
	}


	/**
	 * Lies in 0 through 6 when it came from the builder; a later call to setStatus on the article
	 * can store any value.
	 */
	public int getStatus() {
		return status;
	}

	public String getStatustext() {
		return statustext;
	}

	public String getAusfuehrung() {
		return ausfuehrung;
	}

	public int getVerpackungseinheit() {
		return verpackungseinheit;
	}

	public String getBarcode2() {
		return barcode2;
	}

	public String getAktionspreis2() {
		return aktionspreis2;
	}

	public String getLagerbestand2() {
		return lagerbestand2;
	}

	public String getBezeichnung1englisch() {
		return bezeichnung1englisch;
	}

	public String getBezeichnung2englisch() {
		return bezeichnung2englisch;
	}

	public String getBezeichnung1franzoesisch() {
		return bezeichnung1franzoesisch;
	}

	public String getBezeichnung2franzoesisch() {
		return bezeichnung2franzoesisch;
	}

	public String getBezeichnung1niederlaendisch() {
		return bezeichnung1niederlaendisch;
	}

	public String getBezeichnung2niederlaendisch() {
		return bezeichnung2niederlaendisch;
	}

	public String getBezeichnung3() {
		return bezeichnung3;
	}

	/**
	 * The boolean flags use a get prefix rather than is, which matters to any tool that finds
	 * properties by naming convention.
	 */
	public boolean getKennzeichenTopseller() {
		return kennzeichenTopseller;
	}

	public boolean getKennzeichenSonderangebot() {
		return kennzeichenSonderangebot;
	}

	public boolean getKennzeichenNeuheit() {
		return kennzeichenNeuheit;
	}

	public BigDecimal getUvp() {
		return uvp;
	}

	public int getUmverpackung() {
		return umverpackung;
	}

	public String getBezeichnung1spanisch() {
		return bezeichnung1spanisch;
	}

	public String getBezeichnung2spanisch() {
		return bezeichnung2spanisch;
	}

	public String getArtikelkategorie4() {
		return artikelkategorie4;
	}

	/**
	 * Returns the live set, shared with the builder that created this article, so edits are
	 * visible through both.
	 */
	public Set<Integer> getStuecklistennummern() {
		return stuecklistennummern;
	}

	public boolean getStuecklisteJaNein() {
		return stuecklisteJaNein;
	}

	/**
	 * The getter's mixed-case name differs from the lower-case field it reads; the setter below
	 * uses the same mixed-case name.
	 */
	public String getLieferantenArtikelnummer() {
		return lieferantenartikelnummer;
	}

	public String getLieferantenName() {
		return lieferantenname;
	}

	public String getLieferantenNummer() {
		return lieferantennummer;
	}
	
	public void setArtikelnummer(String artikelnummer) {
		this.artikelnummer = artikelnummer;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setBezeichnung1deutsch(String bezeichnung1deutsch) {
		this.bezeichnung1deutsch = bezeichnung1deutsch;
	}

	public void setBezeichnung2deutsch(String bezeichnung2deutsch) {
		this.bezeichnung2deutsch = bezeichnung2deutsch;
	}

	public void setPreis1(BigDecimal preis1) {
		this.preis1 = preis1;
	}

	public void setPreis2(BigDecimal preis2) {
		this.preis2 = preis2;
	}

	public void setPreis3(BigDecimal preis3) {
		this.preis3 = preis3;
	}

	public void setPreis4(BigDecimal preis4) {
		this.preis4 = preis4;
	}

	public void setPreis1AbMenge(int preis1AbMenge) {
		this.preis1AbMenge = preis1AbMenge;
	}

	public void setPreis2AbMenge(int preis2AbMenge) {
		this.preis2AbMenge = preis2AbMenge;
	}

	public void setPreis3AbMenge(int preis3AbMenge) {
		this.preis3AbMenge = preis3AbMenge;
	}

	public void setPreis4AbMenge(int preis4AbMenge) {
		this.preis4AbMenge = preis4AbMenge;
	}

	public void setAktionspreis(BigDecimal aktionspreis) {
		this.aktionspreis = aktionspreis;
	}

	public void setAktionVonDatum(Date aktionVonDatum) {
		this.aktionVonDatum = aktionVonDatum;
	}

	public void setAktionBisDatum(Date aktionBisDatum) {
		this.aktionBisDatum = aktionBisDatum;
	}

	public void setLagerbestand(int lagerbestand) {
		this.lagerbestand = lagerbestand;
	}

	public void setBestelldatum1(String bestelldatum1) {
		this.bestelldatum1 = bestelldatum1;
	}

	public void setBestellmenge1(int bestellmenge1) {
		this.bestellmenge1 = bestellmenge1;
	}

	public void setBestelldatum2(String bestelldatum2) {
		this.bestelldatum2 = bestelldatum2;
	}

	public void setBestellmenge2(int bestellmenge2) {
		this.bestellmenge2 = bestellmenge2;
	}

	public void setBestelldatum3(String bestelldatum3) {
		this.bestelldatum3 = bestelldatum3;
	}

	public void setBestellmenge3(int bestellmenge3) {
		this.bestellmenge3 = bestellmenge3;
	}

	public void setRubrik(String rubrik) {
		this.rubrik = rubrik;
	}

	public void setWarengruppe(String warengruppe) {
		this.warengruppe = warengruppe;
	}

	public void setArtikelgruppe(String artikelgruppe) {
		this.artikelgruppe = artikelgruppe;
	}

	/**
	 * Stores the given reference as is, including null; no copy is taken.
	 */
	public void setSerien(Set<String> serien) {
		this.serien = serien;
	}


	/**
	 * Performs no range check, unlike Builder.setStatus; build passes a value already checked
	 * there.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatustext(String statustext) {
		this.statustext = statustext;
	}

	public void setAusfuehrung(String ausfuehrung) {
		this.ausfuehrung = ausfuehrung;
	}

	public void setVerpackungseinheit(int verpackungseinheit) {
		this.verpackungseinheit = verpackungseinheit;
	}

	public void setBarcode2(String barcode2) {
		this.barcode2 = barcode2;
	}

	public void setAktionspreis2(String aktionspreis2) {
		this.aktionspreis2 = aktionspreis2;
	}

	public void setLagerbestand2(String lagerbestand2) {
		this.lagerbestand2 = lagerbestand2;
	}

	public void setBezeichnung1englisch(String bezeichnung1englisch) {
		this.bezeichnung1englisch = bezeichnung1englisch;
	}

	public void setBezeichnung2englisch(String bezeichnung2englisch) {
		this.bezeichnung2englisch = bezeichnung2englisch;
	}

	public void setBezeichnung1franzoesisch(String bezeichnung1franzoesisch) {
		this.bezeichnung1franzoesisch = bezeichnung1franzoesisch;
	}

	public void setBezeichnung2franzoesisch(String bezeichnung2franzoesisch) {
		this.bezeichnung2franzoesisch = bezeichnung2franzoesisch;
	}

	public void setBezeichnung1niederlaendisch(String bezeichnung1niederlaendisch) {
		this.bezeichnung1niederlaendisch = bezeichnung1niederlaendisch;
	}

	public void setBezeichnung2niederlaendisch(String bezeichnung2niederlaendisch) {
		this.bezeichnung2niederlaendisch = bezeichnung2niederlaendisch;
	}

	public void setBezeichnung3(String bezeichnung3) {
		this.bezeichnung3 = bezeichnung3;
	}

	public void setKennzeichenTopseller(boolean kennzeichenTopseller) {
		this.kennzeichenTopseller = kennzeichenTopseller;
	}

	public void setKennzeichenSonderangebot(boolean kennzeichenSonderangebot) {
		this.kennzeichenSonderangebot = kennzeichenSonderangebot;
	}

	public void setKennzeichenNeuheit(boolean kennzeichenNeuheit) {
		this.kennzeichenNeuheit = kennzeichenNeuheit;
	}

	public void setUvp(BigDecimal uvp) {
		this.uvp = uvp;
	}

	public void setUmverpackung(int umverpackung) {
		this.umverpackung = umverpackung;
	}

	public void setBezeichnung1spanisch(String bezeichnung1spanisch) {
		this.bezeichnung1spanisch = bezeichnung1spanisch;
	}

	public void setBezeichnung2spanisch(String bezeichnung2spanisch) {
		this.bezeichnung2spanisch = bezeichnung2spanisch;
	}

	public void setArtikelkategorie4(String artikelkategorie4) {
		this.artikelkategorie4 = artikelkategorie4;
	}

	/**
	 * Stores the caller's set directly, so the caller keeps the ability to change it afterwards.
	 */
	public void setStuecklistennummern(Set<Integer> stuecklistennummern) {
		this.stuecklistennummern = stuecklistennummern;
	}

	public void setStuecklisteJaNein(boolean stuecklisteJaNein) {
		this.stuecklisteJaNein = stuecklisteJaNein;
	}


	public void setLieferantenArtikelnummer(String lieferantenartikelnummer) {
		this.lieferantenartikelnummer = lieferantenartikelnummer;
	}

	public void setLieferantenName(String lieferantenname) {
		this.lieferantenname = lieferantenname;
	}

	public void setLieferantenNummer(String lieferantennummer) {
		this.lieferantennummer = lieferantennummer;
	}

	public String getArtikelrabattgruppe() {
		return artikelrabattgruppe;
	}

	public String getGruppenkennzeichen() {
		return gruppenkennzeichen;
	}
	
	public boolean getFarbartikelJaNein() {
		return farbartikelJaNein;
	}
	
	public void setFarbartikelJaNein(boolean farbartikelJaNein) {
		this.farbartikelJaNein = farbartikelJaNein;
	}

	public void setGruppenkennzeichen(String gruppenkennzeichen) {
		this.gruppenkennzeichen = gruppenkennzeichen;
	}

	public void setArtikelrabattgruppe(String artikelrabattgruppe) {
		this.artikelrabattgruppe = artikelrabattgruppe;
	}

	public void setArtikelbild(String artikelbild) {
		this.artikelbild = artikelbild;
	}

	public String getArtikelbild() {
		return artikelbild;
	}

	public String getFarbnummer() {
		return farbnummer;
	}

	public void setFarbnummer(String farbnummer) {
		this.farbnummer = farbnummer;
	}

	public String getGroessennummer() {
		return groessennummer;
	}
	
	public void setGroessennummer(String groessennummer) {
		this.groessennummer = groessennummer;
	}
	
	public String getMatrixkennzeichen() {
		return matrixkennzeichen;
	}
	
	public void setMatrixkennzeichen(String matrixkennzeichen) {
		this.matrixkennzeichen = matrixkennzeichen;
	}
	
	public String getArtikelquerverweise() {
		return artikelquerverweise;
	}
	
	public void setArtikelquerverweise(String artikelquerverweise) {
		this.artikelquerverweise = artikelquerverweise;
	}

	public String getArtikelsortierung() {
		return artikelsortierung;
	}

	public void setArtikelsortierung(String artikelsortierung) {
		this.artikelsortierung = artikelsortierung;
	}

	public String getArtikelrabattfaehig() {
		return artikelrabattfaehig;
	}

	public void setArtikelrabattfaehig(String artikelrabattfaehig) {
		this.artikelrabattfaehig = artikelrabattfaehig;
	}

	/**
	 * Collects the article's values in its own fields; each setter returns this so calls can be
	 * chained, and build may be called repeatedly, each time making a new Article that receives
	 * the same set instances the builder holds.
	 */
	public static class Builder {
		
		/**
		 * Has no initializer because the constructor always assigns it, together with rubrik.
		 */
		private String artikelnummer;
		private String barcode = null;
		private String bezeichnung1deutsch = null;
		private String bezeichnung2deutsch = null;
		private BigDecimal preis1 = null;
		private BigDecimal preis2 = null;
		private BigDecimal preis3 = null;
		private BigDecimal preis4 = null;
		private int preis1AbMenge = 0;
		private int preis2AbMenge = 0;
		private int preis3AbMenge = 0;
		private int preis4AbMenge = 0;
		private BigDecimal aktionspreis = null;
		private Date aktionVonDatum = null;
		private Date aktionBisDatum = null;
		private int lagerbestand = 0;
		private String bestelldatum1 = null;
		private int bestellmenge1 = 0;
		private String bestelldatum2 = null;
		private int bestellmenge2 = 0;
		private String bestelldatum3 = null;
		private int bestellmenge3 = 0;
		private String rubrik;
		private String warengruppe = null;
		private String artikelgruppe = null;
		/**
		 * Each builder starts with its own empty set, so a built article has a non-null, empty
		 * serien unless setSerien replaced it, possibly with null.
		 */
		private Set<String> serien = new HashSet<>();
		private int status = 0;
		private String statustext = null;
		private String ausfuehrung = null;
		private int verpackungseinheit = 0;
		private String barcode2 = null;
		private String aktionspreis2 = null;
		private String lagerbestand2 = null;
		private String bezeichnung1englisch = null;
		private String bezeichnung2englisch = null;
		private String bezeichnung1franzoesisch = null;
		private String bezeichnung2franzoesisch = null;
		private String bezeichnung1niederlaendisch = null;
		private String bezeichnung2niederlaendisch = null;
		private String bezeichnung3 = null;
		private boolean kennzeichenTopseller = false;
		private boolean kennzeichenSonderangebot = false;
		private boolean kennzeichenNeuheit = false;
		private BigDecimal uvp = null;
		private int umverpackung = 0;
		private String bezeichnung1spanisch = null;
		private String bezeichnung2spanisch = null;
		private String artikelkategorie4 = null;
		/**
		 * Same default as serien: a fresh empty set per builder, handed to the article by
		 * reference.
		 */
		private Set<Integer> stuecklistennummern = new HashSet<>();
		private boolean stuecklisteJaNein = false;
		/**
		 * The fields from here on have no initializer and rely on Java defaults, false for the
		 * flag and null for the strings, which match the explicit defaults above.
		 */
		private boolean farbartikelJaNein;
		private String gruppenkennzeichen;
		private String artikelrabattgruppe;
		private String artikelbild;
		private String farbnummer;
		private String groessennummer;
		private String matrixkennzeichen;
		private String artikelquerverweise;
		private String lieferantenartikelnummer;
		private String lieferantenname;
		private String lieferantennummer;
		private String artikelrabattfaehig;
		private String artikelsortierung;
		
		/**
		 * Only these two values are required up front; every other field is optional and keeps its
		 * default if its setter is never called.
		 */
		public Builder(String artikelnummer, String rubrik) {
			this.artikelnummer = artikelnummer;
			this.rubrik = rubrik;
		}
		
		public Builder setBarcode(String barcode) {
			this.barcode = barcode;
			return this;
		}
		
		public Builder setBezeichnung1deutsch(String bezeichnung1deutsch) {
			this.bezeichnung1deutsch = bezeichnung1deutsch;
			return this;
		}
		
		public Builder setBezeichnung2deutsch(String bezeichnung2deutsch) {
			this.bezeichnung2deutsch = bezeichnung2deutsch;
			return this;
		}
		
		public Builder setPreis1(BigDecimal preis1) {
			this.preis1 = preis1;
			return this;
		}
		
		public Builder setPreis2(BigDecimal preis2) {
			this.preis2 = preis2;
			return this;
		}
		
		public Builder setPreis3(BigDecimal preis3) {
			this.preis3 = preis3;
			return this;
		}
		
		public Builder setPreis4(BigDecimal preis4) {
			this.preis4 = preis4;
			return this;
		}
		
		public Builder setPreis1AbMenge(int preis1AbMenge) {
			this.preis1AbMenge = preis1AbMenge;
			return this;
		}
		
		public Builder setPreis2AbMenge(int preis2AbMenge) {
			this.preis2AbMenge = preis2AbMenge;
			return this;
		}
		
		public Builder setPreis3AbMenge(int preis3AbMenge) {
			this.preis3AbMenge = preis3AbMenge;
			return this;
		}
		
		public Builder setPreis4AbMenge(int preis4AbMenge) {
			this.preis4AbMenge = preis4AbMenge;
			return this;
		}
		
		public Builder setAktionspreis(BigDecimal aktionspreis) {
			this.aktionspreis = aktionspreis;
			return this;
		}
		
		public Builder setAktionVonDatum(Date aktionVonDatum) {
			this.aktionVonDatum = aktionVonDatum;
			return this;
		}
		
		public Builder setAktionBisDatum(Date aktionBisDatum) {
			this.aktionBisDatum = aktionBisDatum;
			return this;
		}
		
		public Builder setLagerbestand(int lagerbestand) {
			this.lagerbestand = lagerbestand;
			return this;
		}
		
		public Builder setBestelldatum1(String bestelldatum1) {
			this.bestelldatum1 = bestelldatum1;
			return this;
		}
		
		public Builder setBestellmenge1(int bestellmenge1) {
			this.bestellmenge1 = bestellmenge1;
			return this;
		}
		
		public Builder setBestelldatum2(String bestelldatum2) {
			this.bestelldatum2 = bestelldatum2;
			return this;
		}
		
		public Builder setBestellmenge2(int bestellmenge2) {
			this.bestellmenge2 = bestellmenge2;
			return this;
		}
		
		public Builder setBestelldatum3(String bestelldatum3) {
			this.bestelldatum3 = bestelldatum3;
			return this;
		}
		
		public Builder setBestellmenge3(int bestellmenge3) {
			this.bestellmenge3 = bestellmenge3;
			return this;
		}
		
		public Builder setWarengruppe(String warengruppe) {
			this.warengruppe = warengruppe;
			return this;
		}
		
		public Builder setArtikelgruppe(String artikelgruppe) {
			this.artikelgruppe = artikelgruppe;
			return this;
		}
		
		/**
		 * Replaces the default empty set rather than adding to it, and keeps the caller's
		 * instance, which build then hands to the article.
		 */
		public Builder setSerien(Set<String> serien) {
			this.serien = serien;
			return this;
		}

		public Builder setArtikelbild(String artikelbild) {
			this.artikelbild = artikelbild;
			return this;
		}
		
		/**
		 * Accepts 0 through 6 inclusive; for example 6 is stored, while 7 or -1 throws
		 * IllegalArgumentException and leaves the previously stored status unchanged.
		 */
		public Builder setStatus(int status) {
			if(status >= 0 && status <= 6) {
				this.status = status;
			}
			else {
				throw new IllegalArgumentException("Status muss 0,1,2,3,4,5 oder 6 sein.");
			}
			return this;
		}
		
		public Builder setStatustext(String statustext) {
			this.statustext = statustext;
			return this;
		}
		
		public Builder setAusfuehrung(String ausfuehrung) {
			this.ausfuehrung = ausfuehrung;
			return this;
		}
		
		public Builder setVerpackungseinheit(int verpackungseinheit) {
			this.verpackungseinheit = verpackungseinheit;
			return this;
		}
		
		public Builder setBarcode2(String barcode2) {
			this.barcode2 = barcode2;
			return this;
		}
		
		public Builder setAktionspreis2(String aktionspreis2) {
			this.aktionspreis2 = aktionspreis2;
			return this;
		}
		
		public Builder setLagerbestand2(String lagerbestand2) {
			this.lagerbestand2 = lagerbestand2;
			return this;
		}
		
		public Builder setBezeichnung1englisch(String bezeichnung1englisch) {
			this.bezeichnung1englisch = bezeichnung1englisch;
			return this;
		}
		
		public Builder setBezeichnung2englisch(String bezeichnung2englisch) {
			this.bezeichnung2englisch = bezeichnung2englisch;
			return this;
		}
		
		public Builder setBezeichnung1franzoesisch(String bezeichnung1franzoesisch) {
			this.bezeichnung1franzoesisch = bezeichnung1franzoesisch;
			return this;
		}
		
		public Builder setBezeichnung2franzoesisch(String bezeichnung2franzoesisch) {
			this.bezeichnung2franzoesisch = bezeichnung2franzoesisch;
			return this;
		}
		
		public Builder setBezeichnung1niederlaendisch(String bezeichnung1niederlaendisch) {
			this.bezeichnung1niederlaendisch = bezeichnung1niederlaendisch;
			return this;
		}
		
		public Builder setBezeichnung2niederlaendisch(String bezeichnung2niederlaendisch) {
			this.bezeichnung2niederlaendisch = bezeichnung2niederlaendisch;
			return this;
		}
		
		public Builder setBezeichnung3(String bezeichnung3) {
			this.bezeichnung3 = bezeichnung3;
			return this;
		}
		
		public Builder setKennzeichenTopseller(boolean kennzeichenTopseller) {
			this.kennzeichenTopseller = kennzeichenTopseller;
			return this;
		}
		
		public Builder setKennzeichenSonderangebot(boolean kennzeichenSonderangebot) {
			this.kennzeichenSonderangebot = kennzeichenSonderangebot;
			return this;
		}
		
		public Builder setKennzeichenNeuheit(boolean kennzeichenNeuheit) {
			this.kennzeichenNeuheit = kennzeichenNeuheit;
			return this;
		}
		
		public Builder setUvp(BigDecimal uvp) {
			this.uvp = uvp;
			return this;
		}
		
		public Builder setUmverpackung(int umverpackung) {
			this.umverpackung = umverpackung;
			return this;
		}
		
		public Builder setBezeichnung1spanisch(String bezeichnung1spanisch) {
			this.bezeichnung1spanisch = bezeichnung1spanisch;
			return this;
		}
		
		public Builder setBezeichnung2spanisch(String bezeichnung2spanisch) {
			this.bezeichnung2spanisch = bezeichnung2spanisch;
			return this;
		}
		
		public Builder setArtikelkategorie4(String artikelkategorie4) {
			this.artikelkategorie4 = artikelkategorie4;
			return this;
		}
		
		public Builder setStuecklistennummern(Set<Integer> stuecklistennummern) {
			this.stuecklistennummern = stuecklistennummern;
			return this;
		}
		
		public Builder setStuecklisteJaNein(boolean stuecklisteJaNein) {
			this.stuecklisteJaNein = stuecklisteJaNein;
			return this;
		}
		
		public Builder setFarbartikelJaNein(boolean farbartikelJaNein) {
			this.farbartikelJaNein = farbartikelJaNein;
			return this;
		}
		
		public Builder setGruppenkennzeichen(String gruppenkennzeichen) {
			this.gruppenkennzeichen = gruppenkennzeichen;
			return this;
		}
		
		public Builder setArtikelrabattgruppe(String artikelrabattgruppe) {
			this.artikelrabattgruppe = artikelrabattgruppe;
			return this;
		}
		
		public Builder setFarbnummer(String farbnummer) {
			this.farbnummer = farbnummer;
			return this;
		}
		
		public Builder setGroessennummer(String groessennummer) {
			this.groessennummer = groessennummer;
			return this;
		}
		
		public Builder setMatrixkennzeichen(String matrixkennzeichen) {
			this.matrixkennzeichen = matrixkennzeichen;
			return this;
		}
		
		public Builder setArtikelquerverweise(String artikelquerverweise) {
			this.artikelquerverweise = artikelquerverweise;
			return this;
		}
		
		public Builder setLieferantenArtikelnummer(String lieferantenartikelnummer) {
			this.lieferantenartikelnummer = lieferantenartikelnummer;
			return this;
		}
		
		public Builder setLieferantenName(String lieferantenname) {
			this.lieferantenname = lieferantenname;
			return this;
		}
		
		public Builder setLieferantenNummer(String lieferantennummer) {
			this.lieferantennummer = lieferantennummer;
			return this;
		}
		
		public Builder setArtikelrabattfaehig(String artikelrabattfaehig) {
			this.artikelrabattfaehig = artikelrabattfaehig;
			return this;
		}
		
		public Builder setArtikelsortierung(String artikelsortierung) {
			this.artikelsortierung = artikelsortierung;
			return this;
		}
		
		/**
		 * Creates the article with its private constructor and copies each builder field through
		 * the matching public setter; the builder is not reset, so calling build again gives a
		 * second article with the same values.
		 */
		public Article build() {
			Article a = new Article();
			a.setArtikelnummer(artikelnummer);
			a.setBarcode(barcode);
			a.setBezeichnung1deutsch(bezeichnung1deutsch);
			a.setBezeichnung2deutsch(bezeichnung2deutsch);
			a.setPreis1(preis1);
			a.setPreis2(preis2);
			a.setPreis3(preis3);
			a.setPreis4(preis4);
			a.setPreis1AbMenge(preis1AbMenge);
			a.setPreis2AbMenge(preis2AbMenge);
			a.setPreis3AbMenge(preis3AbMenge);
			a.setPreis4AbMenge(preis4AbMenge);
			a.setAktionspreis(aktionspreis);
			a.setAktionVonDatum(aktionVonDatum);
			a.setAktionBisDatum(aktionBisDatum);
			a.setLagerbestand(lagerbestand);
			a.setBestelldatum1(bestelldatum1);
			a.setBestellmenge1(bestellmenge1);
			a.setBestelldatum2(bestelldatum2);
			a.setBestellmenge2(bestellmenge2);
			a.setBestelldatum3(bestelldatum3);
			a.setBestellmenge3(bestellmenge3);
			a.setRubrik(rubrik);
			a.setWarengruppe(warengruppe);
			a.setArtikelgruppe(artikelgruppe);
			// The set is passed by reference, so this article and any later article from the same
			// builder share one serien set.
			a.setSerien(serien);
			// Goes through the article's unchecked setter, but the value was already limited to 0
			// through 6 by Builder.setStatus or is the default 0.
			a.setStatus(status);
			a.setStatustext(statustext);
			a.setAusfuehrung(ausfuehrung);
			a.setVerpackungseinheit(verpackungseinheit);
			a.setBarcode2(barcode2);
			a.setAktionspreis2(aktionspreis2);
			a.setLagerbestand2(lagerbestand2);
			a.setBezeichnung1englisch(bezeichnung1englisch);
			a.setBezeichnung2englisch(bezeichnung2englisch);
			a.setBezeichnung1franzoesisch(bezeichnung1franzoesisch);
			a.setBezeichnung2franzoesisch(bezeichnung2franzoesisch);
			a.setBezeichnung1niederlaendisch(bezeichnung1niederlaendisch);
			a.setBezeichnung2niederlaendisch(bezeichnung2niederlaendisch);
			a.setBezeichnung3(bezeichnung3);
			a.setKennzeichenTopseller(kennzeichenTopseller);
			a.setKennzeichenSonderangebot(kennzeichenSonderangebot);
			a.setKennzeichenNeuheit(kennzeichenNeuheit);
			a.setUvp(uvp);
			a.setUmverpackung(umverpackung);
			a.setBezeichnung1spanisch(bezeichnung1spanisch);
			a.setBezeichnung2spanisch(bezeichnung2spanisch);
			a.setArtikelkategorie4(artikelkategorie4);
			// Passed by reference like serien, so the builder, this article and any later article
			// built from it share one set.
			a.setStuecklistennummern(stuecklistennummern);
			a.setStuecklisteJaNein(stuecklisteJaNein);
			a.setFarbartikelJaNein(farbartikelJaNein);
			a.setGruppenkennzeichen(gruppenkennzeichen);
			a.setArtikelrabattgruppe(artikelrabattgruppe);
			a.setArtikelbild(artikelbild);
			a.setGroessennummer(groessennummer);
			a.setFarbnummer(farbnummer);
			a.setMatrixkennzeichen(matrixkennzeichen);
			a.setArtikelquerverweise(artikelquerverweise);
			a.setLieferantenArtikelnummer(lieferantenartikelnummer);
			a.setLieferantenName(lieferantenname);
			a.setLieferantenNummer(lieferantennummer);
			a.setArtikelrabattfaehig(artikelrabattfaehig);
			a.setArtikelsortierung(artikelsortierung);
			return a;
		}
		
	}
	
	/**
	 * Parses a bracketed list such as ["a", 'b', c] into a set of item strings; callers only pass
	 * strings that start with [ and end with ], so the input is at least two characters long.
	 */
	private static Set<String> splitMultipart(String serienRaw) {
		Set<String> result = new HashSet<>();
		// Drops the first and last character without checking them, relying on the callers'
		// bracket test; for "[\"a\", 'b', c]" the content becomes "\"a\", 'b', c".
		String content = serienRaw.substring(1, serienRaw.length()-1);
		// Splits on every comma and keeps empty pieces, so "[]" yields one empty item and "[a,,b]"
		// yields a, an empty item and b.
		Iterable<String> splitContent = Splitter.on(",").split(content);
		for(Iterator<String> it = splitContent.iterator(); it.hasNext();) {
			// Trims each piece before the quote test, so spaces around an item do not hide its
			// quotes: " 'b'" becomes 'b' and then b.
			String value = it.next().trim();
			// The length guard keeps a lone quote character as it is, since it both starts and
			// ends with a quote and stripping it would call substring(1, 0), which throws.
			if(value.length() > 1 && isInQuotationMarks(value)) {
				value = value.substring(1, value.length()-1);
			}
			// Adding to a HashSet collapses duplicates, so "[a, 'a', \"a\"]" gives the single item
			// a, and the order of items in the input is not kept.
			result.add(value);
		}
		return result;
	}

	/**
	 * The && pairs bind before ||, so this is true only when both ends carry the same kind of
	 * quote; a mixed value such as 'a" is left quoted.
	 */
	private static boolean isInQuotationMarks(String value) {
		return value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'");
	}
	
	/**
	 * Converts between text and a set of integers; forward parsing turns each unreadable number
	 * into 0, and backward formatting writes the numbers in set iteration order.
	 */
	public static final Converter<String, Set<Integer>> STUECKLISTENNUMMERN_STRING_CONVERTER = new Converter<String, Set<Integer>>() {
		
		// Guava's Converter returns null for a null input without calling this method, so s is
		// non-null here.
		@Override
		protected Set<Integer> doForward(String s) {
			Set<Integer> result = new HashSet<>();
			// A blank or whitespace-only string gives an empty set.
			if(s.trim().length() == 0) {
				return result;
			}
			else if(s.equals("[]")) {
				// Without this early return "[]" would reach splitMultipart, produce one empty
				// item, and convertInt would turn that into 0, giving {0} instead of an empty set.
				return result;
			}
			else if(s.startsWith("[") && s.endsWith("]")) {
				// For "[\"3\", 4, x]" the items are 3, 4 and x, which convertInt turns into 3, 4
				// and 0, so the result is {3, 4, 0}.
				Set<String> splitMultipart = splitMultipart(s);
				for(String splitMp: splitMultipart) {
					// Every unparseable item becomes the default 0, so several bad items collapse
					// into one 0 entry, indistinguishable from a real 0.
					result.add(convertInt(splitMp,0));
				}
			}
			else {
				// A bare value is parsed without trimming, because Integer.parseInt rejects
				// whitespace: "5" gives {5} but " 5" gives {0}.
				result.add(convertInt(s, 0));
			}
			return result;
		}
		
		@Override
		protected String doBackward(Set<Integer> integers) {
			// A single element is written bare, {7} becomes "7"; an empty set falls through to the
			// list branch and becomes "[]", which doForward maps back to an empty set.
			if(integers.size() == 1) {
				Integer value = integers.iterator().next();
				return String.valueOf(value);
			}
			else {
				StringBuilder sb = new StringBuilder(128);
				// Collecting the quoted forms in a HashSet means the joined order follows that
				// set's iteration order, not the order of the input set.
				Set<String> quotedIntegers = new HashSet<>(integers.size());
				for(Integer integer: integers) {
					// The one builder is cleared before each element so every quoted string starts
					// empty.
					sb.setLength(0);
					quotedIntegers.add(sb.append("\"").append(integer).append("\"").toString());
				}
				sb.setLength(0);
				// For {1, 2} this yields ["1","2"] (order may vary), which doForward reads back
				// because splitMultipart strips the double quotes before parsing.
				return sb.append("[").append(Joiner.on(',').join(quotedIntegers)).append("]").toString();
			}
		}
		
		// Integer.parseInt accepts an optional sign and digits only; text with spaces, decimals or
		// a value outside the int range throws NumberFormatException, which is turned into the
		// default.
		private Integer convertInt(String value, Integer defaultValue) {
			try {
				return Integer.parseInt(value);
			}
			catch(NumberFormatException e) {
				return defaultValue;
			}
		}
	};
	
	/**
	 * Converts between text and a set of strings; forward parsing keeps items as text after
	 * trimming and unquoting, and backward formatting double-quotes items only when there is more
	 * than one.
	 */
	public static final Converter<String, Set<String>> SERIEN_STRING_CONVERTER = new Converter<String, Set<String>>() {
		
		// As with the integer converter, Guava handles a null input itself, so s is non-null here.
		@Override
		protected Set<String> doForward(String s) {
			Set<String> result = new HashSet<>();
			// Blank input gives an empty set, matching the empty string that doBackward writes for
			// an empty set.
			if(s.trim().length() == 0) {
				return result;
			}
			else if(s.startsWith("[") && s.endsWith("]")) {
				// The split result is returned directly; unlike the integer converter there is no
				// special case for "[]", so it yields a set holding one empty string.
				return splitMultipart(s);
			}
			else {
				// A bare value is trimmed and kept as one item: "  a " gives {"a"}, and a bare
				// value containing commas is not split.
				result.add(s.trim());
				return result;
			}
		}
		
		@Override
		protected String doBackward(Set<String> strings) {
			// An empty set becomes the empty string, which doForward turns back into an empty set.
			if(strings.size() == 0) {
				return "";
			}
			else if(strings != null && strings.size() == 1) {
				// One element is written without quotes or brackets, so {"a"} becomes "a" and
				// reads back as {"a"}.
				return strings.iterator().next(); 
			}
			else {
				StringBuilder sb = new StringBuilder(128);
				Set<String> quotedStrings = new HashSet<>(strings.size());
				for(String string: strings) {
					sb.setLength(0);
					// Each item is wrapped in double quotes, which splitMultipart strips again
					// when the text is parsed forward.
					quotedStrings.add(sb.append("\"").append(string).append("\"").toString());
				}
				sb.setLength(0);
				// For {"a", "b"} this yields ["a","b"], with the order following the HashSet's
				// iteration order.
				return sb.append("[").append(Joiner.on(',').join(quotedStrings)).append("]").toString();
			}
		}
		
	};
}
