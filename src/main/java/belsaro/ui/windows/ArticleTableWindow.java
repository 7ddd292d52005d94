/*
 * Shows all articles from the article DAO in an editable table window with sixty columns, and lets
 * the user add and delete articles. The window passes a nested table model to its base class. The
 * model loads the list from the DAO and maps each column index to one article field for display
 * and editing. It writes every accepted cell edit straight back through the DAO. New articles are
 * saved first and then put at the top of the model, while deletions take rows out of the model and
 * then delete the same article numbers in the database.
 */
package belsaro.ui.windows;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.data.Article;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;
import belsaro.ui.dialogs.NewArticleDialog;

public class ArticleTableWindow extends TableWindow {	
	/**
	 * Kept alongside the model's own reference so the button handlers can save and delete
	 * articles.
	 */
	private IArticleDao articleDao;
	
	@Inject
	public ArticleTableWindow(@Assisted JFrame parent, IArticleDao articleDao, ApplicationPreferences applicationPreferences) {
		// The base class receives the model it shows; this window later casts getModel() back to
		// ArticleTableModel, so the two must stay matched.
		super(parent, applicationPreferences, "Artikel", new ArticleTableModel(articleDao));
		this.articleDao = articleDao;
		
		// Both buttons are switched on with German labels; the delete call also passes a question
		// text to the base class.
		setNewItemButtonEnabled("Neuer Artikel…");
		setDeleteItemButtonEnabled("Ausgewählte Artikel löschen…", "Wollen Sie die ausgewählten Artikel wirklich löschen?");
	}

	@Override
	protected void onNewItemButtonPressed() {
		// The dialog hands the entered artikelnummer and rubrik to the listener, and no article is
		// created until it does.
		NewArticleDialog dlg = new NewArticleDialog(this, articleDao);
		dlg.setListener(new NewArticleDialog.NewArticleDialogListener() {
			@Override
			public void onNewArticleRequested(String artikelnummer, String rubrik) {
				// Besides the two entered values, only Preis1AbMenge and Verpackungseinheit are
				// preset, both to 1.
				Article article = new Article.Builder(artikelnummer, rubrik)
						.setPreis1AbMenge(1)
						.setVerpackungseinheit(1)
						.build();
				
				// Saving comes first, so a failed save shows the error dialog and adds no row to
				// the model.
				try {
					articleDao.saveArticle(article);
					((ArticleTableModel) getModel()).addEntry(0, article);
					// addEntry puts the article at the front of the list, so row 0 holds the new
					// article.
					scrollToIndex(0);
				} catch (OperationFailedException e) {
					TableWindow.showChangesCouldNotBeSavedErrorDialog();
				}
			}
		});
		dlg.showDialog();
	}
	
	@Override
	protected void onDeleteItemButtonPressed(int[] selectedRows) {
		// The model removal happens before the DAO call, so the table already lacks the rows when
		// a failure dialog appears; the article numbers of the removed articles form one batch
		// delete.
		try {
			ArticleTableModel model = (ArticleTableModel) getModel();
			List<String> affectedNumbers = new ArrayList<>(selectedRows.length);
			for (Article article : model.removeEntries(selectedRows))
				affectedNumbers.add(article.getArtikelnummer());
			
			articleDao.deleteArticlesByArtikelnummer(affectedNumbers);
		} catch (OperationFailedException | NoResultException e) {
			TableWindow.showChangesCouldNotBeSavedErrorDialog();
		}
	}
	
	
	/**
	 * Backs the article table with the loaded article list, one row per article and one column per
	 * entry in the columns array. The articles field stays null until loadDataset runs, so row and
	 * value calls need a load first.
	 */
	private static class ArticleTableModel extends AbstractTableWindowModel {
		private IArticleDao articleDao;
		private List<Article> articles;
		
