package belsaro.documents.pdf.impl;

import com.google.common.base.Strings;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

import rp.settings.employee.model.EmployeeAccess;

import belsaro.ApplicationPreferences;
import belsaro.database.HibernateUtil;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Article;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.database.exceptions.NoResultException;
import belsaro.documents.pdf.HtmlTemplatedPdfDocument;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.RabattUtils;

public abstract class AbstractPdfAuftrag extends HtmlTemplatedPdfDocument {

    /**
     * Model key for the VE column. onCreateModel always sets it to false as its last entry.
     */
    final protected static String MODELKEY_DISPLAYVE = "displayve";
    private Order order;
    private ICustomerDao customerDao;
    private IArticleDao articleDao;
    private ApplicationPreferences applicationPreferences;
    /**
     * Language code passed to PdfLanguageFile and to the multilingual description lookup. It stays
     * 0 unless the seven-argument constructor is used.
     */
    private int Sprachkennzeichen = 0;

    public AbstractPdfAuftrag(@NotNull String template, @NotNull Order order, @NotNull File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao) {
        super(template, outputFile);
        this.order = order;
        this.applicationPreferences = applicationPreferences;
        this.customerDao = customerDao;
        this.articleDao = articleDao;
        // Zusaetzliche Datein hinzufuegen
        Collection<TemplateFile> additionalFiles = new HashSet<>();
        // The signature is registered under the name sig.png inside the signaturen directory.
        // getSignatureFilePath looks it up by the same name, so both must match.
        additionalFiles.add(new TemplateFile("sig.png", new File("signaturen", order.getSignaturFile())));
        addAdditionalFiles(additionalFiles);
    }

    public AbstractPdfAuftrag(@NotNull String template, @NotNull Order order, @NotNull File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao, int Sprachkennzeichen) {
        super(template, outputFile);
        this.order = order;
        this.applicationPreferences = applicationPreferences;
        this.customerDao = customerDao;
        this.articleDao = articleDao;
        this.Sprachkennzeichen = Sprachkennzeichen;
        // Zusaetzliche Datein hinzufuegen
        Collection<TemplateFile> additionalFiles = new HashSet<>();
        // Same registration as in the other constructor, kept so the signature lookup by sig.png
        // still works.
        additionalFiles.add(new TemplateFile("sig.png", new File("signaturen", order.getSignaturFile())));
        addAdditionalFiles(additionalFiles);
    }

