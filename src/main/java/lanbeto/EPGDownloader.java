/*
 * Runs on a background thread to fetch every configured EPG source into the app data directory as
 * "<shortName>.xml.gz". A JTV source is converted to XMLTV through JTVReader and XMLTVWriter, and
 * any other source has its response bytes written unchanged. The thread first asks the EDT to
 * create or retitle the shared download status window, then polls until that window exists before
 * it walks the sources. For each source, the result code or exception from saveUrl becomes a
 * status that is posted to the URL table. When all sources are done it updates the download button
 * tooltip and queues a data reload, and it makes every UI change through invokeLater.
 */
package lanbeto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import jtv.JTVReader;
import jtv.XMLTVWriter;

public class EPGDownloader extends Thread
	{
	// 0 - fine, 1 - bad URL, 2 - undefined error, 3 - already downloaded today
	private int downloadedStatus = -1;
	/**
	 * Running byte count for the file now being copied, which feeds the progress calculation.
	 */
	private long downloadedSize = 0;
	
	/**
	 * Chooses between reloadAllData() and reloadAllData(0) once all sources have been processed.
	 */
	private boolean reloadAfterDownload = true;
	
	private LanbeTo lanbeTo = null;
	private ArrayList<EPGURLData> alEPGURLs = null;
	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private SimpleDateFormat dayFormatter = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * When false, saveUrl skips any source whose local file was last modified on the current
	 * calendar day and returns 3 for it.
	 */
	private boolean downloadIfTodayDownloaded = true;
	
	
	
	public EPGDownloader(LanbeTo lanbeTo, ArrayList<EPGURLData> alEPGURLs, boolean reloadAfterDownload, boolean downloadIfTodayDownloaded)
		{
		this.lanbeTo = lanbeTo;
		this.alEPGURLs = alEPGURLs;
		this.reloadAfterDownload = reloadAfterDownload;
		
		this.downloadIfTodayDownloaded = downloadIfTodayDownloaded;
		}
	
	
	
	@Override
	public void run()
		{
		SwingUtilities.invokeLater(new Runnable()
			{
			@Override
			public void run()
				{
				if(lanbeTo.downloadStatusWindow == null)
					lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo, LanbeTo.getMessage("downloadStatusWindow.downloadingEPG"));
				else
					lanbeTo.downloadStatusWindow.setTitle(LanbeTo.getMessage("downloadStatusWindow.downloadingEPG"));
				
				if(lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE)
					lanbeTo.downloadStatusWindow.setVisible(true);
				}
			});
		
		// Wait until the status window is created on the EDT
		while(true)
			{
			// Only proceeds once the EDT runnable above has assigned downloadStatusWindow; until
			// then each pass sleeps 10 ms.
			if(lanbeTo.downloadStatusWindow != null)
				{
				// Taken before any download starts, so the tooltip shows when the batch began
				// rather than when it ended.
				lanbeTo.gcLastEPGDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
				
				boolean downloaded = false;
				
				for(int i = 0; i < alEPGURLs.size(); i++)
					{
					// The window sets needExit when it is closed
					if(lanbeTo.downloadStatusWindow != null && lanbeTo.downloadStatusWindow.needExit)
						break;
					
					// The loop index is copied so the anonymous runnables, which run later on the
					// EDT, capture a fixed value.
					final int iFinal = i;
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							if(lanbeTo.downloadStatusWindow != null)
								lanbeTo.downloadStatusWindow.setTitledBorder(alEPGURLs.get(iFinal).shortName);
							}
						});
					
					// Download EPG XMLTV file
					try
						{
						// The 1-based file number and the total are passed so saveUrl can place
						// this file's progress inside its share of the bar, and so it can look up
						// this source's encodings again.
						int res = saveUrl(LanbeTo.appDataDir+alEPGURLs.get(i).shortName+".xml.gz", alEPGURLs.get(i).url, alEPGURLs.get(i).jtv, i+1, alEPGURLs.size());
						// res is 0 after a real download and 3 when the source was skipped as
						// already fetched today. Only the first case sets downloaded, so the
						// tooltip and the saved message appear only if at least one file was
						// actually fetched.
						if(res == 0)
							{
							downloaded = true;
							downloadedStatus = 0;
							}
						else
							downloadedStatus = 3;
						}
					catch(MalformedURLException expt)
						{downloadedStatus = 1;}
					catch(IOException expt)
						{downloadedStatus = 2;}
					
					// Snapshot of the status for this source, because the field is overwritten by
					// the next iteration before the EDT runs this runnable.
					final int downloadStatusFinal = downloadedStatus;
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							// Column 5 of jtEPGURLs receives this row's result. Codes 0 and 3 both
							// display "OK", and codes 1 and 2 display localized error texts.
							switch(downloadStatusFinal)
								{
								case 0:
									{
									lanbeTo.jtEPGURLs.setValueAt("OK", iFinal, 5);
									
									break;
									}
								
								case 1:
									{
									lanbeTo.jtEPGURLs.setValueAt(LanbeTo.getMessage("text.badURL"), iFinal, 5);
									
									break;
									}
								
								case 2:
									{
									lanbeTo.jtEPGURLs.setValueAt(LanbeTo.getMessage("text.error"), iFinal, 5);
									
									break;
									}
								
								case 3:
									{
									lanbeTo.jtEPGURLs.setValueAt("OK", iFinal, 5);
									
									break;
									}
								}
							}
						});
					}
				
				final boolean downloadedFinal = downloaded;
				SwingUtilities.invokeLater(new Runnable()
					{
					@Override
					public void run()
						{
						// Set time of last EPG downloading (show it in tooltip of EPG update button)
						if(downloadedFinal)
							{
							lanbeTo.jbDownloadEPGs.setToolTipText("<html><B>" + LanbeTo.getMessage("button.tooltip.epgLastDownload") + ": </B>" + dateFormatter.format(lanbeTo.gcLastEPGDownolad.getTime()) + "</html>");
							
							System.out.println("EPG XMLTV file downloaded and saved");
							lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.epgFileDownloadedAndSaved"), false);
							}
						
						// Both branches rebuild data from the files; reloadAfterDownload only
						// picks which reloadAllData overload is called.
						if(reloadAfterDownload)
							lanbeTo.reloadAllData();
						else
							lanbeTo.reloadAllData(0);
						}
					});
				
				return;
				}
			
			try	{Thread.sleep(10);} catch(Exception expt) {expt.printStackTrace();}
			}
		}
	
	
	
	/**
	 * Returns 0 after writing the file and 3 when the same-day skip applies. It throws
	 * MalformedURLException for an unparsable URL and IOException for connection, read, write or
	 * conversion failures, and the finally block closes whichever streams were opened.
	 */
	private int saveUrl(final String filename, final String urlString, boolean jtv, final int currFileNum, final int qntFiles) throws MalformedURLException, IOException
		{
		// EPG is downloaded 1 time on today day, if parameter "downloadIfTodayDownloaded" is false
		if(!downloadIfTodayDownloaded)
			{
			File epgFile = new File(filename);
			if(epgFile.exists())
				{
				// Both the file time and the current time are formatted as dd.MM.yyyy, so the
				// comparison matches on the calendar day regardless of the hour.
				String fileDay = dayFormatter.format(epgFile.lastModified());
				String nowDay = dayFormatter.format(Calendar.getInstance().getTimeInMillis());
				
				if(nowDay.equals(fileDay))
					{
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.epgFileAlreadyDownloadedOnToday"), false);}
						});
					
					return 3;
					}
				}
			}
		
		
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		
		try
			{
			URL url = new URL(urlString);
			URLConnection urlConn = url.openConnection();
			
			// URLConnection reports -1 when the server gives no length, and the progress code
			// switches to a size-independent formula in that case.
			final long fileSize = urlConn.getContentLengthLong();
			
			in = new BufferedInputStream(urlConn.getInputStream());
			
			// Save downloaded EPG file
			if(!jtv)
				{
				// Non-JTV sources are copied in 1024-byte chunks straight to the target file.
				fout = new FileOutputStream(filename);
				 
				byte[] data = new byte[1024];
				int count;
				// Reset per file; each progress runnable gets its own copy, since it runs on the
				// EDT while this thread keeps adding to it.
				downloadedSize = 0;
				while ((count = in.read(data, 0, 1024)) != -1)
					{
					fout.write(data, 0, count);
					
					downloadedSize += count;
					final long downloadedSizeFinal = downloadedSize;
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							// Each file owns 100/qntFiles points, using integer division. With 3
							// files, oneMaxVal is 33, and the second file half done (1,000,000 of
							// 2,000,000 bytes) gives stepup 1,000,000*33/2,000,000 = 16 and
							// progress 33*1+16 = 49. With an unknown size, the bar advances one
							// point per 2048 bytes received.
							int oneMaxVal = 100 / qntFiles;
							
							long stepup; 
							if(fileSize < 0)
								stepup = downloadedSizeFinal / 2048;
							else
								stepup = downloadedSizeFinal * oneMaxVal / fileSize;
							
							if(lanbeTo.downloadStatusWindow != null)
								lanbeTo.downloadStatusWindow.setProgress((int)(oneMaxVal * (currFileNum-1) + stepup));
							}
						});
					}
				}
			// Convert EPG file from JTV format to XMLTV format
			else
				{
				// Convert EPG from JTV to XMLTV and save it
				boolean created = XMLTVWriter.createXMLTV(
					filename,
					JTVReader.loadJTV(
						in,
						alEPGURLs.get(currFileNum-1).fileEncoding,
						alEPGURLs.get(currFileNum-1).dataEncoding,
						lanbeTo.downloadStatusWindow, currFileNum, qntFiles));
				
				// Encodings were taken from alEPGURLs at currFileNum-1, which relies on the caller
				// passing i+1. A false result from createXMLTV becomes an IOException, so run
				// records status 2 for this source.
				if(!created)
					throw new IOException();
				}
			}
		finally
			{
			// fout stays null on the JTV path, so only the streams that were actually created get
			// closed.
			if(in != null)
				in.close();
			if(fout != null)
				fout.close();
			}
		
		return 0;
		}
	}
