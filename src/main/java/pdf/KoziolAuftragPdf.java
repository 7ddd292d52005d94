/*
 * Renders an order, titled as a goods return when the document type is 4, as a PDF through the
 * hooks of PDFWriter. The header shows an image, a two-column block with the customer address,
 * order dates, the agent's e-mail and notes, and the order heading. The content is a seven-column
 * table with one data row and one image row per position, and the footer adds a total row. All
 * three tables share the same relative column widths so their columns line up. Labels come from a
 * static language-by-word table keyed by the chosen language, and one lazily created Document is
 * shared by every hook.
 */
package pdf;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rp.settings.custom.koziol.media.model.KoziolSettingsAccess;
import rp.settings.employee.model.EmployeeAccess;

import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.database.data.PositionFactory;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.OrderCalculator;

/**
 * Each instance holds one order, its raw position maps and the language and currency label used
 * for that single PDF.
 */
@Deprecated
public class KoziolAuftragPdf extends PDFWriter {

	/**
	 * Two fixed decimals, with the separator taken from the default locale: 12.5 prints as "12.50"
	 * under an English locale and "12,50" under a German one.
	 */
	public static final DecimalFormat DECIMALFORMAT = new DecimalFormat("0.00");
	
	/**
	 * Row keys of the translations table; getLocaleName maps the same values to the image folders
	 * EN, FR and DE.
	 */
	public static final String LANG_GERMAN = "german";
	public static final String LANG_ENGLISH = "english";
	public static final String LANG_FRENCH = "french";
	
	/**
	 * Column keys of the translations table, looked up through getWord.
	 */
	public static final String WORD_ORDER = "order";
	public static final String WORD_CUSTOMER_NO = "customerno";
	public static final String WORD_ORDERDATE = "orderdate";
	public static final String WORD_PACKAGINGDATE = "packagingdate";
	public static final String WORD_NOTICE = "notice";
	public static final String WORD_ARTICLENO = "articleno";
	public static final String WORD_DESCRIPTION = "description";
	public static final String WORD_QUANTITY = "quantity";
	public static final String WORD_UNITPRICE = "unitprice";
	public static final String WORD_TOTAL = "total";
	public static final String WORD_TOTALPRICE = "totalprice";
	public static final String WORD_AGENT = "agent";

	private static final Font FONT_HEADLINE = FontFactory.getFont("Helvetica", 15, Font.BOLD);
	private static final Font FONT_TABLEHEADLINE = FontFactory.getFont("Helvetica", 10, Font.BOLD);
	private static final Font FONT_STANDARD = FontFactory.getFont("Helvetica", 10, Font.NORMAL);

	/**
	 * Rows are languages, columns are word keys; a pair not put here yields null from get.
	 */
	private static final Table<String, String, String> translations = HashBasedTable.create();

