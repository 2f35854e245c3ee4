/*
 * Draws a translucent info bar over the bottom quarter of a VolatileImage, holding a logo, channel
 * name or playback state, status icon, clock, current and next EPG titles, a timeline, a filename
 * and a media-definition badge. Callers choose the content with setSelectedChannel or
 * setSelectedFile; each one clears the other. They control visibility with showInfoBar,
 * cycleShowHideInfo or setStreamStatus, which record a hide timeout and timestamps. Each frame,
 * drawInfoBar checks isNeedToShow, computes a fade alpha and runs the draw helpers in a fixed
 * order on a shared Graphics2D. Positions are fractions of the screen size, and sub-widgets are
 * created lazily and then reused across frames.
 */
package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import player.osdlib.OSDImage;
import player.osdlib.OSDText;
import player.osdlib.OSDTimeline;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

public class OSDInfoBar {
	
	/**
	 * Left and right times passed to setScrollable for the matching scrolling text widget.
	 */
	private int EPG_NOW_MAX_LEFT_TIME 	= 4000;
	private int EPG_NOW_MAX_RIGHT_TIME 	= 3000;
	private int EPG_NEXT_MAX_LEFT_TIME 	= 4000;
	private int EPG_NEXT_MAX_RIGHT_TIME = 3000;
	private int FILENAME_MAX_LEFT_TIME 	= 4000;
	private int FILENAME_MAX_RIGHT_TIME = 3000;
	
	private String playingStr 	= null;
	private String pausedStr	= null;
	private String stoppedStr	= null;
	private String nextStr		= null;

    /**
     * Fractions of the screen width or height; for example, a top of 0.75 and a height of 0.25 on
     * a 1080-pixel-high screen fill rows 810 to 1080.
     */
    private double INFO_BAR_LEFT_POS	= 0.0;
	private double INFO_BAR_TOP_POS		= 0.75;
	private double INFO_BAR_HEIGHT		= 0.25;
	private double INFO_BAR_WIDTH		= 1.0;
	private Color INFO_BAR_BG_COLOR		= new Color(32, 32, 32, 160);

	//logo
	private double LOGO_LEFT_POS	= 0.05;
	private double LOGO_TOP_POS		= 0.775;
	private double LOGO_SIZE		= 0.2;

	/**
	 * Used only to place the definition badge: its left edge is 0.95 - 0.10 - 0.10 = 0.75 of the
	 * width.
	 */
	private double EPG_NOW_STOP_WIDTH = 0.10;

	//channel name
	private double CHANNEL_X_OFFSET     = 0.07;    
	private double CHANNEL_Y_OFFSET     = 0.79;    
	private double CHANNEL_HEIGHT       = 0.04; 
	private double CHANNEL_RIGHT_BORDER	= 0.55;
	private Color CHANNEL_COLOR		    = new Color(0, 210, 230);

	//status icon
	private double STATUS_LEFT_POS	= 0.9;
	private double STATUS_TOP_POS  	= 0.79;
	private double STATUS_HEIGHT	= 0.04;
	private double STATUS_WIDTH		= 0.05;

	//epg_now
	private double EPG_NOW_X_OFFSET     = 0.07;    
	private double EPG_NOW_Y_OFFSET     = 0.83;    
	private double EPG_NOW_HEIGHT       = 0.055; 
	private double EPG_NOW_RIGHT_BORDER	= 0.95;
	private Color EPG_NOW_COLOR		    = Color.white;
	
	//timeline
	private double TIMELINE_X_OFFSET     = 0.07;    
	private double TIMELINE_Y_OFFSET     = 0.885;    
	private double TIMELINE_HEIGHT       = 0.04; 
	private double TIMELINE_RIGHT_BORDER	= 0.95;

	//epg next word
	private double EPG_NEXT_WORD_X_OFFSET     = 0.07;    
	private double EPG_NEXT_WORD_Y_OFFSET     = 0.925;    
	private double EPG_NEXT_WORD_HEIGHT       = 0.04; 
	private double EPG_NEXT_WORD_WIDTH        = 0.08; 
	private Color EPG_NEXT_WORD_COLOR		  = new Color(0, 210, 230);
	
