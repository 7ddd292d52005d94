/*
 * Maps one row of the orders table to a JPA entity: mostly String columns reached through plain
 * getters and setters, a BigDecimal sum, two Date capture times and a lazily loaded list of
 * Position rows that Position owns through its order field. equals and hashCode work over the same
 * 34 columns plus the position count, compare the two Date fields by hour, minute and second only,
 * and throw when belegnummer is null. setExportiert filters what it stores. toString prints six
 * columns and leaves positionen untouched.
 */
package belsaro.database.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.jetbrains.annotations.Nullable;

@Entity
@Table(name = "orders")
public class Order implements Serializable {

    /**
     * Null on a new instance and filled from the database identity column when Hibernate inserts
     * the row, which with IDENTITY happens at persist time rather than at flush. id takes no part
     * in equals or hashCode, so an unsaved order and a saved one with the same compared columns
     * are equal.
     */
    @Id
    @SuppressWarnings("JpaDataSourceORMInspection")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @GenericGenerator(name = "increment", strategy = "increment")
    private Long id;

    /**
     * Nullable Integer column that appears in neither equals, hashCode nor toString.
     */
    private Integer laufnummer;
    /**
     * The one column that equals and hashCode treat as mandatory: both dereference it without a
     * null check, so an order whose belegnummer is null throws NullPointerException from either
     * method.
     */
    private String belegnummer;
    private String belegart;

    /**
     * Like every String column compared in equals, these use case-sensitive String.equals, so
     * "abc" on one order and "ABC" on the other make the two unequal.
     */
    private String kundennummer;
    private String mitarbeiternummer;

    private String lieferdatum;
    private String lieferKw;
    private String wunschFixTermin;
    private String teillieferung;
    private String lieferkonditionen;

    private String valutaDatum;
    private String valutaTage;
    private String belegrabatt;
    private String abVomWerk;
    private String kennzeichen;
    private String geraetenummer;
    /**
     * Compared in equals as whole text, while the two Date fields below are compared only by their
     * time of day.
     */
    private String erfasstAmDatum;

    /**
     * Full Date values, yet equals and hashCode look only at their hour in 12-hour form, minute
     * and second in the JVM default time zone; the day, AM/PM and milliseconds are ignored.
     */
    private Date erfasstVonZeit;
    private Date erfasstBisZeit;
    private String belegtext;
    private String abFax;
    private String abMail;

    @SuppressWarnings("JpaAttributeTypeInspection")
    private String name1;

    @SuppressWarnings("JpaAttributeTypeInspection")
    private String name2;

    private String strasse;
    private String plz;
    private String ort;
    private String email;

    private String preislistenkennzeichen;
    private String empfangsdatum;
    /**
     * Only "YES" or null reach this field through setExportiert; it is left out of equals,
     * hashCode and toString.
     */
    private String exportiert;

    private String signaturFile;
    private String laenderkennzeichen;

    @SuppressWarnings("JpaAttributeTypeInspection")
    private String zusatz1;
    @SuppressWarnings("JpaAttributeTypeInspection")
    private String zusatz2;
    @SuppressWarnings("JpaAttributeTypeInspection")
    private String zusatz3;

    /**
     * May hold null, as setSum allows; not part of equality, hashing or toString, so two orders
     * with different sums can still be equal.
     */
    private BigDecimal sum;
    /**
     * vertreternummer and every column declared after it, up to and including the neu_ group, take
     * no part in equals or hashCode, so orders differing only there compare equal.
     */
    private String vertreternummer;

    private String arbeitstag;
    private String arbeitstagStart;
    private String arbeitstagEnde;
    private String kilometerVon;
    private String kilometerBis;

    /**
     * Forty numbered comment columns, each with its own getter and setter; none of them is read by
     * equals, hashCode or toString.
     */
    private String lieferant1Kommentar;
    private String lieferant2Kommentar;
    private String lieferant3Kommentar;
    private String lieferant4Kommentar;
    private String lieferant5Kommentar;
    private String lieferant6Kommentar;
    private String lieferant7Kommentar;
    private String lieferant8Kommentar;
    private String lieferant9Kommentar;
    private String lieferant10Kommentar;
    private String lieferant11Kommentar;
    private String lieferant12Kommentar;
    private String lieferant13Kommentar;
    private String lieferant14Kommentar;
    private String lieferant15Kommentar;
    private String lieferant16Kommentar;
    private String lieferant17Kommentar;
    private String lieferant18Kommentar;
    private String lieferant19Kommentar;
    private String lieferant20Kommentar;
    private String lieferant21Kommentar;
    private String lieferant22Kommentar;
    private String lieferant23Kommentar;
    private String lieferant24Kommentar;
    private String lieferant25Kommentar;
    private String lieferant26Kommentar;
    private String lieferant27Kommentar;
    private String lieferant28Kommentar;
    private String lieferant29Kommentar;
    private String lieferant30Kommentar;
    private String lieferant31Kommentar;
    private String lieferant32Kommentar;
    private String lieferant33Kommentar;
    private String lieferant34Kommentar;
    private String lieferant35Kommentar;
    private String lieferant36Kommentar;
    private String lieferant37Kommentar;
    private String lieferant38Kommentar;
    private String lieferant39Kommentar;
    private String lieferant40Kommentar;
    private String besuchsvermerk;