	static {
		translations.put(LANG_GERMAN, WORD_ORDER, "AUFTRAG");
		translations.put(LANG_ENGLISH, WORD_ORDER, "ORDER");
		translations.put(LANG_FRENCH, WORD_ORDER, "COMMANDE");
		
		translations.put(LANG_GERMAN, WORD_CUSTOMER_NO, "Kundennummer");
		translations.put(LANG_ENGLISH, WORD_CUSTOMER_NO, "Customer no.");
		translations.put(LANG_FRENCH, WORD_CUSTOMER_NO, "No. de client");
		
		translations.put(LANG_GERMAN, WORD_ORDERDATE, "Auftragsdatum");
		translations.put(LANG_ENGLISH, WORD_ORDERDATE, "Order date");
		translations.put(LANG_FRENCH, WORD_ORDERDATE, "Date de command");
		
		translations.put(LANG_GERMAN, WORD_PACKAGINGDATE, "Kommisionierung");
		translations.put(LANG_ENGLISH, WORD_PACKAGINGDATE, "Packaging date");
		translations.put(LANG_FRENCH, WORD_PACKAGINGDATE, "Date d' emballage");
		
		translations.put(LANG_GERMAN, WORD_NOTICE, "Hinweise");
		translations.put(LANG_ENGLISH, WORD_NOTICE, "Notice");
		translations.put(LANG_FRENCH, WORD_NOTICE, "Renseignement");
		
		translations.put(LANG_GERMAN, WORD_ARTICLENO, "Artikelnummer");
		translations.put(LANG_ENGLISH, WORD_ARTICLENO, "Article no.");
		translations.put(LANG_FRENCH, WORD_ARTICLENO, "");
		
		translations.put(LANG_GERMAN, WORD_DESCRIPTION, "Bezeichnung");
		translations.put(LANG_ENGLISH, WORD_DESCRIPTION, "Description");
		translations.put(LANG_FRENCH, WORD_DESCRIPTION, "D\u00e9signation");
		
		translations.put(LANG_GERMAN, WORD_QUANTITY, "Menge");
		translations.put(LANG_ENGLISH, WORD_QUANTITY, "Quantity");
		translations.put(LANG_FRENCH, WORD_QUANTITY, "Quantit\u00e9");
		
		translations.put(LANG_GERMAN, WORD_UNITPRICE, "Einzelpreis");
		translations.put(LANG_ENGLISH, WORD_UNITPRICE, "Unit price");
		translations.put(LANG_FRENCH, WORD_UNITPRICE, "Prix unitaire");
		
		translations.put(LANG_GERMAN, WORD_TOTAL, "Gesamt");
		translations.put(LANG_ENGLISH, WORD_TOTAL, "Total");
		translations.put(LANG_FRENCH, WORD_TOTAL, "Total");
		
		// The embedded newline splits the label over two lines in the cell.
		translations.put(LANG_GERMAN, WORD_TOTALPRICE, "Gesamtsumme\n+gesetz. MwSt.");
		translations.put(LANG_ENGLISH, WORD_TOTALPRICE, "Total price\n+legal VAT.");
		translations.put(LANG_FRENCH, WORD_TOTALPRICE, "Montant total:\n+TVA en vigueur");
		
		translations.put(LANG_GERMAN, WORD_AGENT, "Agent");
		translations.put(LANG_ENGLISH, WORD_AGENT, "Agent");
		translations.put(LANG_FRENCH, WORD_AGENT, "Agent");
	}

	/**
	 * Created on first use by getDocument and reused afterwards.
	 */
	private Document document;

	private Order order;

	/**
	 * Expected to be one of the LANG_ constants; it selects both the labels and the image folder.
	 */
	private String sprache;

	/**
	 * Appended after each price and swapped in for the euro sign in the footer total.
	 */
	private String waehrungskennzeichen;

	/**
	 * One map of raw fields per position, in print order; getContent turns each into a Position
	 * and also reads the keys b1, b2, ean and image directly.
	 */
	private List<Map<String, String>> positionMap;

	private ICustomerDao customerDao;

	private OrderCalculator orderCalculator;

	public KoziolAuftragPdf(final Order order,
			final List<Map<String, String>> positionMap, final String sprache,
			final String waehrungskennzeichen, final ICustomerDao customerDao,
			final OrderCalculator orderCalculator) {

		this.order = order;
		this.positionMap = positionMap;
		this.sprache = sprache;
		this.waehrungskennzeichen = waehrungskennzeichen;
		this.customerDao = customerDao;
		this.orderCalculator = orderCalculator;

	}


	@Override
	public File getFile() {

		// For order number 123 this gives "Auftrag 123.pdf" inside the output directory.
		return new File(getPdfOutputDir(), String.format("Auftrag %d.pdf", this.order.getLaufnummer()));
	}

	@Override
	Document getDocument() {

		// Lazy creation makes every hook add to the same Document instance.
		if (this.document == null) {
			this.document = new Document();
		}
		return this.document;
	}

	@Override
	public String getTitle() {

		String title = String.format("AUFTRAG %d", this.order.getLaufnummer());

		try {
			// The document type is stored as text; Integer.parseInt also throws
			// NumberFormatException on null, so a missing or non-numeric type keeps the order
			// title. Type "4" on order 17 gives "WARENRÜCKNAHME 17".
			if (Integer.parseInt(this.order.getBelegart()) == 4) {
				title = String.format("WARENR\u00dcCKNAHME %d", this.order.getLaufnummer());
			}
		} catch (NumberFormatException e) {}

		return title;
	}

