/*
 * Reads a zipped JTV guide and groups its PDT and NDX entries by channel name into JTVChannel
 * objects. Each entry is read whole into memory and stored on its channel, and then that channel
 * is parsed again, so its programmes appear once both halves are present. While it reads, progress
 * is posted to the status window on the Swing event thread.
 */
package jtv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

import lanbeto.DownloadStatusWindow;

public class JTVReader {
	public static JTVChannel[] loadJTV(final InputStream is, String fileEncoding,
					String dataEncoding, final DownloadStatusWindow downloadStatusWindow,
					final int currFileNum, final int qntFiles) throws IOException {

		HashMap<String, JTVChannel> hmJTVEpg = new HashMap<String, JTVChannel>();
		
		ZipInputStream zis = null;
		ZipEntry entry = null;

		try {
			zis = new ZipInputStream(is, Charset.forName(fileEncoding));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// An IOException from getNextEntry is not caught here and ends the load; an error inside
		// one entry is printed and that entry is skipped.
		while ((entry = zis.getNextEntry()) != null) {
			try {
				String filename = entry.getName();
				if (filename == null) continue;

				// Check PDT/NDX extension
				int posPDT = filename.toUpperCase().indexOf(".PDT");
				int posNDX = filename.toUpperCase().indexOf(".NDX");

				if ((posPDT == -1) && (posNDX == -1)) continue;

				// Set channel name
				String channelName = null;
				// Matching ignores case; the channel name is the text before the first .PDT, or
				// before .NDX when no .PDT occurs.
				if (posPDT != -1) channelName = filename.substring(0, posPDT);
				else
				channelName = filename.substring(0, posNDX);
				
				// Set JTVChannel
				JTVChannel jtvChannel = null;
				
				if (hmJTVEpg.containsKey(channelName)) {
					jtvChannel = hmJTVEpg.get(channelName);
				} else {
					jtvChannel = new JTVChannel();
					jtvChannel.channelName = channelName;
					jtvChannel.id = String.valueOf(channelName.hashCode());
				}

				// Set PDT/NDX file content
				final long entrySize = entry.getSize();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];

				long read = 0;
				int n;
				// read returns -1 at the end of the current entry, not at the end of the whole
				// archive.
				while ((n = zis.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, n);
					read += n;
					
					// Entries of unknown size (-1) get no progress update.
					if (entrySize <= 0) continue;
					
					final long readFinal = Math.min(read, entrySize);
					
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (downloadStatusWindow == null) return;
							// Each file gets an equal share of 100: with qntFiles 4 and
							// currFileNum 2, reading half an entry gives 25 + 12 = 37.
							int oneMaxVal = (100 / qntFiles);
							long stepup = ((readFinal * oneMaxVal) / entrySize);
							downloadStatusWindow.setProgress((int)(oneMaxVal * (currFileNum - 1) + stepup)); 
						}
					});
				}
				
				byte[] data = baos.toByteArray();
				
				// A PDT entry longer than 65535 bytes is kept too; the 16-bit offsets reach only
				// its first 65536 bytes.
				if (posPDT != -1) {
					jtvChannel.pdt = data;
				} else {
					jtvChannel.ndx = data;
				}

				// A parse failure on any channel discards the whole result.
				if (!jtvChannel.parseProgramme(dataEncoding)) return null;
				hmJTVEpg.put(channelName, jtvChannel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JTVChannel jtvChannels[] = hmJTVEpg.values().toArray(new JTVChannel[0]);
		
		if (jtvChannels.length == 0) return null;
		return jtvChannels;
	}
}
