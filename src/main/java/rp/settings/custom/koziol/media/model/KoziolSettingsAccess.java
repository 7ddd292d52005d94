package rp.settings.custom.koziol.media.model;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rp.settings.XmlStore;

/**
 * Access to the Koziol settings, the XML file settings/koziol.xml under the working directory:
 * <pre>
 * &lt;settings>&lt;setting key="media_directory">...&lt;/setting>&lt;/settings></pre>
 * The file is read on first use and created empty when it does not exist. Changes stay in memory
 * until saveStore() writes them.
 */
public class KoziolSettingsAccess {

	private static final File STORE_FILE = new File("settings/koziol.xml");

	private static Document document;

	private static synchronized Document getDocument() {
		if (document == null) {
			document = XmlStore.load(STORE_FILE, "settings", "Einstellungsdatei");
		}
		return document;
	}

	/**
	 * @param key key attribute of the setting
	 * @return the setting with this key; a key not yet in the store is added with an empty value
	 */
	public static synchronized Setting getSetting(String key) {
		NodeList nodes = getDocument().getDocumentElement().getElementsByTagName(Setting.tagName);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (key.equals(element.getAttribute("key"))) {
				return new Setting(element);
			}
		}
		Setting setting = new Setting(getDocument(), key, "");
		getDocument().getDocumentElement().appendChild(setting.getElement());
		return setting;
	}

	/**
	 * Writes the settings to their file.
	 */
	public static synchronized void saveStore() {
		XmlStore.save(getDocument(), STORE_FILE, "Einstellungsdatei");
	}
}