	@Override
	public void addHeader() {

		try {

			// Resolved relative to the working directory, so the image must exist under images
			// there.
			File headerFile = new File(new File("images"), "KoziolAuftragHeader.png");
			com.itextpdf.text.Image header = null;

			header = com.itextpdf.text.Image.getInstance(headerFile.getPath());
			// Forced to 520 by 120 points regardless of the image's own aspect ratio.
			header.scaleAbsolute(520.0f, 120.0f);
			getDocument().add(header);
			addEmptyLine(1);

			// Two equal halves of 535 points; cells fill left to right, so each pair of addCell
			// calls below is one row: blank spacers, address and order info, order heading and
			// blank, customer number and blank.
			PdfPTable table = new PdfPTable(2);
			float[] widths = new float[] { 50.0f, 50.0f };
			table.setLockedWidth(true);
			table.setTotalWidth(535);
			table.setWidths(widths);

			PdfPCell cell;

			cell = createCell("", FONT_TABLEHEADLINE, Rectangle.ALIGN_LEFT);
			cell.setPaddingLeft(30);
			table.addCell(cell);
			table.addCell(createCell("", FONT_HEADLINE, Rectangle.ALIGN_LEFT));
			
			Customer customer = null;
			// A customer number missing from the customer table is not an error; customer simply
			// stays null.
			try {
				customer = this.customerDao.loadCustomerByKundennummer(this.order.getKundennummer());
			} catch (NoResultException e) {
				// not in the customer table: handled as customer null below
			}
			String customerInfo = null;
			
			// A stored customer wins; otherwise only a number containing "NEW" takes the address
			// from the order itself, and any other case leaves customerInfo null.
			if(customer != null) {
				customerInfo = "\n" +
						customer.getName1() + "\n" +
						customer.getName2() + "\n" +
						customer.getStrasseHausnr() + "\n" +
						customer.getPostleitzahl() + "\n" +
						customer.getOrt() + "\n";
			} else if(this.order.getKundennummer().contains("NEW")) {
				// unbekannter Neukunde
				customerInfo = "\n" +
						this.order.getName1() + "\n" +
						this.order.getName2() + "\n" +
						this.order.getStrasse() + "\n" +
						this.order.getPlz() + "\n" +
						this.order.getOrt() + "\n";
			}

			cell = createCell(customerInfo, FONT_STANDARD, Rectangle.ALIGN_LEFT);
			cell.setPaddingLeft(30);
			table.addCell(cell);

			String email = EmployeeAccess.getEmployeeByNumber(this.order.getMitarbeiternummer()).getPersonalDetails().getEmail();

			// Dates and notes are appended through their string form, with a blank line between
			// entries.
			String orderInfo = new StringBuilder(512).append("\n")
					.append(getWord(WORD_ORDERDATE)).append(": ").append(this.order.getErfasstAmDatum()).append("\n\n")
					.append(getWord(WORD_PACKAGINGDATE)).append(": ").append(this.order.getLieferdatum()).append("\n\n")
					.append(getWord(WORD_AGENT)).append(": ").append(email).append("\n\n")
					.append(getWord(WORD_NOTICE)).append(": ").append(this.order.getBelegtext()).toString();
			table.addCell(createCell(orderInfo, FONT_STANDARD, Rectangle.ALIGN_LEFT));

			cell = createCell(getWord(WORD_ORDER), FONT_HEADLINE, Rectangle.ALIGN_LEFT);
			cell.setPaddingLeft(30);
			table.addCell(cell);
			table.addCell(createCell("", FONT_HEADLINE, Rectangle.ALIGN_LEFT));
			String text = String.format("%s: %s", getWord(WORD_CUSTOMER_NO), this.order.getKundennummer());
			cell = createCell(text, FONT_STANDARD, Rectangle.ALIGN_LEFT);
			cell.setPaddingLeft(30);
			table.addCell(cell);
			table.addCell(createCell("", FONT_HEADLINE, Rectangle.ALIGN_LEFT));

			getDocument().add(table);
			addEmptyLine(1);

		} catch (DocumentException | OperationFailedException | IOException e) {
			// Every checked failure becomes unchecked, carrying the target file path in the
			// message.
			throw new RuntimeException("PDF could not be created: " + this.getFile(), e);
		}
	}

