/*
 * The constructor reads PdfLogo.xml from the working directory and stores one row of strings per
 * image element in a public table. It then records how many image elements were found. Callers
 * read imageArr and AnzahlNodes directly once the object is built.
 */
package belsaro.documents.pdf.impl;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PdfLogo
{
	/**
	 * Rows follow document order of the image elements. Columns 0 to 5 hold id, filename, xpos,
	 * ypos, width and height as unparsed strings, and columns 6 to 49 stay null.
	 */
	public String imageArr[][] = new String[50][50];
	public int AnzahlNodes = 0;
	
	public PdfLogo()
	{
	    try
	    {
				File fXmlFile = new File("PdfLogo.xml");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// no external entities are resolved while parsing
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(fXmlFile);
				
				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("image");
				for (int temp = 0; temp < nList.getLength(); temp++)
				{
					Node nNode = nList.item(temp);
					if (nNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElement = (Element) nNode;

						// A 51st image element exceeds the 50 rows and throws
						// ArrayIndexOutOfBoundsException, which is caught below. The rows read so
						// far are kept, but AnzahlNodes stays 0.
						imageArr[temp][0] = eElement.getAttribute("id");
						imageArr[temp][1] = eElement.getElementsByTagName("filename").item(0).getTextContent();
						imageArr[temp][2] =  eElement.getElementsByTagName("xpos").item(0).getTextContent();
						imageArr[temp][3] = eElement.getElementsByTagName("ypos").item(0).getTextContent();
						imageArr[temp][4] = eElement.getElementsByTagName("width").item(0).getTextContent();
						imageArr[temp][5] = eElement.getElementsByTagName("height").item(0).getTextContent();

		    	}
		    }
				// Runs only after every row has been read without error. Any exception leaves
				// AnzahlNodes at 0 even if some rows were filled.
				setNodeAnzahl(nList.getLength() );
	    }
	    catch (Exception e)
	    {
	    	System.out.println("Fehler in PdfLogo.java");
				e.printStackTrace();
	    }
	 
	}
	
	public void setNodeAnzahl(int anzahl)
	{
		AnzahlNodes = anzahl;
	}
}
