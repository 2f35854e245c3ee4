/*
 * Draws a rectangular list or menu item, with square or rounded corners, onto a VolatileImage, and
 * reports a left click that lands inside it. Each drawItem call rebuilds the item's shape from its
 * fractional bounds and mouse state. It then layers the backgrounds: first the base color or
 * texture, then the assigned background color, the pressed color or the rollover color, and
 * finally the border. setBackgroundColor and drawItem share the fade-in timestamps, and fillItem
 * turns them into a growing opacity. getItemShape is meaningful only after a drawItem call.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

public class OSDItem {
	protected double itemLeftPos = 0;
	protected double itemWidth = 0;
	protected double itemTopPos = 0;
	protected double itemHeight = 0;
	
	protected Color itemBgColor = null;
	protected Color mouseRolloverBgColor = null;
	protected Color mousePressedBgColor = null;
	/**
	 * Time in milliseconds when a fading background color was assigned; 0 means it is drawn at
	 * full strength immediately.
	 */
	private long lastItemBgColorChanged = 0;
	/**
	 * Time when the mouse first hovered the item; it is reset to 0 when the mouse is outside, so
	 * each re-entry restarts the fade.
	 */
	private long lastItemMouseRolloverBgColorChanged = 0;
	private int smoothBgTimeout = 200;	// тайм-аут в миллисекундах, за который фоновый цвет пункта перейдёт из полной прозрачности в полную видимость
	protected double[] itemMargins = {0.003, 0.006, 0.003, 0.006}; // верхний, левый, нижний и правый отступы. Зоны, при попадании в которые область итем-компонента не реагирует на клики мыши
	protected double verticalScrollOffset = 0;
	/**
	 * Rebuilt on every drawItem, and also used for hit tests even when corners are square.
	 */
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double(); // прямоугольник пункта со скруглёнными углами
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();		// прямоугольник пункта с острыми углами
	private boolean smoothBgChange = false;
	protected boolean widthRelativeToHeight = false;	// ширина итем-компонента будет задана в долях к высоте
	protected boolean leftPosRelativeToHeight = false;	// сайдовая позиция итем-компонента будет задана в долях к высоте
	protected float alpha = 1;
	private boolean roundedCorners = false;
	
	protected boolean itemSelected = false;
	/**
	 * Painted as a texture anchored to the item rectangle, underneath every color layer.
	 */
	public BufferedImage bgImage = null;
	public Color bgColor = null;
	/**
	 * A null value turns the border off.
	 */
	public Color borderColor = new Color(128, 128, 128, 60);
	
	public OSDItem() {
		super();
	}
	
	public OSDItem(double itemLeftPos, double itemTopPos, double itemWidth, double itemHeight) {
		this.itemLeftPos = itemLeftPos;
		this.itemWidth = itemWidth;
		this.itemTopPos = itemTopPos;
		this.itemHeight = itemHeight;
	}

	public void setItemBounds(double itemLeftPos, double itemTopPos, double itemWidth, double itemHeight) {
		this.itemLeftPos = itemLeftPos;
		this.itemWidth = itemWidth;
		this.itemTopPos = itemTopPos;
		this.itemHeight = itemHeight;
	}

	/**
	 * Returns a fresh array in the order left, top, width, height.
	 */
	public double[] getItemBounds() {
		double[] itemBounds = new double[4];
		itemBounds[0] = itemLeftPos;
		itemBounds[1] = itemTopPos;
		itemBounds[2] = itemWidth;
		itemBounds[3] = itemHeight;
		return itemBounds;
	}
	
	public void initItem() {
	}
	
	public void setWidthRelativeToHeight(boolean widthRelativeToHeight) {
		this.widthRelativeToHeight = widthRelativeToHeight;
	}

	public boolean isWidthRelativeToHeight() {
		return widthRelativeToHeight;
	}
	
	public void setLeftPosRelativeToHeight(boolean leftPosRelativeToHeight) {
		this.leftPosRelativeToHeight = leftPosRelativeToHeight;
	}

	public boolean isLeftPosRelativeToHeight() {
		return leftPosRelativeToHeight;
	}
	
	public void setItemMargins(double[] itemMargins) {
		this.itemMargins = itemMargins;
	}
	
	public double[] getItemMargins() {
		return itemMargins;
	}
	
	public void setSmoothBgChange(boolean smoothBgChange) {
		this.smoothBgChange = smoothBgChange;
	}

	/* является ли данный пункт выбранным
	 */
	public void setItemSelected(boolean itemSelected) {
		this.itemSelected = itemSelected;
	}
	
	/**
	 * A fade starts only when smoothing is on and the color changes from null to non-null. Any
	 * other assignment, including replacing one color with another, shows at once.
	 */
	public void setBackgroundColor(Color itemBgColor) {
		if (smoothBgChange && itemBgColor != null && this.itemBgColor == null) {
			lastItemBgColorChanged = Calendar.getInstance().getTimeInMillis();
		} else {
			lastItemBgColorChanged = 0;
		}
		this.itemBgColor = itemBgColor;
	}
	
	public void setMouseRolloverBgColor(Color mouseRolloverBgColor) {
		this.mouseRolloverBgColor = mouseRolloverBgColor;
	}

	public void setMousePressedBgColor(Color mousePressedBgColor) {
		this.mousePressedBgColor = mousePressedBgColor;
	}
	
	public void setVerticalScrollOffset(double verticalScrollOffset) {
		this.verticalScrollOffset = verticalScrollOffset;
	}
	
	public void setRoundedCorners(boolean roundedCorners) {
		this.roundedCorners = roundedCorners;
	}
	
	/**
	 * Returns the same object that each drawItem mutates.
	 */
	public Shape getItemShape() {
		if (roundedCorners)
			return roundRect2d;
		else
			return rect2d;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Returns MouseState.leftClicked when the click falls within both the shape and the clip, and
	 * 0 otherwise.
	 */
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		int res = 0;

		Graphics2D g = viScreen.createGraphics();
		
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		
		if (alpha < 1) {
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);
		}

		if (clipRect != null) {
			g.setClip(clipRect);
		}
		
		// On a 1080-pixel-high screen, the default margins give top and bottom gaps of 3.24 pixels
		// and left and right gaps of 6.48 pixels.
		double topGap = viScreen.getHeight() * itemMargins[0];
		double leftGap = viScreen.getHeight() * itemMargins[1];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double rightGap = viScreen.getHeight() * itemMargins[3];
		// The corner arc is one third of the height, so it scales with the item.
		double height = (viScreen.getHeight() * itemHeight - (topGap + bottomGap));
		roundRect2d.setRoundRect(
				leftGap + (leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * itemLeftPos, 
				topGap + (viScreen.getHeight() * (itemTopPos - verticalScrollOffset)),
				(widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * itemWidth - (leftGap + rightGap), 
				height,
				roundedCorners ? height / 3d : 0, roundedCorners ? height / 3d : 0);
		
		// rect2d is refreshed only for square corners; with rounded corners it keeps stale values.
		if (!roundedCorners) {
			rect2d.setRect(roundRect2d.x, roundRect2d.y, roundRect2d.width, roundRect2d.height);
		}

		if (MouseState.leftClicked > 0 && roundRect2d.contains(MouseState.x, MouseState.y) && (clipRect == null || clipRect.contains(MouseState.x, MouseState.y))) {
			res = MouseState.leftClicked;
		}
		
		// последовательно наложим фоновые слои, отсортированные по степени их влияния в итоговую картинку (влияющие выше)
		if (bgColor != null || bgImage != null)
			fillItem(g, 0, bgColor, bgImage);
		
		// An assigned background color takes priority over pressed and rollover feedback. The
		// pressed check uses where the press happened, not where the mouse is now.
		if (itemBgColor != null) {
			fillItem(g, lastItemBgColorChanged, itemBgColor, bgImage);
		} else {
			if (mousePressedBgColor != null && roundRect2d.contains(MouseState.pressedX, MouseState.pressedY)) {
				fillItem(g, 0, mousePressedBgColor, bgImage);
			} else if (mouseRolloverBgColor != null) {
				if (roundRect2d.contains(MouseState.x, MouseState.y)) {
					if (lastItemMouseRolloverBgColorChanged == 0)
						lastItemMouseRolloverBgColorChanged = Calendar.getInstance().getTimeInMillis();
					fillItem(g, lastItemMouseRolloverBgColorChanged, mouseRolloverBgColor, bgImage);
				} else {
					lastItemMouseRolloverBgColorChanged = 0;
				}
			}
		}
		
		if (borderColor != null) {
			g.setColor(borderColor);
			g.draw(roundedCorners ? roundRect2d : rect2d);
		}
		
		g.dispose();
		
		return res;
	}
	
	/**
	 * Paints the texture stretched to the item rectangle, then the color, fading in over
	 * smoothBgTimeout when lastChanged is not 0.
	 */
	private void fillItem(Graphics2D g, long lastChanged, Color bgColor, BufferedImage biBackground) {
		if (biBackground != null) {
			Paint paint = g.getPaint();
			// This local rectangle shadows the field and serves as the texture anchor and the
			// square fill shape.
			Rectangle2D.Double rect2d = new Rectangle2D.Double(roundRect2d.x, roundRect2d.y, roundRect2d.width, roundRect2d.height);
			TexturePaint tp = new TexturePaint(biBackground, rect2d);
			g.setPaint(tp);
			g.fill(roundedCorners ? roundRect2d : rect2d);
			g.setPaint(paint);
		}
		
		if (bgColor == null)
			return;

		g.setColor(bgColor);
		if (lastChanged == 0)
			g.fill(roundedCorners ? roundRect2d : this.rect2d);
		else {
			long now = Calendar.getInstance().getTimeInMillis();
			// At 100 ms out of 200, alpha is 0.5; with an item alpha of 0.8, the fill draws at
			// 0.4. The composite is then restored so the border is not faded.
			float alpha = (float)(now - lastChanged) / smoothBgTimeout;
			if (alpha >= 1) {
				alpha = 1;
				g.fill(roundedCorners ? roundRect2d : this.rect2d);
			} else {
				Composite defComposite = g.getComposite();
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha * this.alpha);
				g.setComposite(ac);
				g.fill(roundedCorners ? roundRect2d : this.rect2d);
				g.setComposite(defComposite);
			}
		}
	}
}