	@Override
	public PdfPTable getContentHeader() {

		// Relative widths total 95, scaled to the locked 535 points, so the position column gets
		// 5/95 × 535 ≈ 28 points.
		PdfPTable table = new PdfPTable(7);
		float[] widths = new float[] { 5.0f, 16.0f, 23.0f, 9.0f, 15.0f, 12.0f, 15.0f };

		try {
			table.setLockedWidth(true);
			table.setTotalWidth(535);
			table.setWidths(widths);
		} catch (DocumentException e) {}

		PdfPCell c;

		c = createCell("Pos.", FONT_TABLEHEADLINE, Rectangle.ALIGN_RIGHT);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		c = createCell(getWord(WORD_ARTICLENO), FONT_TABLEHEADLINE, Rectangle.ALIGN_LEFT);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		c = createCell(getWord(WORD_DESCRIPTION), FONT_TABLEHEADLINE, Rectangle.ALIGN_LEFT);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		c = createCell(getWord(WORD_QUANTITY), FONT_TABLEHEADLINE, Rectangle.ALIGN_RIGHT);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		c = createCell("EAN", FONT_TABLEHEADLINE, Rectangle.ALIGN_CENTER);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		c = createCell(getWord(WORD_UNITPRICE), FONT_TABLEHEADLINE, Rectangle.ALIGN_RIGHT);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		c = createCell(getWord(WORD_TOTALPRICE), FONT_TABLEHEADLINE, Rectangle.ALIGN_RIGHT);
		c.setBorderWidthBottom(1f); // Bottom border for table header line.
		table.addCell(c);

		return table;
	}

