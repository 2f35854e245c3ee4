/*
 * Shows a list row with left and right arrow buttons, and optionally an EPG or info button, drawn
 * over its ends while the mouse hovers, fading in and out. initItem calls initButtons, which
 * builds each button once. drawItem draws the row, restarts a 3000 ms show timeout while the mouse
 * is inside the row, then lets drawButtons place the buttons from the row bounds and the screen
 * size. The timeout, its start time and the fade-in start are shared by setShowButtonsTimeout,
 * isNeedToShowButtons and computeAlpha, which decide visibility and alpha each frame.
 */
package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

import player.MouseState;
import player.osdlib.OSDImage;
import player.osdlib.OSDListWindow;

public class OSDButtonedListItem extends OSDListItem {

	private OSDButtonItem osdLeft = null;
	private OSDButtonItem osdRight = null;
	private OSDButtonItem osdAdditional = null;

	private BufferedImage biLeft = null;
	private BufferedImage biRight = null;
	private BufferedImage biEPG = null;
	private BufferedImage biInfo = null;

	/**
	 * A value of -1 hides the buttons and 0 shows them with no expiry; a positive value shows them
	 * for that many milliseconds after lastSetTimeout.
	 */
	private int timeout = -1;
	private long lastSetTimeout = 0;

	/**
	 * Set when the buttons go from hidden to shown, starting a 250 ms fade-in; 0 means no fade-in.
	 */
	private long lastSetShowWhenHidden = 0;

	private float alphaButtons = 1;

	public static final int NO_ADDITIONAL_BUTTON = 0;
	public static final int EPG_ADDITIONAL_BUTTON = 1;
	public static final int INFO_ADDITIONAL_BUTTON = 2;

	private int additionalMode = NO_ADDITIONAL_BUTTON;

	private boolean additionalSelected = false;

	private static Color DISABLED_BUTTON_BG_COLOR = new Color(100, 100, 100, 60);
	private static Color BUTTON_BG_COLOR = new Color(0, 200, 220, 60);

	public OSDButtonedListItem() {
		init();
	}

	public OSDButtonedListItem(final double itemLeftPos,
			final double itemTopPos, final double itemWidth,
			final double itemHeight) {
		super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
		init();
	}

	/**
	 * Images load from the classpath in order; an IOException prints an error and leaves the
	 * failing image and all later ones null.
	 */
	private void init() {
		try {
			biLeft = ImageIO.read(getClass().getResource(
					"/images/controls/left.png"));
			biRight = ImageIO.read(getClass().getResource(
					"/images/controls/right.png"));
			biEPG = ImageIO.read(getClass().getResource(
					"/images/controls/epg.png"));
			biInfo = ImageIO.read(getClass().getResource(
					"/images/controls/info.png"));
		} catch (final IOException e) {
			System.err.println("Can't load buttoned list item images");
		}
	}

	public void initItem() {
		super.initItem();

		initButtons();
	}