	//epg next value
	private double EPG_NEXT_Y_OFFSET     = 0.925;    
	private double EPG_NEXT_HEIGHT       = 0.04; 
	private double EPG_NEXT_RIGHT_STRUT	  = 0.05;
	private Color EPG_NEXT_COLOR		  = new Color(190, 190, 190);
 

	//date now
	private double NOW_DATE_Y_OFFSET    = 0.925;    
	private double NOW_DATE_HEIGHT      = 0.04; 
	private double NOW_DATE_WIDTH      	= 0.10; 
	private Color NOW_DATE_COLOR		= new Color(0, 210, 230);

	//media definition
	private double DEFINITION_TOP_POS	= 0.925;
	private double DEFINITION_HEIGHT	= 0.04;  
	private double DEFINITION_WIDTH		= 0.10;  

	//filename
	private double FILENAME_X_OFFSET     = 0.07;    
	private double FILENAME_Y_OFFSET     = 0.83;    
	private double FILENAME_HEIGHT       = 0.055; 
	private double FILENAME_RIGHT_BORDER = 0.95;
	private Color FILENAME_COLOR		 = Color.white;

	// logo
	private BufferedImage biLogo		= null;
	
	// media definition images, loaded in the constructor
	private BufferedImage bi1080p	= null;
	private BufferedImage bi720p	= null;
	private BufferedImage biSD		= null;
	
	/**
	 * Entry from alShowEPG whose id matches the selected channel's tvgId; null when there is no
	 * match or a file is selected.
	 */
	private EPGChannelInfo epgChannelInfo = null;
	private ArrayList<EPGChannelInfo>  alShowEPG = null; 

	private String channelName		= null;
	private String prevChannelName	= null;
	
	/**
	 * Hours added to every programme start and stop before comparing them with the current time.
	 */
	private int tvgShift = 0;
	
    /**
     * -1 means hidden, 0 means shown with no time limit, and a positive value is the milliseconds
     * to stay visible after lastSetTimeout.
     */
    private int hideTimeout = -1;
	private long lastSetTimeout = 0;
	/**
	 * Time of a show request made while the bar was hidden, which drives the fade-in; 0 disables
	 * the fade-in.
	 */
	private long lastSetShowWhenHidden = 0;
    
	private String prevEPGProgrammeTitle = null;  
    
	private OSDText osdChannel = null;
	private OSDStatus osdStatus = null;
	private OSDImage osdDefinition = null;
	private OSDText osdFilename = null;
	private OSDText osdEPGNowText = null;
	private OSDText osdEPGNextText = null;
	private OSDTimeline osdTimeline = null;
	private OSDText osdNowDate = null;
	private OSDText osdEPGNextWord = null;  
	private OSDLogo osdLogo = null;
	
	private String prevFilename = null;
	
	private VolatileImage viScreen = null;
	private Graphics2D g = null;
	
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();
    
    private String filename = null;
    
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Pixel width returned by the last drawNowDate, used by drawEPG to keep the next-programme
	 * text clear of the clock.
	 */
	private int nowDateWidth = 0;

	/**
	 * Millisecond bounds of the current programme, set by findEPG and reset to 0 when none is
	 * found.
	 */
	private long epgNowStartProgramme = 0;
	private long epgNowStopProgramme = 0;
	
	private String epgStartText = null;
	private String epgStopText = null;

	private OSDScreen osdScreen = null;

	//player status
	private int status = 0;
	
	/**
	 * Set when a file is selected without a thumbnail; drawLogo then grabs one frame from the
	 * playing media as the logo.
	 */
	private boolean tryToGetThumbnail = false;
	
	/**
	 * Recomputed every frame and handed to each widget so they fade together.
	 */
	private float alpha = 1.0f;	
	
	private static final int APPEARING_TIMEOUT = 250;   // hardcoded timeout when the info bar is appearing after period when it is hidden
	                                                    // and when it is disappearing before it hides itself
	