    @Override
    protected Map<String, Object> onCreateModel() {
        HashMap<String, Object> model = new HashMap<>();
        Session session = null;
        Order order = null;
        try {
            session = HibernateUtil.getSessionFactory().openSession();
            // Reloads the order in its own session so that its positions can be initialised. The
            // sum, customer, dates and header fields still come from the order given to the
            // constructor. Positions and the employee number come from this reloaded copy.
            order = session.load(Order.class, this.order.getId());
            // Manuelles Nachladen der positionen, da Lazy loading aktiv ist. So kann auf die Daten referenziert werden
            // auch wenn die Session ende ist.
            Hibernate.initialize(order.getPositionen());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The positions were already initialised while the session was open, so closing it
            // here does not cut off lazy access to them.
            if (session != null && session.isOpen()) {
                session.close();
            }
        }

        List<Position> positionen = order.getPositionen();
        PdfLanguageFile languageFile = new PdfLanguageFile();
        String[] language = languageFile.PdfLanguageFile(Sprachkennzeichen);

        // Dem Template die komplette summe mit auf den weg geben
        BigDecimal sum = this.order.getSum();
        model.put("sum", sum);

        // Belegrabatt
        String belegrabatt = getBelegrabatt();
        // Set only when getBelegrabatt returns a value. The three discount keys are then absent
        // from the model, so the template must cope with them missing. A comma decimal separator
        // is turned into a dot before parsing.
        if (Strings.nullToEmpty(belegrabatt).trim().length() > 0) {
            BigDecimal discount = new BigDecimal(belegrabatt.replace(",", "."));
            model.put("auftragsrabatt", calculateDiscountedAmount(sum, discount));
            model.put("auftragsrabattInProzent", discount);
            model.put("gesamtsumme", calculateTotalSum(sum, discount));
        }



        model.put("language", language);

        // Positionen, 0ter des arrays = 1te Position
        model.put("positionen", positionen);

        // Bestelldaten
        model.put("order", this.order);

        // Kundendaten
        model.put("customer", getCustomer());
        // Whether the customer is new is decided from the customer number alone, without the
        // loaded customer.
        model.put("neukunde", Customer.isNeukunde(this.order.getKundennummer()));

        // Lieferdatum als KW
        model.put("lieferKw", getLieferKw());

        // Summen fuer die einzelnen Positionen
        model.put("sums", calculatePartialSums(positionen));

        // Mitarbeiter anfuegen
        model.put("employee", EmployeeAccess.getEmployeeByNumber(order.getMitarbeiternummer()));

        // Artikelbezeichnungen zusammen mit dem Positionstext
        model.put("artikelbezeichnungen", collectArtBezWithPosText(positionen));

        // Signaturdateipfad holen
        model.put("sigfile", getSignatureFilePath());

        // VPEs der Artikel
        model.put("verpackungseinheiten", collectVerpackungseinheiten(positionen));

        // Footertext fuer den AB
        model.put("fusstext", applicationPreferences.getPrintAbFusstext());

        // Pfad zu den mediadaten für FD Auftraege
        model.put("mediaPath", applicationPreferences.getPrintWithPicturesPath());

        // Enthaelt die Artikelbilder fuer jede einzelne Position
        model.put("artikelBilder", collectArtikelbilder(positionen));

        // Rabattspalte anzeigen?
        model.put("showdiscountscolumn", doesOneOrMorePositionsContainADiscount(positionen));

        // Rabatte für Positionen
        model.put("positionsdiscounts", collectionPositionDiscounts(positionen));

        // Lieferantennummer für die Positionen
        model.put("lieferanten", collectionLieferantenNummern(positionen));

        // Lieferantennamen für die Positionen
        model.put("lieferantenNamen" , collectionLieferantenNamen(positionen));

        // In der map ist als key die Lieferantennummer gespeichert und als object eine liste an positionen
        model.put("positionenProLieferant", collectionPositionenProLieferant(positionen));

        model.put("disableCurrency", applicationPreferences.getPrefPrintDisableCurrency());
        model.put("disableSignature", applicationPreferences.getPrefDisableSignature());
        model.put("printSpecialPriceSign", applicationPreferences.getPrefPrintSpecialPriceSign());

        model.put("valutaDatum", this.order.getValutaDatum());
        model.put("valutaTage", this.order.getValutaTage());

        // Use VE Column = false
        model.put(MODELKEY_DISPLAYVE, false);
        System.out.println(model);
        return model;
    }

    private BigDecimal calculateTotalSum(BigDecimal sum, BigDecimal belegrabatt) {
        BigDecimal discount = calculateDiscountedAmount(sum, belegrabatt);
        return sum.subtract(discount);
    }

    private BigDecimal calculateDiscountedAmount(BigDecimal sum, BigDecimal belegrabatt) {
        // Divides the sum by 100 and then applies the percentage: a sum of 250 with 10 percent
        // gives 2.5 times 10, so 25. The divide has no scale or rounding mode, so it only works
        // when the quotient terminates.
        return sum.divide(new BigDecimal("100")).multiply(belegrabatt);
    }

    /**
     * Speichert die Rabatten in % fuer die einzelnen positionen
     */
    private Map<String, String> collectionPositionDiscounts(List<Position> positionen) {
        Map<String, String> result = new HashMap<>();
        for (Position position : positionen) {
            // Keyed by article number, so a later position with the same number replaces the
            // earlier entry.
            result.put(position.getArtikelnummer(), RabattUtils.convertRabattToPercent(position.getCustomPreis()));
        }
        return result;
    }

