/*
 * Pairs an input file with the category of data it holds, so a queue of pending imports can carry
 * both together; the values are set once in the constructor and only read back through the
 * getters.
 */
package belsaro.dataimport.autoimport;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class QueueItem {

    public enum Category {
        ARTICLE_DATA,
        CUSTOMER_DATA,
        OPENPOS_DATA,       // Offenpostenliste (Unbezahlte Rechnungen)
        RUECK_DATA,         // Artikelrückmeldungsdaten (Bestandsdaten)
        PRICE_DATA,         // Preisdaten
        IG_PRICE_DATA,      // Preisgruppen Spalten
        IG_DISCOUNT_DATA,   // Preisgruppen Kundenrabatte
        VOLUMEOFSALES_DATA  // Umsatzanalysedaten
    }

    @NotNull
    private Category category;

    @NotNull
    private File file;

    /**
     * No null check happens here; the annotations only mark the contract for callers.
     */
    public QueueItem(@NotNull Category category, @NotNull File file) {
        this.category = category;
        this.file = file;
    }

    @NotNull
    public Category getCategory() {
        return category;
    }

    @NotNull
    public File getFile() {
        return file;
    }

}