    public OSDInfoBar(OSDScreen osdScreen){
    	this.osdScreen = osdScreen;
		// One try block covers all three loads, so a failure leaves that image and any later ones
		// null.
		try {
			bi1080p = ImageIO.read(getClass().getResource("/images/infobar/1080p.png"));
			bi720p = ImageIO.read(getClass().getResource("/images/infobar/720p.png"));
			biSD = ImageIO.read(getClass().getResource("/images/infobar/SD.png"));
		} catch (IOException e) {
			System.err.println("Can't load media definition images");
		}
		
		// Localized texts that drawChannel shows in place of a channel name while a file is
		// selected.
		playingStr = LanbeTo.getMessage("osd.infoBar.playing");		
		stoppedStr = LanbeTo.getMessage("osd.infoBar.stopped");
		pausedStr = LanbeTo.getMessage("osd.infoBar.paused");
		nextStr = LanbeTo.getMessage("osd.infoBar.next");
    }   

    public void drawInfoBar(VolatileImage viScreen){
    	// Returns before the screen is stored or any Graphics2D is created.
    	if(!isNeedToShow()){
    		return;
    	}
    	this.viScreen = viScreen;
		// Kept in a field so computeAndSetAlpha can set its composite; it is disposed at the end
		// of this method.
		g = viScreen.createGraphics();
		
		if(OSDScreen.renderPriorityQuality){
			// set render values and quality - this slows down a little the drawing, but the picture look better
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		} else {
			// set render value and quality - this speeds up a little the drawing, but the picture look worse
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		
		// computing alpha for animation
        computeAndSetAlpha();
    	
    	// info bar background
    	g.setColor(INFO_BAR_BG_COLOR);
    	// Background rectangle scaled from the fractional bounds to pixels.
    	rect2d.setRect(viScreen.getWidth()*INFO_BAR_LEFT_POS, viScreen.getHeight()*INFO_BAR_TOP_POS, viScreen.getWidth()*INFO_BAR_WIDTH, viScreen.getHeight()*INFO_BAR_HEIGHT);
		g.fill(rect2d);
        drawLogo(); 
        drawChannel();
        drawStatus();
        drawNowDate();
        drawEPG();
        
        // Shifts the timeline right past the logo: LOGO_SIZE is a fraction of the height, so on
        // 1920x1080 it becomes 0.2*1080/1920 = 0.1125 of the width, giving a left edge of 0.1825
        // and a width of 0.7675.
        double tlLeftPos = TIMELINE_X_OFFSET + LOGO_SIZE * viScreen.getHeight() / viScreen.getWidth();
        // Passes false because drawEPG has already run findEPG for this frame when no file is
        // selected.
        drawTimeline(viScreen, tlLeftPos, TIMELINE_Y_OFFSET, TIMELINE_RIGHT_BORDER-tlLeftPos, TIMELINE_HEIGHT, false, alpha);
        
        drawFilename();
        drawDefinition();    
		
        g.dispose();		
    }

	/**
	 * The fade-in uses the time since lastSetShowWhenHidden divided by 250 and clamped to 0..1;
	 * for example, 100 ms gives 0.4.
	 */
	private void computeAndSetAlpha() {
		alpha = 1.0f;
		long now = Calendar.getInstance().getTimeInMillis();
		if(lastSetShowWhenHidden != 0){
			alpha = (now - lastSetShowWhenHidden) / (float) APPEARING_TIMEOUT;
			if(alpha < 0f) alpha = 0f;
			else if(alpha > 1f) alpha = 1f;
		} else {
			alpha = 1.0f;
		}
		// The fade-out applies only when fully faded in and during the last 250 ms of a positive
		// timeout; for example, with hideTimeout 8000 and 7900 ms elapsed, alpha is 100/250 = 0.4.
		if(alpha == 1.0f && hideTimeout > 0 && lastSetTimeout != 0 && now - lastSetTimeout > hideTimeout - APPEARING_TIMEOUT){
			alpha = - (now - lastSetTimeout - hideTimeout) / (float) APPEARING_TIMEOUT;
			if(alpha < 0f) alpha = 0f;
			else if(alpha > 1f) alpha = 1f;
		}
		// The graphics object is fresh each frame, so the default opaque composite is kept when
		// alpha is 1.
		if(alpha < 1.0f){
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);
		}
	}