    private List<String> collectionLieferantenNummern(List<Position> positionen) {
        List<String> result = new ArrayList<>();
        for (Position position : positionen) {
            try {
                Article articleObject = articleDao.loadArticleByArtikelnummer(position.getArtikelnummer());
                String lieferantenNummer = articleObject.getLieferantenNummer();
                if(lieferantenNummer == null) {
                    // Same fallback key as in the other supplier collectors, so numbers, names and
                    // grouped positions line up in the template.
                    lieferantenNummer = "Kein Lieferant";
                }
                // Keeps each supplier number once, in order of first appearance. Positions whose
                // article lookup throws count as Kein Lieferant.
                Boolean exists = false;
                for(String nummer : result) {
                    if(nummer.equals(lieferantenNummer)) {
                        exists = true;
                    }
                }
                if(!exists) {
                    result.add(lieferantenNummer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!result.contains("Kein Lieferant")) {
                    result.add("Kein Lieferant");
                }
            }
        }

        return result;
    }

    private Map<String,String> collectionLieferantenNamen(List<Position> positionen) {
        Map<String,String> result = new HashMap<>();
        for (Position position : positionen) {
            try {
                Article articleObject = articleDao.loadArticleByArtikelnummer(position.getArtikelnummer());
                String lieferantenNummer = articleObject.getLieferantenNummer();
                String lieferantenName = articleObject.getLieferantenName();
                if(lieferantenNummer == null) {
                    lieferantenNummer = "Kein Lieferant";
                }
                if(lieferantenName == null) {
                    lieferantenName = "";
                }
                // Several positions from one supplier overwrite the same key with that supplier's
                // name.
                result.put(lieferantenNummer,lieferantenName);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!result.containsKey("Kein Lieferant")) {
                    result.put("Kein Lieferant", "");
                }
            }
        }
        return  result;
    }

    private Map<String,List<Position>> collectionPositionenProLieferant(List<Position> alleVorhandenenPositionen) {
        Map<String,List<Position>> result = new HashMap<>();
        for (Position position : alleVorhandenenPositionen) {
            try  {
                Article articleObject = articleDao.loadArticleByArtikelnummer(position.getArtikelnummer());
                String lieferantenNummer = articleObject.getLieferantenNummer();
                // Auf null prüfen. Falls null, auf Kein Lieferant setzen
                if (lieferantenNummer == null){
                    lieferantenNummer = "Kein Lieferant";
                }
                // Groups positions by supplier number and keeps the list order of the positions
                // within each group.
                List<Position> enthaltenePositionen = result.get(lieferantenNummer);
                if(enthaltenePositionen == null) {
                    enthaltenePositionen = new ArrayList<>();
                    // Auf Map schreiben mit richtiger LiefNr.
                    result.put(lieferantenNummer,enthaltenePositionen);
                }
                enthaltenePositionen.add(position);
            } catch (Exception ex) {
                ex.printStackTrace();
                List<Position> ohneLieferant = result.get("Kein Lieferant");
                if (ohneLieferant == null) {
                    ohneLieferant = new ArrayList<>();
                    result.put("Kein Lieferant", ohneLieferant);
                }
                ohneLieferant.add(position);
            }

        }


        return result;
    }

    private String getBelegrabatt() {
        // Prozentualen gesamtrabatt holen
        String belegrabatt = RabattUtils.convertRabattToPercent(order.getBelegrabatt());
        // Ueberpruefen ob der Rabatt nicht 0 oder null oder "" ist, denn dann
        // soll er nicht angezeigt werden
        if (Strings.nullToEmpty(belegrabatt).trim().length() == 0 || "0".equals(belegrabatt)) {
            belegrabatt = null;
        }
        return belegrabatt;
    }

    private boolean doesOneOrMorePositionsContainADiscount(List<Position> positionen) {
        boolean showDiscountsColumn = false;
        for (Position position : positionen) {
            String customPreis = position.getCustomPreis();
            // Wenn es mehr als 0 Stellen sind
            if (Strings.nullToEmpty(customPreis).trim().length() > 0 && !"0".equals(customPreis)) {
                showDiscountsColumn = true;
                break;
            }
        }
        return showDiscountsColumn;
    }

    private Map<String, String> collectVerpackungseinheiten(List<Position> positionen) {
        Map<String, String> result = new HashMap<>();
        for (Position position : positionen) {
            String artikelnummer = position.getArtikelnummer();
            // Positionen ohne Artikelnummer ueberspringen
            if (artikelnummer == null) {
                continue;
            }
            try {
                Article article = articleDao.loadArticleByArtikelnummer(artikelnummer);
                result.put(artikelnummer, String.valueOf(article.getVerpackungseinheit()));
            } catch (OperationFailedException | NoResultException e) {
                // Nichts machen. Wenn kein Artikel gefunden wird, so gibt es auch keine Verpackungseinheit
            }
        }
        return result;
    }

