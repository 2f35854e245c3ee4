/*
 * Filters gzip-compressed XMLTV guide files down to the channels a channel list asks for, and
 * merges them into one gzip XMLTV file. prepareFromEPGFile reads one source file line by line and
 * keeps the channel and programme lines whose id matches a visible channel's tvgId, prefixing
 * those ids with the source name. Kept lines pile up in two lists across calls until clearArrays,
 * and saveResultEPG then writes them all inside a tv element. Both methods report progress to an
 * optional status window on the Swing event thread, and they share fileSize as the progress
 * denominator.
 */
package xmltv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import lanbeto.ChannelInfo;
import lanbeto.DownloadStatusWindow;
import lanbeto.LanbeTo;

public class EPGWriter {
	/**
	 * Kept channel lines and kept programme lines, in file order; they grow with each
	 * prepareFromEPGFile call.
	 */
	private ArrayList<String> alChannels = new ArrayList<String>();
	private ArrayList<String> alProgrammes = new ArrayList<String>();
	/**
	 * During reading this is the compressed file's size in bytes; during saving it is the total
	 * count of kept lines.
	 */
	private long fileSize;
	private DownloadStatusWindow downloadStatusWindow;
	private long lastProgressShowed = 0;

	public EPGWriter() {
		clearArrays();
	}

	public void clearArrays() {
		alChannels.clear();
		alProgrammes.clear();
	}

