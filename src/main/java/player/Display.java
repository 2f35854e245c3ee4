/*
 * Runs the player panel: a black screen area holding the OSDScreen, a row of control buttons, and
 * two kinds of background thread that open network or file sources. playStream and playFile start
 * a StreamPlayer, which turns a channel address into a source through connectToStream, may first
 * probe an M3U stream for bandwidth data, then builds a filter graph and hands it to osdScreen
 * along with any audio track labels. checkStreams starts a StreamChecker, which opens and closes
 * each listed channel's source over one or more passes and reports each result back through
 * lanbeTo on the Swing thread. At most one thread of each kind runs at a time; a request made
 * while the previous one is alive only gets a "busy" status message. Just before each start,
 * propsPlay or propsCheck is set from lanbeTo.props, and that thread reads its settings from
 * there.
 */
package player;

import de.humatic.dsj.DSEnvironment;
import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSFiltergraph;
import de.humatic.dsj.DSGraph;
import de.humatic.dsj.DSJUtils;
import de.humatic.dsj.DSMediaType;
import de.humatic.dsj.com.COMFactory;
import de.humatic.dsj.com.IAMStreamSelect;
import de.humatic.dsj.src.HTTPStreamingSource;
import de.humatic.dsj.src.Source;
import de.humatic.dsj.src.TSNetworkSource;
import de.humatic.dsj.util.MPEGProgram;
import de.humatic.dsj.util.MPEGSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import lanbeto.AboutDialog;
import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;
import lanbeto.Properties;

import utils.LCIDUtil;
import utils.UDPXY;

import xmltv.EPGChannelInfo;

/**
 * A panel of fixed 200x190 size, stacking the screen above the control bar. The worker threads are
 * inner classes, so they use its osdScreen, listeners and property fields directly.
 */
public class Display extends JPanel {
	
	/**
	 * Created on the first constructScreen call and reused if the screen is rebuilt; receives
	 * graphs, stream status and audio track labels from the worker threads.
	 */
	OSDScreen osdScreen = null;
	LanbeTo lanbeTo = null;
	
	/**
	 * Replaced only once the previous thread has finished; see playStream and playFile.
	 */
	StreamPlayer streamPlayer = null;
	private StreamChecker streamChecker = null;
	
	private JPanel jpScreen = null;
	
	/**
	 * Both listeners are created in the constructor, and the StreamPlayer and StreamChecker
	 * constructors call setXBMCName on them, so neither thread can be built before the constructor
	 * has run.
	 */
	private PlayPropertyChangeListener playPropertyChangeListener = null;
	private CheckPropertyChangeListener checkPropertyChangeListener = null;
	
	private ImageIcon iiPlayMode = null;
	
	private JPanel jpControls = null;
	
	JButton jbPlayMode = null;
	
	/**
	 * Each is assigned from lanbeTo.props just before its thread starts, and is read by that
	 * thread and by the runnables it posts.
	 */
	private Properties propsCheck = null;
	private Properties propsPlay = null; 
	
	/**
	 * One-shot playback thread. The channel constructor sets channelInfo and leaves filename null;
	 * the file constructor does the reverse, and playStream and createGraph choose their path by
	 * which one is set.
	 */
	class StreamPlayer extends Thread {
		private Source netSrc = null;
		private String filename = null; 
		private ChannelInfo channelInfo = null;
		/**
		 * preflight is true while an M3U stream is open with no chosen bandwidth.
		 * bandwidthInfoDetected and streamClosed are set through the setters at the end of this
		 * class and are read once the preflight wait in playStream ends.
		 */
		private boolean preflight = false;
		private boolean streamClosed = false;
		private boolean bandwidthInfoDetected = false;
		private int bandwidth;
		private int seekPos = 0;
		
		private DSFilterInfo splitter = null;
		private DSFilterInfo videoDecoderInfo = null;
		private DSFilterInfo audioDecoderInfo = null;

		/**
		 * The bandwidth value decides how an M3U stream is opened in connectToStream. The listener
		 * gets the channel's xbmcName as display name, or its name when xbmcName is null.
		 */
		public StreamPlayer(ChannelInfo channelInfo, int bandwidth) {			
			this.channelInfo = channelInfo;
			this.bandwidth = bandwidth;
			this.filename = null;
			this.seekPos = 0;
			
			playPropertyChangeListener.setXBMCName(channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name);
		}

		/**
		 * seekPos is applied to the graph only when it is above zero, so 0 means play from the
		 * start.
		 */
		public StreamPlayer(String filename, int seekPos) {
			playPropertyChangeListener.setXBMCName(filename);
			
			this.channelInfo = null;
			this.bandwidth = 0;
			this.filename = filename;
			this.seekPos = seekPos;
		}

		public void run() {
			playStream();
		}
		
