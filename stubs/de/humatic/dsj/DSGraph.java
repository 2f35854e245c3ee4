// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class builds a DirectShow graph for a media file. The stand-in renders and
// decodes nothing: its clock runs from setupComplete(), the duration is read where
// javax.sound.sampled can read the file (e.g. WAV), and event 9 is fired when the clock reaches it.
package de.humatic.dsj;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A graph built filter by filter, used for files.
 */
public class DSGraph extends DSFiltergraph {

	private volatile int duration = 0;
	private volatile boolean stopped = false;

	DSGraph(int flags, PropertyChangeListener listener) {
		super(flags, listener);
	}

	/**
	 * Creates an empty graph.
	 *
	 * @param flags graph flags (the stand-in has no options)
	 * @param listener gets the graph's events
	 * @return the graph
	 */
	public static DSGraph createFilterGraph(int flags, PropertyChangeListener listener) {
		return new DSGraph(flags, listener);
	}

	/**
	 * Called by the source filter with the file it opened: reads the duration where the JDK can,
	 * else it stays unknown (0).
	 *
	 * @param file the media file
	 */
	void setSourceFile(File file) {
		duration = 0;
		try {
			AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
			float frameRate = aff.getFormat().getFrameRate();
			if (aff.getFrameLength() > 0 && frameRate > 0) {
				duration = (int) (aff.getFrameLength() * 1000L / frameRate);
			}
		} catch (UnsupportedAudioFileException | IOException e) {
		}
	}

	/**
	 * Ends building: the clock starts. With a known duration, event 9 is fired when the clock
	 * reaches it.
	 */
	public void setupComplete() {
		play();
		if (duration > 0) {
			Thread watcher = new Thread("graph end") {
				public void run() {
					while (!stopped) {
						if (isPlaying() && getTime() >= duration) {
							stopped = true;
							pause();
							fire(9, null);
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			};
			watcher.setDaemon(true);
			watcher.start();
		}
	}

	public int getDuration() {
		return duration;
	}

	public void dispose() {
		stopped = true;
		super.dispose();
	}
}
