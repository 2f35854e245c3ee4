/*
 * Draws a soft shadow frame around an OSD window from eight PNG pieces, four corners and four
 * edges, shared by all instances. The images are read once into static fields. reinit wraps them
 * in OSDImage pieces placed at the window's fractional bounds, and drawShadow lays those pieces
 * out in pixels. It places each piece from the bounds of one drawn before it, going clockwise from
 * the top-left corner and ending with the left edge. reinit must run before drawShadow, since the
 * pieces are null until then.
 */
package player.osdlib;

import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import javax.imageio.ImageIO;

public class OSDShadow {

    private double windowLeftPos;
    private double windowWidth;
    private double windowTopPos;
    private double windowHeight;
    
    /**
     * Shadow opacity is this factor times the alpha set by setAlpha, so alpha 1 draws at 0.6 and
     * alpha 0.5 draws at 0.3.
     */
    private float SHADOW_ALPHA = 0.6f;
    /**
     * Shadow thickness as a fraction of the screen; it sets both sides of each corner and the
     * short side of each edge.
     */
    private double SHADOW_WIDTH = 0.011;

    /**
     * Per-window pieces built by reinit; they stay null until it runs.
     */
    private OSDImage osdShadowLeftTop = null;
    private OSDImage osdShadowTop = null;
    private OSDImage osdShadowRightTop = null;
    private OSDImage osdShadowRight = null;
    private OSDImage osdShadowRightBottom = null;
    private OSDImage osdShadowBottom = null;
    private OSDImage osdShadowLeftBottom = null;
    private OSDImage osdShadowLeft = null;
    
    /**
     * The decoded images are static, so all shadows share one copy and each file is read only
     * while its field is still null.
     */
    private static BufferedImage biShadowLeftTop = null;
    private static BufferedImage biShadowTop = null;
    private static BufferedImage biShadowRightTop = null;
    private static BufferedImage biShadowRight = null;
    private static BufferedImage biShadowRightBottom = null;
    private static BufferedImage biShadowBottom = null;
    private static BufferedImage biShadowLeftBottom = null;
    private static BufferedImage biShadowLeft = null;
    
    private float alpha = 1;
    
    
    public OSDShadow(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
        this.windowLeftPos = windowLeftPos;
        this.windowTopPos = windowTopPos;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        
        loadShadowImages();
    }
    
    
    /**
     * Fills only the static images that are still missing. A missing resource or a read error
     * throws, which is caught and reported. The failing image and every image after it in this
     * sequence stay null and are tried again on the next call.
     */
    private void loadShadowImages() {
        try {
            if (biShadowLeftTop == null) {
                biShadowLeftTop = ImageIO.read(getClass().getResource("/images/windowShadow/leftTop.png"));
            }

            if (biShadowTop == null) {
                biShadowTop = ImageIO.read(getClass().getResource("/images/windowShadow/top.png"));
            }

            if (biShadowRightTop == null) {
                biShadowRightTop = ImageIO.read(getClass().getResource("/images/windowShadow/rightTop.png"));
            }

            if (biShadowRight == null) {
                biShadowRight = ImageIO.read(getClass().getResource("/images/windowShadow/right.png"));
            }

            if (biShadowRightBottom == null) {
                biShadowRightBottom = ImageIO.read(getClass().getResource("/images/windowShadow/rightBottom.png"));
            }

            if (biShadowBottom == null) {
                biShadowBottom = ImageIO.read(getClass().getResource("/images/windowShadow/bottom.png"));
            }

            if (biShadowLeftBottom == null) {
                biShadowLeftBottom = ImageIO.read(getClass().getResource("/images/windowShadow/leftBottom.png"));
            }

            if (biShadowLeft == null) {
                biShadowLeft = ImageIO.read(getClass().getResource("/images/windowShadow/left.png"));
            }
        }
        catch (Exception e) {
            System.err.println("Can't load window shadow images");
        }
    }
    
    
    /**
     * Initializes window shadow parts
     * 
     */
    public void reinit() {
        
        // Retries any images an earlier attempt left null before they are wrapped in pieces.
        loadShadowImages();

        // Corners are squares of SHADOW_WIDTH anchored at the window corners; drawShadow then
        // moves them to pixel positions outside the window.
        osdShadowLeftTop = new OSDImage(windowLeftPos, windowTopPos, SHADOW_WIDTH, SHADOW_WIDTH, false);
        osdShadowLeftTop.setImage(biShadowLeftTop);
        
        // Top and bottom edges span the window width and left and right edges span its height,
        // each SHADOW_WIDTH thick. Top and bottom pass false to setWidthRelativeToHeight and left
        // and right pass true.
        osdShadowTop = new OSDImage(windowLeftPos, windowTopPos, windowWidth, SHADOW_WIDTH, false);
        osdShadowTop.setWidthRelativeToHeight(false);
        osdShadowTop.setImage(biShadowTop);

        osdShadowRightTop = new OSDImage(windowLeftPos + windowWidth, windowTopPos, SHADOW_WIDTH, SHADOW_WIDTH, false);
        osdShadowRightTop.setImage(biShadowRightTop);

        osdShadowRight = new OSDImage(windowLeftPos + windowWidth, windowTopPos, SHADOW_WIDTH, windowHeight, false);
        osdShadowRight.setWidthRelativeToHeight(true);
        osdShadowRight.setImage(biShadowRight);

        osdShadowRightBottom = new OSDImage(windowLeftPos + windowWidth, windowTopPos + windowHeight, SHADOW_WIDTH, SHADOW_WIDTH, false);
        osdShadowRightBottom.setImage(biShadowRightBottom);

        osdShadowBottom = new OSDImage(windowLeftPos, windowTopPos + windowHeight, windowWidth, SHADOW_WIDTH, false);
        osdShadowBottom.setWidthRelativeToHeight(false);
        osdShadowBottom.setImage(biShadowBottom);

        osdShadowLeftBottom = new OSDImage(windowLeftPos, windowTopPos + windowHeight, SHADOW_WIDTH, SHADOW_WIDTH, false);
        osdShadowLeftBottom.setImage(biShadowLeftBottom);

        osdShadowLeft = new OSDImage(windowLeftPos, windowTopPos, SHADOW_WIDTH, windowHeight, false);
        osdShadowLeft.setWidthRelativeToHeight(true);
        osdShadowLeft.setImage(biShadowLeft);
    }
    

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    

