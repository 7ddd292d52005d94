/*
 * Shows the devices from IDeviceDao in a read-only table and lets the user add, edit and remove
 * them through modal prompts. Each change takes the same path: a handler picks or creates a
 * Device, editDevice copies the form values into it, save or delete calls the DAO, and reload
 * replaces the table's list with a fresh getAll. The list held by DeviceTableModel is the state
 * the handlers share: getSelectedDevice maps the selected row into it, and onAddPressed counts its
 * rows against the licence limit. The text above the table is built once from RPCopyProtection
 * when the dialog is created.
 */
package belsaro.ui.windows;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;

/**
 * Lists the devices registered in the database and lets the user add, edit and remove them.
 * Registered devices are the ones the server accepts when the licence (schema 2 and later) does
 * not accept all devices; such a licence also limits how many devices can be registered.
 */
public class ManageDevicesWindow extends JDialog {

    private IDeviceDao deviceDao;
    private RPCopyProtection rpCopyProtection;
    /**
     * Holds the devices of the last reload, so selection lookups and the licence limit count in
     * onAddPressed both reflect the store as it was at that reload.
     */
    private DeviceTableModel tableModel = new DeviceTableModel();
    private JTable table = new JTable(tableModel);

    public ManageDevicesWindow(Frame parent, IDeviceDao deviceDao, RPCopyProtection rpCopyProtection) {
        super(parent, "Geräteverwaltung");
        this.deviceDao = deviceDao;
        this.rpCopyProtection = rpCopyProtection;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Single selection, because getSelectedDevice and the edit and remove handlers work on one
        // device only.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JButton addButton = new JButton("Hinzufügen...");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onAddPressed();
            }
        });
        JButton editButton = new JButton("Bearbeiten...");
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onEditPressed();
            }
        });
        JButton removeButton = new JButton("Entfernen");
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onRemovePressed();
            }
        });
        JButton closeButton = new JButton("Schliessen");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(closeButton);

        JPanel contentPane = new JPanel(new BorderLayout(0, 10));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The licence text is computed once here and is not refreshed while the dialog stays open.
        contentPane.add(new JLabel(describeLicence()), BorderLayout.NORTH);
        contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);

        // Fills the table before the dialog is sized; if loading fails, an error is shown and the
        // table stays empty.
        reload();
        setSize(760, 420);
        setLocationRelativeTo(parent);
    }

    /**
     * What the licence decides about devices, read as DeviceAuthenticator reads it.
     */
    private String describeLicence() {
        Optional<License> license = rpCopyProtection.getLicense();
        if (!license.isPresent()) {
            return "Ohne gültige Lizenz nimmt der Server keine Geräte an.";
        } else if (rpCopyProtection.licenseAcceptsAllDevices()) {
            return "Ihre Lizenz lässt alle Geräte zu.";
        } else if (license.get().getLicenseSchemaVersion() >= 2) {
            // For example, an allowed count of 5 gives "Ihre Lizenz erlaubt 5 Geräte."
            return "Ihre Lizenz erlaubt " + license.get().getAllowedDeviceCount() + " Geräte. Der Server nimmt die hier eingetragenen Geräte an.";
        } else {
            // Schema 1 licences name their devices themselves, e.g. identifiers A and B give "A,
            // B".
            return "Der Server nimmt die Geräte aus Ihrer Lizenz an: " + Joiner.on(", ").join(license.get().getAllDeviceIdentifiers());
        }
    }

    private void reload() {
        try {
            // Replaces the whole list; when getAll fails, the previous list stays in the table.
            tableModel.setDevices(deviceDao.getAll());
        } catch (OperationFailedException e) {
            showError("Die Geräte konnten nicht geladen werden.");
        }
    }

    private void onAddPressed() {
        Optional<License> license = rpCopyProtection.getLicense();
        // The same conditions under which describeLicence reports a device count. With an allowed
        // count of 5, a table with 5 rows refuses a new device and one with 4 rows lets the form
        // open; the count is the row count from the last reload.
        if (license.isPresent() && !rpCopyProtection.licenseAcceptsAllDevices()
                && license.get().getLicenseSchemaVersion() >= 2
                && tableModel.getRowCount() >= license.get().getAllowedDeviceCount()) {
            showError("Ihre Lizenz erlaubt höchstens " + license.get().getAllowedDeviceCount() + " Geräte.");
            return;
        }
        // The new device reaches the DAO only if the form is confirmed with valid values.
        Device device = new Device();
        if (editDevice(device, "Gerät hinzufügen")) {
            save(device);
        }
    }

    private void onEditPressed() {
        Device device = getSelectedDevice();
        // A null device has already been reported by getSelectedDevice, so nothing more is shown
        // here.
        if (device != null && editDevice(device, "Gerät bearbeiten")) {
            save(device);
        }
    }

    private void onRemovePressed() {
        Device device = getSelectedDevice();
        if (device == null) {
            return;
        }
        // The device is named by its Gerätenummer, the only value editDevice requires.
        int answer = JOptionPane.showConfirmDialog(this, "Wollen Sie das Gerät " + device.getGeraeteNrStart() + " wirklich entfernen?",
                "Gerät entfernen", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            try {
                deviceDao.delete(device);
            } catch (OperationFailedException e) {
                showError("Das Gerät konnte nicht entfernt werden.");
            }
            // Reloads even after a failed delete, so the table again matches what the store holds.
            reload();
        }
    }

    private Device getSelectedDevice() {
        int row = table.getSelectedRow();
        // With no selected row, the message is shown here and callers only need to check for null.
        if (row < 0) {
            showError("Bitte wählen Sie ein Gerät aus.");
            return null;
        }
        // Maps the view row to the model index, which equals the view row as long as the table has
        // no sorter.
        return tableModel.devices.get(table.convertRowIndexToModel(row));
    }

    /**
     * Asks for the device's values until they are valid or the user cancels.
     * @return <code>true</code> if the values were taken over into the device
     */
    private boolean editDevice(Device device, String title) {
        JTextField geraeteNrField = new JTextField(device.getGeraeteNrStart(), 20);
        JTextField mitarbeiterNrField = new JTextField(device.getMitarbeiterNr(), 20);
        JTextField zusaetzlicheMitarbeiterField = new JTextField(device.getZusaetzlicheMitarbeiter(), 20);
        JCheckBox nurMitarbeiterBezogenCheckbox = new JCheckBox("Nur mitarbeiterbezogene Daten übertragen",
                device.nurMitarbeiterBezogeneDatenTransferieren());

        // Two columns and as many rows as needed; the empty label at 191 keeps the checkbox in the
        // right-hand column.
        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 10));
        panel.add(new JLabel("Gerätenummer (erste 10 Zeichen)"));
        panel.add(geraeteNrField);
        panel.add(new JLabel("Mitarbeiternummer"));
        panel.add(mitarbeiterNrField);
        panel.add(new JLabel("Zusätzliche Mitarbeiter (mit Komma getrennt)"));
        panel.add(zusaetzlicheMitarbeiterField);
        panel.add(new JLabel());
        panel.add(nurMitarbeiterBezogenCheckbox);

        // The same panel is shown again after an error, so the values already typed stay in the
        // fields.
        while (true) {
            int answer = JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer != JOptionPane.OK_OPTION) {
                return false;
            }
            // Only the Gerätenummer is required; the other fields may stay blank and become null.
            if (geraeteNrField.getText().trim().isEmpty()) {
                showError("Bitte geben Sie eine Gerätenummer ein.");
                continue;
            }
            // The device is changed only after validation, so cancelling leaves even an existing
            // device untouched.
            device.setGeraeteNrStart(geraeteNrField.getText().trim());
            device.setMitarbeiterNr(emptyToNull(mitarbeiterNrField.getText()));
            device.setZusaetzlicheMitarbeiter(emptyToNull(zusaetzlicheMitarbeiterField.getText()));
            device.setNurMitarbeiterBezogeneDatenTransferieren(nurMitarbeiterBezogenCheckbox.isSelected());
            return true;
        }
    }

    private static String emptyToNull(String value) {
        // Blank input becomes null, other input is trimmed: "   " gives null, " 12 " gives "12".
        return value.trim().isEmpty() ? null : value.trim();
    }

    private void save(Device device) {
        try {
            deviceDao.save(device);
        } catch (OperationFailedException e) {
            showError("Das Gerät konnte nicht gespeichert werden.");
        }
        // Reloads after a failed save as well; the fresh list from getAll replaces the device
        // objects the form has just changed.
        reload();
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Read-only, since AbstractTableModel reports every cell as not editable and this model does
     * not override that.
     */
    private static class DeviceTableModel extends AbstractTableModel {
        private static final String[] COLUMNS = {"Gerätenummer", "Mitarbeiternummer", "Zusätzliche Mitarbeiter",
                "Nur mitarbeiterbezogene Daten", "Letzter Kontakt"};

        private List<Device> devices = new ArrayList<>();

        void setDevices(List<Device> devices) {
            // Takes over the given list without copying it and tells the table to redraw every
            // row.
            this.devices = devices;
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return devices.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Column 3 reports Boolean, so JTable shows the flag as a checkbox instead of the text
            // true or false.
            return column == 3 ? Boolean.class : String.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            Device device = devices.get(row);
            switch (column) {
                case 0:
                    return device.getGeraeteNrStart();
                case 1:
                    return device.getMitarbeiterNr();
                case 2:
                    return device.getZusaetzlicheMitarbeiter();
                case 3:
                    return device.nurMitarbeiterBezogeneDatenTransferieren();
                default:
                    // Column 4, the last contact; a device without contact shows an empty cell,
                    // and each call makes its own formatter.
                    return device.getLetzterKontakt() == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(device.getLetzterKontakt());
            }
        }
    }
}