		/**
		 * Titles in column-index order. getValueAt, setValueAt, getColumnClass and isCellEditable
		 * all address columns by these positions, and getColumnCount is this array's length, 60.
		 */
		private final String[] columns = {
				"Artikelnummer",							// Index 0
				"Barcode",
				"Bezeichnung deutsch",
				"Bezeichnung 2 deutsch",
				"Preis 1",
				"Preis 2",
				"Preis 3",
				"Preis 4",									// Index 7
				"Preis 1 AbMenge",
				"Preis 2 AbMenge",
				"Preis 3 AbMenge",
				"Preis 4 AbMenge",							// Index 11
				"Aktionspreis",
				"Aktion von",
				"Aktion bis",
				"Lagerbestand",								// Index 15
				"Bestelldatum 1",
				"Bestellmenge 1",
				"Bestelldatum 2",
				"Bestellmenge 2",
				"Bestelldatum 3",
				"Bestellmenge 3",
				"Rubrik",
				"Warengruppe",								// Index 23
				"Serien",
				"Status",									// Index 25
				"Statustext",
				"Ausführung",
				"Verpackungseinheit",
				"Barcode 2",
				"Aktionspreis 2",							// Index 30
				"Lagerbestand 2",
				"Bezeichnung englisch",
				"Bezeichnung 2 englisch",
				"Bezeichnung französisch",	
				"Bezeichnung 2 französisch",				// Index 35
				"Bezeichnung niederländisch",
				"Bezeichnung 2 niederländisch",
				"Bezeichnung 3",
				"Topseller",
				"Sonderangebot",							// Index 40
				"Neuheit",
				"UVP",
				"Umverpackung",
				"Bezeichnung spanisch",
				"Bezeichnung 2 spanisch",					// Index 45
				"Artikelkategorie 4",
				"Stücklistennummern",
				"Stückliste",
				"Farbartikel",
				"Gruppenkennzeichen",						// Index 50
				"Artikelrabattgruppe",
				"Artikelbild",
				"Farbnummer",
				"Grössennummer",
				"Matrixkennzeichen",						// Index 55
				"Artikelquerverweise",
				"Lieferanten Artikelnummer",
				"Lieferanten Name",
				"Lieferanten Nummer"						// Index 59
		};
		
		public ArticleTableModel(IArticleDao articleDao) {
			this.articleDao = articleDao;
		}

		/**
		 * The article goes to position 0 and row 0 is reported as inserted, which is the row the
		 * window scrolls to.
		 */
		public void addEntry(int index, Article article) {
			articles.add(0, article);
			fireTableRowsInserted(0, 0);
		}