    // new fields
    private String neu_sprachcode;
    /**
     * Like neu_sprachcode above, this and the remaining neu_ columns have plain accessors and are
     * absent from equals, hashCode and toString.
     */
    private String neu_plz;
    private String neu_postfach;
    private String neu_ansprechpartner;
    private String neu_telefon;
    private String neu_mobil;
    private String neu_fax;
    private String neu_mitarbeiternummer;
    private String neu_nameBank;
    private String neu_iban;
    private String neu_einkaufsverband;
    private String neu_ustCode;

    /**
     * Inverse side of the relation: mappedBy means the order field on Position holds the link, so
     * adding a Position to this list alone writes nothing unless that Position's order is set.
     * CascadeType.REMOVE deletes the positions when this order is removed through the
     * EntityManager; persist and merge are not cascaded. The list starts empty so equals and
     * hashCode can call size() on a new order; on a loaded order, LAZY fetching means size()
     * initializes the collection and needs an open session.
     */
    @OneToMany(mappedBy = "order", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<Position> positionen = new ArrayList<>();

    /**
     * Compares column by column and returns false at the first difference. For each nullable
     * column, null equals only null. Columns not named here, such as id, laufnummer, exportiert
     * and sum, do not affect the result, and positions count only by their number.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an instance of any Order subclass, including a
        // proxy class generated by Hibernate, is never equal to a plain Order; this keeps the
        // relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Order order = (Order) o;

        // Null-safe pattern repeated for each nullable column: if this side is non-null,
        // String.equals decides; otherwise the other side must be null too. For example, null
        // against null passes, while null against "" fails.
        if (abFax != null ? !abFax.equals(order.abFax) : order.abFax != null) return false;
        if (abMail != null ? !abMail.equals(order.abMail) : order.abMail != null) return false;
        if (abVomWerk != null ? !abVomWerk.equals(order.abVomWerk) : order.abVomWerk != null) return false;
        if (belegart != null ? !belegart.equals(order.belegart) : order.belegart != null) return false;
        // No null guard: a null belegnummer on this order throws NullPointerException, while a
        // null on the other order only makes String.equals return false.
        if (!belegnummer.equals(order.belegnummer)) return false;
        if (belegrabatt != null ? !belegrabatt.equals(order.belegrabatt) : order.belegrabatt != null) return false;
        if (belegtext != null ? !belegtext.equals(order.belegtext) : order.belegtext != null) return false;
        if (email != null ? !email.equals(order.email) : order.email != null) return false;
        if (empfangsdatum != null ? !empfangsdatum.equals(order.empfangsdatum) : order.empfangsdatum != null)
            return false;
        if (erfasstAmDatum != null ? !erfasstAmDatum.equals(order.erfasstAmDatum) : order.erfasstAmDatum != null)
            return false;
        // When both times are set they must agree in hour, minute and second only; for example
        // 08:30:00 on one day and 08:30:00 on another day pass this check.
        if (erfasstBisZeit != null && order.erfasstBisZeit != null && !areHoursMinutesSecondsEqual(erfasstBisZeit, order.erfasstBisZeit))
            return false;
        // Exactly one side null makes the orders unequal; both null falls through and passes,
        // since the helper is never called with null.
        if ((erfasstBisZeit != null && order.erfasstBisZeit == null) || (erfasstBisZeit == null && order.erfasstBisZeit != null))
            return false;
        if (erfasstVonZeit != null && order.erfasstVonZeit != null && !areHoursMinutesSecondsEqual(erfasstVonZeit, order.erfasstVonZeit))
            return false;
        if ((erfasstVonZeit != null && order.erfasstVonZeit == null) || (erfasstVonZeit == null && order.erfasstVonZeit != null))
            return false;
        if (geraetenummer != null ? !geraetenummer.equals(order.geraetenummer) : order.geraetenummer != null)
            return false;
        if (kennzeichen != null ? !kennzeichen.equals(order.kennzeichen) : order.kennzeichen != null) return false;
        if (kundennummer != null ? !kundennummer.equals(order.kundennummer) : order.kundennummer != null) return false;
        if (laenderkennzeichen != null ? !laenderkennzeichen.equals(order.laenderkennzeichen) : order.laenderkennzeichen != null)
            return false;
        if (lieferKw != null ? !lieferKw.equals(order.lieferKw) : order.lieferKw != null) return false;
        if (lieferdatum != null ? !lieferdatum.equals(order.lieferdatum) : order.lieferdatum != null) return false;
        if (lieferkonditionen != null ? !lieferkonditionen.equals(order.lieferkonditionen) : order.lieferkonditionen != null)
            return false;
        if (mitarbeiternummer != null ? !mitarbeiternummer.equals(order.mitarbeiternummer) : order.mitarbeiternummer != null)
            return false;
        if (name1 != null ? !name1.equals(order.name1) : order.name1 != null) return false;
        if (name2 != null ? !name2.equals(order.name2) : order.name2 != null) return false;
        if (ort != null ? !ort.equals(order.ort) : order.ort != null) return false;
        if (plz != null ? !plz.equals(order.plz) : order.plz != null) return false;
        if (preislistenkennzeichen != null ? !preislistenkennzeichen.equals(order.preislistenkennzeichen) : order.preislistenkennzeichen != null) {
            return false;
        }
        if (signaturFile != null ? !signaturFile.equals(order.signaturFile) : order.signaturFile != null)
            return false;
        if (strasse != null ? !strasse.equals(order.strasse) : order.strasse != null) return false;
        if (teillieferung != null ? !teillieferung.equals(order.teillieferung) : order.teillieferung != null)
            return false;
        if (valutaDatum != null ? !valutaDatum.equals(order.valutaDatum) : order.valutaDatum != null) return false;
        if (valutaTage != null ? !valutaTage.equals(order.valutaTage) : order.valutaTage != null) return false;
        if (wunschFixTermin != null ? !wunschFixTermin.equals(order.wunschFixTermin) : order.wunschFixTermin != null) {
            return false;
        }
        if (zusatz1 != null ? !zusatz1.equals(order.zusatz1) : order.zusatz1 != null) return false;
        if (zusatz2 != null ? !zusatz2.equals(order.zusatz2) : order.zusatz2 != null) return false;
        if (zusatz3 != null ? !zusatz3.equals(order.zusatz3) : order.zusatz3 != null) return false;

        // Positions are compared by count alone: two orders with three entirely different
        // positions each still pass. On a loaded entity this size() call initializes the lazy
        // list.
        return positionen.size() == order.positionen.size();
    }

    /**
     * Builds a Calendar for each Date in the JVM default time zone and locale and compares only
     * the HOUR, MINUTE and SECOND fields; year, month, day, AM/PM and milliseconds never enter.
     */
    private boolean areHoursMinutesSecondsEqual(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        // Calendar.HOUR is the 12-hour field, ranging from 0 to 11, so 01:15:30 and 13:15:30 give
        // the same value and compare equal here.
        boolean hoursEqual = cal1.get(Calendar.HOUR) == cal2.get(Calendar.HOUR);
        boolean minutesEqual = cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE);
        boolean secondsEqual = cal1.get(Calendar.SECOND) == cal2.get(Calendar.SECOND);

        return hoursEqual && minutesEqual && secondsEqual;
    }

