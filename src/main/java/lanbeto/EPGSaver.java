/*
 * Runs on a background thread to merge the downloaded EPG files into the single file named by
 * lanbeTo.props.epgFile, using one EPGWriter. It uses the same status-window handshake as the
 * downloader and reloader. Each source is prepared in turn against lanbeTo.alResultChannels with a
 * progress total of size+1. The preparation steps therefore take the first shares of the bar, and
 * the final save takes the last. The save runs only if at least one source was prepared, and
 * reloadAllData(3) is queued either way.
 */
package lanbeto;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import xmltv.EPGWriter;

public class EPGSaver extends Thread
	{
	private LanbeTo lanbeTo = null;
	
	private ArrayList<EPGURLData> alEPGURLs = null;
	
	
	
	public EPGSaver(LanbeTo lanbeTo, ArrayList<EPGURLData> alEPGURLs)
		{
		this.lanbeTo = lanbeTo;
		this.alEPGURLs = alEPGURLs;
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
					lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo, LanbeTo.getMessage("downloadStatusWindow.savingEPG"));
				else
					lanbeTo.downloadStatusWindow.setTitle(LanbeTo.getMessage("downloadStatusWindow.savingEPG"));
				
				if(lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE)
					lanbeTo.downloadStatusWindow.setVisible(true);
				}
			});
		
		// Wait until the status window is created on the EDT
		while(true)
			{
			if(lanbeTo.downloadStatusWindow != null)
				{
				// Becomes true as soon as any single source prepares without an error code.
				boolean prepared = false;
				
				EPGWriter epgWriter = new EPGWriter();
				
				for(int i = 0; i < alEPGURLs.size(); i++)
					{
					final int iFinal = i;
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							if(lanbeTo.downloadStatusWindow != null)
								lanbeTo.downloadStatusWindow.setTitledBorder(LanbeTo.getMessage("downloadStatusWindow.from") + ": " + alEPGURLs.get(iFinal).shortName);
							}
						});
					
					// Prepare data from the EPG file
					int res = epgWriter.prepareFromEPGFile(alEPGURLs.get(i).shortName, lanbeTo.alResultChannels, lanbeTo.downloadStatusWindow, i, alEPGURLs.size()+1);
					// Save error message
					final String shortNameFinal = alEPGURLs.get(i).shortName;
					// Code 1 is reported as a missing file, and codes 2 and 3 as a read error. Any
					// other code counts as prepared. With 2 sources, preparation uses steps 0 and
					// 1 of 3.
					if(res == 1)
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.epgFileNotFound") + ": </B>" + shortNameFinal + ".xml.gz</html>", false);}
							});
					else if(res == 2 || res == 3)
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.errorReadingEPGFile") + ": </B>" + shortNameFinal + ".xml.gz</html>", false);}
							});
					else
						prepared = true;
					}
				
				// If no source prepared, nothing is written, but the reload below still runs.
				if(prepared)
					{
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							if(lanbeTo.downloadStatusWindow != null)
								lanbeTo.downloadStatusWindow.setTitledBorder(LanbeTo.getMessage("downloadStatusWindow.to") + ": " + lanbeTo.props.epgFile);
							}
						});
					
					// Uses step alEPGURLs.size() of size+1, the slot right after the last
					// preparation step; with 2 sources that is step 2 of 3.
					int res = epgWriter.saveResultEPG(lanbeTo.props.epgFile, lanbeTo.downloadStatusWindow, alEPGURLs.size(), alEPGURLs.size()+1);
					
					// Save error message
					if(res == 2 || res == 3)
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{lanbeTo.statusLine.setText("<HTML><B>" + LanbeTo.getMessage("messageStatus.errorWritingEPGFile") + ": </B>" + lanbeTo.props.epgFile, false);}
							});
					else
						System.out.println("XBMC EPG XMLTV file saved");
					
					// Free memory
					epgWriter.clearArrays();
					}
				
				// Reload data
				SwingUtilities.invokeLater(new Runnable() {public void run() {lanbeTo.reloadAllData(3);}});
				
				// Stops the thread after queuing the reload; the polling loop exists only to wait
				// for the status window.
				return;
				}
			
			try	{Thread.sleep(10);} catch(Exception expt) {expt.printStackTrace();}
			}
		}
	}
