/*
 * Swing dialog that edits the employee store through EmployeeAccess. The constructor loads every
 * employee into the list on the left and starts with an empty form. Selecting an entry calls
 * showEmployee, which fills the form and records the shown employee in the field employee; "Neu"
 * clears the selection and the form, so the next save creates a record. save checks that the
 * number is filled in and not used by another employee, copies the form and permissions into the
 * employee, stamps the change time and writes the whole store with EmployeeAccess.saveStore().
 */
package rp.settings.employee.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;
import rp.settings.employee.model.Permission;

/**
 * Lists the employees of the employee store and edits their number, token, login, personal
 * details and the permissions the server reads. "Speichern" writes the store.
 */
public class RPEmployeeSettings extends JDialog {

	/**
	 * Yes/no permissions: type and label.
	 */
	private static final String[][] GRANT_PERMISSIONS = {
			{"Kunden_Vertreterbezogen", "Kunden: nur die eigenen (vertreterbezogen)"},
			{"Kunden_Alle", "Kunden: alle"},
			{"EK_national_aktuell", "EK national"},
			{"Preise_Retail_EK_aktuell", "Preise Retail EK"},
			{"Preise_USA_EK_aktuell", "Preise USA EK"},
			{"Preise_GB_EK_Pfund_aktuell", "Preise GB EK (Pfund)"},
			{"Preise_Kanada_EK_Can_aktuell", "Preise Kanada EK (Can)"}};
	/**
	 * Permissions holding a list of codes: type and label.
	 */
	private static final String[][] CODE_PERMISSIONS = {
			{"Kunden_Laenderkennzeichen", "Kunden: Länderkennzeichen (mit Komma getrennt)"},
			{"Kunden_Typ", "Kunden: Kundentypen (mit Komma getrennt)"}};
	/**
	 * The one permission holding a single free value instead of a yes/no flag or a code list.
	 */
	private static final String VALUE_PERMISSION = "Standard_Price";

	/**
	 * Holds the Employee objects loaded once in the constructor; save appends newly created ones,
	 * and nothing reloads it from the store.
	 */
	private DefaultListModel<Employee> listModel = new DefaultListModel<>();
	private JList<Employee> employeeList = new JList<>(listModel);
	/**
	 * The employee shown in the form, <code>null</code> for a new one.
	 */
	private Employee employee;

	private JTextField tNumber = new JTextField(20);
	private JTextField tToken = new JTextField(20);
	private JTextField tUsername = new JTextField(20);
	private JTextField tPassword = new JTextField(20);
	private JTextField tFirstname = new JTextField(20);
	private JTextField tSurname = new JTextField(20);
	private JTextField tPhone = new JTextField(20);
	private JTextField tEmail = new JTextField(20);
	private JTextField tStreet = new JTextField(20);
	private JTextField tZipCode = new JTextField(20);
	private JTextField tCity = new JTextField(20);
	/**
	 * Checkboxes keyed by permission type. LinkedHashMap keeps GRANT_PERMISSIONS order, so
	 * showEmployee and save walk them in form order.
	 */
	private Map<String, JCheckBox> grantCheckboxes = new LinkedHashMap<>();
	/**
	 * Text fields for the code-list permissions, keyed by type in CODE_PERMISSIONS order.
	 */
	private Map<String, JTextField> codeFields = new LinkedHashMap<>();
	private JTextField tStandardPrice = new JTextField(20);