    /**
     * Encodes a time of day as seconds within a 12-hour cycle, ranging from 0 to 43199, from the
     * same Calendar fields that areHoursMinutesSecondsEqual reads, so times equal there also
     * produce the same hash.
     */
    private int hoursMinutesSecondsHash(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Example: 13:15:30 has HOUR 1, giving (1 * 60 + 15) * 60 + 30 = 4530, the same as
        // 01:15:30.
        return (cal.get(Calendar.HOUR) * 60 + cal.get(Calendar.MINUTE)) * 60 + cal.get(Calendar.SECOND);
    }

    /**
     * Combines the fields in a fixed order with multiplier 31, starting from 0. Int overflow wraps
     * silently. For example, with every field null except belegnummer with hash h, and no
     * positions, the result is h * 31^34 truncated to int. Like equals, this throws
     * NullPointerException when belegnummer is null.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public int hashCode() {
        // Every input is a mutable column or the list size, so changing any of them after the
        // order is placed in a HashSet, or used as a HashMap key, leaves it in the wrong bucket
        // where lookups no longer find it.
        int result = 0;
        // Since 31 * 0 is 0, result here is just belegnummer.hashCode(); each later step
        // multiplies the running value by 31 again.
        result = 31 * result + (belegnummer.hashCode());
        // Each step adds the column's hash, or 0 for null, after multiplying by 31, so position
        // matters: "A" in belegart with null in kundennummer hashes differently from the reverse.
        result = 31 * result + (belegart != null ? belegart.hashCode() : 0);
        result = 31 * result + (kundennummer != null ? kundennummer.hashCode() : 0);
        result = 31 * result + (mitarbeiternummer != null ? mitarbeiternummer.hashCode() : 0);
        result = 31 * result + (lieferdatum != null ? lieferdatum.hashCode() : 0);
        result = 31 * result + (lieferKw != null ? lieferKw.hashCode() : 0);
        result = 31 * result + (wunschFixTermin != null ? wunschFixTermin.hashCode() : 0);
        result = 31 * result + (teillieferung != null ? teillieferung.hashCode() : 0);
        result = 31 * result + (lieferkonditionen != null ? lieferkonditionen.hashCode() : 0);
        result = 31 * result + (valutaDatum != null ? valutaDatum.hashCode() : 0);
        result = 31 * result + (valutaTage != null ? valutaTage.hashCode() : 0);
        result = 31 * result + (belegrabatt != null ? belegrabatt.hashCode() : 0);
        result = 31 * result + (abVomWerk != null ? abVomWerk.hashCode() : 0);
        result = 31 * result + (kennzeichen != null ? kennzeichen.hashCode() : 0);
        result = 31 * result + (geraetenummer != null ? geraetenummer.hashCode() : 0);
        result = 31 * result + (erfasstAmDatum != null ? erfasstAmDatum.hashCode() : 0);
        // Only hour, minute and second enter the hash here, matching equals.
        result = 31 * result + (erfasstVonZeit != null ? hoursMinutesSecondsHash(erfasstVonZeit) : 0);
        // Uses the same seconds-in-12-hours encoding as the previous step, so the hash stays
        // consistent with the time comparison in equals.
        result = 31 * result + (erfasstBisZeit != null ? hoursMinutesSecondsHash(erfasstBisZeit) : 0);
        result = 31 * result + (belegtext != null ? belegtext.hashCode() : 0);
        result = 31 * result + (abFax != null ? abFax.hashCode() : 0);
        result = 31 * result + (abMail != null ? abMail.hashCode() : 0);
        result = 31 * result + (name1 != null ? name1.hashCode() : 0);
        result = 31 * result + (name2 != null ? name2.hashCode() : 0);
        result = 31 * result + (strasse != null ? strasse.hashCode() : 0);
        result = 31 * result + (plz != null ? plz.hashCode() : 0);
        result = 31 * result + (ort != null ? ort.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (preislistenkennzeichen != null ? preislistenkennzeichen.hashCode() : 0);
        result = 31 * result + (empfangsdatum != null ? empfangsdatum.hashCode() : 0);
        result = 31 * result + (signaturFile != null ? signaturFile.hashCode() : 0);
        result = 31 * result + (laenderkennzeichen != null ? laenderkennzeichen.hashCode() : 0);
        result = 31 * result + (zusatz1 != null ? zusatz1.hashCode() : 0);
        result = 31 * result + (zusatz2 != null ? zusatz2.hashCode() : 0);
        result = 31 * result + (zusatz3 != null ? zusatz3.hashCode() : 0);
        // The raw position count is added last; as in equals, the contents of the positions do not
        // matter, and on a loaded order this call initializes the lazy list.
        result = 31 * result + positionen.size();

        return result;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLaufnummer() {
        return laufnummer;
    }

    public void setLaufnummer(Integer laufnummer) {
        this.laufnummer = laufnummer;
    }

    public String getBelegnummer() {
        return belegnummer;
    }

    /**
     * Accepts null, but equals and hashCode then throw NullPointerException until a non-null value
     * is set.
     */
    public void setBelegnummer(String belegnummer) {
        this.belegnummer = belegnummer;
    }

