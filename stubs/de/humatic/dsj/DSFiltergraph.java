// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class is a DirectShow filter graph that decodes and renders. The stand-in renders
// and decodes nothing: it keeps the play clock (position, rate, seek, pause, stop) and fires the
// graph's events to its listener.
package de.humatic.dsj;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A filter graph. Its clock gives the play position in ms: the position set last plus the time
 * since then, times the rate, while the graph plays.
 */
public abstract class DSFiltergraph {

	private final PropertyChangeListener listener;

	/**
	 * Position in ms at clockStart.
	 */
	private int position = 0;
	/**
	 * System.nanoTime() when the clock last started or was set.
	 */
	private long clockStart = 0;
	private float rate = 1;
	private boolean playing = false;

	/**
	 * @param flags graph flags (the stand-in has no options)
	 * @param listener gets the graph's events
	 */
	protected DSFiltergraph(int flags, PropertyChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a filter to the graph.
	 *
	 * @param filterInfo the filter
	 * @return the filter in the graph
	 */
	public DSFilter addFilterToGraph(DSFilterInfo filterInfo) {
		if (filterInfo == null) {
			throw new IllegalArgumentException("no filter");
		}
		return new DSFilter(this);
	}

	/**
	 * Sets the rate of the clock, 1 being normal speed. Values of 0 or less are ignored.
	 *
	 * @param rate the rate
	 */
	public synchronized void setRate(float rate) {
		if (rate > 0) {
			position = getTime();
			clockStart = System.nanoTime();
			this.rate = rate;
		}
	}

	/**
	 * Moves the clock to a position.
	 *
	 * @param ms the position in ms
	 */
	public synchronized void setTimeValue(int ms) {
		position = ms;
		clockStart = System.nanoTime();
	}

	/**
	 * @return the play position in ms, no later than the duration when that is known
	 */
	public synchronized int getTime() {
		long time = position;
		if (playing) {
			time += (long) ((System.nanoTime() - clockStart) / 1000000L * rate);
		}
		int duration = getDuration();
		if (duration > 0 && time > duration) {
			time = duration;
		}
		return (int) time;
	}

	/**
	 * @return the duration in ms, 0 if unknown
	 */
	public int getDuration() {
		return 0;
	}

	/**
	 * @return the size of the picture; 0 x 0 as nothing is decoded
	 */
	public Dimension getMediaDimension() {
		return new Dimension(0, 0);
	}

	/**
	 * @return the current picture; null as nothing is decoded
	 */
	public BufferedImage getImage() {
		return null;
	}

	/**
	 * Starts or resumes the clock.
	 */
	public synchronized void play() {
		if (!playing) {
			clockStart = System.nanoTime();
			playing = true;
		}
	}

	/**
	 * Holds the clock at its position.
	 */
	public synchronized void pause() {
		if (playing) {
			position = getTime();
			playing = false;
		}
	}

	/**
	 * Sets the audio volume. Nothing is heard from the stand-in, so it is not kept.
	 *
	 * @param volume the volume, 0 to 1
	 */
	public void setVolume(float volume) {
	}

	/**
	 * Stops the graph for good. The clock stops at its position.
	 */
	public void dispose() {
		pause();
	}

	/**
	 * @return true while the clock runs
	 */
	synchronized boolean isPlaying() {
		return playing;
	}

	/**
	 * Gives an event to the listener; see DSJUtils for its form. Not to be called while holding
	 * the graph's lock.
	 *
	 * @param type event type
	 * @param value event value
	 */
	protected void fire(int type, Object value) {
		if (listener != null) {
			listener.propertyChange(new PropertyChangeEvent(this, "dsj", Integer.valueOf(type), value));
		}
	}
}