		/**
		 * The audio stream index is set before connecting so that the new transport stream source
		 * uses it. A null source, from an unparsable UDP address or an unknown scheme, ends the
		 * thread with no status change.
		 */
		private void playStream() {
			if (this.channelInfo != null) {
				try {
					
					TSNetworkSource.setAudioStreamIndex(this.channelInfo.audioTrack);
					
					netSrc = connectToStream(channelInfo.line2, playPropertyChangeListener, false, this.bandwidth);
					if (netSrc == null) {
						return;
					}
					
					// The wait ends on a notify or after 2000 ms. The flags are checked in either
					// case, and a closed stream takes precedence over detected bandwidth data.
					if (preflight) {
						synchronized(this) {
							wait(2000);
						}
						
						if (streamClosed) {
							throw new Exception("Stream closed");
						}
						
						if (bandwidthInfoDetected) {
							// With bandwidth data found, the open source goes to osdScreen and no
							// graph is built by this thread, because preflight stays true.
							osdScreen.setPreflightData(netSrc, channelInfo);
						} else {
							// Passing -100 makes connectToStream open the stream without a
							// bandwidth argument and clear preflight, so the graph is built below
							// on the new source.
							preflight = false;
							netSrc.closeSource(true);
							netSrc = connectToStream(channelInfo.line2, playPropertyChangeListener, false, -100);
							if (netSrc == null) {
								return;
							}
						}
					}
				} catch (Exception e) {
					// Error connecting to stream
					System.out.println("Error connecting to TS Source: "+e.getMessage());
					
					// The name is read before stopping, for use in the runnable. invokeAndWait
					// blocks this thread until the status line has been set on the Swing thread.
					final String xbmcNameFinal = playPropertyChangeListener.getXBMCName();
					osdScreen.stopGraphAndSource(OSDStatus.NO_CONNECT, false);
					
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText("<html><B>"+LanbeTo.getMessage("messageStatus.dsj.cantConnectToSource")+": </B>"+xbmcNameFinal+"</html>", false);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return;
				}
			}
			
			// Reached with preflight true only when bandwidth data was detected. File playback
			// never sets preflight, so it always builds a graph here.
			if (!preflight) {
				// create graph for the stream source or the file
			    DSFiltergraph graph = createGraph();
			    if (graph != null) {

			    	if (seekPos > 0) {
			    		graph.setTimeValue(seekPos);
			    	}
			    	
			    	osdScreen.setGraph(graph);
			    } else {
					osdScreen.stopGraphAndSource(OSDStatus.NO_CONNECT, false);
			    }
			}
		}
		
		private Source connectToStream(String line2, PropertyChangeListener propertyChangeListener, boolean checkSelectedOnly, int bandwidth) throws Exception {
			String addr = null;
			int port = -1;
			
			line2 = UDPXY.formatURL(line2, propsPlay.udpxyServer);
			
		    if ( line2.toUpperCase().indexOf("UDP:") == 0 ) {
		    	int pos = line2.indexOf("//@");
		    	if (pos != -1) {
			    	line2 = line2.substring(pos + 3);
			    	addr = line2.substring(0, line2.indexOf(":"));
			    	port = Integer.parseInt(line2.substring(line2.indexOf(":") + 1));
		    	} else {
		    		pos = line2.indexOf("//");
		    		if (pos != -1) {
		    			line2 = line2.substring(pos + 2);
		    		}
		    		System.out.println("Unknown address: "+line2);
		    		return null;
		    	}
 				
 				return new TSNetworkSource(addr, port, 0, propertyChangeListener);
		    } else if ( line2.toUpperCase().indexOf("HTTP:") == 0 ) { 			
 				
  				// "M3U" anywhere in the upper-cased address selects HTTPStreamingSource; any other
  				// HTTP address is opened as a transport stream.
  				if (line2.toUpperCase().indexOf("M3U") != -1) {
 					// Example values: -100 (the fallback from playStream) opens without a
 					// bandwidth, 1500000 opens with that bandwidth, and 0 or anything from -99 to
 					// -1 opens with -1 and sets preflight.
 					if (bandwidth <= -100) {
 						preflight = false;
 						return new HTTPStreamingSource(new URL(line2), 0, propertyChangeListener);
 					} else if (bandwidth > 0) {
 						preflight = false;
 						return new HTTPStreamingSource(new URL(line2), 0, bandwidth, propertyChangeListener);
 					} else {
 						// bandwidth not chosen yet: probe the stream first
 						preflight = true;
 						return new HTTPStreamingSource(new URL(line2), 0, -1, propertyChangeListener);
 					}
 				} else {
 					return new TSNetworkSource(new URL(line2), 0, propertyChangeListener);
 				}
		    }
	    	    
		    return null;
		    
		}
		