	@Override
	public PdfPTable getContent() {

		float[] widths = new float[] { 5.0f, 16.0f, 23.0f, 9.0f, 15.0f, 12.0f, 15.0f };
		PdfPTable table = new PdfPTable(7);

		try {
			table.setLockedWidth(true);
			table.setTotalWidth(535);
			table.setWidths(widths);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}

		Map<String, String> positionMap;
		Position position;

		PdfPCell c1;
		PdfPCell c2;
		PdfPCell c3;
		PdfPCell c4;
		PdfPCell ean;
		PdfPCell c5;
		PdfPCell c6;
		PdfPCell fillCell;
		PdfPCell imageCell;

		File file;
		Image articleImage;
		// Each position adds two full rows of seven cells: its data row, then an image row.
		for (int i = 0; i < this.positionMap.size(); i++) {

			positionMap = this.positionMap.get(i);
			position = PositionFactory.create(positionMap);

			// Numbering follows list order and starts at 1, so index 0 prints "1".
			c1 = new PdfPCell(new Phrase(String.valueOf(i + 1), FONT_STANDARD));
			c1.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			c1.setBorderWidthLeft(0);
			c1.setBorderWidthRight(0);
			// NO_BORDER switches off all four sides, leaving the data row without lines.
			c1.setBorder(PdfPCell.NO_BORDER);
			c1.setPaddingBottom(15);

			c2 = new PdfPCell(new Phrase(String.valueOf(position.getArtikelnummer()), FONT_STANDARD));
			c2.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			c2.setBorderWidthLeft(0);
			c2.setBorderWidthRight(0);
			c2.setBorder(PdfPCell.NO_BORDER);
			c2.setPaddingBottom(15);
			// The article number cell is given a fixed height of 60 points.
			c2.setFixedHeight(60.0f);

			// Description lines come straight from the raw map; a missing key prints as the text
			// "null".
			c3 = new PdfPCell(new Phrase(positionMap.get("b1") + "\n" + positionMap.get("b2"), FONT_STANDARD));
			c3.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			c3.setBorderWidthLeft(0);
			c3.setBorderWidthRight(0);
			c3.setBorder(PdfPCell.NO_BORDER);
			c3.setPaddingBottom(15);

			// Quantity is printed exactly as stored, without formatting.
			c4 = new PdfPCell(new Phrase(position.getMenge(), FONT_STANDARD));
			c4.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			c4.setBorderWidthLeft(0);
			c4.setBorderWidthRight(0);
			c4.setBorder(PdfPCell.NO_BORDER);
			c4.setPaddingBottom(15);

			// EAN-Nummer
			ean = new PdfPCell(new Phrase(positionMap.get("ean"), FONT_STANDARD));
			ean.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			ean.setBorderWidthLeft(0);
			ean.setBorderWidthRight(0);
			ean.setBorder(PdfPCell.NO_BORDER);
			ean.setPaddingBottom(15);
			
			// Formatieren des Einzelpreises
			String einzelpreisString = "0";
			// A comma decimal is turned into a dot before parsing, so "12,5" becomes 12.5 and
			// prints as "12.50 EUR" for currency EUR under an English locale; with no price the
			// cell shows "0" without currency.
			if (position.getEinzelpreis() != null) {
				einzelpreisString = DECIMALFORMAT.format(Float.parseFloat(position.getEinzelpreis().replace(",", "."))) + " " + this.waehrungskennzeichen;
			}
			c5 = new PdfPCell(new Phrase(einzelpreisString, FONT_STANDARD));
			c5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			c5.setBorderWidthLeft(0);
			c5.setBorderWidthRight(0);
			c5.setBorder(PdfPCell.NO_BORDER);
			c5.setPaddingBottom(15);

			// Gesamtpreis der Position
			String positionTotalPrice = "0";
			if (position.getEinzelpreis() != null) {
				// Quantity is parsed as float too: "3" × "12,5" gives 37.5, printed "37.50" plus
				// currency; a non-numeric quantity throws NumberFormatException out of this
				// method.
				positionTotalPrice = DECIMALFORMAT.format( 
						(Float.parseFloat(position.getMenge())
								* Float.parseFloat(position.getEinzelpreis().replace(",", ".")))) + " " + this.waehrungskennzeichen;
			}
			c6 = new PdfPCell(new Phrase(positionTotalPrice, FONT_STANDARD));
			c6.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			c6.setBorderWidthLeft(0);
			c6.setBorderWidthRight(0);
			c6.setBorder(PdfPCell.NO_BORDER);
			c6.setPaddingBottom(15);

			table.addCell(c1);
			table.addCell(c2);
			table.addCell(c3);
			table.addCell(c4);
			table.addCell(ean);
			table.addCell(c5);
			table.addCell(c6);

			// A 50-point borderless spacer for the empty slots of the image row.
			fillCell = new PdfPCell();
			fillCell.setFixedHeight(50.0f);
			fillCell.setBorderWidth(0.0f);

			imageCell = new PdfPCell();
			
			articleImage = null;
			
			try {
				
				// A missing image key or a null language throws NullPointerException here, and an
				// unreadable file fails inside; both are swallowed, so the position just gets no
				// image.
				file = getFileWithImageName(positionMap.get("image"), this.sprache);
				try {
					
					articleImage = com.itextpdf.text.Image.getInstance(file.getPath());
					// Enlarges the image to 1.5 times its natural size.
					articleImage.scalePercent(150);
				
				} catch (IOException | BadElementException e) { }
				
			} catch (NullPointerException e) { }
			
			// Without an image the cell stays empty and keeps its default border.
			if (articleImage != null) {
			
				// The image is inline with a vertical offset of 15.
				imageCell.addElement(new Chunk(articleImage, 0.0f, 15.0f));
				imageCell.setBorder(PdfPCell.NO_BORDER);
						
			}
			
			// The image lands in the second column, under the article number, with spacers in the
			// other six.
			table.addCell(fillCell);
			table.addCell(imageCell);
			table.addCell(fillCell);
			table.addCell(fillCell);
			table.addCell(fillCell);
			table.addCell(fillCell);
			table.addCell(fillCell);

		}

		return table;
	}

