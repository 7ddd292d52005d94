/*
 * Static helper that ties a keystroke to an action on a panel while its window has focus.
 */
package belsaro.ui;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SwingUtils {

    private SwingUtils() {
    }

    public static void addKeyboardAction(JPanel rootPanel, String name, KeyStroke keyStroke, AbstractAction command) {
        // The name links the input map entry to the action map entry, so reusing a name replaces
        // the earlier action.
        rootPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, name);
        rootPanel.getActionMap().put(name, command);
    }

}
