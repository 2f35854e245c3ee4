/*
 * Carries one playlist channel. It holds the raw playlist lines, the tvg and group-title
 * attributes, state flags, and per-channel playback settings such as deinterlacing, aspect ratio,
 * zoom and audio track. A copy constructor duplicates an entry, and equals matches entries by name
 * and URL.
 */
package lanbeto;

import java.awt.image.BufferedImage;

public class ChannelInfo {
	/*
	 * First playlist line
	 */
	public String				line1			= null;
	/*
	 * Channel URL
	 */
	public String				line2			= null;
	
	/*
	 * TVG id (tvg-id)
	 */
	public String				tvgId			= null;	
	/*
	 * TVG name (tvg-name)
	 */
	public String				tvgName			= null;
	/*
	 * TVG logo (tvg-logo)
	 */
	public String				tvgLogo			= null;
	/*
	 * TVG shift (tvg-shift)
	 */
	public int					tvgShift		= 0;
	/*
	 * Category (group-title)
	 */
	public String				groupTitle		= null;
	/*
	 * Channel name
	 */
	public String				name			= null;

	/*
	 * Is the channel a radio station
	 */
	public boolean				radio			= false;
	/*
	 * XBMC name
	 */
	public String				xbmcName		= null;
	/*
	 * Hidden channel
	 */	
	public boolean				hide			= false;
	/*
	 * Lost
	 */
	public boolean				lost			= false;	
	/*
	 * No signal
	 */
	public boolean				noSignal		= false;

	/*
	 * Channel provider
	 */
	public String				provider			= null;
	/*
	 * Channel add date
	 */
	public String				addDate				= null;

	/*
	 * Channel logo
	 */
	public BufferedImage		biLogo 				= null;

	/*
	 * Channel identifier for XSPF file
	 */
	public String				xspfId				= null;
	/*
	 * Logo URL
	 */
	public String				logoURL				= null;
	/*
	 * Deinterlace mode
	 */
	public String				deintMode			= null;
	/*
	 * Aspect ratio
	 */
	public String				aspectRatio			= null;
	/*
	 * Zoom
	 */
	public String				zoom				= null;
	/*
	 * Audio track
	 */
	public int 					audioTrack			= 0;
	
	public ChannelInfo() {
	}
	
	public ChannelInfo(ChannelInfo channelInfo) {
		// Null strings stay null; other strings are rebuilt with new String, giving equal contents
		// in distinct objects.
		this.line1 = channelInfo.line1 == null ? null : new String(channelInfo.line1);
		this.line2 = channelInfo.line2 == null ? null : new String(channelInfo.line2);
		this.tvgId = channelInfo.tvgId == null ? null : new String(channelInfo.tvgId);
		this.tvgName = channelInfo.tvgName == null ? null : new String(channelInfo.tvgName);
		this.tvgLogo = channelInfo.tvgLogo == null ? null : new String(channelInfo.tvgLogo);
		this.tvgShift = channelInfo.tvgShift;
		this.groupTitle = channelInfo.groupTitle == null ? null : new String(channelInfo.groupTitle);
		this.name = channelInfo.name == null ? null : new String(channelInfo.name);
		this.radio = channelInfo.radio;
		this.xbmcName = channelInfo.xbmcName == null ? null : new String(channelInfo.xbmcName);
		this.hide = channelInfo.hide;
		this.lost = channelInfo.lost;
		this.noSignal = channelInfo.noSignal;
		this.provider = channelInfo.provider == null ? null : new String(channelInfo.provider);
		this.addDate = channelInfo.addDate == null ? null : new String(channelInfo.addDate);
		// The image is shared rather than copied, so drawing into one copy's logo changes the
		// other's as well.
		this.biLogo = channelInfo.biLogo;
		this.xspfId = channelInfo.xspfId;
		this.deintMode = channelInfo.deintMode;
		this.aspectRatio = channelInfo.aspectRatio;
		this.zoom = channelInfo.zoom;
		this.audioTrack = channelInfo.audioTrack;
	}
	
	/**
	 * Two entries match when both name and line2 are equal, with null matching only null; all
	 * other fields are ignored. Because the parameter is ChannelInfo rather than Object, this
	 * overloads equals, so collection lookups such as List.contains still compare by identity.
	 */
	public boolean equals(ChannelInfo channelInfo) {
		if ((this.name == null ? (channelInfo.name == null) : this.name.equals(channelInfo.name)) &&
			(this.line2 == null ? (channelInfo.line2 == null) : this.line2.equals(channelInfo.line2))
			) return true;
		return false;
	}
}
