/*
 * Draws a volume window at the top centre of the screen: a translucent box, a volume or mute icon,
 * and a rounded bar filled in proportion to the volume. setVolume and setMute record the level,
 * the display timeout and the time of the change. Each frame, drawVolume asks isNeedToShow whether
 * the window is still due. During the last APPEARING_TIMEOUT milliseconds of a timed display, the
 * window slides up off the screen. All positions are fractions of screen size, converted to pixels
 * on each draw.
 */
package player;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import javax.imageio.ImageIO;

import player.osdlib.OSDImage;

public class OSDVolume {

	/**
	 * The window spans 40% to 60% of the screen width and 4.5% of its height, starting at the top
	 * edge.
	 */
	private double VOL_WINDOW_LEFT_POS = 0.4;
	private double VOL_WINDOW_WIDTH = 0.2;
	private double VOL_WINDOW_TOP_POS = 0.0;
	private double VOL_WINDOW_HEIGHT = 0.045;
	private Color VOL_WINDOW_BG_COLOR = new Color(32, 32, 32, 160);
	private Color	VOL_WINDOW_BORDER_COLOR = new Color(128, 128, 128, 60);

	// This paddings are on screen
	private double VOL_BAR_LEFT_OFFSET = 0.015;
	/**
	 * Right end of the volume bar as a fraction of screen width, just inside the window's right
	 * edge at 0.6.
	 */
	private double VOL_BAR_RIGHT_POS = 0.59;
	private double VOL_BAR_HEIGHT = 0.015;
	private Color VOL_BAR_BG_COLOR = new Color(240, 240, 240, 60);
	private Color VOL_BAR_STROKE_COLOR = new Color(0, 230, 250);
	private Color VOL_BAR_FG_COLOR = new Color(0, 200, 220, 200);

	private double VOL_ICON_LEFT_POS = 0.41;
	private double VOL_ICON_HEIGHT = 0.035;

	/**
	 * -1 hides the window, 0 shows it with no time limit, and a positive value shows it for that
	 * many milliseconds after the last setVolume or setMute. The window starts hidden.
	 */
	private int timeout = -1;
	private float volume = 0.0f;
	private boolean mute = false;
	private long lastVolSetTime = 0;

	private BufferedImage biVolume = null;
	private BufferedImage biMute = null;
	private OSDImage osdImageVolume = null;

	private Rectangle2D.Double rect2d = new Rectangle2D.Double();
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double();

	/**
	 * Length in milliseconds of the slide-up at the end of a timed display.
	 */
	private static final int APPEARING_TIMEOUT = 150;

	public OSDVolume(float volume, boolean mute) {

		this.volume = volume;
		this.mute = mute;

		try {

			biVolume = ImageIO.read(getClass().getResource("/images/volume.png"));
			biMute = ImageIO.read(getClass().getResource("/images/mute.png"));

			// The icon is square, with its height used for both sides, and centred vertically in
			// the window: (0.045 - 0.035) / 2 = 0.005 below the window's top.
			osdImageVolume = new OSDImage(	VOL_ICON_LEFT_POS,
																			VOL_WINDOW_TOP_POS + (VOL_WINDOW_HEIGHT - VOL_ICON_HEIGHT) / 2,
																			VOL_ICON_HEIGHT,
																			VOL_ICON_HEIGHT,
																			true);

		} catch(Exception e) {

			System.err.println("Can't load volume icons");

		}

	}

	public void setVolume(float volume, int timeout) {

		this.volume = volume;
		this.timeout = timeout;
		// Changing the volume always clears mute.
		mute = false;

		lastVolSetTime = Calendar.getInstance().getTimeInMillis();

	}

	public void setMute(boolean mute, int timeout) {

		this.mute = mute;
		this.timeout = timeout;

		lastVolSetTime = Calendar.getInstance().getTimeInMillis();

	}

	public void showVolume(int timeout) {

		// Unlike the setters, this leaves lastVolSetTime unchanged, so a positive timeout counts
		// from the last change. Before any change that time is 0, and isNeedToShow returns false.
		this.timeout = timeout;

	}

	public boolean isNeedToShow() {

		long now = Calendar.getInstance().getTimeInMillis();

		if(timeout == -1) return false;

		// A timeout of 0 never expires.
		if((timeout != 0) && ((now - lastVolSetTime) >= timeout)) {

			return false;

		} else {

			return true;

		}

	}