	    /**
	     * The decoder infos are loaded from the LAV folder under the working directory, and a
	     * failed load silently leaves the field null. The splitter is loaded only for files.
	     * Channels get a deinterlace mode, audio labels from the MPEG program tables, and a graph
	     * built by the source; files get a graph assembled here and labels from the splitter. Any
	     * failure returns null, which playStream turns into a NO_CONNECT stop.
	     */
	    private DSFiltergraph createGraph() {
	        DSFiltergraph graph = null;
	        DSFilter splitterSource;

	        try {
	        	if (filename != null) {
	        		// The paths are joined with backslashes, so this layout only resolves on
	        		// Windows.
	        		splitter =  DSFilterInfo.filterInfoForDll( System.getProperty("user.dir")+"\\LAV\\LAVSplitter.ax", "{B98D13E7-55DB-4385-A33D-09FD1BA26338}");
	        	}
 			} catch (Exception e) {
			}

	        try {
	        	  videoDecoderInfo = DSFilterInfo.filterInfoForDll( System.getProperty("user.dir")+"\\LAV\\LAVVideo.ax", "{EE30215D-164F-4A92-A4EB-9D4C13390F9F}");
 			} catch (Exception e) {
			}
	        
	        try {
	        	audioDecoderInfo =  DSFilterInfo.filterInfoForDll( System.getProperty("user.dir")+"\\LAV\\LAVAudio.ax", "{E8E73B6B-4CB3-44A4-BE99-4F7BCB96E491}");
	        } catch (Exception e) {
	        }
	    	
	        try {
	        	if (filename == null) {
		    		// In source mode 1, the channel's deintMode name is looked up in
		    		// OSDScreen.deintModes. A null name or no match keeps index 0.
		    		if ( osdScreen.getSourceMode() == 1 ) {
		    			int deintModeIndex = 0;
		    			
			    		if (channelInfo.deintMode != null) {
			    			for (int i = 0; i < OSDScreen.deintModes.length; i++) {
			    				if (channelInfo.deintMode.equals(OSDScreen.deintModes[i])) {
			    					deintModeIndex = i;
			    					break;
			    				}
			    			}
			    		}
		    			
			    		osdScreen.setSelectedDeinterlaceMode(deintModeIndex, false, false);
		    		}
		    		
		    		// One entry is added for each stream of an audio type in every program, in
		    		// table order, with lang left null when there is no language descriptor. A
		    		// source that is not an MPEGSource throws here, and the track list is then
		    		// left as it was.
		    		try {
			        	ArrayList<String> alAudioTracks = new ArrayList<String>();
			        	MPEGProgram[] mpProgs = ((MPEGSource)netSrc).getPrograms();
			        	if (mpProgs != null) {
			        		for (MPEGProgram mp : mpProgs) {
			        			
				        		int[][] mpStreams = mp.getStreams();
				        		
				        		if (mpStreams != null) {
				        			// Row 0 holds the value passed to getDescriptors and row 1
				        			// holds the stream type, both indexed by k.
				        			for (int k = 0; k < mpStreams[0].length; k++) {
				        				int type = mpStreams[1][k];
										String lang = null;
										
										// audio stream types
										if (type == 3 || type == 4 || type == 15 || type == 17 || type == 129) {
					        				int[][] dtd = mp.getDescriptors(mpStreams[0][k]);
					        				
					        				if (dtd != null) {
						        				for (int j = 0; j < dtd[0].length; j++) {
						        					// language descriptor
													if (dtd[0][j] == 10) {
														lang = DSJUtils.toFCC_BE(dtd[1][j]);
														// A 4-character result keeps only its first 3
														// characters; any other length is kept as is.
														if (lang != null && lang.length() == 4) {
															lang = lang.substring(0, 3);
														}
													}
						        				}
					        				}
					        				alAudioTracks.add(lang);
										}
				        			}
				        		}
			        		}
			        	}
			        	
			        	// With two tracks, one without a language and one with "deu", the labels
			        	// read "1 <of> 2" and "deu (2 <of> 2)", where <of> is the localized
			        	// message. An empty list sets the labels to null.
			        	if (alAudioTracks.size() != 0) {
		        			osdScreen.mediaAudioTracks = new String[alAudioTracks.size()];
		        			
		        			for (int i = 0; i < alAudioTracks.size(); i++) {
		        				String lang = alAudioTracks.get(i);
				        		if (lang == null) {
				        			osdScreen.mediaAudioTracks[i] = (i+1)+" "+LanbeTo.getMessage("osd.audioTrack.of")+" "+alAudioTracks.size();
				        		} else {
				        			osdScreen.mediaAudioTracks[i] = lang+" ("+(i+1)+" "+LanbeTo.getMessage("osd.audioTrack.of")+" "+alAudioTracks.size()+")";
				        		}			        		
				        	}
			        	} else {
			        		osdScreen.mediaAudioTracks = null;
			        	}
			    	} catch (Exception e) {
			    	}
	        		
		    		// The source builds its own graph with the loaded decoder infos, which can be
		    		// null if their libraries failed to load.
		    		graph = netSrc.createGraph(36866, videoDecoderInfo, audioDecoderInfo);
		        } else {
		        	// Files always start at deinterlace index 0 and show CONNECTING until the
		        	// graph is ready.
		        	osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
		        	osdScreen.setSelectedDeinterlaceMode(0, false, false);
		        	
		        	/// FILE PLAYBACK
				    
			        try {
			              // Order matters here. The filters go into the graph before the splitter
			              // is given the file, and only its first two output pins are rendered.
			              // Any failure in this block disposes the new graph and returns null, and
			              // the caller then stops the graph.
			              graph     = DSGraph.createFilterGraph(36866, playPropertyChangeListener);
			              
			              // Both decoders go into the graph before the splitter is given the file,
			              // so rendering its pins can connect to them.
			              splitterSource     = graph.addFilterToGraph(splitter);
			              graph.addFilterToGraph(videoDecoderInfo);
			              graph.addFilterToGraph(audioDecoderInfo);
			              
			              splitterSource.setParameter("src", filename);
			              
			              // render the first two output pins of the splitter
			              DSFilter.DSPin sourceOutput = splitterSource.getPin(0, 0);
			              splitterSource.renderPin(sourceOutput);
			              sourceOutput = splitterSource.getPin(0, 1);
			              splitterSource.renderPin(sourceOutput);
			              
			              ((DSGraph) graph).setupComplete();
			              // Sets playback to normal speed once setup has completed.
			              graph.setRate(1);
		              
			        } catch (Exception e) {
			            if (graph != null) {
			                graph.dispose();
			            }
			            return null;
			        }
			        
			        // PLAYING is set before the audio query, so a failure there leaves playback
			        // running with whatever labels were filled in.
			        osdScreen.setStreamStatus(OSDStatus.PLAYING, false);
			        
				    try {
				    	osdScreen.mediaAudioTracks = null;
			        	
			        	// The splitter is queried for its stream-select interface, whose handle
			        	// stays in osdScreen.iss. A first pass counts streams of major type 1 to
			        	// size the array, and a second pass labels them in order. A stream with
			        	// fewer than 3 info values still advances aNum but leaves its slot null.
			        	osdScreen.iss = (IAMStreamSelect)COMFactory.queryInterface(graph, splitterSource, "{C1960960-17F5-11D1-ABE1-00A0C905F375}");
					    	int audioCnt = 0;
		        		    for (int i=0;i<osdScreen.iss.getStreamCount();i++){
		        		      DSMediaType dsmt = osdScreen.iss.getStreamMediaType(i);
		        		      if (dsmt.getMajorType()==1)
		        		          audioCnt++;
		        		    }
				        	osdScreen.mediaAudioTracks = new String[audioCnt];
				        	int aNum = 0;
		        		    for (int i=0;i<osdScreen.iss.getStreamCount();i++) {
		        		      int[] streamInfo = osdScreen.iss.getStreamInfo(i);
		        		      DSMediaType dsmt = osdScreen.iss.getStreamMediaType(i);
		        		      if (dsmt.getMajorType()==1) {
		        			        if (streamInfo.length>=3) {
		        			        	// The third info value is taken as an LCID; when LCIDUtil
		        			        	// finds no tag, only the numbered label is used.
		        			        	String langTag = LCIDUtil.getTagByLCID(streamInfo[2]);
		        			        	if (langTag == null) {
		        			        		osdScreen.mediaAudioTracks[aNum] = (aNum+1)+" "+LanbeTo.getMessage("osd.audioTrack.of")+" "+audioCnt;
		        			        	} else {
		        			        		osdScreen.mediaAudioTracks[aNum] = langTag+" ("+(aNum+1)+" "+LanbeTo.getMessage("osd.audioTrack.of")+" "+audioCnt+")";
		        			        	}
				        		    }		        		          
		        		        aNum++;
		        		      }
		        		    }
			        	
				    } catch (Exception e) {
				    }
				        
		        }
			    
			} catch (Exception e) {
				// Any other failure in either branch is logged and shown on the status line with
				// the source name, and null is returned.
				e.printStackTrace();
				System.err.println("Error creating TS Graph: "+e.getMessage());
				
				lanbeTo.statusLine.setText("<html><B>"+LanbeTo.getMessage("messageStatus.dsj.errorCreatingGraph")+": </B>"+playPropertyChangeListener.getXBMCName()+": "+e.getMessage()+"</html>", false);

				return null;
			}

	        return graph;
	    }
		