    public String getBelegart() {
        return belegart;
    }

    public void setBelegart(String belegart) {
        this.belegart = belegart;
    }

    public String getKundennummer() {
        return kundennummer;
    }

    public void setKundennummer(String kundennummer) {
        this.kundennummer = kundennummer;
    }

    public String getMitarbeiternummer() {
        return mitarbeiternummer;
    }

    public void setMitarbeiternummer(String mitarbeiternummer) {
        this.mitarbeiternummer = mitarbeiternummer;
    }

    public String getLieferdatum() {
        return lieferdatum;
    }

    public void setLieferdatum(String lieferdatum) {
        this.lieferdatum = lieferdatum;
    }

    public String getLieferKw() {
        return lieferKw;
    }

    public void setLieferKw(String lieferKw) {
        this.lieferKw = lieferKw;
    }

    public String getWunschFixTermin() {
        return wunschFixTermin;
    }

    public void setWunschFixTermin(String wunschFixTermin) {
        this.wunschFixTermin = wunschFixTermin;
    }

    public String getTeillieferung() {
        return teillieferung;
    }

    public void setTeillieferung(String teillieferung) {
        this.teillieferung = teillieferung;
    }

    public String getLieferkonditionen() {
        return lieferkonditionen;
    }

    public void setLieferkonditionen(String lieferkonditionen) {
        this.lieferkonditionen = lieferkonditionen;
    }

