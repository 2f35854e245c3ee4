package lanbeto;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

/**
 * Background thread that downloads every provider playlist in list order, converts it to UTF-8,
 * updating the status window and the providers table through the EDT, then asks the player to
 * reload its data.
 */
public class PlaylistsDownloader extends Thread
	{
	// 0 - fine, 1 - bad URL, 2 - undefined error, 3 - cancelled
	private int downloadedStatus = -1;
	/**
	 * Reset at the start of each file, so it counts only the current playlist.
	 */
	private long downloadedSize = 0;
	
	private boolean showNotification = true;
	private boolean reloadAfterUpdate = true;
	
	private LanbeTo lanbeTo = null;
	private ArrayList<ProviderData> alProviders = null;
	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	
	
	/**
	 * With showNotification the result is shown on the OSD; with reloadAfterUpdate false only
	 * reloadAllData(0) is asked for at the end.
	 */
	public PlaylistsDownloader(LanbeTo lanbeTo, ArrayList<ProviderData> alProviders, boolean showNotification, boolean reloadAfterUpdate)
		{
		this.lanbeTo = lanbeTo;
		this.alProviders = alProviders;
		this.showNotification = showNotification;
		this.reloadAfterUpdate = reloadAfterUpdate;
		}
	
	
	
	@Override
	public void run()
		{
		// The window is created on the EDT; this thread polls below until it exists.
		SwingUtilities.invokeLater(new Runnable()
			{
			@Override
			public void run()
				{
				if(lanbeTo.downloadStatusWindow == null)
					lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo, LanbeTo.getMessage("downloadStatusWindow.downloadingPlaylists"));
				else
					lanbeTo.downloadStatusWindow.setTitle(LanbeTo.getMessage("downloadStatusWindow.downloadingPlaylists"));
				
				if(lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE)
					lanbeTo.downloadStatusWindow.setVisible(true);
				}
			});
		
		// Wait until the status window is created on the EDT
		while(true)
			{
			// Checked every 10 ms; the loop ends only through the return below.
			if(lanbeTo.downloadStatusWindow != null)
				{
				// Stamped before any download starts, so the tooltip shows when this run began,
				// and the auto download timer does not start another run meanwhile.
				lanbeTo.gcLastPlaylistsDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
				
				boolean downloaded = false;
				
				try
					{
					for(int i = 0; i < alProviders.size(); i++)
						{
						// The window sets needExit when it is closed
						if(lanbeTo.downloadStatusWindow != null && lanbeTo.downloadStatusWindow.needExit)
							break;
						
						// Copied into finals because the Runnables run later on the EDT.
						final int iFinal = i;
						final String name = alProviders.get(i).name;
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{
								if(lanbeTo.downloadStatusWindow != null)
									lanbeTo.downloadStatusWindow.setTitledBorder(name);
								}
							});
						
						// Download provider playlist
						try
							{
							// Saved as appDataDir + name + ".m3u" or ".xspf", the file the reload reads
							String filename = LanbeTo.appDataDir+alProviders.get(i).name+(alProviders.get(i).format == ProviderData.TYPE_XSPF ? ".xspf" : ".m3u");
							// i+1 is the 1-based number of this file, which picks its slice of the
							// progress bar.
							if(saveUrl(filename, alProviders.get(i).url, alProviders.get(i).encoding, i+1, alProviders.size()))
								{
								downloaded = true;
								downloadedStatus = 0;
								}
							else
								downloadedStatus = 3;
							}
						catch(MalformedURLException expt)
							{downloadedStatus = 1;}
						catch(Exception expt)
							{
							// I/O errors and unknown encodings
							expt.printStackTrace();
							downloadedStatus = 2;
							}
						
						// Snapshot taken so the queued Runnable shows this provider's status, not
						// a later one. Status 3 leaves the row unchanged.
						final int downloadStatusFinal = downloadedStatus;
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{
								switch(downloadStatusFinal)
									{
									case 0:
										{
										lanbeTo.jtProvidersURLs.setValueAt("OK", iFinal, 5);
										
										break;
										}
									
									case 1:
										{
										lanbeTo.jtProvidersURLs.setValueAt(LanbeTo.getMessage("text.badURL"), iFinal, 5);
										
										break;
										}
									
									case 2:
										{
										lanbeTo.jtProvidersURLs.setValueAt(LanbeTo.getMessage("text.error"), iFinal, 5);
										
										break;
										}
									}
								}
							});
						
						// Cancelling stops the remaining providers, but the finally block still
						// queues the reload.
						if(downloadStatusFinal == 3)
							break;
						}
					}
				finally
					{
					// True if at least one playlist was fetched this run
					final boolean downloadedFinal = downloaded;
					// Queued even after a cancel or an exception, so the reload always happens.
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							try
								{
								// Stays the error text unless at least one playlist was
								// downloaded.
								String message = LanbeTo.getMessage("text.error");
								
								// Set time of last playlists downloading (show it in tooltip of playlists update button)
								if(downloadedFinal)
									{
									lanbeTo.jbDownloadPlaylists.setToolTipText("<html><B>" + LanbeTo.getMessage("button.tooltip.playlistsLastDownload") + ": </B>" + dateFormatter.format(lanbeTo.gcLastPlaylistsDownolad.getTime()) + "</html>");
									
									message = LanbeTo.getMessage("messageStatus.playlistsDownloadedAndSaved");
									System.out.println("Provider playlists downloaded and saved");
									lanbeTo.statusLine.setText(message, false);
									}
								
								if(showNotification)
									lanbeTo.display.showNotification(LanbeTo.getMessage("text.update"), message);
								}
							finally
								{
								// Without the reload the player stays busy
								if(reloadAfterUpdate)
									lanbeTo.reloadAllData();
								else
									lanbeTo.reloadAllData(0);
								}
							}
						});
					}
				
				return;
				}
			
			try	{Thread.sleep(10);} catch(Exception expt) {expt.printStackTrace();}
			}
		}
	
	
	
	/**
	 * Downloads the playlist, decodes it with the provider's encoding (UTF-8 when none is given)
	 * and saves it as UTF-8. Returns false when cancelled through the status window; URL, I/O and
	 * encoding failures propagate as exceptions.
	 */
	private boolean saveUrl(final String filename, final String urlString, String encoding, final int currFileNum, final int qntFiles) throws MalformedURLException, IOException
		{
		// An unknown or malformed encoding name throws here, before any connection is opened; run
		// reports it as status 2.
		Charset charset = (encoding == null || encoding.length() == 0) ? Charset.forName("UTF-8") : Charset.forName(encoding);
		
		BufferedInputStream in = null;
		// The whole playlist is buffered in memory, so a cancelled or failed download never
		// touches the saved file.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
			{
			URL url = new URL(urlString);
			URLConnection urlConn = url.openConnection();
			
			// Returns -1 when the server sends no length; progress then falls back to an estimate.
			final long fileSize = urlConn.getContentLengthLong();
			
			in = new BufferedInputStream(urlConn.getInputStream());
			
			byte[] data = new byte[1024];
			int count;
			downloadedSize = 0;
			while ((count = in.read(data, 0, 1024)) != -1)
				{
				// Checked after each read. A cancel returns false without writing, and the
				// previous file stays on disk.
				if(lanbeTo.downloadStatusWindow != null && lanbeTo.downloadStatusWindow.needExit)
					return false;
				
				baos.write(data, 0, count);
				
				downloadedSize += count;
				final long downloadedSizeFinal = downloadedSize;
				SwingUtilities.invokeLater(new Runnable()
					{
					@Override
					public void run()
						{
						// Each playlist owns an equal slice of 100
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
		finally
			{
			if(in != null)
				in.close();
			}
		
		// Save playlist in UTF-8, the playlist loader reads only UTF-8
		OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
		try
			{
			// The bytes are decoded in one pass, so a multi-byte character split across two
			// 1024-byte reads still decodes correctly.
			fout.write(new String(baos.toByteArray(), charset));
			}
		finally
			{
			fout.close();
			}
		
		return true;
		}
	}