		/**
		 * All entries are collected before anything is removed, so earlier removals cannot shift
		 * the later indices.
		 */
		public Collection<Article> removeEntries(int[] indices) {
			// Example: indices {1, 3} on [A, B, C, D] collect B and D, and the list becomes [A,
			// C].
			List<Article> removedEntries = new ArrayList<>(indices.length);
			for (int index : indices)
				removedEntries.add(articles.get(index));
			
			articles.removeAll(removedEntries);
			// The removed rows need not be adjacent, so the table and its sorter reload all rows.
			fireTableDataChanged();
			
			return removedEntries;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Article article = articles.get(rowIndex);
			
			// Most columns pass through the inherited format helpers by kind: text, price, plain
			// number or date. Columns 25 and 39 to 41, 48 and 49 return Status and BooleanYesNo
			// objects instead, matching the classes getColumnClass reports.
			switch (columnIndex) {
			case 0:
				return formatString(article.getArtikelnummer());
			case 1:
				return formatString(article.getBarcode());
			case 2:
				return formatString(article.getBezeichnung1deutsch());
			case 3:
				return formatString(article.getBezeichnung2deutsch());
			case 4:
				return formatPrice(article.getPreis1());
			case 5:
				return formatPrice(article.getPreis2());
			case 6:
				return formatPrice(article.getPreis3());
			case 7:
				return formatPrice(article.getPreis4());
			case 8:
				return formatNumber(article.getPreis1AbMenge());
			case 9:
				return formatNumber(article.getPreis2AbMenge());
			case 10:
				return formatNumber(article.getPreis3AbMenge());
			case 11:
				return formatNumber(article.getPreis4AbMenge());
			case 12:
				return formatPrice(article.getAktionspreis());
			case 13:
				return formatDate(article.getAktionVonDatum());
			case 14:
				return formatDate(article.getAktionBisDatum());
			case 15:
				return formatNumber(article.getLagerbestand());
			case 16:
				return formatString(article.getBestelldatum1());
			case 17:
				return formatNumber(article.getBestellmenge1());
			case 18:
				return formatString(article.getBestelldatum2());
			case 19:
				return formatNumber(article.getBestellmenge2());
			case 20:
				return formatString(article.getBestelldatum3());
			case 21:
				return formatNumber(article.getBestellmenge3());
			case 22:
				return formatString(article.getRubrik());
			case 23:
				return formatString(article.getWarengruppe());
			case 24:
				// The Serien values are joined with commas, so values A and B show as "A,B";
				// isCellEditable keeps this column read-only and setValueAt ignores it.
				return formatString(Joiner.on(',').join(article.getSerien()));
			case 25:
				// A Status wrapper, so the cell shows its label and the combo editor can match it
				// to an item.
				return new Status(article.getStatus());
			case 26:
				return formatString(article.getStatustext());
			case 27:
				return formatString(article.getAusfuehrung());
			case 28:
				return formatNumber(article.getVerpackungseinheit());
			case 29:
				return formatString(article.getBarcode2());
			case 30:
				return formatString(article.getAktionspreis2());
			case 31:
				return formatString(article.getLagerbestand2());
			case 32:
				return formatString(article.getBezeichnung1englisch());
			case 33:
				return formatString(article.getBezeichnung2englisch());
			case 34:
				return formatString(article.getBezeichnung1franzoesisch());
			case 35:
				return formatString(article.getBezeichnung2franzoesisch());
			case 36:
				return formatString(article.getBezeichnung1niederlaendisch());
			case 37:
				return formatString(article.getBezeichnung2niederlaendisch());
			case 38:
				return formatString(article.getBezeichnung3());
			case 39:
				// Flags are wrapped in BooleanYesNo, the class getColumnClass reports for these
				// columns.
				return new BooleanYesNo(article.getKennzeichenTopseller());
			case 40:
				return new BooleanYesNo(article.getKennzeichenSonderangebot());
			case 41:
				return new BooleanYesNo(article.getKennzeichenNeuheit());
			case 42:
				return formatPrice(article.getUvp());
			case 43:
				return formatNumber(article.getUmverpackung());
			case 44:
				return formatString(article.getBezeichnung1spanisch());
			case 45:
				return formatString(article.getBezeichnung2spanisch());
			case 46:
				return formatString(article.getArtikelkategorie4());
			case 47:
				// Joined the same way as Serien and likewise read-only.
				return formatString(Joiner.on(',').join(article.getStuecklistennummern()));
			case 48:
				return new BooleanYesNo(article.getStuecklisteJaNein());
			case 49:
				return new BooleanYesNo(article.getFarbartikelJaNein());
			case 50:
				return formatString(article.getGruppenkennzeichen());
			case 51:
				return formatString(article.getArtikelrabattgruppe());
			case 52:
				return formatString(article.getArtikelbild());
			case 53:
				return formatString(article.getFarbnummer());
			case 54:
				return formatString(article.getGroessennummer());
			case 55:
				return formatString(article.getMatrixkennzeichen());
			case 56:
				return formatString(article.getArtikelquerverweise());
			case 57:
				return formatString(article.getLieferantenArtikelnummer());
			case 58:
				return formatString(article.getLieferantenName());
			case 59:
				return formatString(article.getLieferantenNummer());
			case 60:
				return formatString(article.getArtikelsortierung());
				
			default:
				return "TODO";
			}
		}