	    /**
	     * Read after the preflight wait in playStream, together with the two setters below.
	     */
	    public boolean isPreflight() {
	    	return preflight;
	    }
	    
	    public void setBandwidthInfoDetected() {
	    	this.bandwidthInfoDetected = true;
	    }
	    
	    public void setStreamClosed() {
	    	this.streamClosed = true;
	    }
	    
	}
	
    /**
     * One check run over a list built fresh for each run; hsNoSignal holds the channels whose last
     * attempt failed, so later passes retry only those.
     */
    private class StreamChecker extends Thread {
    	private ArrayList<ChannelInfo> alCheckChannels = new ArrayList<ChannelInfo>();
    	private HashSet<ChannelInfo> hsNoSignal = new HashSet<ChannelInfo>();
    	
    	private boolean checkSelectedOnly = false;
    	
	    public StreamChecker(boolean checkSelectedOnly) {
	    	// Clears the display name so that source events before the first channel carry none.
	    	checkPropertyChangeListener.setXBMCName(null);
	    	this.checkSelectedOnly = checkSelectedOnly;
	    }

	    public void run() { 	
	    	checkStreams();        
	    }

	   
	    /**
	     * Runs on the Swing thread because it reads the result table's selection and the result
	     * list. Selected row indices are used directly as indices into alResultChannels. Each
	     * chosen entry goes in as a new ChannelInfo, and the time of the check is stored in
	     * lanbeTo.
	     */
	    private void prepareCheckChannelsList(boolean checkSelectedOnly) {
	    	
	    	if (lanbeTo == null) {
	    		return;
	    	}
	    	
	    	lanbeTo.gcLastCheckChannelsSignal = (GregorianCalendar) GregorianCalendar.getInstance();
	    	
	    	(alCheckChannels).clear();

	    	if (checkSelectedOnly) {
	    		final int[] resSel = lanbeTo.jtResultTable.getSelectedRows();
	    		for (int i = 0; i < resSel.length; i++) {
	    			alCheckChannels.add(new ChannelInfo(lanbeTo.alResultChannels.get(resSel[i])));
	    		}
	    	} else {
	    		for (int i = 0; i < lanbeTo.alResultChannels.size(); i++) {
	    			if (!lanbeTo.alResultChannels.get(i).hide) {
	    				alCheckChannels.add(new ChannelInfo(lanbeTo.alResultChannels.get(i)));
	    			}
	    		}
	    	}		    	
	    }
	    