	public void initButtons() {

		if (osdLeft == null) {
			osdLeft = new OSDButtonItem(itemLeftPos, itemTopPos, itemHeight,
					itemHeight);
			// The second and fourth margins always add up to 0.02: with a row margin of 0.004 they
			// are 0.010 and 0.010.
			double leftOffset = getItemMargins()[1];
			leftOffset += 0.006;
			final double fill = 0.02 - leftOffset;
			osdLeft.setItemMargins(new double[] { 0.01, leftOffset, 0.01, fill });
			osdLeft.setWidthRelativeToHeight(true);
			osdLeft.image = biLeft;
			osdLeft.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
			osdLeft.bgColor = BUTTON_BG_COLOR;
			osdLeft.setMousePressedBgColor(OSDListWindow.MOUSE_PRESSED_ITEM_BG_COLOR);
			osdLeft.setMouseRolloverBgColor(OSDListWindow.MOUSE_ROLLOVER_ITEM_BG_COLOR);
			osdLeft.setRoundedCorners(true);
			osdLeft.initItem();
		}

		if (osdRight == null) {
			// Built with zero bounds because drawButtons sets its bounds on every frame.
			osdRight = new OSDButtonItem(0, 0, 0, 0);
			osdRight.setItemMargins(new double[] { 0.01, 0.008, 0.01, 0.012 });
			osdRight.setWidthRelativeToHeight(true);
			osdRight.image = biRight;
			osdRight.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
			osdRight.bgColor = BUTTON_BG_COLOR;
			osdRight.setMousePressedBgColor(OSDListWindow.MOUSE_PRESSED_ITEM_BG_COLOR);
			osdRight.setMouseRolloverBgColor(OSDListWindow.MOUSE_ROLLOVER_ITEM_BG_COLOR);
			osdRight.setRoundedCorners(true);
			osdRight.initItem();
		}

		// Created only if a mode other than NO_ADDITIONAL_BUTTON was set before this runs, and it
		// starts in the grey colour.
		if (additionalMode != NO_ADDITIONAL_BUTTON && osdAdditional == null) {
			osdAdditional = new OSDButtonItem(0, 0, 0, 0);
			osdAdditional.setItemMargins(new double[] { 0.01,
					0.022, 0.01, -0.002 });
			osdAdditional.setWidthRelativeToHeight(true);
			osdAdditional.image = (additionalMode == EPG_ADDITIONAL_BUTTON) ? biEPG
					: biInfo;
			osdAdditional.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
			osdAdditional.bgColor = DISABLED_BUTTON_BG_COLOR;
			osdAdditional.setMousePressedBgColor(OSDListWindow.MOUSE_PRESSED_ITEM_BG_COLOR);
			osdAdditional.setMouseRolloverBgColor(OSDListWindow.MOUSE_ROLLOVER_ITEM_BG_COLOR);
			osdAdditional.setRoundedCorners(true);
			osdAdditional.initItem();
		}
	}

	public void setAdditionalButtonMode(final int additionalMode) {
		this.additionalMode = additionalMode;
		if (additionalMode == NO_ADDITIONAL_BUTTON) {
			setAdditionalSelected(false);
		}
	}

	/**
	 * The flag is stored even when there is no button; the colour changes only if the button
	 * exists, with the normal button colour when selected and grey otherwise.
	 */
	public void setAdditionalSelected(final boolean additionalSelected) {
		this.additionalSelected = additionalSelected;
		if (osdAdditional == null) {
			return;
		}
		if (additionalSelected) {
			osdAdditional.bgColor = BUTTON_BG_COLOR;
			osdAdditional.updateItem();
		} else {
			osdAdditional.bgColor = DISABLED_BUTTON_BG_COLOR;
			osdAdditional.updateItem();
		}
	}

	public boolean isAdditionalSelected() {
		return additionalSelected;
	}