	public void drawVolume(VolatileImage viScreen) {

		if(!isNeedToShow()) return;

		// Draw volume at the Top of the screen

		Graphics2D g = viScreen.createGraphics();

		if(OSDScreen.renderPriorityQuality) {

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		} else {

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

		}

		// Calculating vertical position if timeout is set

		double topPos = VOL_WINDOW_TOP_POS;

		if((lastVolSetTime != 0) && (timeout > 0)) {

			long now = Calendar.getInstance().getTimeInMillis();

			// Slide trace with timeout 2000: the window starts moving at 1850 ms elapsed. At 1925
			// ms the factor is 1 + (-75 / 150) = 0.5, so topPos is -0.0225 and half the window is
			// above the screen. At 2000 ms it is fully off.
			if((now - lastVolSetTime) > (timeout-APPEARING_TIMEOUT)) {

				topPos = VOL_WINDOW_TOP_POS - VOL_WINDOW_HEIGHT * (1.0f + (float)(now - lastVolSetTime - timeout) / (float) APPEARING_TIMEOUT);

			}

		}

		// Draw background rectangle

		g.setColor(VOL_WINDOW_BG_COLOR);

		rect2d.setRect(	viScreen.getWidth() * VOL_WINDOW_LEFT_POS,
										viScreen.getHeight() * topPos,
										viScreen.getWidth() * VOL_WINDOW_WIDTH,
										viScreen.getHeight() * VOL_WINDOW_HEIGHT);

		g.fill(rect2d);

		g.setColor(VOL_WINDOW_BORDER_COLOR);
		g.draw(rect2d);

		// Draw mute-volume icon

		osdImageVolume.setImageBounds(VOL_ICON_LEFT_POS,
																	topPos + (VOL_WINDOW_HEIGHT - VOL_ICON_HEIGHT) / 2,
																	VOL_ICON_HEIGHT,
																	VOL_ICON_HEIGHT);

		// The icon is repositioned each frame to follow the sliding window. Its on-screen width
		// then pushes the bar's left edge to the right.
		int volIconSize = osdImageVolume.getImageScreenSize(viScreen)[0];

		if(mute) {

			osdImageVolume.setImage(biMute);

		} else {

			osdImageVolume.setImage(biVolume);

		}

		osdImageVolume.drawImage(viScreen);

		// Draw volume level

		double barHeight = viScreen.getHeight() * VOL_BAR_HEIGHT;
		// The bar is centred in the window the same way as the icon. This value stays a fraction
		// of screen height until it is multiplied out below.
		double barTopPos = topPos + (VOL_WINDOW_HEIGHT - VOL_BAR_HEIGHT) / 2;

		g.setColor(VOL_BAR_BG_COLOR);

		// Example on a screen 1000 px wide with a 30 px icon: left edge 400 + 30 + 15 = 445 px,
		// width 590 - 445 = 145 px.
		double volBarLeftPos = (viScreen.getWidth() * VOL_WINDOW_LEFT_POS) + volIconSize + (viScreen.getWidth() * VOL_BAR_LEFT_OFFSET);
		double volBarWidth = (viScreen.getWidth() * VOL_BAR_RIGHT_POS) - volBarLeftPos;

		roundRect2d.setRoundRect(	volBarLeftPos,
															viScreen.getHeight() * barTopPos,
															volBarWidth,
															barHeight,
															barHeight,
															barHeight);

		g.fill(roundRect2d);

		// The clip is the track widened by one pixel on each side, so the fill's rounded end is
		// trimmed to the track's shape at low volumes.
		roundRect2d.setRoundRect(	volBarLeftPos - 1,
															viScreen.getHeight() * barTopPos,
															volBarWidth + 2,
															barHeight,
															barHeight,
															barHeight);

		g.setClip(roundRect2d);

		g.setColor(VOL_BAR_FG_COLOR);

		// The volume is used as a fraction of the track, so 0.5 fills half of it.
		double volWidth = volBarWidth * volume;

		roundRect2d.setRoundRect(	volBarLeftPos,
															viScreen.getHeight() * barTopPos,
															volWidth,
															barHeight,
															barHeight,
															barHeight);

		g.fill(roundRect2d);

		// Clearing the clip lets the outline draw its full stroke.
		g.setClip(null);

		// Draw VOL bar stroke

		g.setColor(VOL_BAR_STROKE_COLOR);
		g.setStroke(new BasicStroke(1.5f));

		roundRect2d.setRoundRect(	volBarLeftPos,
															viScreen.getHeight() * barTopPos,
															volBarWidth,
															barHeight,
															barHeight,
															barHeight);

		g.draw(roundRect2d);

		g.dispose();

	}

}
