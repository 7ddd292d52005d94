/*
 * Reads languageFile.xml, finds the language element whose id attribute equals a given numeric
 * code, and copies its texts pos01 to pos23 into a public array that is also returned.
 * PdfLanguageFile(int) declares a return type, so it is an ordinary method rather than a
 * constructor and must be called on an instance. Results build up in one field, so each call
 * writes over what an earlier call left.
 */
package belsaro.documents.pdf.impl;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PdfLanguageFile
{
	/**
	 * Slot 0 holds the id of the last language element examined and slots 1 to 23 hold the texts.
	 * Slots 24 to 49 are never written and stay null.
	 */
	public String selectedLanguageArr[] = new String[50];
	
	/**
	 * The code is compared as its decimal string with the id attribute, so an argument of 2
	 * matches id="2" but not id="02".
	 */
	public String[] PdfLanguageFile(int Sprachkennzeichen)
	{
	    try
	    {
				// The relative path is resolved against the process's working directory, not
				// against the classpath.
				File fXmlFile = new File("languageFile.xml");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// no external entities are resolved while parsing
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(fXmlFile);
					
				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("language");
				for (int temp = 0; temp < nList.getLength(); temp++)
				{
					Node nNode = nList.item(temp);
					if (nNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElement = (Element) nNode;
						// Slot 0 is overwritten for every language element checked. If no id
						// matches, it ends up holding the last element's id while slots 1 to 23
						// keep their previous values, which are null on the first call.
						selectedLanguageArr[0] = eElement.getAttribute("id");
				
						if ( selectedLanguageArr[0].toString().equals(Integer.toString(Sprachkennzeichen)) )
						{
							// A missing posNN child makes item(0) return null. The resulting
							// NullPointerException is caught below, leaving only the slots written
							// before it filled.
							selectedLanguageArr[1] = eElement.getElementsByTagName("pos01").item(0).getTextContent();
							selectedLanguageArr[2] = eElement.getElementsByTagName("pos02").item(0).getTextContent();
							selectedLanguageArr[3] = eElement.getElementsByTagName("pos03").item(0).getTextContent();
							selectedLanguageArr[4] = eElement.getElementsByTagName("pos04").item(0).getTextContent();
							selectedLanguageArr[5] = eElement.getElementsByTagName("pos05").item(0).getTextContent();
							selectedLanguageArr[6] = eElement.getElementsByTagName("pos06").item(0).getTextContent();
							selectedLanguageArr[7] = eElement.getElementsByTagName("pos07").item(0).getTextContent();
							selectedLanguageArr[8] = eElement.getElementsByTagName("pos08").item(0).getTextContent();
							selectedLanguageArr[9] = eElement.getElementsByTagName("pos09").item(0).getTextContent();
							selectedLanguageArr[10] = eElement.getElementsByTagName("pos10").item(0).getTextContent();
							selectedLanguageArr[11] = eElement.getElementsByTagName("pos11").item(0).getTextContent();
							selectedLanguageArr[12] = eElement.getElementsByTagName("pos12").item(0).getTextContent();
							selectedLanguageArr[13] = eElement.getElementsByTagName("pos13").item(0).getTextContent();
							selectedLanguageArr[14] = eElement.getElementsByTagName("pos14").item(0).getTextContent();
							selectedLanguageArr[15] = eElement.getElementsByTagName("pos15").item(0).getTextContent();
							selectedLanguageArr[16] = eElement.getElementsByTagName("pos16").item(0).getTextContent();
							selectedLanguageArr[17] = eElement.getElementsByTagName("pos17").item(0).getTextContent();
							selectedLanguageArr[18] = eElement.getElementsByTagName("pos18").item(0).getTextContent();
							selectedLanguageArr[19] = eElement.getElementsByTagName("pos19").item(0).getTextContent();
							selectedLanguageArr[20] = eElement.getElementsByTagName("pos20").item(0).getTextContent();
							selectedLanguageArr[21] = eElement.getElementsByTagName("pos21").item(0).getTextContent();
							selectedLanguageArr[22] = eElement.getElementsByTagName("pos22").item(0).getTextContent();
							selectedLanguageArr[23] = eElement.getElementsByTagName("pos23").item(0).getTextContent();
							// Stops at the first matching element, so later duplicates of the same
							// id are ignored.
							break;
						}
		    		}
		    	}			
	    }
        
	    catch (Exception e)
	    {
	        // On any parse or lookup error, only a message and stack trace are printed, and the
	        // partly filled array is still returned.
	        System.out.println("Fehler in PdfLanguageFile.java");
			e.printStackTrace();
	    }
	    return selectedLanguageArr;

	}
}