	public void setShowButtonsTimeout(final int timeout) {
		final long now = Calendar.getInstance().getTimeInMillis();
		// Only a show that starts from hidden records a fade-in, so repeated calls while hovering
		// don't restart it; the isNeedToShowButtons call may also reset an expired timeout first.
		if (!isNeedToShowButtons() && timeout >= 0) {
			lastSetShowWhenHidden = now;
		} else if (timeout == -1) {
			lastSetShowWhenHidden = 0;
		}
		this.timeout = timeout;
		lastSetTimeout = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Besides answering, this resets an expired or hidden state to timeout -1, so later calls and
	 * computeAlpha see the buttons as hidden.
	 */
	public boolean isNeedToShowButtons() {
		final long now = Calendar.getInstance().getTimeInMillis();
		if (timeout != 0
				&& (timeout == -1 || now - lastSetTimeout > timeout)) {
			timeout = -1;
			lastSetTimeout = 0;
			return false;
		}
		return true;
	}

	private void computeAlpha() {
		alphaButtons = 1;
		final long now = Calendar.getInstance().getTimeInMillis();
		if (lastSetShowWhenHidden != 0) {
			// Fade-in over 250 ms: 100 ms after showing, alpha is 0.4.
			alphaButtons = (now - lastSetShowWhenHidden) / 250.0f;
			if (alphaButtons < 0) {
				alphaButtons = 0;
			} else if (alphaButtons > 1) {
				alphaButtons = 1;
			}
		} else {
			alphaButtons = 1;
		}
		// Fade-out over the last 250 ms of a positive timeout, applied only once fully faded in:
		// with a timeout of 3000 and 2900 ms elapsed, alpha is (3000 - 2900) / 250 = 0.4.
		if (alphaButtons == 1 && timeout > 0 && lastSetTimeout != 0
				&& now - lastSetTimeout > timeout - 250) {
			alphaButtons = -(float) (now - lastSetTimeout - timeout) / 250.0f;
			if (alphaButtons < 0) {
				alphaButtons = 0;
			} else if (alphaButtons > 1) {
				alphaButtons = 1;
			}
		}
	}

	public int drawItem(final VolatileImage viScreen, final Rectangle2D clipRect) {
		return drawItem(viScreen, clipRect, true);
	}

	public int drawItem(final VolatileImage viScreen,
			final Rectangle2D clipRect, final boolean drawButtons) {
		int res = super.drawItem(viScreen, clipRect);

		// Each frame with the mouse over the row keeps the buttons shown for another 3000 ms.
		if (getItemShape().contains(MouseState.x, MouseState.y)) {
			setShowButtonsTimeout(3000);
		}

		if (drawButtons) {
			final int resButtons = drawButtons(viScreen, clipRect);
			if (resButtons > 0) {
				res = resButtons;
			}
		}
		return res;
	}

	/**
	 * Returns 0 unless a button gives a positive result; otherwise it returns that result plus 100
	 * for left, 200 for right or 300 for the additional button, and a later button overrides an
	 * earlier one.
	 */
	public int drawButtons(final VolatileImage viScreen,
			final Rectangle2D clipRect) {
		int res = 0;
		if (isNeedToShowButtons()) {
			computeAlpha();

			if (osdLeft != null) {
				osdLeft.setItemBounds(itemLeftPos, itemTopPos, itemHeight,
						itemHeight);
				osdLeft.setAlpha(alphaButtons);
				final int leftRes = osdLeft.drawItem(viScreen, clipRect);
				if (leftRes > 0) {
					res = leftRes + 100;
				}
			}
			if (osdRight != null) {
				// itemHeight times height over width turns the row height into a width fraction,
				// so the square button ends at the row's right edge: at 1920x1080 a height of 0.05
				// becomes 0.028125.
				osdRight.setItemBounds(itemLeftPos + itemWidth - itemHeight
						* viScreen.getHeight() / viScreen.getWidth(), itemTopPos,
						itemHeight, itemHeight);
				osdRight.setAlpha(alphaButtons);
				final int rightRes = osdRight.drawItem(viScreen, clipRect);
				if (rightRes > 0) {
					res = rightRes + 200;
				}
			}
			if (osdAdditional != null && additionalMode != NO_ADDITIONAL_BUTTON) {
				// Placed two button widths from the right edge, just left of the right button.
				osdAdditional.setItemBounds(itemLeftPos + itemWidth
						- 2.0 * itemHeight * viScreen.getHeight()
						/ viScreen.getWidth(), itemTopPos, itemHeight,
						itemHeight);
				osdAdditional.setAlpha(alphaButtons);
				final int additionalRes = osdAdditional
						.drawItem(viScreen, clipRect);
				// A positive result toggles the selection and its colour.
				if (additionalRes > 0) {
					additionalSelected = !additionalSelected;
					setAdditionalSelected(additionalSelected);
					res = additionalRes + 300;
				}
			}
		}

		return res;
	}

}