	private void displayProgress(FileInputStream fis, final int currFileNum,
			final int qntFiles) {
		// Throttles updates to at most one every 20 ms, so that a fast read loop does not flood
		// the event queue.
		if (Calendar.getInstance().getTimeInMillis() - lastProgressShowed > 20) {
			lastProgressShowed = Calendar.getInstance().getTimeInMillis();
			long currPos = -1;
			try {
				// This is the position in the compressed file, which fits the compressed size held
				// in fileSize.
				currPos = fis.getChannel().position();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Splits 100 evenly among the files. For example, with qntFiles 3, currFileNum 1 and
			// currPos at half of fileSize: oneMaxVal is 33, stepup is 16 and the progress is 49.
			final int oneMaxVal = 100 / qntFiles;
			final long stepup = (currPos * oneMaxVal / fileSize);
			final int progressFinal = (int) (oneMaxVal * currFileNum + stepup);

			// The window is updated only on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (downloadStatusWindow != null) {
						downloadStatusWindow.setProgress(progressFinal);
					}
				}
			});
		}
	}

	private void displayProgress(final long currPos, final int currFileNum,
			final int qntFiles) {
		if (Calendar.getInstance().getTimeInMillis() - lastProgressShowed > 20) {
			lastProgressShowed = Calendar.getInstance().getTimeInMillis();
			final int oneMaxVal = 100 / qntFiles;
			final long stepup = (currPos * oneMaxVal / fileSize);
			final int progressFinal = (int) (oneMaxVal * currFileNum + stepup);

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
	 * Returns 0 on success, 1 if the source file is missing, 2 on an I/O error and 3 on any other
	 * exception.
	 */
	public int prepareFromEPGFile(String epgSource,
			ArrayList<ChannelInfo> alResultChannels,
			DownloadStatusWindow downloadStatusWindow, int currFileNum,
			int qntFiles) {
		this.downloadStatusWindow = downloadStatusWindow;
		HashSet<String> hsTvgIds = new HashSet<String>();
		// Hidden channels and ids without the "source_" prefix are left out.
		for (int i = 0; i < alResultChannels.size(); i++) {
			if (!alResultChannels.get(i).hide
					&& alResultChannels.get(i).tvgId != null
					&& alResultChannels.get(i).tvgId.indexOf(epgSource + "_") == 0) {
				// Strips the source name plus its "_" separator, so a tvgId of "src_abc" with
				// source "src" yields "abc".
				hsTvgIds.add(alResultChannels.get(i).tvgId.substring(epgSource
						.length() + 1));
			}
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(LanbeTo.appDataDir
					+ epgSource + ".xml.gz");
			fileSize = fis.getChannel().size();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(fis), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				displayProgress(fis, currFileNum, qntFiles);
				// Skips everything before the first <channel line, or the first <programme line
				// of a file without channels. If the file has neither, line is null here and the
				// next loop throws, which returns 3.
				if (line.toUpperCase().indexOf("<CHANNEL") == -1
						&& line.toUpperCase().indexOf("<PROGRAMME") == -1)
					continue;
				// When a channel tag follows other text on the same line, such as the tv tag, only
				// the part from the channel tag on is kept.
				if (line.toUpperCase().indexOf("<CHANNEL") > 0) {
					line = line.substring(line.toUpperCase()
							.indexOf("<CHANNEL"));
				}
				break;
			}
			boolean found = false;
			boolean partedBreak = false;
			// The found flag marks being inside a kept channel element, so its following lines are
			// kept too, up to its closing tag.
			do {
				displayProgress(fis, currFileNum, qntFiles);
				partedBreak = false;
				// A programme tag at the start of a line ends the channel section. If the tag
				// comes later in the line, the text before it still belongs to the channel section
				// and the rest is carried into the programme loop.
				if (line.toUpperCase().indexOf("<PROGRAMME") != -1) {
					if (line.toUpperCase().indexOf("<PROGRAMME") > 0) {
						partedBreak = true;
					} else {
						break;
					}
				}

				if (line.toUpperCase().indexOf("<CHANNEL") != -1) {
					// The id is taken as the text between the first two quotes after the first
					// "ID". For example, <channel id="abc"> yields abc.
					int pos = line.toUpperCase().indexOf("ID");
					if (pos == -1) {
						found = false;
						// In a do-while, continue jumps to the loop condition, so the next line is
						// read and this line is dropped.
						continue;
					}
					int pos1 = line.toUpperCase().indexOf("\"", pos);
					if (pos1 == -1) {
						found = false;
						continue;
					}
					int pos2 = line.toUpperCase().indexOf("\"", pos1 + 1);
					if (pos2 == -1) {
						found = false;
						continue;
					}
					String id = line.substring(pos1 + 1, pos2);
					if (!hsTvgIds.contains(id)) {
						found = false;
						continue;
					}
					found = true;
					// prefix the channel id with the EPG source name
					String s1 = line.substring(0, pos1 + 1);
					String s2 = line.substring(pos1 + 1);
					// s1 ends with the opening quote, so id="abc" becomes id="src_abc" for the
					// source src.
					line = s1 + epgSource + "_" + s2;
				}

				if (found) {
					String tmp;
					if (partedBreak) {
						tmp = line.substring(0, line.toUpperCase().indexOf(
								"<PROGRAMME"));
					} else {
						tmp = line;
					}

					alChannels.add(tmp.trim());
				}
				if (partedBreak) {
					line = line.substring(line.toUpperCase().indexOf(
							"<PROGRAMME"));
					break;
				} else {
					if (line.toUpperCase().indexOf("</CHANNEL") != -1 && found) {
						found = false;
					}
				}

			} while ((line = in.readLine()) != null);

			// Uses the same scheme as the channel loop, but matches on the programme's channel
			// attribute and stops at the closing tv tag.
			do {
				displayProgress(fis, currFileNum, qntFiles);
				partedBreak = false;
				if (line.toUpperCase().indexOf("</TV") != -1) {
					if (line.toUpperCase().indexOf("</TV") > 0) {
						partedBreak = true;
					} else {
						break;
					}
				}

				if (line.toUpperCase().indexOf("<PROGRAMME") != -1) {
					// The tag name "programme" holds no "CHANNEL", so this finds the channel
					// attribute. For example, channel="abc" in <programme start=...
					// channel="abc">.
					int pos = line.toUpperCase().indexOf("CHANNEL");
					if (pos == -1) {
						found = false;
						continue;
					}
					int pos1 = line.toUpperCase().indexOf("\"", pos);
					if (pos1 == -1) {
						found = false;
						continue;
					}
					int pos2 = line.toUpperCase().indexOf("\"", pos1 + 1);
					if (pos2 == -1) {
						found = false;
						continue;
					}
					String id = line.substring(pos1 + 1, pos2);
					if (!hsTvgIds.contains(id)) {
						found = false;
						continue;
					}
					found = true;
					String s1 = line.substring(0, pos1 + 1);
					String s2 = line.substring(pos1 + 1);
					line = s1 + epgSource + "_" + s2;
				}

				if (found) {
					String tmp;
					if (partedBreak) {
						tmp = line.substring(0,
								line.toUpperCase().indexOf("</TV"));
					} else {
						tmp = line;
					}
					alProgrammes.add(tmp.trim());
				}

				if (partedBreak) {
					line = line.substring(line.toUpperCase().indexOf("</TV"));
					break;
				} else {
					// Once a kept programme closes, its following lines are dropped until the next
					// matching programme.
					if (line.toUpperCase().indexOf("</PROGRAMME") != -1
							&& found) {
						found = false;
					}
				}
			} while ((line = in.readLine()) != null);
			in.close();
		} catch (FileNotFoundException e) {
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		} finally {
			// The reader is closed above only when all went well; this releases the file.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	public int saveResultEPG(String outXMLTVFile,
			DownloadStatusWindow downloadStatusWindow, int currFileNum,
			int qntFiles) {
		this.downloadStatusWindow = downloadStatusWindow;
		PrintWriter out;
		try {
			out = new PrintWriter(new OutputStreamWriter(new GZIPOutputStream(
					new FileOutputStream(outXMLTVFile)), "UTF-8"));
			out.println("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			out.println("<tv>");
			// fileSize now counts lines, so the progress runs as the line index over the total
			// line count.
			fileSize = alChannels.size() + alProgrammes.size();
			for (int i = 0; i < alChannels.size(); i++) {
				out.println(alChannels.get(i));
				displayProgress(i, currFileNum, qntFiles);
			}
			for (int i = 0; i < alProgrammes.size(); i++) {
				out.println(alProgrammes.get(i));
				displayProgress(alChannels.size() + i, currFileNum, qntFiles);
			}
			out.println("</tv>");
			out.flush();
			// Closing the writer finishes the gzip stream. Without it the output file would be cut
			// short.
			out.close();
			// PrintWriter keeps write errors to itself until asked.
			if (out.checkError())
				return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 2;
		} catch (Exception e) {
			return 3;
		}
		return 0;
	}
}