	private void drawLogo() {
		// Created once with fractional bounds; the logo image itself is reassigned every frame
		// from biLogo.
		if(osdLogo == null){
			osdLogo = new OSDLogo(LOGO_LEFT_POS, LOGO_TOP_POS, LOGO_SIZE, LOGO_SIZE);
		}
		// make logo image in case of movie file when logo is absent
		if(tryToGetThumbnail){
			// Waits until the graph time passes 3000, so the frame is not taken at the very start
			// of playback.
			if(filename != null && osdScreen.graph != null && osdScreen.graph.getTime() > 3000){
				int logoSize = osdLogo.getScreenSize(1200)[0];
				try {
					BufferedImage biFrame = osdScreen.graph.getImage();
					int width = biFrame.getWidth();
					int height = biFrame.getHeight();
					BufferedImage biThumbnail = new BufferedImage(logoSize, logoSize, BufferedImage.TYPE_INT_ARGB);
					Graphics2D gTmp = biThumbnail.createGraphics();
					gTmp.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					// Fits the frame into a square of logoSize and centres it on the short side;
					// for example, with logoSize 200 and a 1920x1080 frame, it draws 200x112 at y
					// = 200*840/1920/2 = 43.
					if(width > height){
						gTmp.drawImage(biFrame, 0, logoSize * (width-height) / width / 2, logoSize, logoSize * height / width, null);
					} else {
						gTmp.drawImage(biFrame, logoSize * (height-width) / height / 2, 0, logoSize * width / height, logoSize, null);
					}
					gTmp.dispose();
					biLogo = biThumbnail;
				} catch (Exception e){
					// in any case catch all exceptions to avoid GUI problems 
				}
				// Cleared after one attempt whether or not the grab succeeded, so no further
				// thumbnails are tried.
				tryToGetThumbnail = false;
			}
		}
		osdLogo.setLogo(biLogo);
		osdLogo.setAlpha(alpha);
		osdLogo.drawLogo(viScreen);
	}
	
	private void drawFilename() {
		if(filename == null){
			return;
		}
		// Rebuilt only when the filename changes; otherwise the existing widget is reused.
		if(osdFilename == null || prevFilename == null || !prevFilename.equals(filename)) {
			osdFilename = new OSDText(filename, FILENAME_COLOR);
			osdFilename.setScrollable(true, FILENAME_MAX_LEFT_TIME, FILENAME_MAX_RIGHT_TIME);
			prevFilename = filename;
		}
		
		int logoSize = 0;
		if(osdLogo != null){
			logoSize = osdLogo.getScreenSize(viScreen)[0];
		}
        osdFilename.setTextBounds(FILENAME_X_OFFSET, FILENAME_Y_OFFSET, FILENAME_RIGHT_BORDER-FILENAME_X_OFFSET, FILENAME_HEIGHT);
		// Moves the left edge right by the logo's pixel width and shrinks the width by the same
		// amount, so the text starts after the logo.
		osdFilename.setTextScreenGaps(logoSize, 0, -logoSize, 0);
        osdFilename.setAlpha(alpha);
		osdFilename.drawText(viScreen);
		
	}

