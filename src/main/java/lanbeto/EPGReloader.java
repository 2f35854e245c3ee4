/*
 * Runs on a background thread to parse every source's downloaded EPG file with one EPGReader and
 * combine the results into lanbeTo.alEPGChannelInfo. The reader is given only the tvgIds of
 * non-hidden result channels. It uses the same startup handshake as the downloader: the EDT
 * creates or retitles the status window while this thread polls every 10 ms. A read or parse
 * failure for one source only posts a status-line message, and the loop moves on. The combined
 * list is installed on the EDT, sorted by name, shown in jtEPG and the EPG timeline, and
 * reloadAllData(2) is queued. That reload is also queued when no file loaded at all.
 */
package lanbeto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import xmltv.EPGChannelInfo;
import xmltv.EPGReader;

public class EPGReloader extends Thread
	{
	private LanbeTo lanbeTo = null;
	
	private ArrayList<EPGURLData> alEPGURLs = null;
	
	private EPGReader epgReader = null;
	
	
	
	public EPGReloader(LanbeTo lanbeTo, ArrayList<EPGURLData> alEPGURLs)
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
					lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo, LanbeTo.getMessage("downloadStatusWindow.loadingEPG"));
				else
					lanbeTo.downloadStatusWindow.setTitle(LanbeTo.getMessage("downloadStatusWindow.loadingEPG"));
				
				if(lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE)
					lanbeTo.downloadStatusWindow.setVisible(true);
				}
			});
		
		// Wait until the status window is created on the EDT
		while(true)
			{
			if(lanbeTo.downloadStatusWindow != null)
				{
				epgReader = new EPGReader();
				
				boolean loaded = false;
				
				// Channels with a null tvgId are never added, so they cannot match any EPG entry.
				HashSet<String> hsNotHiddenChannelsTvgIds = new HashSet<String>();
				ArrayList<ChannelInfo> alResultChannels = lanbeTo.alResultChannels;
				
				// Pre populate hsNotHiddenChannelsTvgIds hashset for fast search
				for(int i = 0; i < alResultChannels.size(); i++)
					{
					if(!alResultChannels.get(i).hide)
						{
						if(alResultChannels.get(i).tvgId != null)
							hsNotHiddenChannelsTvgIds.add(alResultChannels.get(i).tvgId);
						}
					}
				
				// Built off the EDT and handed to lanbeTo only as a whole, so the UI never
				// sees a half-filled list.
				final ArrayList<EPGChannelInfo> alEPGChannelInfoTmp = new ArrayList<EPGChannelInfo>();
				for(int i = 0; i < alEPGURLs.size(); i++)
					{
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
					
					try
						{
						// The source index here is 0-based, unlike the 1-based number the
						// downloader uses. loaded is set only when loadEPGFile returns without
						// throwing, so one successful source is enough to continue past the checks
						// below.
						alEPGChannelInfoTmp.addAll(epgReader.loadEPGFile(hsNotHiddenChannelsTvgIds, alEPGURLs.get(i).shortName, alEPGURLs.get(i).jtv, lanbeTo.downloadStatusWindow, i, alEPGURLs.size()));
						// loaded if any element is loaded
						loaded = true;
						}
					catch(IOException expt)
						{
						// Failures are only reported on the status line; the partially built list
						// keeps what earlier sources added.
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.errorReadingEPGFile") + ": </B>" + alEPGURLs.get(iFinal).shortName + "</html>", false);}
							});
						}
					catch(ParserConfigurationException expt)
						{
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.errorParsingEPGFile") + ": </B>" + alEPGURLs.get(iFinal).shortName + "</html>", false);}
							});
						}
					catch(SAXException expt)
						{
						SwingUtilities.invokeLater(new Runnable()
							{
							@Override
							public void run()
								{lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.errorParsingEPGFile") + ": </B>" + alEPGURLs.get(iFinal).shortName + "</html>", false);}
							});
						}
					}
				
				// invokeAndWait blocks until the EDT has stored the new list, so the checks, sort
				// and table fill below all see it. An exception here is only printed, and the
				// thread carries on.
				try { SwingUtilities.invokeAndWait(new Runnable() {@Override public void run() {lanbeTo.alEPGChannelInfo = alEPGChannelInfoTmp;}}); } catch(Exception expt) {expt.printStackTrace();}
				
				// If no file was loaded, report the error and reload the view
				if(!loaded)
					{
					// The list was already installed above, even if it is empty, and the view is
					// still reloaded with mode 2.
					SwingUtilities.invokeLater(new Runnable()
						{
						@Override
						public void run()
							{
							lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.errorReadingDownloadedEPGFiles"), false);
							lanbeTo.reloadAllData(2);
							}
						});
					
					return;
					}
				
				if(lanbeTo.alEPGChannelInfo == null)
					{
					SwingUtilities.invokeLater(new Runnable()
						{public void run() {lanbeTo.reloadAllData(2);}});
					
					return;
					}
				
				// Sort loaded EPG channels
				Collections.sort(lanbeTo.alEPGChannelInfo, new Comparator<EPGChannelInfo>()
					{
					@Override
					public int compare(EPGChannelInfo epg1, EPGChannelInfo epg2)
						{
						// Null entries compare equal to everything. Names are compared in upper
						// case, so "abc" sorts before "BBC".
						if(epg1 == null || epg2 == null)
							return 0;
						
						//Ascending order
						return epg1.name.toUpperCase().compareTo(epg2.name.toUpperCase()); 
						}
					});
				
				// Fill JTEPG in UI
				SwingUtilities.invokeLater(new Runnable()
					{
					@Override
					public void run()
						{
						// Each loaded channel is appended to jtEPG's model as a row of its name
						// and source.
						DefaultTableModel dtmEPG = (DefaultTableModel)lanbeTo.jtEPG.getModel();
						for(int i = 0; i < lanbeTo.alEPGChannelInfo.size(); i++)
							{
							String[] epgRow = new String[]
								{
								lanbeTo.alEPGChannelInfo.get(i).name,
								lanbeTo.alEPGChannelInfo.get(i).source
								};
							dtmEPG.addRow(epgRow);
							}
						
						dtmEPG.fireTableDataChanged();
						
						// Put loaded EPG list in the EPG Timeline
						lanbeTo.epgTimeline.setEPGData(lanbeTo.alEPGChannelInfo);
						
						// Queued after the timeline receives the list, so the reload sees the new
						// EPG data.
						lanbeTo.reloadAllData(2);
						}
					});
				
				return;
				}
			
			try	{Thread.sleep(10);} catch(Exception expt) {expt.printStackTrace();}
			}
		}
	}
