package player;

/**
 * <p>
 * This class contain mouse state info.
 */

public class MouseState {
	/**
	 * Mouse X and Y state (any time state changes).
	 */
	public static int x = -1;
	/**
	 * These fields are shared static state. They hold -1 until the first position is stored.
	 */
	public static int y = -1;

	/**
	 * Mouse X and Y pressed state.
	 */
	public static int pressedX = -1;
	public static int pressedY = -1;

	/**
	 * Mouse X and Y dragged state.
	 */
	public static int draggedX = -1;
	public static int draggedY = -1;

	/**
	 * Mouse left clicked state.
	 */
	public static int leftClicked = 0;

	/**
	 * Mouse wheel rotation.
	 */
	public static int wheelRotation = 0;
}
