/*
 * Shows IGRabatt records from the IGRabatt DAO in a three-column table window, Code, Verkaufscode
 * and Zeilenrabatt, where every cell can be edited. The nested model loads the records into its
 * own list and formats Zeilenrabatt as a percentage. After each edit it writes the changed record
 * back with the DAO's update call, and a failed save shows the shared error dialog.
 */
package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IIGRabattDao;
import belsaro.database.data.IGRabatt;
import belsaro.exceptions.OperationFailedException;

public class IGRabattTableWindow extends TableWindow {
	@Inject
	public IGRabattTableWindow(@Assisted JFrame parent, ApplicationPreferences applicationPreferences, IIGRabattDao rabattDao) {
		super(parent, applicationPreferences, "Rabatte", new IGRabattTableModel(rabattDao));
	}
	
	private static class IGRabattTableModel extends AbstractTableWindowModel {
		private static final String[] columns = { "Code", "Verkaufscode", "Zeilenrabatt" };
		
		private IIGRabattDao rabattDao;
		/**
		 * Starts as an empty list, so the table has zero rows rather than a null list before the
		 * first load; after a failed load the previous list is kept.
		 */
		private List<IGRabatt> rabattList = Collections.<IGRabatt> emptyList();
		
		public IGRabattTableModel(IIGRabattDao rabattDao) {
			this.rabattDao = rabattDao;
		}
		
		@Override
		public void loadDataset() {
			try {
				// The DAO result is copied into a new ArrayList owned by the model.
				rabattList = new ArrayList<IGRabatt>(rabattDao.loadAll());
			} catch (OperationFailedException e) {
				JOptionPane.showMessageDialog(null, "Die Rabatte konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}		

		@Override
		public String getColumnTitle(int column) {
			return columns[column];
		}

		@Override
		public int getRowCount() {
			return rabattList.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			IGRabatt rabatt = rabattList.get(rowIndex);
			
			switch (columnIndex) {
			case 0:
				return formatString(rabatt.getCode());
			case 1:
				return formatString(rabatt.getVerkaufscode());
			case 2:
				return formatPercentage(rabatt.getZeilenrabatt());
				
			default:
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
				IGRabatt rabatt = rabattList.get(rowIndex);

				switch (columnIndex) {
				case 0:
					rabatt.setCode((String) value);
					break;
				case 1:
					rabatt.setVerkaufscode((String) value);
					break;
				case 2:
					// A failed percentage parse lands in the IllegalArgumentException catch, so
					// the DAO update is skipped.
					rabatt.setZeilenrabatt(parsePercentageOrShowError((String) value));
				default:
					super.setValueAt(value, rowIndex, columnIndex);
					break;
				}
				
				rabattDao.update(rabatt);
			} catch (IllegalArgumentException e) {
				// Value could not be parsed => nothing is saved
			} catch (OperationFailedException e) {
				showChangesCouldNotBeSavedErrorDialog();
			}
		}
	}
}
