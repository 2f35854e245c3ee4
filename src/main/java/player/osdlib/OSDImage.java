/*
 * Draws one BufferedImage onto a VolatileImage screen, placing it with coordinates given as
 * fractions of the screen height or width. Callers first set the image, bounds, margins,
 * alignment, alpha and scroll offset, then call drawImage on each frame. drawImage either works
 * out the rectangle itself through computeScreenBounds, which fills rect2d and imageScreenBounds,
 * or draws straight into pixel bounds that the caller supplies. getImageScreenBounds returns
 * whatever the last draw or computation left behind.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.OSDScreen;

public class OSDImage {
	/**
	 * These values are shared by horizontalAlignment, which places a letterboxed image inside its
	 * box, and horizontalGapAlignment, which decides how the margins shift x.
	 */
	public static final int HORIZONTAL_LEFT_ALIGNMENT = 0;
	public static final int HORIZONTAL_CENTER_ALIGNMENT = 1;
	public static final int HORIZONTAL_RIGHT_ALIGNMENT = 2;
	
	// координаты изображения на экране, задаются в пропорциях к высоте экрана, либо к ширине (ориентированная на ширину вёрстка)
	private double imageLeftPos;
	/**
	 * Width is a fraction of the screen height when widthRelativeToHeight is set, and of the
	 * screen width otherwise.
	 */
	private double imageWidth;
	/**
	 * Top position and height are always fractions of the screen height.
	 */
	private double imageTopPos;
	private double imageHeight;

	/**
	 * When true, the image is fitted inside its box with its source proportions kept; when false,
	 * it is stretched to fill the box.
	 */
	private boolean lockAspectRatio = true;
	private BufferedImage biImage = null;
	protected double[] imageMargins = {0, 0, 0, 0}; // верхний, левый, нижний и правый отступы
	/**
	 * Subtracted from imageTopPos before scaling, so it is measured in screen-height units.
	 */
	private double verticalScrollOffset = 0;
	
	private int horizontalAlignment = HORIZONTAL_CENTER_ALIGNMENT;
	/**
	 * CENTER shifts x by the left gap, LEFT by nothing, and RIGHT by the left plus right gaps; any
	 * other value acts like CENTER.
	 */
	private int horizontalGapAlignment = HORIZONTAL_CENTER_ALIGNMENT;
	private boolean widthRelativeToHeight = true;	// ширина имидж-компонента будет задана в долях к высоте
	private boolean leftPosRelativeToHeight = false;	// сайдовая позиция имидж-компонента будет задана в долях к высоте
	private float alpha = 1;
	
	// вычисленные экранные границы изображения (x, y, ширина, высота)
	private int[] imageScreenBounds = new int[4];
	
	// вспомогательный прямоугольник
	protected Rectangle2D.Double rect2d = new Rectangle2D.Double();
	
	/**
	 * Bounds stay at zero until setImageBounds is called.
	 */
	public OSDImage(boolean lockAspectRatio) {
		this.lockAspectRatio = lockAspectRatio;
	}
	
	public OSDImage(double imageLeftPos, double imageTopPos, double imageWidth, double imageHeight, boolean lockAspectRatio) {
		this.imageLeftPos = imageLeftPos;
		this.imageTopPos = imageTopPos;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.lockAspectRatio = lockAspectRatio;
	}
	
	public void setImageBounds(double imageLeftPos, double imageTopPos, double imageWidth, double imageHeight) {
		this.imageLeftPos = imageLeftPos;
		this.imageTopPos = imageTopPos;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
	
	public void setWidthRelativeToHeight(boolean widthRelativeToHeight) {
		this.widthRelativeToHeight = widthRelativeToHeight;
	}

	public void setLeftPosRelativeToHeight(boolean leftPosRelativeToHeight) {
		this.leftPosRelativeToHeight = leftPosRelativeToHeight;
	}
	
	public void setImage(BufferedImage biImage) {
		this.biImage = biImage;
	}
	
	public BufferedImage getImage() {
		return biImage;
	}
	
	/**
	 * The reference is stored as given, and it needs four entries because computeScreenBounds
	 * reads indices 0 to 3.
	 */
	public void setImageMargins(double[] imageMargins) {
		this.imageMargins = imageMargins;
	}
	
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	
	public void setHorizontalGapAlignment(int horizontalAlignment) {
		this.horizontalGapAlignment = horizontalAlignment;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Gives the box size before fitting and margins, truncated toward zero; on a 1920x1080 screen
	 * with height-relative width 0.5 and height 0.4, the result is 540x432.
	 */
	public int[] getImageScreenSize(VolatileImage viScreen) {
		int[] size = new int[2];
		size[0] = (int)((widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * imageWidth);
		size[1] = (int)((viScreen.getHeight()) * imageHeight);
		return size;
	}
	
	public int[] getImageScreenBounds() {
		return imageScreenBounds;
	}
	
	/**
	 * The caller's array is kept rather than copied, so later calls to computeScreenBounds write
	 * into it.
	 */
	private void setScreenBounds(int[] imageScreenBounds) {
		this.imageScreenBounds = imageScreenBounds;
	}
	
	public void setVerticalScrollOffset(double verticalScrollOffset) {
		this.verticalScrollOffset = verticalScrollOffset;
	}

	
	public void drawImage(VolatileImage viScreen) {
		drawImage(viScreen, null, null);
	}	
	
	public void drawImage(VolatileImage viScreen, Shape clipRect) {
		drawImage(viScreen, clipRect, null);
	}
	
	/**
	 * Does nothing when no image is set. Given bounds bypass margins, alignment and aspect
	 * fitting, and the image is stretched into those pixels.
	 */
	public void drawImage(VolatileImage viScreen, Shape clipRect, int[] iScreenBounds) {
		if (biImage == null)
			return;
		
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
		
		// Translating and then scaling makes the image, drawn at the origin, land on rect2d; an
		// 800x600 image drawn into 400x300 gets factors of 0.5 and 0.5.
		if (iScreenBounds == null) {
			computeScreenBounds(viScreen);
			
			double xCoeff = rect2d.width / biImage.getWidth();
			double yCoeff = rect2d.height / biImage.getHeight();
			
			g.translate(rect2d.x, rect2d.y);
			g.scale(xCoeff, yCoeff);
			g.drawImage(biImage, 0, 0, null);
		} else {
			setScreenBounds(iScreenBounds);
			
			g.drawImage(biImage, imageScreenBounds[0], imageScreenBounds[1], imageScreenBounds[2], imageScreenBounds[3], null);
		}
		
		g.dispose();
	}
	
	/**
	 * Needs a non-null image when lockAspectRatio is set, because it reads the source size.
	 */
	public void computeScreenBounds(VolatileImage viScreen) {
		// All four margins scale by the screen height, including the horizontal ones.
		double topGap = viScreen.getHeight() * imageMargins[0];
		double leftGap = viScreen.getHeight() * imageMargins[1];
		double bottomGap = viScreen.getHeight() * imageMargins[2];
		double rightGap = viScreen.getHeight() * imageMargins[3];
		
		double xAlignmentOffset = leftGap;
		if (horizontalGapAlignment == HORIZONTAL_LEFT_ALIGNMENT)
			xAlignmentOffset = 0;
		else if (horizontalGapAlignment == HORIZONTAL_RIGHT_ALIGNMENT) {
			xAlignmentOffset = leftGap + rightGap;
		}
		
		if (lockAspectRatio) {
			
			int srcWidth = biImage.getWidth();
			int srcHeight = biImage.getHeight();
			
			int[] dstSize = getImageScreenSize(viScreen);
			int dstWidth = dstSize[0];
			int dstHeight = dstSize[1];
			
			double finWidth;
			double finHeight;
			double xOffset = 0;
			double yOffset = 0;
			
			// The code first tries to fit to the width. For a 540x432 box and an 800x600 source,
			// the zoom is 0.675, giving a height of 405 and a yOffset of 13.5. For a 600x800
			// source, width fitting gives 720, which is too tall, so height fitting gives a width
			// of 324 and an xOffset of 108, which becomes 0 for LEFT and 216 for RIGHT.
			double zoom = (double)(dstWidth) / srcWidth;
			finHeight = srcHeight * zoom;
			if (finHeight <= dstHeight) {
				finWidth = dstWidth;
				yOffset = (dstHeight - finHeight) / 2;
			} else {
				finHeight = dstHeight;
				zoom = (double)(dstHeight) / srcHeight;
				finWidth = srcWidth * zoom;
				xOffset = (dstWidth - finWidth) / 2;
				if (horizontalAlignment == HORIZONTAL_LEFT_ALIGNMENT)
					xOffset = 0;
				else if (horizontalAlignment == HORIZONTAL_RIGHT_ALIGNMENT)
					xOffset *= 2;
			}
			
			// Margins are taken off the fitted size after letterboxing. The vertical offset always
			// centers, whatever horizontalAlignment is set to.
			rect2d.setRect(
					(leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * imageLeftPos + xOffset + xAlignmentOffset,
					(viScreen.getHeight() * (imageTopPos - verticalScrollOffset)) + yOffset + topGap,
					finWidth - (leftGap + rightGap),
					finHeight - (topGap + bottomGap)
					);
		} else {
			rect2d.setRect(
					(leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * imageLeftPos + xAlignmentOffset,
					viScreen.getHeight() * (imageTopPos - verticalScrollOffset) + topGap,
					(widthRelativeToHeight ? viScreen.getHeight(): viScreen.getWidth()) * imageWidth - (leftGap + rightGap),
					viScreen.getHeight() * imageHeight - (topGap + bottomGap)
					);
					
		}
		
		// Each value is rounded to the nearest pixel.
		imageScreenBounds[0] = (int)Math.round(rect2d.x);
		imageScreenBounds[1] = (int)Math.round(rect2d.y);
		imageScreenBounds[2] = (int)Math.round(rect2d.width);
		imageScreenBounds[3] = (int)Math.round(rect2d.height);		
	}
	
}