    private String getSignatureFilePath() {
        // Null when no file named sig.png was registered.
        File file = getFileForFilename("sig.png");
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Gibt die bezeichnungen der Artikel in der gewaehlten Sprache zurueck
     *
     * @return Map<String, String> Key: Artikelnummer; Value: Artikelbeschreibung
     */
    private Map<String, String> collectArtikelbezeichnungen(List<Position> positions) {
        try {
            List<String> artikelnummern = new ArrayList<>(positions.size());
            for (Position p : positions) {
                artikelnummern.add(p.getArtikelnummer());

            }

            return articleDao.loadDescriptionsMultiLan(artikelnummern,Sprachkennzeichen);
        } catch (OperationFailedException e) {
            return Collections.emptyMap();
        }
    }

    private Map<String, String> collectArtBezWithPosText(List<Position> positions) {
        try {
            List<String> artikelnummern = new ArrayList<>(positions.size());
            for (Position p : positions) {
                artikelnummern.add(p.getArtikelnummer());
            }
            Map<String, String> descriptions = articleDao.loadDescriptionsMultiLan(artikelnummern,Sprachkennzeichen);
            // Die Positionstexte generieren und mit der jeweils passenden Artikelbeschreibung zusammen fuegen
            Map<String, String> result = new HashMap<>(descriptions.size());
            // Only article numbers the DAO returned a description for get an entry. For a repeated
            // article number, the first matching position supplies the position text.
            for (String artikelnummer : descriptions.keySet()) {
                // Positionstext generieren
                Position position = null;
                for (Position pos : positions) {
                    if (artikelnummer.equals(pos.getArtikelnummer())) {
                        position = pos;
                        break;
                    }
                }
                String positionstext = position.getPositionstext();
                String artikelbeschreibung = descriptions.get(artikelnummer);
                String text = combineArtikelbeschreibungUndPositionstext(artikelbeschreibung, positionstext);
                result.put(artikelnummer, text);
            }
            return result;
        } catch (OperationFailedException e) {
            e.printStackTrace();
            return Collections.emptyMap();
        }
    }

    private Map<String, String> collectArtikelbilder(List<Position> positions) {
        try {
            Map<String, String> result = new HashMap<>(positions.size());
            for (Position p : positions) {
                // Artikel mit passender Artikelnummer laden
                Article articleObject = null;
                try {
                    articleObject = articleDao.loadArticleByArtikelnummer(p.getArtikelnummer());
                } catch (NoResultException e) {
                    result.put(p.getArtikelnummer(), "placeholder.png");
                    continue;
                }


                // Schauen ob es ein gueltiges Bild gibt.
                String artikelbilder = articleObject.getArtikelbild();
                if (artikelbilder == null || artikelbilder.length() == 0) {
                    result.put(p.getArtikelnummer(), "placeholder.png");
                    continue;
                }
                if (artikelbilder != null && artikelbilder.length() > 0) {
                    // Eventuell das JSON parsen:
                    JSONArray jsonArray = null;
                    try {
                        // The image field holds either a JSON array, where the first entry is
                        // used, or a plain file name. A plain file name fails to parse and falls
                        // through to the raw value.
                        jsonArray = new JSONArray(artikelbilder);
                    } catch (Exception ex) {
                        // ignore
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Nimm das erste Element aus der List
                        result.put(p.getArtikelnummer(), jsonArray.getString(0));
                    } else {
                        // Eventuell ist es ein string, z.B. artikel-bild.jpg
                        result.put(p.getArtikelnummer(), artikelbilder);
                    }
                }
            }
            return result;
        } catch (OperationFailedException e) {
            e.printStackTrace();
            return Collections.emptyMap();
        }
    }

    /**
     * Kombiniert Artikelbeschreibung und Positionstext zu einem 2 zeiligem String
     * Es zaehlen &lt;br/&gt; nicht mit zu den CHARAKTERS!!!
     *
     * @param artikelbeschreibung null erlaubt -> Zeile wird leer sein
     * @param positionstext       null erlaubt -> Zeile wird leer sein
     */
    private String combineArtikelbeschreibungUndPositionstext(String artikelbeschreibung, String positionstext) {
        int maxLineLength = 34;
        // leere und null Strings auf null setzen, damit sie uebersprungen werden
        String abs, postext;
        abs = Strings.emptyToNull(artikelbeschreibung);
        postext = Strings.emptyToNull(positionstext);

        // 4 Faelle: AB und PT; AB; PT; Leer
        // 1. Beide gekuerzt mit <br/> verbinden
        // 2. AB auf zwei Zeilen kuerzen
        // 3. PT auf zwei Zeilen kuerzen
        // 4. Es findet nichts verwendung, Platzhalter
        if (abs != null && postext != null) {
            // When both texts are present, each becomes one line of at most 34 characters plus an
            // ellipsis, so the cell always has exactly two lines.
            return truncateString(abs, maxLineLength) + "<br/>" + truncateString(postext, maxLineLength);
        } else if (abs != null) {
            // 2. Fall
            if (abs.length() <= maxLineLength) {
                return abs + "<br/>" + "&nbsp;";
            }
            return truncateString(abs, maxLineLength * 2);
        } else if (postext != null) {
            // 3. Fall
            if (postext.length() <= maxLineLength) {
                return postext + "<br/>" + "&nbsp;";
            }
            return truncateString(postext, maxLineLength * 2);
        } else {
            // 4. Fall
            return "&nbsp;" + "<br/>" + "&nbsp;";
        }
    }

    /**
     * Macht aus einem String Multiline (br html tag)
     * Zeilen umbruch bei maxLineLength characters
     * Mehr als 2 Zeilen werden abgeschnitten
     *
     * @return 2 Zeiler
     */
    static String convertToMultiline(String input, int maxLineLength) {
        // Input must not be null. Up to maxLineLength - 1 characters get a padding line. Exactly
        // maxLineLength characters give an empty second line. With 34 and 80 characters, the lines
        // are 0..34 and 34..68, and the rest is dropped.
        if (input.length() < maxLineLength) {
            return input + "<br/>" + "&nbsp;";
        }
        String line1 = input.substring(0, maxLineLength);
        String line2;
        if (input.length() > maxLineLength*2) {
            line2 = input.substring(maxLineLength, maxLineLength*2);
        } else {
            line2 = input.substring(maxLineLength, input.length());
        }

        return line1 + "<br/>" + line2;
    }

    private String truncateString(String input, int maxLength) {
        if (input.length() > maxLength) {
            // The ellipsis is appended after cutting, so the result can be one character longer
            // than maxLength.
            return input.substring(0, maxLength) + "\u2026";
        }
        return input;
    }

    /**
     * Berechnet die Teilsummen der Positionen bis zu einer gewissen Zeile
     *
     * @return Map mit Key 'index_'Zeile und der Teilsumme bis zu dieser Zeile als Wert
     */
    private Map<String, Double> calculatePartialSums(List<Position> positions) {
        double total = 0;
        Map<String, Double> result = new HashMap<>();
        // The keys run from index_1 to index_n, in step with the template's one-based rows. Prices
        // 10 and 5.5 give index_1 = 10.0 and index_2 = 15.5. The running total is a double, not a
        // BigDecimal.
        for (int i = 1; i <= positions.size(); i++) {
            Position p = positions.get(i - 1);
            total += p.getPreis();
            result.put("index_" + i, total);
        }
        return result;
    }

    private String getLieferKw() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            // Lieferdatum parsen
            Date date = dateFormat.parse(order.getLieferdatum());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Ladet und liefert das Customer Object
     *
     * @return Customer oder null wenn kein passendes Ergebnis
     */
    private Customer getCustomer() {
        // Returns null both when no customer matches and when loading fails.
        try {
            String kundennummer = order.getKundennummer();
            return customerDao.loadCustomerByKundennummer(kundennummer);
        } catch (OperationFailedException | NoResultException e) {
            return null;
        }
    }
}
