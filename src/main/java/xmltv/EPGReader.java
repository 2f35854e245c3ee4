/*
 * Parses a stored XMLTV guide file, gunzipped when its name ends in gz, into one EPGChannelInfo
 * per channel id. loadEPGFile stores its arguments in fields that the inner SAX handler reads, so
 * they are set before parsing starts. The handler builds a map keyed by short name plus channel
 * id, and attaches programmes only to visible channels already declared in the file. After end
 * tags it posts a progress value, taken from the file stream's position, to the status window on
 * the Swing thread.
 */
package xmltv;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import lanbeto.DownloadStatusWindow;
import lanbeto.LanbeTo;

public class EPGReader {

	/**
	 * Prefixes every channel id, becomes each channel's source, and names the file to read.
	 */
	private String epgShortName = null;

	private DownloadStatusWindow downloadStatusWindow = null;

	/**
	 * Raw file stream; its channel position, counted in compressed bytes when gzipped, drives the
	 * progress bar.
	 */
	private FileInputStream fis = null;

	private long fileSize;

	/**
	 * Index of this file among qntFiles, each file owning an equal slice of the 0 to 100 progress
	 * scale.
	 */
	private int currFileNum;

	private int qntFiles;

	private long lastProgressShowed = 0;

	private HashSet<String> hsNotHiddenChannelsTvgIds = null;

	private class EPGParser extends DefaultHandler {
		/**
		 * Channel whose element is open; null makes characters and endElement skip the current
		 * element.
		 */
		private EPGChannelInfo epgChannelInfo = null;

		private EPGProgramme epgProgramme = null;

		/**
		 * Maps prefixed id to channel; programme elements fetch their channel here and put it
		 * back.
		 */
		private HashMap<String, EPGChannelInfo> hmEPGChannelInfo = new HashMap<String, EPGChannelInfo>();

		/**
		 * Most recent start tag, cleared by every end tag, so text that follows a nested end tag
		 * is not captured.
		 */
		private String lastQName = null;

		/**
		 * Parses the first 14 characters as wall time in the default zone.
		 */
		private SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmss");

		private boolean jtv = false;