    /**
     * Draws window shadow parts
     * 
     * @param viScreen
     */
    public void drawShadow(VolatileImage viScreen) {
        
        // The blocks run in this order because each piece reads the pixel bounds of a piece placed
        // earlier. Moving a block before the piece it reads would place it from bounds not yet set
        // for this draw.
        osdShadowLeftTop.computeScreenBounds(viScreen); 
        int[] screenBounds = osdShadowLeftTop.getImageScreenBounds(); 
        // Shifts the top-left corner up and left by its size minus one, so it sits outside the
        // window and overlaps it by one pixel: bounds at 100,50 with size 10 become 91,41.
        screenBounds[0] -= screenBounds[2] - 1; 
        screenBounds[1] -= screenBounds[3] - 1; 
        osdShadowLeftTop.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowLeftTop.drawImage(viScreen, null, screenBounds);
        
        osdShadowTop.computeScreenBounds(viScreen); 
        screenBounds = osdShadowTop.getImageScreenBounds(); 
        // The top edge starts right after the corner on the same row, at x 91+10 = 101 in that
        // example.
        screenBounds[0] = osdShadowLeftTop.getImageScreenBounds()[0] + osdShadowLeftTop.getImageScreenBounds()[2]; 
        screenBounds[1] = osdShadowLeftTop.getImageScreenBounds()[1]; 
        screenBounds[2] -= 2; //decrease width by 2 pixels
        osdShadowTop.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowTop.drawImage(viScreen, null, screenBounds);
        
        osdShadowRightTop.computeScreenBounds(viScreen); 
        screenBounds = osdShadowRightTop.getImageScreenBounds(); 
        // The right-top corner continues from the end of the trimmed top edge, so the top row has
        // no gap.
        screenBounds[0] = osdShadowTop.getImageScreenBounds()[0] + osdShadowTop.getImageScreenBounds()[2]; 
        screenBounds[1] = osdShadowTop.getImageScreenBounds()[1]; 
        osdShadowRightTop.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowRightTop.drawImage(viScreen, null, screenBounds);

        osdShadowRight.computeScreenBounds(viScreen); 
        screenBounds = osdShadowRight.getImageScreenBounds(); 
        // The right edge drops straight down from the right-top corner and shares its x.
        screenBounds[0] = osdShadowRightTop.getImageScreenBounds()[0];
        screenBounds[1] = osdShadowRightTop.getImageScreenBounds()[1] + osdShadowRightTop.getImageScreenBounds()[3]; 
        screenBounds[3] -= 2; //decrease height by 2 pixels
        osdShadowRight.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowRight.drawImage(viScreen, null, screenBounds);
        
        osdShadowRightBottom.computeScreenBounds(viScreen); 
        screenBounds = osdShadowRightBottom.getImageScreenBounds(); 
        // The right-bottom corner sits under the right edge, at the y where that edge ends.
        screenBounds[0] = osdShadowRight.getImageScreenBounds()[0]; 
        screenBounds[1] = osdShadowRight.getImageScreenBounds()[1] + osdShadowRight.getImageScreenBounds()[3]; 
        osdShadowRightBottom.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowRightBottom.drawImage(viScreen, null, screenBounds);
        
        osdShadowBottom.computeScreenBounds(viScreen); 
        screenBounds = osdShadowBottom.getImageScreenBounds(); 
        // The bottom edge reuses the top edge's x and the right-bottom corner's y, so it lines up
        // under the top edge.
        screenBounds[0] = osdShadowTop.getImageScreenBounds()[0]; 
        screenBounds[1] = osdShadowRightBottom.getImageScreenBounds()[1]; 
        screenBounds[2] -= 2; //decrease width by 2 pixels
        osdShadowBottom.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowBottom.drawImage(viScreen, null, screenBounds);
        
        osdShadowLeftBottom.computeScreenBounds(viScreen); 
        screenBounds = osdShadowLeftBottom.getImageScreenBounds(); 
        // The left-bottom corner sits left of the bottom edge by the top-left corner's width, on
        // the bottom row.
        screenBounds[0] = osdShadowBottom.getImageScreenBounds()[0] - osdShadowLeftTop.getImageScreenBounds()[2]; 
        screenBounds[1] = osdShadowBottom.getImageScreenBounds()[1]; 
        osdShadowLeftBottom.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowLeftBottom.drawImage(viScreen, null, screenBounds);
        
        osdShadowLeft.computeScreenBounds(viScreen); 
        screenBounds = osdShadowLeft.getImageScreenBounds(); 
        // The left edge hangs below the top-left corner in the same column and closes the frame.
        screenBounds[0] = osdShadowLeftTop.getImageScreenBounds()[0]; 
        screenBounds[1] = osdShadowLeftTop.getImageScreenBounds()[1] + osdShadowLeftTop.getImageScreenBounds()[3]; 
        screenBounds[3] -= 2; //decrease height by 2 pixels
        osdShadowLeft.setAlpha(this.alpha * SHADOW_ALPHA);
        osdShadowLeft.drawImage(viScreen, null, screenBounds);
    }
    
    
}
