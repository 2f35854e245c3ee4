package lanbeto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the provider playlists that PlaylistsDownloader saved as UTF-8 (M3U or XSPF) and appends
 * their channels to a list.
 */
public class PlaylistLoader {
	
	/*
	 * Attribute of an #EXTINF line: key="value"
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z0-9_-]+)=\"([^\"]*)\"");
	
	/**
	 * Load M3U playlist
	 * @param filename UTF-8 playlist file
	 * @param channels List the channels are appended to
	 * @param providerURL Provider URL, stored in every channel
	 * @param providerPlaylist <i>true</i>: a provider playlist, whose tvg-logo URL goes to logoURL
	 * @return number of channels added, -1 if the file is not found, -2 if it cannot be read
	 */
	public int loadM3U(String filename, ArrayList<ChannelInfo> channels, String providerURL, boolean providerPlaylist) {
		File file = new File(filename);
		// A missing file returns -1 before anything is opened, leaving the list unchanged.
		if (!file.exists()) return -1;
		
		int qnt = 0;
		BufferedReader br = null;
		try {
			br = openUTF8(file);
			
			ChannelInfo channelInfo = null;
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) continue;
				
				// The check ignores case. A second #EXTINF before a URL line replaces the first,
				// whose attributes are lost.
				if (line.toUpperCase().startsWith("#EXTINF")) {
					channelInfo = parseExtInf(line);
				}
				else if (line.startsWith("#")) {
					// #EXTM3U, #EXTVLCOPT and other comments
					continue;
				}
				else {
					// URL line; without a preceding #EXTINF the URL is also the name
					if (channelInfo == null) {
						channelInfo = new ChannelInfo();
						channelInfo.line1 = "#EXTINF:-1";
						channelInfo.name = line;
					}
					channelInfo.line2 = line;
					channelInfo.provider = providerURL;
					channels.add(channelInfo);
					qnt++;
					// Reset so that a following URL line without its own #EXTINF does not reuse
					// these attributes.
					channelInfo = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Channels appended before the read error stay in the list.
			return -2;
		} finally {
			if (br != null) {
				try {br.close();} catch (IOException e) {}
			}
		}
		
		System.out.println("Playlist loaded: " + filename + " (" + qnt + " channels)");
		return qnt;
	}
	
