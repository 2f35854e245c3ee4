/*
 * Shows a splash image that fades in, holds, fades out and then reports itself finished,
 * optionally with a progress bar drawn over it. Callers set the phase lengths with setTimeouts,
 * call start() once, and call drawSplash on every frame. drawSplash keeps its own timing in
 * startSplash. Each time a phase ends it zeroes that phase's timeout and restarts the clock. The
 * hold phase repeats until setFinishEnabled has been called, so the caller decides when the splash
 * may leave.
 */
package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

import lanbeto.LanbeTo;

import player.osdlib.OSDImage;

public class OSDSplash extends OSDImage {

	/**
	 * Progress bar geometry is given as fractions of the splash image's on-screen bounds. The
	 * track runs from a quarter to three quarters of its width, sits three quarters of the way
	 * down, and is 2.5% of its height tall.
	 */
	private Color		PROGRESS_BAR_FG_COLOR = new Color(128, 128, 128, 80);
	private Color		PROGRESS_BAR_STROKE_COLOR = new Color(128, 128, 128, 60);
	private double PROGRESS_BAR_LEFT_POS = 0.25;
	private double PROGRESS_BAR_TOP_POS = 0.75;
	private double PROGRESS_BAR_WIDTH = 0.5;
	private double PROGRESS_BAR_HEIGHT = 0.025;

	/**
	 * Millisecond timestamp at which the current phase began. Zero, with needStart false, means
	 * the splash is not running and drawSplash draws nothing.
	 */
	private long startSplash = 0;
	private int inTimeout = 0;
	private int outTimeout = 0;
	private int showTimeout = 0;
	private BufferedImage biSplash = null;
	private boolean finished = false;
	private boolean needStart = false;
	private boolean hasBeedStarted = false;
	private boolean finishEnabled = false;
	private boolean showProgressBar = false;
	private int progress = 0;
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();

	public OSDSplash(	double imageLeftPos, double imageTopPos, double imageWidth, double imageHeight, boolean lockAspectRatio) {

		super(imageLeftPos, imageTopPos, imageWidth, imageHeight, lockAspectRatio);

		setWidthRelativeToHeight(false);

		try {

			try {

				// A splash.png in the application data directory takes precedence over the bundled
				// image.
				biSplash = ImageIO.read(new File(LanbeTo.appDataDir + "splash.png"));

			} catch(IOException ioException) {

				// Fall back to the bundled splash image
				biSplash = ImageIO.read(getClass().getResource("/images/LanbeToSplash.png"));

			}

			// If both reads fail, the outer catch skips this call and no image is set.
			setImage(biSplash);

		} catch(IOException e) {

			System.err.println("Can't load splash image");

		}

	}

	public void setTimeouts(int inTimeout, int showTimeout, int outTimeout) {

		this.inTimeout = inTimeout;
		this.showTimeout = showTimeout;
		this.outTimeout = outTimeout;

	}

	public void start() {

		// Works only once: later calls are ignored even after the splash has finished, so it
		// cannot be replayed.
		if(hasBeedStarted) return;

		// The clock is not read here. drawSplash stamps startSplash on its next frame, so timing
		// begins with the first drawn frame.
		needStart = true;
		hasBeedStarted = true;

	}

	/**
	 * Without this, the hold phase restarts itself each time showTimeout elapses, keeping the
	 * splash on screen indefinitely.
	 */
	public void setFinishEnabled() {

		finishEnabled = true;

	}

	public boolean isFinished() {

		return finished;

	}

	public void setShowProgressBar(boolean showProgressBar) {

		this.showProgressBar = showProgressBar;

	}

	/**
	 * Treated as a percentage: drawProgress scales the fill by progress / 100, so 100 fills the
	 * whole track.
	 */
	public void setProgress(int progress) {

		this.progress = progress;

	}

	public void drawSplash(VolatileImage viScreen) {

		if((startSplash == 0) && !needStart) return;

		float alpha = 1.0f;
		float curA;

		if(needStart) {

			needStart = false;
			startSplash = Calendar.getInstance().getTimeInMillis();

		}

		long now = Calendar.getInstance().getTimeInMillis();

		// The phase is picked by the first nonzero timeout. Each phase ends by zeroing its own
		// timeout, so the next frame falls through to the following phase. Fade-in example: with
		// inTimeout 500 and 250 ms elapsed, alpha is 0.5.
		if(inTimeout != 0) {

			curA = (float) (now - startSplash) / inTimeout;
			alpha = curA;

			if(alpha > 1.0f) {

				alpha = 1.0f;

				inTimeout = 0;
				// Restarting the clock makes the hold phase measure from the end of the fade-in,
				// not from start().
				startSplash = Calendar.getInstance().getTimeInMillis();

			}

		} else if(showTimeout != 0) {

			curA = (float) (now - startSplash) / showTimeout;

			if(curA	> 1.0f) {

				alpha = 1.0f;

				// Until finishing is enabled, the clock restarts and the hold repeats; for
				// example, a showTimeout of 3000 re-arms every 3 s.
				if(finishEnabled) showTimeout = 0;

				startSplash = Calendar.getInstance().getTimeInMillis();

			} else {

				alpha = 1.0f;

			}

		} else if(outTimeout != 0) {

			// Measured from the end of the hold phase: with outTimeout 1000 and 300 ms elapsed,
			// alpha is 0.7.
			curA = (float) (now - startSplash) / outTimeout;
			alpha = 1.0f - curA;

			if(alpha < 0f) {

				alpha = 0f;
				// Zeroing this lets the next frame reach the finishing branch below.
				outTimeout = 0;

			}

		} else {

			// Also reached on the first frame if every timeout is zero, so the splash then
			// finishes without being drawn.
			startSplash = 0;
			finished = true;
			return;

		}

		setAlpha(alpha);

		drawImage(viScreen);

		if(showProgressBar) drawProgress(viScreen, alpha);

	}

	private void drawProgress(VolatileImage viScreen, float alpha) {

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

		// The bar shares the image's fade. At full opacity the default composite is kept.
		if(alpha != 1.0f) {

			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);

		}

		// The four entries are used as x, y, width and height.
		int[]	splashScreenBounds = getImageScreenBounds();

		// Fill width example: for a splash 800 px wide at progress 40, 0.4 * 800 * 0.5 = 160 px of
		// a 400 px track.
		rect2d.setRect(	splashScreenBounds[0] + splashScreenBounds[2] * PROGRESS_BAR_LEFT_POS,
										splashScreenBounds[1] + splashScreenBounds[3] * PROGRESS_BAR_TOP_POS,
										(float) progress / 100.0f * (float) splashScreenBounds[2] * PROGRESS_BAR_WIDTH,
										splashScreenBounds[3] * PROGRESS_BAR_HEIGHT);

		g.setColor(PROGRESS_BAR_FG_COLOR);
		g.fill(rect2d);

		// The outline always spans the full track and is drawn after the fill, so it stays visible
		// on top of it.
		rect2d.setRect(	splashScreenBounds[0] + splashScreenBounds[2] * PROGRESS_BAR_LEFT_POS,
										splashScreenBounds[1] + splashScreenBounds[3] * PROGRESS_BAR_TOP_POS,
										splashScreenBounds[2] * PROGRESS_BAR_WIDTH,
										splashScreenBounds[3] * PROGRESS_BAR_HEIGHT);

		g.setColor(PROGRESS_BAR_STROKE_COLOR);
		g.draw(rect2d);

		g.dispose();

	}

}
