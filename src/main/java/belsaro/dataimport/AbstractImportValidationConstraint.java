package belsaro.dataimport;

import com.google.common.base.Converter;
import com.google.common.base.Splitter;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstrakte Oberklasse fuer alle ImportValidationConstraints
 *
 */
public abstract class AbstractImportValidationConstraint implements
        ImportValidationConstraint {

    /**
     * Generiert aus dem Ergebnis eines Group_Concat-SQL-Aufrufs
     * eine (optional sortierte) Liste von LineIdPairs
     *
     * @param linesCsv Zu parsende Liste von Zeilennummern, die durch ',' getrennt sind
     * @param idsCsv   Zu parsende Liste der Id, die in den Zeilen liegen
     * @param orderAsc Ob eine aufsteigende Sortierung erfolgen soll
     * @return LineIdPair-Liste
     */
    protected static List<LineIdPair> generateSortedLineIdPairsFromGroupConcatResults
    (String linesCsv, String idsCsv, boolean orderAsc) {
        // Lines and ids are paired by position. If idsCsv has fewer entries, next() throws
        // NoSuchElementException; extra ids are ignored. An empty or non-numeric entry makes the
        // converter throw NumberFormatException.
        Splitter splitter = Splitter.on(',');
        Iterable<String> splitLines = splitter.split(linesCsv);
        Iterable<String> splitIds = splitter.split(idsCsv);

        List<LineIdPair> result = new ArrayList<>();

        Converter<String, Integer> converter = Ints.stringConverter();

        Iterator<String> lineIterator = splitLines.iterator();
        Iterator<String> idIterator = splitIds.iterator();

        while (lineIterator.hasNext()) {
            String line = lineIterator.next();
            String id = idIterator.next();
            result.add(new LineIdPair(converter.convert(line), converter.convert(id)));
        }

        if (orderAsc) {
            Collections.sort(result);
        }

        return result;
    }
}