	/**
	 * Load XSPF playlist: track title is the name, location the URL, image the logo and identifier
	 * the JTV channel key (the .pdt file name without extension)
	 * @param filename UTF-8 playlist file
	 * @param epgName Short name of the JTV EPG source the identifiers refer to (may be empty)
	 * @param channels List the channels are appended to
	 * @param providerURL Provider URL, stored in every channel
	 * @return number of channels added, -1 if the file is not found, -2 if it cannot be read or parsed
	 */
	public int loadXSPF(String filename, String epgName, ArrayList<ChannelInfo> channels, String providerURL) {
		File file = new File(filename);
		if (!file.exists()) return -1;
		
		// Tracks are collected separately and appended only after a full parse, so a result of -2
		// leaves channels unchanged.
		ArrayList<ChannelInfo> alLoaded = new ArrayList<ChannelInfo>();
		BufferedReader br = null;
		try {
			// DTD and external entities are not loaded, the file is parsed alone
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// The file is UTF-8 whatever its XML declaration says
			br = openUTF8(file);
			Document playlist = builder.parse(new InputSource(br));
			
			// Matches "track" elements at any depth, in document order.
			NodeList tracks = playlist.getElementsByTagName("track");
			for (int i = 0; i < tracks.getLength(); i++) {
				Element track = (Element)tracks.item(i);
				
				String location = getChildText(track, "location");
				if (location == null || location.length() == 0) continue;
				
				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.line1 = "#EXTINF:-1";
				channelInfo.line2 = location;
				String title = getChildText(track, "title");
				channelInfo.name = title != null ? title : "";
				channelInfo.provider = providerURL;
				
				String image = getChildText(track, "image");
				if (image != null && image.length() > 0) {
					// Same rule as tvg-logo: a value containing "/" is a URL, anything else is a
					// logo file name.
					if (image.indexOf("/") != -1) {
						channelInfo.logoURL = image;
					}
					else {
						channelInfo.tvgLogo = image;
					}
				}
				
				channelInfo.xspfId = getChildText(track, "identifier");
				// JTV EPG ids are the hash of the channel file name, prefixed with the EPG short name
				if (epgName != null && epgName.length() > 0 && channelInfo.xspfId != null && channelInfo.xspfId.length() > 0) {
					// Example: epgName "tv" and identifier "a" give "tv_97". hashCode can be
					// negative, which puts a "-" after the "_".
					channelInfo.tvgId = epgName + "_" + String.valueOf(channelInfo.xspfId.hashCode());
					channelInfo.tvgName = channelInfo.xspfId.replace('_', ' ');
				}
				
				alLoaded.add(channelInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		} finally {
			if (br != null) {
				try {br.close();} catch (IOException e) {}
			}
		}
		
		channels.addAll(alLoaded);
		System.out.println("Playlist loaded: " + filename + " (" + alLoaded.size() + " channels)");
		return alLoaded.size();
	}
	
	/**
	 * Parse #EXTINF line
	 * @param line #EXTINF line
	 * @return channel without line2 and provider; a tvg-logo URL is in logoURL, a file name in tvgLogo
	 */
	private ChannelInfo parseExtInf(String line) {
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.line1 = line;
		
		// name is after the first comma outside quotes
		int commaPos = -1;
		boolean inQuotes = false;
		// An unbalanced quote hides every later comma, so the name becomes "" and the whole line
		// is searched for attributes.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
			}
			else if (c == ',' && !inQuotes) {
				commaPos = i;
				break;
			}
		}
		channelInfo.name = commaPos == -1 ? "" : line.substring(commaPos + 1).trim();
		
		// Only the part before the comma is searched, so key="value" text inside the name is not
		// read as an attribute.
		Matcher matcher = ATTRIBUTE.matcher(commaPos == -1 ? line : line.substring(0, commaPos));
		while (matcher.find()) {
			// Keys are lowered, so TVG-ID also matches. A repeated key overwrites the earlier
			// value.
			String key = matcher.group(1).toLowerCase();
			String value = matcher.group(2);
			
			if ("tvg-id".equals(key)) {
				channelInfo.tvgId = value;
			}
			else if ("tvg-name".equals(key)) {
				// tvg-name is written with "_" instead of spaces
				channelInfo.tvgName = value.replace('_', ' ');
			}
			else if ("tvg-logo".equals(key)) {
				if (value.indexOf("/") != -1) {
					channelInfo.logoURL = value;
				}
				else {
					channelInfo.tvgLogo = value;
				}
			}
			else if ("tvg-shift".equals(key)) {
				try {
					// "-2" gives -2. "1.5" or "" gives 0.
					channelInfo.tvgShift = Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
					channelInfo.tvgShift = 0;
				}
			}
			else if ("group-title".equals(key)) {
				channelInfo.groupTitle = value;
			}
			else if ("radio".equals(key)) {
				// Any value other than "true", in any case, gives false.
				channelInfo.radio = "true".equalsIgnoreCase(value);
			}
		}
		
		return channelInfo;
	}
	
	/**
	 * Open UTF-8 file reader, skipping a byte order mark
	 * @param file File
	 * @return reader
	 * @throws IOException
	 */
	private BufferedReader openUTF8(File file) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		// Marking one char lets reset go back when the first char is not a BOM. On an empty file
		// read returns -1 and the reset also happens.
		br.mark(1);
		if (br.read() != '\uFEFF') br.reset();
		return br;
	}
	
	/**
	 * Text of the first child element with given name
	 * @param element Parent element
	 * @param name Child element name
	 * @return trimmed text or <i>null</i> if there is no such child
	 */
	private String getChildText(Element element, String name) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				// getTextContent includes the text of nested elements too.
				return child.getTextContent().trim();
			}
		}
		// A missing child gives null; a present but empty child gives "".
		return null;
	}
}