		public EPGParser(boolean jtv) {
			hmEPGChannelInfo.clear();
			this.jtv = jtv;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws org.xml.sax.SAXException {
			if ("channel".equalsIgnoreCase(qName)) {
				String id = epgShortName + "_" + attributes.getValue("id");
				epgChannelInfo = new EPGChannelInfo();
				epgChannelInfo.id = id;
			} else if ("programme".equalsIgnoreCase(qName)) {
				String id = epgShortName + "_" + attributes.getValue("channel");
				// Programmes are skipped unless their channel is visible and its channel element
				// came earlier in the file.
				if (!hsNotHiddenChannelsTvgIds.contains(id) || !hmEPGChannelInfo.containsKey(id)) {
					epgChannelInfo = null;
				} else {
					epgProgramme = new EPGProgramme();
					epgChannelInfo = hmEPGChannelInfo.get(id);
					epgProgramme.start = convertEPGDateToGC(attributes.getValue("start"));
					epgProgramme.stop = convertEPGDateToGC(attributes.getValue("stop"));
				}
			}
			lastQName = qName;
		}

		public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
			if (epgChannelInfo != null) {
				if ((epgProgramme != null) && ("programme".equalsIgnoreCase(qName))) {
					epgChannelInfo.alProgrammes.add(epgProgramme);
					epgProgramme = null;
				}
				if (("channel".equalsIgnoreCase(qName)) || ("programme".equalsIgnoreCase(qName))) {
					epgChannelInfo.source = epgShortName;
					hmEPGChannelInfo.put(epgChannelInfo.id, epgChannelInfo);
					epgChannelInfo = null;
				}
			}

			lastQName = null;

			// Throttles progress posts so that more than 20 ms pass between them.
			if (Calendar.getInstance().getTimeInMillis() - lastProgressShowed > 20) {
				lastProgressShowed = Calendar.getInstance().getTimeInMillis();
				long currPos = -1;
				try {
					currPos = fis.getChannel().position();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Integer shares: with 3 files each gets 33, so file index 1 halfway through a
				// 1000-byte file shows 33 + 500 * 33 / 1000 = 49.
				final int oneMaxVal = 100 / qntFiles;
				long stepup = currPos * oneMaxVal / fileSize;
				long progress = oneMaxVal * currFileNum + stepup;
				final int progressFinal = (int) progress;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (downloadStatusWindow != null) {
							downloadStatusWindow.setProgress(progressFinal);
						}
					}
				});
			}
		}

		/**
		 * SAX may split one text node across several calls, so each field is appended to rather
		 * than replaced.
		 */
		public void characters(char ch[], int start, int length) throws org.xml.sax.SAXException {
			if (epgChannelInfo == null)
				return;
			if ("display-name".equalsIgnoreCase(lastQName)) {
				if (epgChannelInfo.name == null)
					epgChannelInfo.name = "";
				epgChannelInfo.name += new String(ch, start, length).replaceAll("_", " ");
			} else if (epgProgramme != null) {
				if ("title".equalsIgnoreCase(lastQName)) {
					if (epgProgramme.title == null)
						epgProgramme.title = "";
					epgProgramme.title += new String(ch, start, length);
				} else if ("desc".equalsIgnoreCase(lastQName)) {
					if (epgProgramme.description == null)
						epgProgramme.description = "";
					epgProgramme.description += new String(ch, start, length);
				} else if ("category".equalsIgnoreCase(lastQName)) {
					if (epgProgramme.category == null)
						epgProgramme.category = "";
					epgProgramme.category += new String(ch, start, length);
				}
			}
		}

		/**
		 * Turns 14 digits, optionally followed by a space and a signed hhmm zone, into a calendar;
		 * null or shorter input gives null.
		 */
		private GregorianCalendar convertEPGDateToGC(String date) {
			if (date == null)
				return null;

			GregorianCalendar gc = null;
			try {
				Date dateFrom = null;
				gc = (GregorianCalendar) GregorianCalendar.getInstance();
				String dateFromStr = date.substring(0, 14);
				dateFrom = dateParser.parse(dateFromStr);
				gc.setTime(dateFrom);
				int offset = 0;
				if (date.length() >= 18) {
					// Character 15 is the zone sign: a plus is skipped and a minus kept, so +0200
					// gives 120 and -0530 gives -300 before its minutes.
					offset = Integer.parseInt(date.substring(date.charAt(15) == '+' ? 16 : 15, 18)) * 60;
				}
				if (date.length() >= 19) {
					// The minutes take the sign of the hours, so " -0530" gives -330.
					offset += (date.charAt(15) == '-' ? -1 : 1) * Integer.parseInt(date.substring(18));
				}
				TimeZone tz = TimeZone.getDefault();
				int tzOffset = tz.getOffset(gc.getTimeInMillis()) / 1000 / 60;

				// Wall time was parsed as local, so adding local offset minus stamp offset gives
				// the stamp's instant: a +0200 time read in a +0100 zone moves back 60 minutes;
				// jtv flips the sign.
				gc.add(Calendar.MINUTE, jtv ? offset - tzOffset : tzOffset - offset);

			} catch (ParseException | StringIndexOutOfBoundsException e) {
				// A time shorter than 14 characters is dropped like an unparsable one.
				e.printStackTrace();
				return null;
			}
			return gc;
		}
	}

	/**
	 * Returns every channel element found, visible or not, with programmes only on visible ones,
	 * or throws when the file cannot be opened or parsed.
	 */
	public ArrayList<EPGChannelInfo> loadEPGFile(HashSet<String> hsNotHiddenChannelsTvgIds, String epgShortName,
			boolean jtv, DownloadStatusWindow downloadStatusWindow, int currFileNum, int qntFiles)
					throws ParserConfigurationException, SAXException, IOException, FileNotFoundException {
		this.hsNotHiddenChannelsTvgIds = hsNotHiddenChannelsTvgIds;

		this.epgShortName = epgShortName;
		this.downloadStatusWindow = downloadStatusWindow;
		this.currFileNum = currFileNum; // file number counter
		this.qntFiles = qntFiles;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); // disable DTD loading
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = factory.newSAXParser();

		EPGParser saxp = new EPGParser(jtv);

		String extension = "";
		String filename = LanbeTo.appDataDir + epgShortName + ".xml.gz";

		// With the name built above the extension is always gz, so the gzip branch is the one
		// taken.
		int i = filename.lastIndexOf('.');
		if (i > 0) {
			extension = filename.substring(i + 1);
		}

		fis = new FileInputStream(filename);
		InputStream in = fis;

		fileSize = fis.getChannel().size();
		// avoids division by zero in the progress calculation
		if (fileSize == 0 ) fileSize = 1;

		try {
			if ("gz".equalsIgnoreCase(extension)) {
				parser.parse(in = new GZIPInputStream(fis), saxp);
			} else {
				parser.parse(fis, saxp);								
			}
		} catch (SAXException se) {
			throw se;
		} finally {
			// Closing the gzip stream closes the file under it as well.
			in.close();
		}

		this.hsNotHiddenChannelsTvgIds = null;

		ArrayList<EPGChannelInfo> alEPGChannelInfo = null;

		if (saxp.hmEPGChannelInfo != null) {
			// Order comes from the HashMap, so it follows neither file nor id order.
			alEPGChannelInfo = new ArrayList<EPGChannelInfo>(saxp.hmEPGChannelInfo.values());
		}

		return alEPGChannelInfo;
	}
}
