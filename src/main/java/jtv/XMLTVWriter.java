/*
 * Serialises parsed JTV channels into an XMLTV document, streamed through a StAX writer into a
 * gzip file. Two passes over the array write every channel element first and then every programme
 * element. Each programme points back to its channel through the id attribute. Line separators are
 * written as character data only to break the output into lines.
 */
package jtv;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XMLTVWriter {
	/**
	 * Writes the channels as a gzip-compressed XMLTV file in UTF-8. Returns false for empty input,
	 * a file that can't be opened, or a writer or IO error.
	 */
	public static boolean createXMLTV(String filename, JTVChannel jtvChannels[]) {
		if (jtvChannels == null || jtvChannels.length == 0) return false;

		OutputStream gzOutputStream = null;

		try {
			gzOutputStream = new GZIPOutputStream(new FileOutputStream(filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();

			XMLStreamWriter xsw = xmlOutputFactory
					.createXMLStreamWriter(new OutputStreamWriter(gzOutputStream,
							"UTF-8"));
			String separator = System.getProperty("line.separator");
			xsw.writeStartDocument(); xsw.writeCharacters(separator);
			xsw.writeStartElement("tv"); xsw.writeCharacters(separator);

			for (int i = 0; i < jtvChannels.length; i++) {
				// The id is the string form of the channel name's hash code, as set by JTVReader;
				// the channel attribute of each programme repeats it.
				xsw.writeStartElement("channel"); xsw.writeAttribute("id", jtvChannels[i].id);
				  xsw.writeCharacters(separator);
	
				  xsw.writeStartElement("display-name");
				  xsw.writeCharacters(jtvChannels[i].channelName);
				  xsw.writeEndElement();
				  xsw.writeCharacters(separator);

				xsw.writeEndElement();
				xsw.writeCharacters(separator);
			}

			for (int i = 0; i < jtvChannels.length; i++) {
				// A channel whose NDX and PDT never both arrived has no programme array and
				// contributes only its channel element.
				if (jtvChannels[i].programme == null) continue;
				for (int j = 0; j < jtvChannels[i].programme.length; j++) {
					xsw.writeStartElement("programme");
					xsw.writeAttribute("start", jtvChannels[i].programme[j].start);

					// The last programme of a channel has no stop time, so its start time is
					// reused as the stop.
					if (jtvChannels[i].programme[j].stop != null)
						xsw.writeAttribute("stop", jtvChannels[i].programme[j].stop);
					else
						xsw.writeAttribute("stop", jtvChannels[i].programme[j].start);
						
					xsw.writeAttribute("channel", jtvChannels[i].id); xsw.writeCharacters(separator);
						
					xsw.writeStartElement("title");
					xsw.writeCharacters(jtvChannels[i].programme[j].title);
					xsw.writeEndElement();
					xsw.writeCharacters(separator);
						
					xsw.writeEndElement();
					xsw.writeCharacters(separator);
				}
			}

			// Closes the tv root; writeEndDocument also closes any element that is still open.
			xsw.writeEndElement(); xsw.writeEndDocument();

			xsw.flush();  xsw.close();
			// Closing the StAX writer does not close the underlying stream, so this close is what
			// writes the gzip trailer and completes the file.
			gzOutputStream.flush(); gzOutputStream.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (XMLStreamException e) {
			e.printStackTrace();
			return false;
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing twice does nothing, so this only matters after an error.
			try {
				gzOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