	/**
	 * Returns null when no EPG channel is set; otherwise returns a pair of current and next
	 * programmes, either of which may be null. The start and stop fields are reset first so old
	 * values never outlive a channel change.
	 */
	private EPGProgramme[] findEPG() {
		
		epgNowStartProgramme = 0;
		epgNowStopProgramme = 0;
		epgStartText = null;
		epgStopText = null;

		if(epgChannelInfo == null){
			return null;
		}

		EPGProgramme[] epgProgs = new EPGProgramme[2]; 
    
		//compute date
		EPGProgramme epgProgramme = null;
		EPGProgramme epgProgrammeNext = null;
		GregorianCalendar gcNow = (GregorianCalendar) GregorianCalendar.getInstance();
		GregorianCalendar gcStart = null;
		GregorianCalendar gcStop = null;		
		for(int i = 0; i < epgChannelInfo.alProgrammes.size(); i++){
			// Skips entries that have no title, start or stop, for both the current and the next
			// slot.
			if(epgChannelInfo.alProgrammes.get(i).title == null ||
			   epgChannelInfo.alProgrammes.get(i).start == null ||
			   epgChannelInfo.alProgrammes.get(i).stop == null){
				continue;
			}
			// The first complete entry after the current one becomes the next programme, which
			// relies on the list being ordered by time.
			if(epgProgramme != null){
				epgProgrammeNext = epgChannelInfo.alProgrammes.get(i);
				break;
			} 
			gcStart = (GregorianCalendar) GregorianCalendar.getInstance();
			gcStop = (GregorianCalendar) GregorianCalendar.getInstance();
			gcStart.setTime(epgChannelInfo.alProgrammes.get(i).start.getTime());
			gcStop.setTime(epgChannelInfo.alProgrammes.get(i).stop.getTime());     			     
			gcStart.add(GregorianCalendar.HOUR_OF_DAY, tvgShift);
			gcStop.add(GregorianCalendar.HOUR_OF_DAY, tvgShift);				
			// Strict comparisons mean a programme whose shifted start equals the current instant
			// is not treated as current.
			if(gcStart.before(gcNow) && gcStop.after(gcNow)){
				epgProgramme = epgChannelInfo.alProgrammes.get(i);
				epgNowStartProgramme = gcStart.getTimeInMillis();
				epgNowStopProgramme = gcStop.getTimeInMillis();
				epgStartText = gcStart == null ? "" : timeFormatter.format(gcStart.getTime());
				epgStopText = gcStop == null ? "" : timeFormatter.format(gcStop.getTime());
				
				continue;
			}			
		}
        
		epgProgs[0] = epgProgramme;
		epgProgs[1] = epgProgrammeNext;

		return epgProgs;
		
	}


	
	private void drawEPG(){
		// if we display the file name then EPG will not be displayed
		if(filename != null){
			return;
		}

		EPGProgramme[] epgProgs = findEPG();
		
		if(epgProgs == null){
			return;
		}

		EPGProgramme epgProgramme = epgProgs[0];
		EPGProgramme epgProgrammeNext = epgProgs[1];
		
        //draw epg name in infobar
        if(epgProgramme != null && epgProgramme.title != null){
        	// All three EPG widgets are rebuilt only when the current title changes, so the
        	// next-programme widget is refreshed only at that point.
        	if(osdEPGNowText == null || !epgProgramme.title.equals(prevEPGProgrammeTitle)){
        		prevEPGProgrammeTitle = epgProgramme.title;
        		osdEPGNowText = new OSDText(epgProgramme.title, EPG_NOW_COLOR);  
        		osdEPGNowText.setScrollable(true, EPG_NOW_MAX_LEFT_TIME, EPG_NOW_MAX_RIGHT_TIME);
        		osdEPGNextWord = new OSDText(nextStr + ": ", EPG_NEXT_WORD_COLOR);
        		if(epgProgrammeNext != null){
        			osdEPGNextText = new OSDText(epgProgrammeNext.title, EPG_NEXT_COLOR);    
            		osdEPGNextText.setScrollable(true, EPG_NEXT_MAX_LEFT_TIME, EPG_NEXT_MAX_RIGHT_TIME);
        		} else {
        			osdEPGNextText = null;
        		}
        	}
        	
        	int logoSize = 0;
    		if(osdLogo != null){
    			logoSize = osdLogo.getScreenSize(viScreen)[0];
    		}
		    osdEPGNowText.setTextBounds(EPG_NOW_X_OFFSET, EPG_NOW_Y_OFFSET, EPG_NOW_RIGHT_BORDER-EPG_NOW_X_OFFSET, EPG_NOW_HEIGHT);
			osdEPGNowText.setTextScreenGaps(logoSize, 0, -logoSize, 0);
	        osdEPGNowText.setAlpha(alpha);
			osdEPGNowText.drawText(viScreen);
			
			osdEPGNextWord.setTextBounds(EPG_NEXT_WORD_X_OFFSET, EPG_NEXT_WORD_Y_OFFSET, EPG_NEXT_WORD_WIDTH, EPG_NEXT_WORD_HEIGHT);
			osdEPGNextWord.setTextScreenGaps(logoSize, 0, 0, 0);
	        osdEPGNextWord.setAlpha(alpha);
			int nextWordWidth = osdEPGNextWord.drawText(viScreen);
			if(osdEPGNextText != null){
			    // The width is 0.95 - 0.10 - 0.05 - 0.07 = 0.73 of the screen; the gaps below then
			    // move the start past the logo and the "next" word, and shrink the width further
			    // by the clock width.
			    osdEPGNextText.setTextBounds(EPG_NEXT_WORD_X_OFFSET, EPG_NEXT_Y_OFFSET, TIMELINE_RIGHT_BORDER-DEFINITION_WIDTH-EPG_NEXT_RIGHT_STRUT-EPG_NEXT_WORD_X_OFFSET, EPG_NEXT_HEIGHT);
				osdEPGNextText.setTextScreenGaps(logoSize+nextWordWidth, 0, -(nowDateWidth+logoSize+nextWordWidth), 0);
		        osdEPGNextText.setAlpha(alpha);
				osdEPGNextText.drawText(viScreen);
			}
        }
		
	}

