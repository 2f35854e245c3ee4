/*
 * Draws a rounded progress bar onto a VolatileImage, with optional text labels at its left and
 * right ends, and reports where a left click landed on the bar. Callers set the bounds, times,
 * texts and alpha through the setters, which only store values in fields. They then call
 * drawTimeline on each frame, which reads those fields. The filled part of the bar is proportional
 * to where now lies between start and stop. Nothing is drawn while stop is 0.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

public class OSDTimeline
{
	private Color								LINE_BG_COLOR			= new Color(240, 240, 240, 60);
	private Color								LINE_STROKE_COLOR		= new Color(0, 230, 250);
	private Color								LINE_FG_COLOR			= new Color(0, 200, 220, 200);
	/**
	 * Width of each label box, as a fraction of the image width.
	 */
	private double								TEXT_WIDTH				= 0.1;
	/**
	 * Gap between a label and the bar, as a fraction of the image height.
	 */
	private double								TEXT_TO_LINE_GAP		= 0.0075;
	private Color								TEXT_COLOR				= new Color(0, 210, 230);

	private OSDText								osdLeftText				= null;
	private OSDText								osdRightText			= null;

	private double								timelineLeftPos			= 0;
	private double								timelineWidth			= 0;
	private double								timelineTopPos			= 0;
	private double								timelineHeight			= 0;

	private RoundRectangle2D.Double				roundRect2dProgress		= new RoundRectangle2D.Double();
	private RoundRectangle2D.Double				roundRect2dLine			= new RoundRectangle2D.Double();
	private RoundRectangle2D.Double				roundRect2dClip			= new RoundRectangle2D.Double();

	private long								start = 0;
	private long								stop = 0;
	private long								now = 0;
	private float								alpha = 1.0f;

	/**
	 * All four values are fractions of the image size; drawTimeline multiplies them by the image
	 * width or height.
	 */
	public void setTimelineBounds(double timelineLeftPos, double timelineTopPos, double timelineWidth, double timelineHeight)
	{
		this.timelineLeftPos = timelineLeftPos;
		this.timelineTopPos = timelineTopPos;
		this.timelineWidth = timelineWidth;
		this.timelineHeight = timelineHeight;
	}

	/**
	 * A stop of 0 turns drawing off. A now of 0 is replaced by the clock time the next time the
	 * bar is drawn.
	 */
	public void setTimes(long start, long stop, long now)
	{
		this.start = start;
		this.stop = stop;
		this.now = now;
	}

	/**
	 * Creates the label on the first call and reuses it after that.
	 */
	public void setLeftText(String leftText)
	{
		if (osdLeftText == null)
			osdLeftText = new OSDText(leftText, TEXT_COLOR);
		else
			osdLeftText.setText(leftText, TEXT_COLOR);
	}

	public void setRightText(String rightText)
	{
		if (osdRightText == null)
		{
			osdRightText = new OSDText(rightText, TEXT_COLOR);
			// The right label is aligned to the right edge of its box, so it ends where the
			// timeline ends.
			osdRightText.setAlignment(OSDText.RIGHT_ALIGNMENT);
		}
		else
			osdRightText.setText(rightText, TEXT_COLOR);
	}
	
	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	/**
	 * Returns the click position as a percentage of the bar width, or 0 when there is no click on
	 * the bar.
	 */
	public float drawTimeline(VolatileImage viScreen)
	{
		if (stop == 0)
			return 0;
		
		Graphics2D g = viScreen.createGraphics();
		
		if (OSDScreen.renderPriorityQuality)
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		
		if (alpha < 1.0f)
		{
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);
		}

		int leftTextSize = 0;
		int rightTextSize = 0;

		if (osdLeftText != null)
		{
			osdLeftText.setTextBounds(timelineLeftPos, timelineTopPos, TEXT_WIDTH, timelineHeight);
			int textToLineGapS = (int) Math.round(viScreen.getHeight() * TEXT_TO_LINE_GAP);
			osdLeftText.setAlpha(alpha);
			// The value from drawText plus the gap is used as a pixel offset that narrows the bar
			// from the left.
			leftTextSize = osdLeftText.drawText(viScreen) + textToLineGapS;
		}

		if (osdRightText != null)
		{
			osdRightText.setTextBounds(timelineLeftPos + timelineWidth - TEXT_WIDTH, timelineTopPos, TEXT_WIDTH, timelineHeight);
			int textToLineGapS = (int) Math.round(viScreen.getHeight() * TEXT_TO_LINE_GAP);
			osdRightText.setAlpha(alpha);
			rightTextSize = osdRightText.drawText(viScreen) + textToLineGapS;
		}

		// The bar is 1.5/4 of the timeline height. For example, a 1080 px image with a height of
		// 0.04 gives 43.2 × 0.375 = 16.2 px.
		double lineHeightS = viScreen.getHeight() * timelineHeight * 1.5 / 4;
		// The offset is 2.5/8 = 0.3125 of the height, so the bar, which is 0.375 tall, runs from
		// 0.3125 to 0.6875 and is vertically centred.
		double lineTopPos = timelineTopPos + 2.5 * timelineHeight / 8;

		g.setColor(LINE_BG_COLOR);
		roundRect2dLine.setRoundRect(viScreen.getWidth() * timelineLeftPos + leftTextSize, viScreen.getHeight() * lineTopPos, viScreen.getWidth() * timelineWidth
				- (leftTextSize + rightTextSize), lineHeightS, lineHeightS, lineHeightS);
		g.fill(roundRect2dLine);

		// The clip matches the bar outline, widened by 1 px on each side, so the progress fill
		// takes the rounded shape and is cut off at the bar's right end.
		roundRect2dClip.setRoundRect(roundRect2dLine.x - 1, roundRect2dLine.y, roundRect2dLine.width + 2, lineHeightS, lineHeightS, lineHeightS);
		g.setClip(roundRect2dClip);

		drawTimelineProgressBar(viScreen, g, lineHeightS, leftTextSize, rightTextSize);

		// The clip is cleared before the outline is stroked, so the stroke is not cut off.
		g.setClip(null);

		g.setColor(LINE_STROKE_COLOR);
		g.setStroke(new BasicStroke(1.5f));
		g.draw(roundRect2dLine);
		
		// Percentage of the line where it was clicked, 0 if not clicked
		float res = 0;
		// For example, with the bar at x = 100 and width 400, a click at x = 300 gives 50.
		if (MouseState.leftClicked > 0 && roundRect2dLine.contains(MouseState.x, MouseState.y))
		{
			res = (float)(100.0 * (MouseState.x - roundRect2dLine.x) / roundRect2dLine.width);
		}
		
		g.dispose();

		return res;
	}

	private void drawTimelineProgressBar(VolatileImage viScreen, Graphics2D g, double lineHeightS, int leftTextSize, int rightTextSize)
	{
		if (stop != 0)
		{
			g.setColor(LINE_FG_COLOR);

			// The clock time is stored in the field, so later frames reuse it until setTimes is
			// called again.
			if (now == 0)
				now = Calendar.getInstance().getTimeInMillis();
			
			// For example, start 0, stop 1000, now 250 and a width of 400 give 100 px. A now past
			// stop would give a width beyond the bar, which the clip trims.
			double nowWidth = roundRect2dLine.width * (now - start) / (stop - start);

			roundRect2dProgress.setRoundRect(roundRect2dLine.x, roundRect2dLine.y, nowWidth, lineHeightS, lineHeightS, lineHeightS);
			g.fill(roundRect2dProgress);
		}
	}
}
