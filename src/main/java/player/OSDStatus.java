/*
 * Draws a stream status icon anchored to the right, chosen from the status last passed to
 * setStatus. The icon hides itself once that status's timeout has run out. drawStatus is meant to
 * be called each frame. It checks expiry against the time recorded by setStatus, then picks the
 * image, animating the connecting state through four frames.
 */
package player;

import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

import player.osdlib.OSDImage;

public class OSDStatus extends OSDImage {

	public static final int		NO_STATUS = 0;
	public static final int		CONNECTING = 1;
	public static final int		NO_CONNECT = 2;
	public static final int		PLAYING = 3;
	public static final int		PAUSE = 4;

	private BufferedImage	biConnect1 = null;
	private BufferedImage	biConnect2 = null;
	private BufferedImage	biConnect3 = null;
	private BufferedImage	biConnect4 = null;
	private BufferedImage	biNoConnect = null;
	private BufferedImage	biPlay = null;
	private BufferedImage	biPause = null;

	private int status = NO_STATUS;
	/**
	 * 0 keeps the status until it is replaced. -1 hides it on the next draw. Any positive value
	 * hides it once that many milliseconds have passed since setStatus.
	 */
	private int timeout = 0;
	private long lastStatusSet = 0;

	public OSDStatus(	double statusLeftPos, double statusTopPos, double statusWidth, double statusHeight) {

		super(statusLeftPos, statusTopPos, statusWidth, statusHeight, true);

		setHorizontalAlignment(HORIZONTAL_RIGHT_ALIGNMENT);
		setWidthRelativeToHeight(false);

		try {

			biConnect1 = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/connect1.png"));
			biConnect2 = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/connect2.png"));
			biConnect3 = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/connect3.png"));
			biConnect4 = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/connect4.png"));
			biNoConnect = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/noconnect.png"));
			biPlay = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/play.png"));
			biPause = ImageIO.read(getClass().getResource("/images/infobar/streamstatus/pause.png"));

		} catch (IOException e) {

			System.err.println("Can't load stream status images");

		}

	}

	public void setStatus(int status, int timeout) {

		this.status = status;
		this.timeout = timeout;

		lastStatusSet = Calendar.getInstance().getTimeInMillis();

	}

	public void drawStatus(VolatileImage viScreen) {

		long now = Calendar.getInstance().getTimeInMillis();

		// Expiry resets the status to NO_STATUS, so nothing is drawn until setStatus is called
		// again.
		if((timeout != 0) && ((timeout == -1) || ((now - lastStatusSet) > timeout))) {

			status = NO_STATUS;
			return;

		}

		// A value outside the listed constants matches no case, so whichever image was last set is
		// drawn again.
		switch(status) {

			case NO_STATUS:

				return;

			case CONNECTING:

					// Cycle through the connecting frames every 2 seconds
					int connectStage = (int) (now % 2000);

					// Each of the four frames lasts 500 ms. For example, now % 2000 = 1234 falls
					// in the third range and shows biConnect3.
					if(connectStage < 500)
						setImage(biConnect1);
					else if(connectStage < 1000)
						setImage(biConnect2);
					else if(connectStage < 1500)
						setImage(biConnect3);
					else if(connectStage < 2000)
						setImage(biConnect4);

				break;

			case NO_CONNECT:

				setImage(biNoConnect);

				break;

			case PLAYING:

				setImage(biPlay);

				break;

			case PAUSE:

				setImage(biPause);

				break;

		}

		drawImage(viScreen);

	}

}