    public String getValutaDatum() {
        return valutaDatum;
    }

    public void setValutaDatum(String valutaDatum) {
        this.valutaDatum = valutaDatum;
    }

    public String getValutaTage() {
        return valutaTage;
    }

    public void setValutaTage(String valutaTage) {
        this.valutaTage = valutaTage;
    }

    public String getBelegrabatt() {
        return belegrabatt;
    }

    public void setBelegrabatt(String belegrabatt) {
        this.belegrabatt = belegrabatt;
    }

    public String getAbVomWerk() {
        return abVomWerk;
    }

    public void setAbVomWerk(String abVomWerk) {
        this.abVomWerk = abVomWerk;
    }

    public String getKennzeichen() {
        return kennzeichen;
    }

    public void setKennzeichen(String kennzeichen) {
        this.kennzeichen = kennzeichen;
    }

    public String getGeraetenummer() {
        return geraetenummer;
    }

    public void setGeraetenummer(String geraetenummer) {
        this.geraetenummer = geraetenummer;
    }

    public String getErfasstAmDatum() {
        return erfasstAmDatum;
    }

    public void setErfasstAmDatum(String erfasstAmDatum) {
        this.erfasstAmDatum = erfasstAmDatum;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that mutates it changes this
     * order's time.
     */
    public Date getErfasstVonZeit() {
        return erfasstVonZeit;
    }

    /**
     * Keeps a reference to the given Date, so later changes to that object also change this
     * order's time and its hash code.
     */
    public void setErfasstVonZeit(Date erfasstVonZeit) {
        this.erfasstVonZeit = erfasstVonZeit;
    }

    public Date getErfasstBisZeit() {
        return erfasstBisZeit;
    }

    public void setErfasstBisZeit(Date erfasstBisZeit) {
        this.erfasstBisZeit = erfasstBisZeit;
    }

    public String getBelegtext() {
        return belegtext;
    }

    public void setBelegtext(String belegtext) {
        this.belegtext = belegtext;
    }

    public String getAbFax() {
        return abFax;
    }

    public void setAbFax(String abFax) {
        this.abFax = abFax;
    }

    public String getAbMail() {
        return abMail;
    }

    public void setAbMail(String abMail) {
        this.abMail = abMail;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPreislistenkennzeichen() {
        return preislistenkennzeichen;
    }

    public void setPreislistenkennzeichen(String preislistenkennzeichen) {
        this.preislistenkennzeichen = preislistenkennzeichen;
    }

    public String getEmpfangsdatum() {
        return empfangsdatum;
    }

    public void setEmpfangsdatum(String empfangsdatum) {
        this.empfangsdatum = empfangsdatum;
    }

    public String getExportiert() {
        return exportiert;
    }

    /**
     * Stores the argument only if it is exactly "YES" (case-sensitive) or null, and otherwise
     * returns silently, keeping the old value; for example, after setExportiert("YES"), a call
     * with "NO" or "yes" leaves "YES" in place. Values loaded from the column bypass this filter
     * because of field access.
     */
    public void setExportiert(String exportiert) {
        if ("YES".equals(exportiert) || exportiert == null) {
            this.exportiert = exportiert;
        }
    }

    public String getSignaturFile() {
        return signaturFile;
    }

    public void setSignaturFile(String signaturFile) {
        this.signaturFile = signaturFile;
    }

    public String getLaenderkennzeichen() {
        return laenderkennzeichen;
    }

    public void setLaenderkennzeichen(String laenderkennzeichen) {
        this.laenderkennzeichen = laenderkennzeichen;
    }

    public String getZusatz1() {
        return zusatz1;
    }

    public void setZusatz1(String zusatz1) {
        this.zusatz1 = zusatz1;
    }

    public String getZusatz2() {
        return zusatz2;
    }

    public void setZusatz2(String zusatz2) {
        this.zusatz2 = zusatz2;
    }

    public String getZusatz3() {
        return zusatz3;
    }

    public void setZusatz3(String zusatz3) {
        this.zusatz3 = zusatz3;
    }

    /**
     * Returns the list field itself, so callers that add or remove elements change this order's
     * list, and with it the results of equals and hashCode.
     */
    public List<Position> getPositionen() {
        return positionen;
    }

    /**
     * Replaces the list; passing null makes equals and hashCode throw NullPointerException at
     * their size() calls.
     */
    public void setPositionen(List<Position> positionen) {
        this.positionen = positionen;
    }

    /**
     * Can return null, since setSum accepts null and the field has no default.
     */
    public BigDecimal getSum() {
        return sum;
    }

    public void setVertreternummer(String vertreternummer) {
        this.vertreternummer = vertreternummer;
    }

    public String getVertreternummer() {
        return vertreternummer;
    }

    public void setArbeitstag(String arbeitstag) {
        this.arbeitstag = arbeitstag;
    }

    public String getArbeitstag() {
        return arbeitstag;
    }

    public void setArbeitstagStart(String arbeitstagStart) {
        this.arbeitstagStart = arbeitstagStart;
    }

    public String getArbeitstagStart() {
        return arbeitstagStart;
    }

    public void setArbeitstagEnde(String arbeitstagEnde) {
        this.arbeitstagEnde = arbeitstagEnde;
    }

    public String getArbeitstagEnde() {
        return arbeitstagEnde;
    }

    public void setKilometerVon(String kilometerVon) {
        this.kilometerVon = kilometerVon;
    }

    public String getKilometerVon() {
        return kilometerVon;
    }

    public void setKilometerBis(String kilometerBis) {
        this.kilometerBis = kilometerBis;
    }

    public String getKilometerBis() {
        return kilometerBis;
    }

    public void setLieferant1Kommentar(String lieferant1Kommentar) {
        this.lieferant1Kommentar = lieferant1Kommentar;
    }

    public String getLieferant1Kommentar() {
        return lieferant1Kommentar;
    }

    public void setLieferant2Kommentar(String lieferant2Kommentar) {
        this.lieferant2Kommentar = lieferant2Kommentar;
    }

    public String getLieferant2Kommentar() {
        return lieferant2Kommentar;
    }

    public void setLieferant3Kommentar(String lieferant3Kommentar) {
        this.lieferant3Kommentar = lieferant3Kommentar;
    }

    public String getLieferant3Kommentar() {
        return lieferant3Kommentar;
    }

    public void setLieferant4Kommentar(String lieferant4Kommentar) {
        this.lieferant4Kommentar = lieferant4Kommentar;
    }

    public String getLieferant4Kommentar() {
        return lieferant4Kommentar;
    }

    public void setLieferant5Kommentar(String lieferant5Kommentar) {
        this.lieferant5Kommentar = lieferant5Kommentar;
    }

    public String getLieferant5Kommentar() {
        return lieferant5Kommentar;
    }

    public void setLieferant6Kommentar(String lieferant6Kommentar) {
        this.lieferant6Kommentar = lieferant6Kommentar;
    }

    public String getLieferant6Kommentar() {
        return lieferant6Kommentar;
    }

    public void setLieferant7Kommentar(String lieferant7Kommentar) {
        this.lieferant7Kommentar = lieferant7Kommentar;
    }

    public String getLieferant7Kommentar() {
        return lieferant7Kommentar;
    }

    public void setLieferant8Kommentar(String lieferant8Kommentar) {
        this.lieferant8Kommentar = lieferant8Kommentar;
    }

    public String getLieferant8Kommentar() {
        return lieferant8Kommentar;
    }

    public void setLieferant9Kommentar(String lieferant9Kommentar) {
        this.lieferant9Kommentar = lieferant9Kommentar;
    }

    public String getLieferant9Kommentar() {
        return lieferant9Kommentar;
    }

    public void setLieferant10Kommentar(String lieferant10Kommentar) {
        this.lieferant10Kommentar = lieferant10Kommentar;
    }

    public String getLieferant10Kommentar() {
        return lieferant10Kommentar;
    }

    public void setLieferant11Kommentar(String lieferant11Kommentar) {
        this.lieferant11Kommentar = lieferant11Kommentar;
    }

    public String getLieferant11Kommentar() {
        return lieferant11Kommentar;
    }

    public void setLieferant12Kommentar(String lieferant12Kommentar) {
        this.lieferant12Kommentar = lieferant12Kommentar;
    }

    public String getLieferant12Kommentar() {
        return lieferant12Kommentar;
    }

    public void setLieferant13Kommentar(String lieferant13Kommentar) {
        this.lieferant13Kommentar = lieferant13Kommentar;
    }

    public String getLieferant13Kommentar() {
        return lieferant13Kommentar;
    }

    public void setLieferant14Kommentar(String lieferant14Kommentar) {
        this.lieferant14Kommentar = lieferant14Kommentar;
    }

    public String getLieferant14Kommentar() {
        return lieferant14Kommentar;
    }

    public void setLieferant15Kommentar(String lieferant15Kommentar) {
        this.lieferant15Kommentar = lieferant15Kommentar;
    }

    public String getLieferant15Kommentar() {
        return lieferant15Kommentar;
    }

    public void setLieferant16Kommentar(String lieferant16Kommentar) {
        this.lieferant16Kommentar = lieferant16Kommentar;
    }

    public String getLieferant16Kommentar() {
        return lieferant16Kommentar;
    }

    public void setLieferant17Kommentar(String lieferant17Kommentar) {
        this.lieferant17Kommentar = lieferant17Kommentar;
    }

    public String getLieferant17Kommentar() {
        return lieferant17Kommentar;
    }

    public void setLieferant18Kommentar(String lieferant18Kommentar) {
        this.lieferant18Kommentar = lieferant18Kommentar;
    }

    public String getLieferant18Kommentar() {
        return lieferant18Kommentar;
    }

    public void setLieferant19Kommentar(String lieferant19Kommentar) {
        this.lieferant19Kommentar = lieferant19Kommentar;
    }

    public String getLieferant19Kommentar() {
        return lieferant19Kommentar;
    }

    public void setLieferant20Kommentar(String lieferant20Kommentar) {
        this.lieferant20Kommentar = lieferant20Kommentar;
    }

    public String getLieferant20Kommentar() {
        return lieferant20Kommentar;
    }

    public void setBesuchsvermerk(String besuchsvermerk) {
        this.besuchsvermerk = besuchsvermerk;
    }

    public String getBesuchsvermerk() {
        return besuchsvermerk;
    }

    public String getNeu_sprachcode() {
        return neu_sprachcode;
    }

    public void setNeu_sprachcode(String neu_sprachcode) {
        this.neu_sprachcode = neu_sprachcode;
    }

    public String getNeu_plz() {
        return neu_plz;
    }

    public void setNeu_plz(String neu_plz) {
        this.neu_plz = neu_plz;
    }

    public String getNeu_postfach() {
        return neu_postfach;
    }

    public void setNeu_postfach(String neu_postfach) {
        this.neu_postfach = neu_postfach;
    }

    public String getNeu_ansprechpartner() {
        return neu_ansprechpartner;
    }

    public void setNeu_ansprechpartner(String neu_ansprechpartner) {
        this.neu_ansprechpartner = neu_ansprechpartner;
    }

    public String getNeu_telefon() {
        return neu_telefon;
    }

    public void setNeu_telefon(String neu_telefon) {
        this.neu_telefon = neu_telefon;
    }

    public String getNeu_mobil() {
        return neu_mobil;
    }

    public void setNeu_mobil(String neu_mobil) {
        this.neu_mobil = neu_mobil;
    }

    public String getNeu_fax() {
        return neu_fax;
    }

    public void setNeu_fax(String neu_fax) {
        this.neu_fax = neu_fax;
    }

    public String getNeu_mitarbeiternummer() {
        return neu_mitarbeiternummer;
    }

    public void setNeu_mitarbeiternummer(String neu_mitarbeiternummer) {
        this.neu_mitarbeiternummer = neu_mitarbeiternummer;
    }

    public String getNeu_nameBank() {
        return neu_nameBank;
    }

    public void setNeu_nameBank(String neu_nameBank) {
        this.neu_nameBank = neu_nameBank;
    }

    public String getNeu_iban() {
        return neu_iban;
    }

    public void setNeu_iban(String neu_iban) {
        this.neu_iban = neu_iban;
    }

    public String getNeu_einkaufsverband() {
        return neu_einkaufsverband;
    }

    public void setNeu_einkaufsverband(String neu_einkaufsverband) {
        this.neu_einkaufsverband = neu_einkaufsverband;
    }

    public String getNeu_ustCode() {
        return neu_ustCode;
    }

    public void setNeu_ustCode(String neu_ustCode) {
        this.neu_ustCode = neu_ustCode;
    }

    /**
     * Accessors for lieferant21Kommentar to lieferant40Kommentar follow the neu_ accessors rather
     * than the first twenty, with the same plain get and set behavior.
     */
    public String getLieferant21Kommentar() {
        return lieferant21Kommentar;
    }

    public void setLieferant21Kommentar(String lieferant21Kommentar) {
        this.lieferant21Kommentar = lieferant21Kommentar;
    }

    public String getLieferant22Kommentar() {
        return lieferant22Kommentar;
    }

    public void setLieferant22Kommentar(String lieferant22Kommentar) {
        this.lieferant22Kommentar = lieferant22Kommentar;
    }

    public String getLieferant23Kommentar() {
        return lieferant23Kommentar;
    }

    public void setLieferant23Kommentar(String lieferant23Kommentar) {
        this.lieferant23Kommentar = lieferant23Kommentar;
    }

    public String getLieferant24Kommentar() {
        return lieferant24Kommentar;
    }

    public void setLieferant24Kommentar(String lieferant24Kommentar) {
        this.lieferant24Kommentar = lieferant24Kommentar;
    }

    public String getLieferant25Kommentar() {
        return lieferant25Kommentar;
    }

    public void setLieferant25Kommentar(String lieferant25Kommentar) {
        this.lieferant25Kommentar = lieferant25Kommentar;
    }

    public String getLieferant26Kommentar() {
        return lieferant26Kommentar;
    }

    public void setLieferant26Kommentar(String lieferant26Kommentar) {
        this.lieferant26Kommentar = lieferant26Kommentar;
    }

    public String getLieferant27Kommentar() {
        return lieferant27Kommentar;
    }

    public void setLieferant27Kommentar(String lieferant27Kommentar) {
        this.lieferant27Kommentar = lieferant27Kommentar;
    }

    public String getLieferant28Kommentar() {
        return lieferant28Kommentar;
    }

    public void setLieferant28Kommentar(String lieferant28Kommentar) {
        this.lieferant28Kommentar = lieferant28Kommentar;
    }

    public String getLieferant29Kommentar() {
        return lieferant29Kommentar;
    }

    public void setLieferant29Kommentar(String lieferant29Kommentar) {
        this.lieferant29Kommentar = lieferant29Kommentar;
    }

    public String getLieferant30Kommentar() {
        return lieferant30Kommentar;
    }

    public void setLieferant30Kommentar(String lieferant30Kommentar) {
        this.lieferant30Kommentar = lieferant30Kommentar;
    }

    public String getLieferant31Kommentar() {
        return lieferant31Kommentar;
    }

    public void setLieferant31Kommentar(String lieferant31Kommentar) {
        this.lieferant31Kommentar = lieferant31Kommentar;
    }

    public String getLieferant32Kommentar() {
        return lieferant32Kommentar;
    }

    public void setLieferant32Kommentar(String lieferant32Kommentar) {
        this.lieferant32Kommentar = lieferant32Kommentar;
    }

    public String getLieferant33Kommentar() {
        return lieferant33Kommentar;
    }

    public void setLieferant33Kommentar(String lieferant33Kommentar) {
        this.lieferant33Kommentar = lieferant33Kommentar;
    }

    public String getLieferant34Kommentar() {
        return lieferant34Kommentar;
    }

    public void setLieferant34Kommentar(String lieferant34Kommentar) {
        this.lieferant34Kommentar = lieferant34Kommentar;
    }

    public String getLieferant35Kommentar() {
        return lieferant35Kommentar;
    }

    public void setLieferant35Kommentar(String lieferant35Kommentar) {
        this.lieferant35Kommentar = lieferant35Kommentar;
    }

    public String getLieferant36Kommentar() {
        return lieferant36Kommentar;
    }

    public void setLieferant36Kommentar(String lieferant36Kommentar) {
        this.lieferant36Kommentar = lieferant36Kommentar;
    }

    public String getLieferant37Kommentar() {
        return lieferant37Kommentar;
    }

    public void setLieferant37Kommentar(String lieferant37Kommentar) {
        this.lieferant37Kommentar = lieferant37Kommentar;
    }

    public String getLieferant38Kommentar() {
        return lieferant38Kommentar;
    }

    public void setLieferant38Kommentar(String lieferant38Kommentar) {
        this.lieferant38Kommentar = lieferant38Kommentar;
    }

    public String getLieferant39Kommentar() {
        return lieferant39Kommentar;
    }

    public void setLieferant39Kommentar(String lieferant39Kommentar) {
        this.lieferant39Kommentar = lieferant39Kommentar;
    }

    public String getLieferant40Kommentar() {
        return lieferant40Kommentar;
    }

    public void setLieferant40Kommentar(String lieferant40Kommentar) {
        this.lieferant40Kommentar = lieferant40Kommentar;
    }

    /**
     * Null is accepted, as the annotation states, and stored as given.
     */
    public void setSum(@Nullable BigDecimal sum) {
        this.sum = sum;
    }

    /**
     * Prints only belegart, kundennummer, mitarbeiternummer, erfasstAmDatum and the two capture
     * times, the latter in Date.toString form. Null columns appear as the text null. It never
     * touches positionen, so it does not trigger lazy loading.
     */
    @Override
    public String toString() {
        return "Order{" +
                "belegart='" + belegart + '\'' +
                ", kundennummer='" + kundennummer + '\'' +
                ", mitarbeiternummer='" + mitarbeiternummer + '\'' +
                ", erfasstVonZeit=" + erfasstVonZeit +
                ", erfasstAmDatum='" + erfasstAmDatum + '\'' +
                ", erfasstBisZeit=" + erfasstBisZeit +
                '}';
    }
}
