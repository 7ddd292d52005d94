/*
 * Routes Swing's three DocumentListener callbacks to one abstract onTextUpdated, so a subclass
 * handles insertions, removals and attribute changes in a text component's document the same way
 * without looking at the event.
 */
package belsaro.utils;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SimpleDocumentListener implements DocumentListener {

    public abstract void onTextUpdated();

    @Override
    public void insertUpdate(DocumentEvent e) {
        onTextUpdated();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        onTextUpdated();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        onTextUpdated();
    }

}