	    private void checkStreams() {

	    	try {
	    		SwingUtilities.invokeAndWait(
						new Runnable() {
							
							@Override
							public void run() {
					    		prepareCheckChannelsList(checkSelectedOnly);
								
							}
						}
					);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	if (lanbeTo != null) {
	    		SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
		    			// The "UDP " word is shown only when checking all channels with
		    			// checkOnlyUDPChannels set, the same condition under which connectToStream
		    			// skips HTTP channels.
		    			final String udpOrNot = lanbeTo != null && !checkSelectedOnly && propsCheck.checkOnlyUDPChannels ? "UDP " : "";
			    		lanbeTo.statusLine.setProgressToolTip(LanbeTo.getMessage("messageStatus.scanning.checking")+" "+(checkSelectedOnly?LanbeTo.getMessage("messageStatus.scanning.selected")+" ":LanbeTo.getMessage("messageStatus.scanning.allNotHidden")+" "+udpOrNot)+LanbeTo.getMessage("messageStatus.scanning.channels")+"...");
			    		lanbeTo.statusLine.showProgress();
					}
				});
	    	}
	    	
	    	hsNoSignal.clear();
	    	
    		// Example with 3 tries: a channel that fails pass 1 and succeeds in pass 2 is reported
    		// with signal in pass 2 and skipped in pass 3. A channel that fails every pass is
    		// marked as having no signal only after pass 3. With 0 tries, nothing is checked and
    		// the progress bar is just hidden.
    		for (int j = 0; j < propsCheck.checkingSignalTriesQnt; j++) {
	    		for (int i = 0; i < alCheckChannels.size(); i++) {
	    			
	    			// later passes retry only channels without signal
	    			if (j > 0 && !hsNoSignal.contains(alCheckChannels.get(i))) {
	    				continue;
	    			}
	    			
		    		// Cancellation is checked before each channel. It hides the progress bar,
		    		// empties the list and returns at once, so later channels are not reported.
		    		if ( lanbeTo.statusLine.isProgressNeedExit() ) { 
		    			try {
		    				SwingUtilities.invokeAndWait(
		    					new Runnable() {
		    						
		    						@Override
		    						public void run() {
		    							lanbeTo.statusLine.hideProgress();
		    						}
		    					}
		    				);
						} catch (Exception e) {
							e.printStackTrace();
						}
		    			alCheckChannels.clear();	    		
		    			return;
		    		}
		    		
		    		// Final copies for the runnables, which run later on the Swing thread after
		    		// the loop variables have changed.
		    		final int iFinal = i;
		    		final String nameFinal = alCheckChannels.get(i).name;
		    		final String line2Final = alCheckChannels.get(i).line2;
		    		final int sizeFinal = alCheckChannels.size();
		    		
		    		final String xbmcNameFinal = (alCheckChannels.get(i).xbmcName == null ? alCheckChannels.get(i).name : alCheckChannels.get(i).xbmcName);
		    		final int tryFinal = j+1;
		    		
		    		checkPropertyChangeListener.setXBMCName(xbmcNameFinal);
		    		SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							// Example: channel index 3 of 12 shows 3 * 100 / 12 = 25 percent. The
							// pass label appears only when more than one try is configured.
							lanbeTo.statusLine.setProgress(iFinal * 100 / sizeFinal, propsCheck.checkingSignalTriesQnt > 1 ? "("+LanbeTo.getMessage("text.pass")+ " "+tryFinal+"/"+ propsCheck.checkingSignalTriesQnt +")" : null);
						}
					});
		    		
		    		Source netSrc;
					try {
						// Opening the source without an exception counts as a signal, and the
						// source is closed at once. A null source, as for a skipped HTTP channel,
						// gets no report and is not added to hsNoSignal.
						if ((netSrc = connectToStream(alCheckChannels.get(i).line2, checkPropertyChangeListener, checkSelectedOnly)) == null) {
							continue;
						}

						netSrc.closeSource(true);
					} catch (Exception e) {
						hsNoSignal.add(alCheckChannels.get(i));
						
						if (lanbeTo != null) {
							// Only the last pass marks a channel as having no signal; earlier
							// failures only update the status line.
							final boolean lastTryFinal = (j == propsCheck.checkingSignalTriesQnt-1);
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
			    					lanbeTo.statusLine.setText("<html><B>"+LanbeTo.getMessage("messageStatus.dsj.cantConnectToSource")+": </B>"+xbmcNameFinal+"</html>", false);

									if (lastTryFinal) {
										lanbeTo.setChannelSignal(nameFinal, line2Final, true);
									}
								}
							});
						}
						
	    				continue;
					}
					
					// Success removes the channel from the retry set and marks it as having a
					// signal, even if an earlier pass failed.
					hsNoSignal.remove(alCheckChannels.get(i));
					
					if (lanbeTo != null) {
						SwingUtilities.invokeLater(new Runnable() {
		
								@Override
								public void run() {
		    					lanbeTo.setChannelSignal(nameFinal, line2Final, false);
								}
							});
					}
	    		}
    		}
    		try {
    			// Hides the progress bar on the Swing thread and waits for that before the list is
    			// cleared.
    			SwingUtilities.invokeAndWait(
					new Runnable() {
						
						@Override
						public void run() {
		    		        lanbeTo.statusLine.hideProgress();							
						}
					}
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	alCheckChannels.clear();
	    }
	    
		/**
		 * Same address parsing as the player's version, but with the udpxy server from propsCheck
		 * and no bandwidth or preflight handling. HTTP channels yield null when checking all
		 * channels with checkOnlyUDPChannels set.
		 */
		private Source connectToStream(String line2, PropertyChangeListener propertyChangeListener, boolean checkSelectedOnly) throws Exception {

			String addr = null;
			int port = -1;
			
			line2 = UDPXY.formatURL(line2, propsCheck.udpxyServer);
			
		    if ( line2.toUpperCase().indexOf("UDP:") == 0 ) {
		    	int pos = line2.indexOf("//@");
		    	if (pos != -1) {
			    	line2 = line2.substring(pos + 3);
			    	addr = line2.substring(0, line2.indexOf(":"));
			    	port = Integer.parseInt(line2.substring(line2.indexOf(":") + 1));
		    	} else {
		    		pos = line2.indexOf("//");
		    		if (pos != -1) {
		    			line2 = line2.substring(pos + 2);
		    		}
		    		System.out.println("Unknown address: "+line2);
		    		return null;
		    	}
 				
 				return new TSNetworkSource(addr, port, 0, propertyChangeListener);
		    } else if ( line2.toUpperCase().indexOf("HTTP:") == 0 ) { 			
 				
  				if (lanbeTo != null && !checkSelectedOnly && propsCheck.checkOnlyUDPChannels) {
 					return null;
 				}
  				
				if (line2.toUpperCase().indexOf("M3U") != -1) {
					return new HTTPStreamingSource(new URL(line2), 0, propertyChangeListener);
				} else {
					return new TSNetworkSource(new URL(line2), 0, propertyChangeListener);
				}
			}
		    
			return null;
		}
    }
	
	/**
	 * The library environment is set up first, then the listeners, so that neither worker thread
	 * can be built before its listener exists. The panel size is fixed at 200x190.
	 */
	public Display(LanbeTo lanbeTo, boolean showSplash) {
		super();
		
		this.lanbeTo = lanbeTo;

		initDSJ();

		// prepare PlayPropertyChangeListener
		playPropertyChangeListener = new PlayPropertyChangeListener(this);
		checkPropertyChangeListener = new CheckPropertyChangeListener(this);
		
		iiPlayMode = new ImageIcon(Display.class.getResource(
			"/images/playMode.png"
			));
		
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
		setMinimumSize(new Dimension(200, 190));
		setMaximumSize(new Dimension(200, 190));
		setPreferredSize(new Dimension(200, 190));
		
		constructScreen(showSplash);
	}
	
	private void initDSJ() {
		// Points the library at the libs folder under the working directory before unlocking it.
		DSEnvironment.setDLLPath(System.getProperty("user.dir")+File.separator+"libs");		
		// licence registration and keys (placeholders)
		DSEnvironment.unlockDLL("licensee@mail.example", 0L, 0L, 0L);
	}
	
	public void setShowChannelsAndEPG(ArrayList<ChannelInfo> alShowChannels, ArrayList<EPGChannelInfo> alShowEPG) {
		// Hands osdScreen a new Properties built from lanbeTo.props along with the lists.
		osdScreen.setShowChannelsAndEPG(alShowChannels, alShowEPG, new Properties(lanbeTo.props));
	}
	
	public void setProperties(Properties props) {
		osdScreen.setProperties(new Properties(props));
	}
    
	/**
	 * Refused with a busy message while the previous player thread is alive. Otherwise the old
	 * graph and source are stopped with NO_STATUS before the new thread starts. A null channel is
	 * ignored.
	 */
	public void playStream(ChannelInfo channelInfo, int bandwidth) {
		
		if (channelInfo == null) {
			return;
		}
		
		final String xbmcName = channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name;
		
		if ( streamPlayer == null ) {
			streamPlayer = new StreamPlayer(channelInfo, bandwidth);
		} else if (streamPlayer.isAlive() ) {
			System.out.println("Busy.");
			
			lanbeTo.statusLine.setText("<html><B>"+LanbeTo.getMessage("messageStatus.dsj.busyToSwitch")+": </B>"+xbmcName+"</html>", true);
			return;
		} else {
			osdScreen.stopGraphAndSource(OSDStatus.NO_STATUS, false);
			streamPlayer = new StreamPlayer(channelInfo, bandwidth);
		}
		
		// The timeout setting is in seconds and is converted to milliseconds, so 10 becomes 10000.
		// It is a static setting, so it also applies to any running check.
		TSNetworkSource.setConnectionTimeout(lanbeTo.props.channelsWaitingTimeout * 1000);
		
		if (channelInfo.tvgLogo != null) {
			String logoFilename = null;
			try {
				// An empty or null logosDir falls back to LanbeTo.defaultLogosDir. A file that
				// cannot be read is only logged, and ImageIO.read returns null for a file it does
				// not recognize.
				logoFilename = (lanbeTo.props.logosDir != null && lanbeTo.props.logosDir.length() != 0  ? lanbeTo.props.logosDir : LanbeTo.defaultLogosDir)+File.separator+channelInfo.tvgLogo;
				channelInfo.biLogo = ImageIO.read(new File(logoFilename));
			} catch (IOException e) {
				System.out.println(logoFilename+" is not image.");
			}
		}
		
		osdScreen.setSelectedChannel(channelInfo);

		// Set just before start because connectToStream reads the udpxy server from it.
		this.propsPlay = new Properties(lanbeTo.props);
		streamPlayer.start();
		
	}
	
	/**
	 * Follows the same busy and stop rules as playStream; showFilename, if given, is what the OSD
	 * displays instead of the path. propsPlay is not refreshed, since the file path does not go
	 * through connectToStream.
	 */
	public void playFile(String filename, String showFilename, int seekPos) {
		if (filename == null) {
			return;
		}
		
		if ( streamPlayer == null ) {
			streamPlayer = new StreamPlayer(filename, seekPos);
		} else if (streamPlayer.isAlive() ) {
			System.out.println("Busy.");

			lanbeTo.statusLine.setText("<html><B>"+LanbeTo.getMessage("messageStatus.dsj.busyToSwitch")+": </B>"+filename+"</html>", true);
			return;
		} else {
			osdScreen.stopGraphAndSource(OSDStatus.NO_STATUS, false);
			streamPlayer = new StreamPlayer(filename, seekPos);
		}
		
		osdScreen.setSelectedFilename(showFilename == null ? filename : showFilename);
		// Shows the info bar for 8000 ms.
		osdScreen.showInfoBar(8000);
		
		streamPlayer.start();
				
	}
	
	/**
	 * Refused with a busy message while a check is running; otherwise propsCheck and the
	 * connection timeout are set before the new checker starts.
	 */
	public void checkStreams(boolean checkSelectedOnly) {
		if (streamChecker == null ) {
			streamChecker = new StreamChecker(checkSelectedOnly);
		} else if (streamChecker.isAlive() ) {
			System.out.println("Busy.");
			
			lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.dsj.busy"), true);
			return;
		} else {
			streamChecker = new StreamChecker(checkSelectedOnly);
		}
		
		TSNetworkSource.setConnectionTimeout(lanbeTo.props.channelsWaitingTimeout * 1000);
		
		propsCheck = new Properties(lanbeTo.props);
		streamChecker.start();
	}
	
	
	private void constructScreen(boolean showSplash) {
		// Clears the panel so that a repeated call rebuilds the layout, while osdScreen is kept
		// and only added again.
		removeAll();
		
		jpScreen = new JPanel() {

			protected void paintComponent(Graphics g) {
		        super.paintComponent(g);
		        g.setColor(Color.black);
				// Paints the whole screen area black behind the OSD, inside the one-pixel border.
				g.fillRect(0, 0, jpScreen.getWidth() - 1, jpScreen.getHeight() - 1);
			}
		};
		
		jpScreen.setLayout(new BorderLayout());
		jpScreen.setBorder(new LineBorder(Color.gray,1));
		
		
		// The screen starts at its fixed 200x150 size.
		setDisplaySizeMaximized(false);

		add(jpScreen);
		
		if ( osdScreen == null ) {
			osdScreen = new OSDScreen(this, showSplash);
		}
		osdScreen.setIgnoreRepaint(true);
		
		osdScreen.setPropertyChangeListener(
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// The event's new value is a Boolean: false shows the main window and true
						// hides it.
						if (!((Boolean)evt.getNewValue())) {
							lanbeTo.showMainWindow(true);
						} else {
							lanbeTo.hideMainWindow(true);
						}
					}
				}
			);
		
		jpScreen.add(osdScreen);
		
		jpControls = new JPanel();
		jpControls.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 1));
		
		final JButton jbPlay = new JButton();
		jbPlay.setMargin(new Insets(0, 0, 0, 0));
		jbPlay.setMinimumSize(new Dimension(27, 27));
		jbPlay.setMaximumSize(new Dimension(27, 27));
		jbPlay.setPreferredSize(new Dimension(27, 27));
		jbPlay.setIcon(new ImageIcon(Display.class.getResource(
			"/images/play.png"
			)));
		jbPlay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// In settings mode the play button plays the channel selected in the main window;
				// in play mode it plays the OSD's selection.
				if (lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE) {
					lanbeTo.playSelectedChannel();
				} else if (lanbeTo.getGUIMode() == LanbeTo.PLAY_MODE) {
					osdScreen.playSelectedChannel();
				}
				
				requestFocusOSDScreen();
			}
		});
		jbPlay.setToolTipText(LanbeTo.getMessage("display.controls.play"));
		
		final JButton jbStop = new JButton();
		jbStop.setMargin(new Insets(0, 0, 0, 0));
		jbStop.setMinimumSize(new Dimension(27, 27));
		jbStop.setMaximumSize(new Dimension(27, 27));
		jbStop.setPreferredSize(new Dimension(27, 27));
		jbStop.setIcon(new ImageIcon(Display.class.getResource(
			"/images/stop.png"
			)));
		jbStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The stop button calls stopGraphAndSource with NO_STATUS and true, where channel
				// switches within this class pass false.
				osdScreen.stopGraphAndSource(OSDStatus.NO_STATUS, true);
				requestFocusOSDScreen();
			}
		});
		jbStop.setToolTipText(LanbeTo.getMessage("display.controls.stop"));
		
		jbPlayMode = new JButton();
		jbPlayMode.setMargin(new Insets(0, 0, 0, 0));
		jbPlayMode.setMinimumSize(new Dimension(27, 27));
		jbPlayMode.setMaximumSize(new Dimension(27, 27));
		jbPlayMode.setPreferredSize(new Dimension(27, 27));
		jbPlayMode.setIcon(iiPlayMode);
		jbPlayMode.setToolTipText(LanbeTo.getMessage("display.controls.playMode"));
		jbPlayMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setLanbeToGUIMode(2);
			}
		});
		
		final JButton jbFullscreen = new JButton();
		jbFullscreen.setMargin(new Insets(0, 0, 0, 0));
		jbFullscreen.setMinimumSize(new Dimension(27, 27));
		jbFullscreen.setMaximumSize(new Dimension(27, 27));
		jbFullscreen.setPreferredSize(new Dimension(27, 27));
		jbFullscreen.setIcon(new ImageIcon(Display.class.getResource(
			"/images/fullscreen.png"
			)));
		jbFullscreen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cycleFullscreen();
				requestFocusOSDScreen();
			}
		});
		jbFullscreen.setToolTipText(LanbeTo.getMessage("display.controls.fullscreen"));
		
		final JButton jbAbout = new JButton();
		jbAbout.setMargin(new Insets(0, 0, 0, 0));
		jbAbout.setMinimumSize(new Dimension(27, 27));
		jbAbout.setMaximumSize(new Dimension(27, 27));
		jbAbout.setPreferredSize(new Dimension(27, 27));
		jbAbout.setIcon(new ImageIcon(Display.class.getResource(
			"/images/about.png"
			)));
		jbAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				AboutDialog aboutDialog = new AboutDialog(lanbeTo.jfMainWin);
					aboutDialog.setVisible(true);
			}
		});
		jbAbout.setToolTipText(LanbeTo.getMessage("display.controls.about"));
		
		jpControls.add(jbPlay);
		jpControls.add(jbStop);
		jpControls.add(jbPlayMode);
		jpControls.add(jbFullscreen);
		jpControls.add(jbAbout);
		
		add(jpControls);
	}

    /**
     * True only while a StreamChecker thread exists and has not finished.
     */
    public boolean isCheckingStreamAlive() {
    	if ( streamChecker != null && streamChecker.isAlive() ) {
    		return true;
    	}
    	
    	return false;
	}
    
    public int getFullscreenDisplayNum() {
    	return lanbeTo.props.fullscreenDisplay;
    }
    
    /**
     * Toggles full screen on the display number from the properties, and reports on the status
     * line when the OSD cannot go full screen.
     */
    public void cycleFullscreen() {
		if (!isFullScreen()) {
			if (!osdScreen.goFullScreen(getFullscreenDisplayNum())) {
				lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.fullscreenNotSupported"), false);
			}
		} else {
			osdScreen.leaveFullScreen();
		}
    }
    
    public boolean isFullScreen() {
    	return osdScreen.isFullScreen();
    }

    public void showNotification(String title, String message) {
    	osdScreen.showNotification(title, message, 5, 8000);
    }
    
    public void downloadPlaylists() {
    	lanbeTo.makeActionIfNotBusy(LanbeTo.DOWNLOAD_PLAYLISTS);
    }
 
    	
	public void setDisplaySizeMaximized(boolean maximized) {
		// Maximized uses a 5000x5000 maximum and preferred size so the BoxLayout gives the screen
		// all the spare space; otherwise it stays at 200x150.
		if (maximized) {
			jpScreen.setMinimumSize(new Dimension(200, 150));
			jpScreen.setMaximumSize(new Dimension(5000, 5000));
			jpScreen.setPreferredSize(new Dimension(5000, 5000));
		} else {
			jpScreen.setMinimumSize(new Dimension(200, 150));
			jpScreen.setMaximumSize(new Dimension(200, 150));
			jpScreen.setPreferredSize(new Dimension(200, 150));
		}
	}	

	/**
	 * Only the settings-to-play and play-to-settings changes do anything; any other pair only
	 * gives focus back to the OSD. Going back to settings shows the controls again, which
	 * hideControls hides.
	 */
	public void setLanbeToGUIMode(int toGUIMode) {
		int guiMode = lanbeTo.getGUIMode();
		
		if (guiMode == LanbeTo.SETTINGS_MODE && toGUIMode == LanbeTo.PLAY_MODE) {
			lanbeTo.setGUIMode(LanbeTo.PLAY_MODE);
		} else if (guiMode == LanbeTo.PLAY_MODE && toGUIMode == LanbeTo.SETTINGS_MODE) {
			jpControls.setVisible(true);
			lanbeTo.setGUIMode(LanbeTo.SETTINGS_MODE);
			
			lanbeTo.showMainWindow(false);
		}
		
		requestFocusOSDScreen();
	
		
	}

	public void hideControls() {
		jpControls.setVisible(false);
	}

	public void initOSDScreen() {
		osdScreen.initScreen();
	}
	
	public void requestFocusOSDScreen() {
		osdScreen.requestFocus();
	}

	public void setSplashStart(boolean showProgressBar) {
		osdScreen.setSplashStart(showProgressBar);
	}

	public void setSplashFinishEnabled() {
		osdScreen.setSplashFinishEnabled();
	}

	public void setProgress(int progress) {
		osdScreen.setProgress(progress);
	}

	public void setSourceMode(int sourceMode) {
		osdScreen.setSourceMode(sourceMode);
		
	}



	public void showBandwidthWindow(String[] bandwidthsNames, String[] bandwidths) {
		osdScreen.showBandwidthWindow(bandwidthsNames, bandwidths);
	}



	public void setVolumeValues(float volume, boolean mute) {
		osdScreen.setVolumeValues(volume, mute);
	}



	public float getVolume() {
		return osdScreen.getVolume();
	}



	public boolean isMute() {
		return osdScreen.isMute();
	}

	/**
	 * Forwards the call to osdScreen.closeOSD.
	 */
	public void closeOSD() {
		osdScreen.closeOSD();
	}
}