	public RPEmployeeSettings(Frame parent) {
		super(parent, "Mitarbeiter");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		employeeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Renders each entry as "number firstname surname", with null parts as empty text, so an
		// employee with number 10 and no names shows as "10" plus two spaces.
		employeeList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Employee e = (Employee) value;
				String text = nullToEmpty(e.getNumber()) + " " + nullToEmpty(e.getPersonalDetails().getFirstname()) + " "
						+ nullToEmpty(e.getPersonalDetails().getSurname());
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		employeeList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips events fired while the selection is still changing, and the null selection
				// left by "Neu", whose handler empties the form itself.
				if (!e.getValueIsAdjusting() && employeeList.getSelectedValue() != null) {
					showEmployee(employeeList.getSelectedValue());
				}
			}
		});
		JScrollPane listScrollPane = new JScrollPane(employeeList);
		listScrollPane.setPreferredSize(new Dimension(200, 300));

		// Zero rows means any number of rows; with two columns every label lands left of its
		// field.
		JPanel form = new JPanel(new GridLayout(0, 2, 10, 4));
		addRow(form, "Mitarbeiternummer", tNumber);
		addRow(form, "Token", tToken);
		addRow(form, "Benutzername", tUsername);
		addRow(form, "Passwort", tPassword);
		addRow(form, "Vorname", tFirstname);
		addRow(form, "Nachname", tSurname);
		addRow(form, "Telefon", tPhone);
		addRow(form, "Email", tEmail);
		addRow(form, "Straße", tStreet);
		addRow(form, "PLZ", tZipCode);
		addRow(form, "Ort", tCity);
		for (String[] permission : GRANT_PERMISSIONS) {
			JCheckBox checkbox = new JCheckBox(permission[1]);
			grantCheckboxes.put(permission[0], checkbox);
			// Compared by identity with the first array row, so only the first checkbox gets the
			// "Rechte" label; the others get an empty label that keeps the two-column grid
			// aligned.
			form.add(new JLabel(permission == GRANT_PERMISSIONS[0] ? "Rechte" : ""));
			form.add(checkbox);
		}
		for (String[] permission : CODE_PERMISSIONS) {
			JTextField field = new JTextField(20);
			codeFields.put(permission[0], field);
			addRow(form, permission[1], field);
		}
		addRow(form, "Standardpreis", tStandardPrice);

		JButton newButton = new JButton("Neu");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the list first so no entry still looks selected while the form holds a
				// new employee; the listener ignores the resulting null selection.
				employeeList.clearSelection();
				showEmployee(null);
			}
		});
		JButton saveButton = new JButton("Speichern");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JButton closeButton = new JButton("Schliessen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(newButton);
		buttonPane.add(saveButton);
		buttonPane.add(closeButton);

		JPanel contentPane = new JPanel(new BorderLayout(10, 10));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPane.add(listScrollPane, BorderLayout.WEST);
		contentPane.add(form, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		setContentPane(contentPane);

		for (Employee e : EmployeeAccess.getEmployees()) {
			listModel.addElement(e);
		}
		// Opens in new-employee mode with an empty form.
		showEmployee(null);
		setLocationRelativeTo(parent);
	}

	private static void addRow(JPanel form, String label, JTextField field) {
		form.add(new JLabel(label));
		form.add(field);
	}

	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Fills the form from the employee, or empties it for a new one.
	 */
	private void showEmployee(Employee e) {
		// The recorded employee decides in save whether to update it or create a new one.
		employee = e;
		tNumber.setText(e == null ? "" : nullToEmpty(e.getNumber()));
		tToken.setText(e == null ? "" : nullToEmpty(e.getToken()));
		tUsername.setText(e == null ? "" : nullToEmpty(e.getLogin().getUsername()));
		tPassword.setText(e == null ? "" : nullToEmpty(e.getLogin().getPassword()));
		tFirstname.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getFirstname()));
		tSurname.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getSurname()));
		tPhone.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getPhone()));
		tEmail.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getEmail()));
		tStreet.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getAddress_street()));
		tZipCode.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getAddress_zip_code()));
		tCity.setText(e == null ? "" : nullToEmpty(e.getPersonalDetails().getAddress_city()));
		for (Map.Entry<String, JCheckBox> entry : grantCheckboxes.entrySet()) {
			Permission p = e == null ? null : e.getPermission(entry.getKey());
			// Unchecked when the employee lacks the permission or has it with granted false.
			entry.getValue().setSelected(p != null && p.isGranted());
		}
		for (Map.Entry<String, JTextField> entry : codeFields.entrySet()) {
			Permission p = e == null ? null : e.getPermission(entry.getKey());
			// Codes are joined with ", ", e.g. the codes DE and AT become "DE, AT"; save splits
			// them back on commas.
			entry.getValue().setText(p == null ? "" : String.join(", ", p.getCodes()));
		}
		Permission p = e == null ? null : e.getPermission(VALUE_PERMISSION);
		tStandardPrice.setText(p == null ? "" : nullToEmpty(p.getValue()));
	}

	/**
	 * Takes the form into the shown (or a new) employee and writes the store. Permissions the
	 * employee does not have yet are only added when they are given.
	 */
	private void save() {
		String number = tNumber.getText().trim();
		if (number.isEmpty()) {
			showError("Bitte geben Sie eine Mitarbeiternummer ein.");
			return;
		}
		Employee sameNumber = EmployeeAccess.getEmployeeByNumber(number);
		// Compares ids because each lookup builds fresh Employee objects, so identity never
		// matches. Saving an employee with its own unchanged number passes; a new employee
		// (employee null) fails on any match.
		if (sameNumber != null && (employee == null || !sameNumber.getId().equals(employee.getId()))) {
			showError("Die Mitarbeiternummer " + number + " ist bereits vergeben.");
			return;
		}
		boolean isNew = employee == null;
		// The new id is one above the highest in use, e.g. ids 1, 2 and 5 give 6. createEmployee
		// appends the element to the document before any field is set.
		Employee e = isNew ? EmployeeAccess.createEmployee(EmployeeAccess.getLastEmployeeId()) : employee;
		e.setNumber(number);
		e.setToken(tToken.getText().trim());
		e.getLogin().setUsername(tUsername.getText().trim());
		// The password is the only field not trimmed, so leading or trailing spaces are kept.
		e.getLogin().setPassword(tPassword.getText());
		e.getPersonalDetails().setFirstname(tFirstname.getText().trim());
		e.getPersonalDetails().setSurname(tSurname.getText().trim());
		e.getPersonalDetails().setPhone(tPhone.getText().trim());
		e.getPersonalDetails().setEmail(tEmail.getText().trim());
		e.getPersonalDetails().setAddress_street(tStreet.getText().trim());
		e.getPersonalDetails().setAddress_zip_code(tZipCode.getText().trim());
		e.getPersonalDetails().setAddress_city(tCity.getText().trim());
		for (Map.Entry<String, JCheckBox> entry : grantCheckboxes.entrySet()) {
			// A permission is written only when checked or already present. An unchecked
			// permission the employee never had adds nothing, while an existing one is kept and
			// set to false rather than removed.
			if (entry.getValue().isSelected() || e.getPermission(entry.getKey()) != null) {
				e.setPermission(entry.getKey(), entry.getValue().isSelected());
			}
		}
		for (Map.Entry<String, JTextField> entry : codeFields.entrySet()) {
			ArrayList<String> codes = new ArrayList<>();
			// Splits on commas, trims and drops empty parts, e.g. " DE, ,AT " gives [DE, AT]. An
			// emptied field on an existing permission stores an empty list.
			for (String code : entry.getValue().getText().split(",")) {
				if (!code.trim().isEmpty()) {
					codes.add(code.trim());
				}
			}
			if (!codes.isEmpty() || e.getPermission(entry.getKey()) != null) {
				e.setPermission(entry.getKey(), codes);
			}
		}
		String standardPrice = tStandardPrice.getText().trim();
		// Same rule as for the other permissions: an empty price is only stored when the
		// permission already exists.
		if (!standardPrice.isEmpty() || e.getPermission(VALUE_PERMISSION) != null) {
			e.setPermission(VALUE_PERMISSION, standardPrice);
		}
		// Change time as day.month.year hours:minutes:seconds, taken at save time.
		e.setLast_change(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
		// Writes the whole in-memory document, including any changes made elsewhere and not yet
		// saved.
		EmployeeAccess.saveStore();

		if (isNew) {
			listModel.addElement(e);
		}
		// Selecting the saved entry fires the listener, which shows it and sets employee, so a
		// second save of a new record updates it instead of creating another.
		employeeList.setSelectedValue(e, true);
		// Repaints so an edited number or name shows in the list at once.
		employeeList.repaint();
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
	}
}