	@Override
	public PdfPTable getContentFooter() {

		PdfPTable table = new PdfPTable(7);
		float[] widths = new float[] { 5.0f, 16.0f, 23.0f, 9.0f, 15.0f, 12.0f, 15.0f };

		try {
			table.setLockedWidth(true);
			table.setTotalWidth(535);
			table.setWidths(widths);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}
		PdfPCell c1;
		PdfPCell c2;
		PdfPCell c3;
		PdfPCell c4;
		PdfPCell c5;
		PdfPCell c6;
		PdfPCell c7;

		// Four empty cells pad the row so the label falls in the fifth column and the amount in
		// the seventh.
		c1 = new PdfPCell();
		c1.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		c1.setBorderWidthLeft(0);
		c1.setBorderWidthRight(0);
		// With left, right and bottom zeroed, only the top border is drawn, giving a line across
		// the footer row.
		c1.setBorderWidthBottom(0);
		c1.setPadding(7);

		c2 = new PdfPCell();
		c2.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		c2.setBorderWidthLeft(0);
		c2.setBorderWidthRight(0);
		c2.setBorderWidthBottom(0);
		c2.setPadding(7);

		c3 = new PdfPCell();
		c3.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		c3.setBorderWidthLeft(0);
		c3.setBorderWidthRight(0);
		c3.setBorderWidthBottom(0);
		c3.setPadding(7);

		c4 = new PdfPCell();
		c4.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		c4.setBorderWidthLeft(0);
		c4.setBorderWidthRight(0);
		c4.setBorderWidthBottom(0);
		c4.setPadding(7);

		c5 = new PdfPCell(new Phrase(getWord(WORD_TOTALPRICE), FONT_STANDARD));
		c5.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		c5.setBorderWidthLeft(0);
		c5.setBorderWidthRight(0);
		c5.setBorderWidthBottom(0);
		c5.setPadding(7);

		c6 = new PdfPCell();
		c6.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		c6.setBorderWidthLeft(0);
		c6.setBorderWidthRight(0);
		c6.setBorderWidthBottom(0);
		c6.setPadding(7);

		double sum = -1;
		
		// The German currency format places a euro sign, which is then replaced by the configured
		// currency label; the row of equals signs prints under the amount.
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
		
		String orderSumString = format.format(sum);
		
		orderSumString = orderSumString.replace("\u20ac", this.waehrungskennzeichen);
		
		c7 = new PdfPCell(new Phrase(orderSumString + "\n" + "===========", FONT_STANDARD));
		c7.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		c7.setBorderWidthLeft(0);
		c7.setBorderWidthRight(0);
		c7.setBorderWidthBottom(0);
		c7.setPadding(7);

		table.addCell(c1);
		table.addCell(c2);
		table.addCell(c3);
		table.addCell(c4);
		table.addCell(c5);
		table.addCell(c6);
		table.addCell(c7);

		return table;
	}

	/**
	 * Adds nothing; the totals are already written by getContentFooter.
	 */
	@Override
	public void addFooter() {

	}

	/**
	 * Borderless cell with the given text, font and horizontal alignment, used for the header
	 * block and column titles.
	 */
	private static PdfPCell createCell(final String text, final Font font, final int alignment) {
		
		PdfPCell c = new PdfPCell(new Phrase(text, font));
		c.setBorderWidth(0);
		c.setHorizontalAlignment(alignment);
		
		return c;
	}

	private File getFileWithImageName(final String imageName, final String lang) {
		
		String basePath = KoziolSettingsAccess.getSetting("media_directory").getValue();
		String localeName = getLocaleName(lang);
		String filePath = new StringBuilder(256).append(basePath).append(File.separator)
				.append("COLLECTION").append(File.separator)
				.append(localeName).append(File.separator)
				.append(imageName.replace("file://", "")).toString();
		
		return new File(filePath);
	}

	private String getLocaleName(final String lang) {

		String name;

		// A switch on a null string throws NullPointerException; any unknown language falls back
		// to DE.
		switch (lang) {
		case LANG_ENGLISH:
			name = "EN";
			break;

		case LANG_FRENCH:
			name = "FR";
			break;

		default:
			name = "DE";
		}

		return name;
	}

	private String getWord(final String word) {
		// Returns null when the language or word has no entry in the table.
		return translations.get(this.sprache, word);
	}
}