		@Override
		public void loadDataset() {
			// If loading fails, a message is shown and the table has no rows.
			try {
				// The list returned by the DAO is used directly as the row store that addEntry and
				// removeEntries change.
				articles = articleDao.loadAll();
			} catch (OperationFailedException e) {
				articles = new ArrayList<>();
				// With a null parent, JOptionPane uses a default frame instead of this window.
				JOptionPane.showMessageDialog(null, "Die Artikel konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
		
		@Override
		public int getRowCount() {
			return articles.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnTitle(int column) {
			return columns[column];
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Must agree with what getValueAt returns and what setValueAt casts, because a
			// ClassCastException there is not caught by setValueAt.
			switch (columnIndex) {
			case 25:
				return Status.class;
			case 39:
			case 40:
			case 41:
			case 48:
			case 49:
				return BooleanYesNo.class;
				
			default:
				return String.class;
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the two comma-joined list columns, 24 and 47, are read-only.
			return columnIndex != 24 && columnIndex != 47;
		}	
		
		@Override
		public void adjustTableDetails(JTable table) {
			// The base adjustments run first; then the status column gets a combo editor.
			super.adjustTableDetails(table);
			
			// Items cover the seven status codes that have labels in Status.toString.
			JComboBox<Status> statusCombo = new JComboBox<>();
			statusCombo.addItem(new Status(0));
			statusCombo.addItem(new Status(1));
			statusCombo.addItem(new Status(2));
			statusCombo.addItem(new Status(3));
			statusCombo.addItem(new Status(4));
			statusCombo.addItem(new Status(5));
			statusCombo.addItem(new Status(6));
			
			// TableColumnModel.getColumn takes a view column index, so this targets the status
			// column while the columns keep their initial order.
			table.getColumnModel().getColumn(25).setCellEditor(new DefaultCellEditor(statusCombo));
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Each accepted edit changes one field on the in-memory article, then saves the whole
			// article through the DAO, and only then refreshes the cell.
			Article article = articles.get(rowIndex);
			
			try {
				switch (columnIndex) {
				case 0:
					article.setArtikelnummer((String) value);
					break;
				case 1:
					article.setBarcode((String) value);
					break;
				case 2:
					article.setBezeichnung1deutsch((String) value);
					break;
				case 3:
					article.setBezeichnung2deutsch((String) value);
					break;
				case 4:
					// Prices are parsed to BigDecimal and counts to integers. A parse failure
					// lands in the IllegalArgumentException catch before the setter runs, so the
					// article keeps its old value.
					article.setPreis1(parseBigDecimalOrShowError((String) value, "Betrag"));
					break;
				case 5:
					article.setPreis2(parseBigDecimalOrShowError((String) value, "Betrag"));
					break;
				case 6:
					article.setPreis3(parseBigDecimalOrShowError((String) value, "Betrag"));
					break;
				case 7:
					article.setPreis4(parseBigDecimalOrShowError((String) value, "Betrag"));
					break;
				case 8:
					article.setPreis1AbMenge(parseIntegerOrShowError((String) value));
					break;
				case 9:
					article.setPreis2AbMenge(parseIntegerOrShowError((String) value));
					break;
				case 10:
					article.setPreis3AbMenge(parseIntegerOrShowError((String) value));
					break;
				case 11:
					article.setPreis4AbMenge(parseIntegerOrShowError((String) value));
					break;
				case 12:
					article.setAktionspreis(parseBigDecimalOrShowError((String) value, "Betrag"));
					break;
				case 13:
					// The two Aktion dates are parsed, while the Bestelldatum columns below are
					// stored as the raw text.
					article.setAktionVonDatum(parseDateOrShowError((String) value));
					break;
				case 14:
					article.setAktionBisDatum(parseDateOrShowError((String) value));
					break;
				case 15:
					article.setLagerbestand(parseIntegerOrShowError((String) value));
					break;
				case 16:
					article.setBestelldatum1((String) value);
					break;
				case 17:
					article.setBestellmenge1(parseIntegerOrShowError((String) value));
					break;
				case 18:
					article.setBestelldatum2((String) value);
					break;
				case 19:
					article.setBestellmenge2(parseIntegerOrShowError((String) value));
					break;
				case 20:
					article.setBestelldatum3((String) value);
					break;
				case 21:
					article.setBestellmenge3(parseIntegerOrShowError((String) value));
					break;
				case 22:
					article.setRubrik((String) value);
					break;
				case 23:
					article.setWarengruppe((String) value);
					break;
				case 24:
					// The joined Serien text cannot be written back, so the edit ends here without
					// saving.
					return;
				case 25:
					// The combo editor supplies a Status, and only its code is stored.
					article.setStatus(((Status) value).getValue());
					break;
				case 26:
					article.setStatustext((String) value);
					break;
				case 27:
					article.setAusfuehrung((String) value);
					break;
				case 28:
					article.setVerpackungseinheit(parseIntegerOrShowError((String) value));
					break;
				case 29:
					article.setBarcode2((String) value);
					break;
				case 30:
					article.setAktionspreis2((String) value);
					break;
				case 31:
					article.setLagerbestand2((String) value);
					break;
				case 32:
					article.setBezeichnung1englisch((String) value);
					break;
				case 33:
					article.setBezeichnung2englisch((String) value);
					break;
				case 34:
					article.setBezeichnung1franzoesisch((String) value);
					break;
				case 35:
					article.setBezeichnung2franzoesisch((String) value);
					break;
				case 36:
					article.setBezeichnung1niederlaendisch((String) value);
					break;
				case 37:
					article.setBezeichnung2niederlaendisch((String) value);
					break;
				case 38:
					article.setBezeichnung3((String) value);
					break;
				case 39:
					article.setKennzeichenTopseller(((BooleanYesNo) value).getValue());
					break;
				case 40:
					article.setKennzeichenSonderangebot(((BooleanYesNo) value).getValue());
					break;
				case 41:
					article.setKennzeichenNeuheit(((BooleanYesNo) value).getValue());
					break;
				case 42:
					article.setUvp(parseBigDecimalOrShowError((String) value, "Betrag"));
					break;
				case 43:
					article.setUmverpackung(parseIntegerOrShowError((String) value));
					break;
				case 44:
					article.setBezeichnung1spanisch((String) value);
					break;
				case 45:
					article.setBezeichnung2spanisch((String) value);
					break;
				case 46:
					article.setArtikelkategorie4((String) value);
					break;
				case 47:
					// Same as column 24: the joined list is not written back.
					return;
				case 48:
					article.setStuecklisteJaNein(((BooleanYesNo) value).getValue());
					break;
				case 49:
					article.setFarbartikelJaNein(((BooleanYesNo) value).getValue());
					break;
				case 50:
					article.setGruppenkennzeichen((String) value);
					break;
				case 51:
					article.setArtikelrabattgruppe((String) value);
					break;
				case 52:
					article.setArtikelbild((String) value);
					break;
				case 53:
					article.setFarbnummer((String) value);
					break;
				case 54:
					article.setGroessennummer((String) value);
					break;
				case 55:
					article.setMatrixkennzeichen((String) value);
					break;
				case 56:
					article.setArtikelquerverweise((String) value);
					break;
				case 57:
					article.setLieferantenArtikelnummer((String) value);
					break;
				case 58:
					article.setLieferantenName((String) value);
					break;
				case 59:
					article.setLieferantenNummer((String) value);
					break;
				case 60:
					article.setArtikelsortierung((String) value);
					break;
					
				default:
					return;
				}
				
				// Reached only after a setter ran. If saving fails, the dialog shows, but the
				// article in memory already holds the new value and no cell update is fired.
				articleDao.saveArticle(article);
				fireTableCellUpdated(rowIndex, columnIndex);
			} catch (IllegalArgumentException e) {
				// Value could not be parsed => cell value unchanged
			} catch (OperationFailedException e) {
				TableWindow.showChangesCouldNotBeSavedErrorDialog();
			}
		}
	}
	
	/**
	 * Wraps a status code so the table can show a label and the combo editor can match items by
	 * code; equals and hashCode both use only the code.
	 */
	private static class Status {
		private int value;
		
		public Status(int value) {
			this.value = value;
		}
		
		public void setValue(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		// The status editor selects the combo item that equals the cell's value.
		@Override
		public boolean equals(Object obj) {
			return obj instanceof Status && ((Status) obj).value == value;
		}
		
		@Override
		public int hashCode() {
			return Integer.hashCode(value);
		}
		
		@Override
		public String toString() {
			// Codes 0 to 6 get a label prefixed with the code, so 3 gives "(3) Restposten"; any
			// other code, such as 9, shows as "9".
			switch (value) {
			case 0:
				return "(0) Verfügbar";
			case 1:
				return "(1) Vergriffen";
			case 2:
				return "(2) Ausverkauft";
			case 3:
				return "(3) Restposten";
			case 4:
				return "(4) grün Ampelfunktion";
			case 5:
				return "(5) gelb Ampelfunktion";
			case 6:
				return "(6) rot Ampelfunktion";
				
			default:
				return String.valueOf(value);
			}
		}
	}
}
