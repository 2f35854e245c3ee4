/*
 * Saves a map from id to three strings (pos, progress, lastModified) to playedURLs.xml in
 * LanbeTo.appDataDir, and reads it back. save writes one PlayedURL element per complete entry
 * under a PlayedURLs root. load clears the shared static map, parses the file, and walks every
 * node depth-first through checkNode, which passes each node to processNode. processNode keeps
 * PlayedURL elements that have all four attributes and are no older than 28 days. load returns the
 * static map itself, or null when configuring, reading or parsing fails.
 */
package player;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import lanbeto.LanbeTo;

/**
 * Class provides loading and saving of played URLs.
 */
public class PlayedURLs {
	/**
	 * load returns this very instance, so a map a caller got from an earlier load is cleared and
	 * refilled by the next load.
	 */
	private static HashMap<String, String[]> hmPlayedURLs = new HashMap<String, String[]>();

	/**
	 * Save played URLs to xml file.
	 * 
	 * @param hmPlayedURLs
	 *            Played URLs to save.
	 * 
	 */
	public static void save(HashMap<String, String[]> hmPlayedURLs) {
		try {
			// DocumentBuilderFactory,
			// which will be used to create the XML Document
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation implementation = builder.getDOMImplementation();
			// The root element is PlayedURLs, with an empty namespace and no doctype.
			Document doc = implementation.createDocument("", "PlayedURLs", null);
			Node root = doc.getDocumentElement();

			Iterator<String> urls = hmPlayedURLs.keySet().iterator();
			while (urls.hasNext()) {
				Element ePlayedURL = doc.createElement("PlayedURL");

				String id = urls.next();
				// An entry with a null id or any null value is skipped before appendChild, so a
				// partly filled element never reaches the file.
				if (id == null)
					continue;
				ePlayedURL.setAttribute("id", id);
				// Each value array needs at least three elements: index 0 pos, 1 progress, 2
				// lastModified, the same layout processNode builds.
				String pos = hmPlayedURLs.get(id)[0];
				if (pos == null)
					continue;
				ePlayedURL.setAttribute("pos", pos);

				String progress = hmPlayedURLs.get(id)[1];
				if (progress == null)
					continue;
				ePlayedURL.setAttribute("progress", progress);

				String lastModified = hmPlayedURLs.get(id)[2];
				if (lastModified == null)
					continue;
				ePlayedURL.setAttribute("lastModified", lastModified);

				root.appendChild(ePlayedURL);
			}
			Source source = new DOMSource(doc);

			// Prepare the output file
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
					LanbeTo.appDataDir + "playedURLs.xml"), "UTF8");
			StreamResult result = new StreamResult(osw);

			// Write the DOM document to the file
			// Get Transformer
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer transformer = tfactory.newTransformer();

			// The declared encoding UTF-8 matches the charset of the writer the result uses.
			transformer.setOutputProperty("indent", "yes");
			transformer.setOutputProperty("encoding", "UTF-8");

			// Write to a file
			transformer.transform(source, result);

			// Closing flushes the buffered writer, so the last part of the XML reaches the file.
			osw.close();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (FactoryConfigurationError err) {
			System.err.println("Factory configuration error: " + err.getMessage());
		} catch (TransformerConfigurationException tce) {
			System.err.println("Transformer configuration error: " + tce.getMessage());
		} catch (TransformerException te) {
			System.err.println("Transformer error: " + te.getMessage());
		} catch (IOException ioe) {
			System.err.println("IO error: " + ioe.getMessage());
		}
	}

	/**
	 * Load played URLs from xml file.
	 * 
	 * @return Loaded played URLs.
	 * 
	 */
	public static HashMap<String, String[]> load() {
		try {
			// The map is cleared first, so if parsing fails it stays empty while load returns
			// null.
			hmPlayedURLs.clear();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the file never contains a DOCTYPE, so forbid it to block external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder parser = factory.newDocumentBuilder();
			// The path string is passed to DocumentBuilder.parse(String), which treats it as a
			// URI.
			Node settings = parser.parse(LanbeTo.appDataDir + "playedURLs.xml");

			// Process played URLs
			checkNode(settings);
			return hmPlayedURLs;
		} catch (SAXException sxe) {
			// Error generated during parsing
			System.err.println("SAX exception: " + sxe.getMessage());
			return null;
		} catch (IOException ioe) {
			// I/O error
			System.err.println("IO exception: " + ioe.getMessage());
			return null;
		} catch (FactoryConfigurationError fce) {
			System.err.println("Factory configuration error: " + fce.getMessage());
			return null;
		} catch (ParserConfigurationException pce) {
			System.err.println("Parser configuration exception: " + pce.getMessage());
			return null;
		}
	}

	/**
	 * Check node.
	 * 
	 * @param node
	 *            The node to check.
	 * 
	 */
	private static void checkNode(Node node) {
		// Pre-order recursion, so PlayedURL elements are found at any depth, not only directly
		// under the root.
		processNode(node);
		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
				checkNode(children.item(i));
		}
	}

	/**
	 * Process node.
	 * 
	 * @param node
	 *            The node to check.
	 * 
	 */
	private static void processNode(Node node) {
		if (node instanceof Element) {
			// process configuration node
			if ("PlayedURL".equals(node.getNodeName())) {
				String id = null;
				String pos = null;
				String progress = null;
				String lastModified = null;

				// A missing attribute drops only this element; its siblings are still read.
				if (node.getAttributes().getNamedItem("id") == null)
					return;
				id = node.getAttributes().getNamedItem("id").getNodeValue();

				if (node.getAttributes().getNamedItem("pos") == null)
					return;
				pos = node.getAttributes().getNamedItem("pos").getNodeValue();

				if (node.getAttributes().getNamedItem("progress") == null)
					return;
				progress = node.getAttributes().getNamedItem("progress").getNodeValue();

				if (node.getAttributes().getNamedItem("lastModified") == null)
					return;
				lastModified = node.getAttributes().getNamedItem("lastModified").getNodeValue();

				// skip entries older than 28 days
				try {
					long now = new Date().getTime();
					long then = Long.parseLong(lastModified);
					// The 28L keeps the arithmetic in long, because 28 days is 2,419,200,000 ms,
					// which is above the int maximum. An entry saved 30 days ago (2,592,000,000
					// ms) is dropped. A timestamp in the future gives a negative difference, so
					// that entry is kept.
					if (now - then > 28L * 24 * 3600 * 1000)
						return;
				} catch (NumberFormatException nfe) {
					// A lastModified value that is not a number drops the entry instead of
					// stopping the load.
					nfe.printStackTrace();
					return;
				}

				if (id != null && pos != null && progress != null && lastModified != null) {
					String[] val = new String[3];
					val[0] = pos;
					val[1] = progress;
					val[2] = lastModified;
					// If several elements share an id, the one that comes later in document order
					// overwrites the earlier one.
					hmPlayedURLs.put(id, val);
				}
			}
		}
	}
}