	private void drawNowDate(){
		//compute date
		GregorianCalendar gcNow = (GregorianCalendar) GregorianCalendar.getInstance();
		String nowDate = dateFormatter.format(gcNow.getTime());
		
		if(osdNowDate == null){
			osdNowDate = new OSDText(nowDate, NOW_DATE_COLOR);
			osdNowDate.setAlignment(OSDText.RIGHT_ALIGNMENT);
		    // Bounds are set only once: a right-aligned box from 0.85 to 0.95 of the width.
		    osdNowDate.setTextBounds(TIMELINE_RIGHT_BORDER-NOW_DATE_WIDTH, NOW_DATE_Y_OFFSET, NOW_DATE_WIDTH, NOW_DATE_HEIGHT);
		}

		osdNowDate.setText(nowDate, NOW_DATE_COLOR);
        osdNowDate.setAlpha(alpha);
		nowDateWidth = osdNowDate.drawText(viScreen);
	}

	private void drawChannel() {
		if(channelName == null){
			return;
		}
		// For files, the channel text is replaced by the localized stopped, paused or playing
		// text, depending on the screen's state.
		if(filename != null){
			if(!osdScreen.isPlaying()){
				if(!stoppedStr.equals(channelName)){
					channelName = stoppedStr;
				}
			} else {
				if(osdScreen.isPaused()){
					if(!pausedStr.equals(channelName)){
						channelName = pausedStr;
					}
				} else {
					if(!playingStr.equals(channelName)){
						channelName = playingStr;
					}
				}
			}
		}
		// Rebuilt only when the displayed name changes.
		if(!channelName.equals(prevChannelName)){
			prevChannelName = channelName;
            osdChannel = new OSDText(channelName, CHANNEL_COLOR, true);
        }
		
		int logoSize = 0;
		if(osdLogo != null){
			logoSize = osdLogo.getScreenSize(viScreen)[0];
		}
        osdChannel.setTextBounds(CHANNEL_X_OFFSET, CHANNEL_Y_OFFSET, CHANNEL_RIGHT_BORDER-CHANNEL_X_OFFSET, CHANNEL_HEIGHT);
        osdChannel.setTextScreenGaps(logoSize, 0, -logoSize, 0);
        osdChannel.setAlpha(alpha);
		osdChannel.drawText(viScreen);
	}
  
	private void drawStatus(){
		if(osdStatus == null){
			osdStatus = new OSDStatus(STATUS_LEFT_POS, STATUS_TOP_POS, STATUS_WIDTH, STATUS_HEIGHT);
			// The status is applied here only on creation; later changes arrive through
			// setStreamStatus.
			osdStatus.setStatus(status, hideTimeout);
		}
		osdStatus.setAlpha(alpha);
		osdStatus.drawStatus(viScreen);
	}

