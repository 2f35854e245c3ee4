/*
 * Draws a translucent rectangular plate with a grey border onto the screen image and, once a
 * picture has been set, draws that picture over the plate through an OSDImage built with the same
 * fractional bounds. The left edge scales with screen width, while the top, width and height all
 * scale with screen height, so the plate keeps its proportions on any screen aspect ratio. setLogo
 * and setAlpha only store values; both take effect on the next drawLogo call.
 */
package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.osdlib.OSDImage;

/**
 * 
 * Логотип на экране
 *
 */
public class OSDLogo {

	private Color LOGO_BORDER_COLOR = new Color(128, 128, 128, 80);
	private Color LOGO_BG_COLOR = new Color(240, 240, 240, 30);
	
	/**
	 * Four margin fractions handed to the OSDImage once, in the constructor.
	 */
	private double[] logoMargins = {0.0025d, 0.0025d, 0.0025d, 0.0025d};
	
	/**
	 * Позиция по Х левого края логотипа относительно ширины экрана (от 0 до 1) 
	 */
	private double logoLeftPos;
	/**
	 * Ширина логотипа относительно высоты экрана (от 0 до 1)
	 */
	private double logoWidth;
	/**
	 * Позиция по Y верхнего края логотипа относительно высоты экрана (от 0 до 1) 
	 */
	private double logoTopPos;
	/**
	 * Высота логотипа относительно высоты экрана (от 0 до 1)
	 */
	private double logoHeight;
	
	/**
	 * Stays null until setLogo is called; while null, drawLogo paints only the plate.
	 */
	private BufferedImage biLogo = null;
	private OSDImage osdImageLogo = null;
	
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();
	private float alpha = 1.0f;  			// Прозрачность логотипа
	
	public OSDLogo(double logoLeftPos, double logoTopPos, double logoWidth, double logoHeight) {
		this.logoLeftPos = logoLeftPos;
		this.logoTopPos = logoTopPos;
		this.logoWidth = logoWidth;
		this.logoHeight = logoHeight;
		// Built with the same four fractions as the plate so the picture lands inside it.
		osdImageLogo = new OSDImage(logoLeftPos, logoTopPos, logoWidth, logoHeight, true);
		osdImageLogo.setImageMargins(logoMargins);
	}
	
	/**
	 * Задание изображения логотипа
	 * 
	 * @param biLogo логотип
	 */
	public void setLogo(BufferedImage biLogo) {
		this.biLogo = biLogo;
	}
	
	public int[] getScreenSize(VolatileImage viScreen) {
		return getScreenSize(viScreen.getHeight());
	}
	
	/**
	 * Both sizes come from the height and are truncated, e.g. height 1080 with logoWidth 0.1 and
	 * logoHeight 0.05 gives {108, 54}.
	 */
	public int[] getScreenSize(int height) {
		int[] size = new int[2];
		size[0] = (int)(height * logoWidth);
		size[1] = (int)(height * logoHeight);
		return size;
	}
	
	
	/**
	 * Задает прозрачность лого
	 * 
	 * @param alpha прозрачность лого (от 0 до 1)
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Рисовка логотипа
	 * 
	 * @param viScreen экранное изображение
	 */
	public void drawLogo(VolatileImage viScreen) {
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
		// At full opacity the default composite is left in place.
		if (alpha < 1.0f) {
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);
		}
		
		// Example on a 1920x1080 screen with left 0.9, top 0.02, width 0.1, height 0.05: x 1728, y
		// 21.6, w 108, h 54.
		rect2d.setRect(viScreen.getWidth() * logoLeftPos, viScreen.getHeight() * logoTopPos, viScreen.getHeight() * logoWidth, viScreen.getHeight() * logoHeight);
		g.setColor(LOGO_BG_COLOR);
		g.fill(rect2d);
		g.setColor(LOGO_BORDER_COLOR);
		g.draw(rect2d);
		// Released before the OSDImage draws, because that call receives the screen image itself,
		// not this Graphics2D.
		g.dispose();
		
		if (biLogo != null) {
			// Picture and alpha are handed over on every draw, so later setLogo and setAlpha calls
			// are picked up.
			osdImageLogo.setImage(biLogo);
			osdImageLogo.setAlpha(alpha);
			osdImageLogo.drawImage(viScreen);
		}
	}
	
}
