/*
 * Draws one channel's programmes on a horizontal timeline spanning ZOOM minutes centred on the
 * current time, or a placeholder title when no channel is chosen. setEPGData supplies the channel
 * list and setChannel picks one by id plus an hour shift. Each repaint recomputes the window,
 * draws every programme overlapping it, then the now marker. Mouse moves record x and repaint, so
 * paintProgramme can set a tooltip for a cut title under the pointer.
 */
package xmltv;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class EPGTimeline extends JPanel {

	private ArrayList<EPGChannelInfo> alEPGChannelInfo = null;

	private String channelId = null;

	private EPGChannelInfo epgChannelInfo = null;

	/**
	 * Window bounds, recomputed in each paintComponent and read by paintProgramme during the same
	 * paint.
	 */
	private GregorianCalendar gcLeft = null, gcRight = null;

	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

	/**
	 * Hours added to every programme time before drawing.
	 */
	private int tvgShift = 0;

	/**
	 * Last mouse x, -1 until the first move; programme edges are clamped to 0 or more, so -1 lies
	 * in no programme.
	 */
	private int mousePosX = -1;

	private Color bgColor = new Color(225, 240, 245);

	private Color nowBgColorA = new Color(0, 0, 200, 100);

	private Color nowFgColorA = new Color(0, 0, 200, 190);

	/**
	 * Minutes shown, half before now and half after.
	 */
	private int ZOOM = 240; // minutes

	/**
	 * Pixel height of the top band holding start times and the now pointer.
	 */
	private int DATE_BAND_HEIGHT = 12;

	public EPGTimeline() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
				mousePosX = e.getX();
				repaint();
			}

			public void mouseDragged(MouseEvent e) {
			}
		});
	}

	/**
	 * Clears the chosen channel, so the placeholder shows until setChannel is called.
	 */
	public void setEPGData(ArrayList<EPGChannelInfo> alEPGChannelInfo) {
		this.alEPGChannelInfo = alEPGChannelInfo;
		this.channelId = null;
		repaint();
	}

	/**
	 * Takes the first channel whose id matches; returns false, leaving the placeholder, when there
	 * is no data, no id or no match.
	 */
	public boolean setChannel(String channelId, int tvgShift) {
		boolean epgAvailable = false;
		this.channelId = channelId;
		epgChannelInfo = null;
		this.tvgShift = tvgShift;
		if ((alEPGChannelInfo == null) || (channelId == null)) {
			epgAvailable = false;
		} else {
			for (int i = 0; i < alEPGChannelInfo.size(); i++) {
				if (channelId.equals(alEPGChannelInfo.get(i).id)) {
					epgChannelInfo = alEPGChannelInfo.get(i);
					epgAvailable = true;
					break;
				}
			}
		}
		repaint();
		return epgAvailable;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if ((alEPGChannelInfo == null) || (channelId == null) || (epgChannelInfo == null)) {
			g.setColor(bgColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(new Font(g.getFont().getFontName(), Font.BOLD, g.getFont().getSize()));
			String epgInfo = "EPG Timeline";
			g.setColor(Color.black);
			g.drawString(
					epgInfo,
					(getWidth() - SwingUtilities.computeStringWidth(g.getFontMetrics(), epgInfo))
					/ 2,
					(getHeight() - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());
			return;
		}
		g.setColor(bgColor);
		g.fillRect(0, DATE_BAND_HEIGHT, getWidth(), getHeight() - DATE_BAND_HEIGHT);
		// The window is centred on the current time at each paint, so the view follows the clock
		// only as often as it repaints.
		gcLeft = (GregorianCalendar) GregorianCalendar.getInstance();
		gcLeft.add(Calendar.MINUTE, -ZOOM / 2);
		gcRight = (GregorianCalendar) GregorianCalendar.getInstance();
		gcRight.add(Calendar.MINUTE, ZOOM / 2);
		g.setColor(Color.gray.brighter());
		g.drawLine(0, DATE_BAND_HEIGHT, getWidth(), DATE_BAND_HEIGHT);
		for (int i = 0; i < epgChannelInfo.alProgrammes.size(); i++) {
			if ((epgChannelInfo.alProgrammes.get(i).title != null)
					&& (epgChannelInfo.alProgrammes.get(i).start != null) && (epgChannelInfo.alProgrammes.get(i).stop != null)) {
				// Copies, so tvgShift never changes the stored programme times.
				GregorianCalendar gcStart = (GregorianCalendar) GregorianCalendar.getInstance();
				GregorianCalendar gcStop = (GregorianCalendar) GregorianCalendar.getInstance();

				gcStart.setTime(epgChannelInfo.alProgrammes.get(i).start.getTime());
				gcStop.setTime(epgChannelInfo.alProgrammes.get(i).stop.getTime());

				gcStart.add(Calendar.HOUR_OF_DAY, tvgShift);
				gcStop.add(Calendar.HOUR_OF_DAY, tvgShift);

				// Kept when it starts inside the window, ends inside it, or spans it; all
				// comparisons are strict.
				if (((gcStart.before(gcRight)) && (gcStart.after(gcLeft)))
						|| ((gcStop.after(gcLeft)) && (gcStop.before(gcRight)))
						|| ((gcStart.before(gcLeft)) && (gcStop.after(gcRight)))) {
					paintProgramme(epgChannelInfo.alProgrammes.get(i).title, gcStart, gcStop, g);
				}
			}
		}
		paintNowPointer(g);
	}

	/**
	 * Marks now at the panel's centre: a triangle in the top band and a line down to the bottom.
	 */
	private void paintNowPointer(Graphics g) {
		Polygon nowPointer = new Polygon();
		nowPointer.addPoint(getWidth() / 2 - 3, 2);
		nowPointer.addPoint(getWidth() / 2 + 3, 2);
		nowPointer.addPoint(getWidth() / 2, DATE_BAND_HEIGHT - 1);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(nowBgColorA);
		g.fillPolygon(nowPointer);
		g.setColor(nowFgColorA);
		g.drawPolygon(nowPointer);
		g.drawLine(getWidth() / 2, DATE_BAND_HEIGHT - 1, getWidth() / 2, getHeight() - 1);
	}

	/**
	 * Maps times linearly onto the width: at 480 px for 240 minutes, a programme starting 30
	 * minutes before now has start - left = 90 minutes and x1 = 90 * 480 / 240 = 180.
	 */
	private void paintProgramme(String title, GregorianCalendar gcStart, GregorianCalendar gcStop, Graphics g) {
		Font defFont = g.getFont();
		long left = gcLeft.getTimeInMillis(), right = gcRight.getTimeInMillis();
		long start = gcStart.getTimeInMillis(), stop = gcStop.getTimeInMillis();
		int x1 = (int) ((start - left) * getWidth() / (right - left));
		int x2 = (int) ((stop - left) * getWidth() / (right - left));
		if (x1 < 0)
			x1 = 0;
		if (x2 > getWidth())
			x2 = getWidth();

		String time = timeFormatter.format(gcStart.getTime());
		g.setFont(new Font(defFont.getFontName(), defFont.getStyle(), 9));
		g.setColor(Color.gray);
		// The start time is centred on x1 and left out when it would cross the left edge.
		int xTimePos = x1 - SwingUtilities.computeStringWidth(g.getFontMetrics(), time) / 2;
		if (xTimePos >= 0) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.drawString(time, xTimePos, DATE_BAND_HEIGHT - 1);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		// Bold marks the programme containing the window's midpoint, the current time.
		if ((start <= (left + right) / 2) && (stop >= (left + right) / 2)) {
			g.setFont(new Font(defFont.getFontName(), Font.BOLD, defFont.getSize()));
		} else {
			g.setFont(defFont);
		}
		g.setColor(Color.gray.brighter());
		g.drawLine(x1, DATE_BAND_HEIGHT, x1, getHeight());
		g.drawLine(x2, DATE_BAND_HEIGHT, x2, getHeight());
		String titleDisplay = title;
		boolean titleCutted = false;
		int textWidth;
		// Drops one trailing character at a time until the title fits between the borders;
		// textWidth keeps the last measured width for centring.
		while ((textWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), titleDisplay)) > (x2 - x1)) {
			titleCutted = true;
			titleDisplay = titleDisplay.substring(0, titleDisplay.length() - 1);
			if (titleDisplay.length() == 0) {
				break;
			}
		}
		// The last painted programme under the mouse sets the tooltip; with the mouse over no
		// programme it keeps its previous value.
		if ((mousePosX >= x1) && (mousePosX <= x2)) {
			if (titleCutted) {
				setToolTipText(title);
			} else {
				setToolTipText(null);
			}
		}
		g.setColor(Color.black);
		g.drawString(titleDisplay, x1 + (x2 - x1 - textWidth) / 2, DATE_BAND_HEIGHT + g.getFontMetrics().getAscent()
				+ (getHeight() - DATE_BAND_HEIGHT - g.getFontMetrics().getHeight()) / 2);
		g.setFont(defFont);
	}
}
