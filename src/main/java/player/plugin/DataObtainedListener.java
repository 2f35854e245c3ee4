package player.plugin;

import java.awt.image.BufferedImage;

/**
 * Receives data that a plugin obtains asynchronously
 */
public interface DataObtainedListener {

	/**
	 * Called when the thumbnail requested by Plugin.requestThumb is obtained. May be called from
	 * the plugin's own thread.
	 * @param thumb thumbnail or null if there is none
	 */
	public void thumbObtained(BufferedImage thumb);
	
}