	private void drawDefinition() {
		
		int mediaHeight = 0;
		if(osdScreen.graph != null){
			mediaHeight = (int) osdScreen.graph.getMediaDimension().getHeight();
		}
		// A height of 0 covers both no graph and media without dimensions.
		if(mediaHeight == 0){
			return; //no media - no image
		}
		if(osdDefinition == null){
			osdDefinition = new OSDImage(TIMELINE_RIGHT_BORDER-EPG_NOW_STOP_WIDTH-DEFINITION_WIDTH, DEFINITION_TOP_POS, DEFINITION_WIDTH, DEFINITION_HEIGHT, true);
			osdDefinition.setWidthRelativeToHeight(false);
			osdDefinition.setHorizontalAlignment(OSDImage.HORIZONTAL_RIGHT_ALIGNMENT);
		}
		// Thresholds map heights to badges: 1080 gives the 1080p badge, 720 gives 720p, and 576
		// gives SD.
		if(mediaHeight >= 900){
			osdDefinition.setImage(bi1080p);
		} else if(mediaHeight >= 650){
			osdDefinition.setImage(bi720p);
		} else {
			osdDefinition.setImage(biSD);
		}
		osdDefinition.setAlpha(alpha);
		osdDefinition.drawImage(viScreen);
	}

	/**
	 * Public so other screens can draw the timeline with their own bounds and alpha;
	 * needToRefreshEPGTimes makes it run findEPG itself.
	 */
	public void drawTimeline(VolatileImage viScreen, double timelineLeftPos, double timelineTopPos, double timelineWidth, double timelineHeight, boolean needToRefreshEPGTimes, float alpha) {
		// A stopped file shows no timeline.
		if(filename != null && !osdScreen.isPlaying()){
			return;
		}
		if(osdTimeline == null){
			osdTimeline = new OSDTimeline();
		}
		osdTimeline.setTimelineBounds(timelineLeftPos, timelineTopPos, timelineWidth, timelineHeight);
		if(filename == null){
			// timeline for EPG
			if(needToRefreshEPGTimes){
				findEPG();
			}
			osdTimeline.setLeftText(epgStartText);
			osdTimeline.setRightText(epgStopText);
			osdTimeline.setTimes(epgNowStartProgramme, epgNowStopProgramme, 0);

		} else if(osdScreen.graph != null){
			setFileTimes();
			osdTimeline.setTimes(0, osdScreen.graph.getDuration(), osdScreen.graph.getTime());
		} else {
			osdTimeline.setLeftText(null);
			osdTimeline.setRightText(null);
			osdTimeline.setTimes(0, 0, 0);
		}
        osdTimeline.setAlpha(alpha);
		float res = osdTimeline.drawTimeline(viScreen);
		// A positive result from the timeline is passed to seekFile as the seek position, and
		// leftClicked is then reset to 0.
		if(res > 0 && filename != null && osdScreen.isPlaying()){
			osdScreen.seekFile(res, true);
			MouseState.leftClicked = 0;  					
		}
	}

	public float getAlpha() {
		return alpha;
	}

	private void setFileTimes(){
		// For example, 5025000 from getDuration gives 5025 s, which is 1 h with 1425 s left, or 23
		// min 45 s, printed as "01:23:45"; hours are not capped at two digits.
		int dur = osdScreen.graph.getDuration() / 1000;
		int hours = dur / 3600;
		dur -= hours * 3600;
		int minutes = dur / 60;
		int seconds = dur % 60;
		String fileDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		if(osdTimeline != null){
			osdTimeline.setRightText(fileDuration);			
		}

		int pos = osdScreen.graph.getTime() / 1000;
		hours = pos / 3600;
		pos -= hours * 3600;
		minutes = pos / 60;
		seconds = pos % 60;
		String filePos = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		if(osdTimeline != null){
			osdTimeline.setLeftText(filePos);			
		}		
	}


