/*
 * Shows any uncaught throwable as a modal dialog with its simple class name and message.
 */
package belsaro;

import javax.swing.JOptionPane;

public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        JOptionPane.showMessageDialog(null, "Kritischer Fehler: " + e.getClass().getSimpleName() + " - " + e.getMessage());
    }
}