	/**
	 * For example, a timeout of 8000 set at time t keeps the bar visible up to t+7999.
	 */
	public boolean isNeedToShow() {
		long now = Calendar.getInstance().getTimeInMillis();

		if(hideTimeout == -1){
			return false;	    	
		} else if(hideTimeout == 0){ 
			return true;
		} else if(now - lastSetTimeout < hideTimeout){
			return true;
		} else {	    	
			return false;
		} 
	}
	
	public void showInfoBar(int hideTimeout) {
		long now = Calendar.getInstance().getTimeInMillis();
		// This check runs before the fields are updated, so it reflects the old state; showing
		// from hidden starts a fade-in.
		if(!isNeedToShow()){
			lastSetShowWhenHidden = now; 
		} else if(hideTimeout == -1){
			lastSetShowWhenHidden = 0; 
		}
		lastSetTimeout = now; 
		this.hideTimeout = hideTimeout;
	}	
	
	public void cycleShowHideInfo() {
		// When visible, a 250 ms timeout starts the fade-out right away; when hidden, the bar is
		// shown with no time limit and fades in.
		if(isNeedToShow()){
        	showInfoBar(APPEARING_TIMEOUT);
		} else {
        	showInfoBar(0);
		}
	}

	
	public void setShowEPG(ArrayList<EPGChannelInfo> alShowEPG) {
		this.alShowEPG = alShowEPG;		
	}
	
	public void setSelectedFile(String filename, BufferedImage biThumb) {
		if(filename != null){
			// Clears the channel's EPG entry and tvgShift before the file takes over the bar.
			setSelectedChannel(null);
			this.filename = filename;

			int pos1 = this.filename.lastIndexOf('/');
			int pos2 = this.filename.lastIndexOf('\\');
			pos1 = Math.max(pos1, pos2);
			// Keeps the text after the last '/' or '\'; for example, "C:\movies/a.mkv" becomes
			// "a.mkv", while a path ending in a separator is kept whole.
			if(pos1 != -1 && pos1 < this.filename.length()-1){
				this.filename = this.filename.substring(pos1+1); //file name = last part of the path 
			} 
			channelName = playingStr;
			biLogo = biThumb;

			tryToGetThumbnail = biLogo == null;
		} else {
			this.filename = null;			
		}
    }
	


	
	public void setSelectedChannel(ChannelInfo channelInfo) {
		epgChannelInfo = null;
		if(channelInfo != null){
			// Only clears the filename; passing null to setSelectedFile does not call back into
			// this method.
			setSelectedFile(null, null);
			if(channelInfo.tvgId != null && alShowEPG != null){
				for(int i = 0; i < alShowEPG.size(); i++){
					if(channelInfo.tvgId.equals(alShowEPG.get(i).id)){
						epgChannelInfo = alShowEPG.get(i);
						break;
					}
				}
			}
			// Prefers xbmcName and falls back to name.
			channelName = channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name;
			tvgShift = channelInfo.tvgShift;
			biLogo = channelInfo.biLogo;
			tryToGetThumbnail = false;
		} else {
			tvgShift = 0;
		}
	}

	public void setStreamStatus(int status, boolean hideInfoBar) {
		int timeout = -1;
		this.status = status;
		// Maps each status to a timeout: connecting and pause stay shown, a failed connection
		// shows for 4 s, playing for 8 s, no status for 4 s or hidden, and unknown statuses hide
		// the bar.
		switch (status) {
		case OSDStatus.NO_STATUS:
			timeout = hideInfoBar ? -1 : 4000;
			break;
		case OSDStatus.CONNECTING:
			timeout = 0;
			break;
		case OSDStatus.NO_CONNECT:
			timeout = 4000;
			break;
		case OSDStatus.PLAYING:
			timeout = 8000;
			break;
		case OSDStatus.PAUSE:
			timeout = 0;
			break;
		default:
			break;
		}
		showInfoBar(timeout);
		if(osdStatus != null){
			// The status widget receives -1 when the bar is hidden and 0 otherwise.
			osdStatus.setStatus(status, timeout == -1 ? -1 : 0);
		}
	}
}
