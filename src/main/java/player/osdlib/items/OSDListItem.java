package player.osdlib.items;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.OSDScreen;
import player.osdlib.OSDImage;
import player.osdlib.OSDItem;
import player.osdlib.OSDText;

/**
 * Single line list item with name, optional progress bar and optional icon.
 */

public class OSDListItem extends OSDItem
{
   public static final int ITEM=0;
   public static final int FOLDER=1;
   public static final int FOLDER_BACK=2;
   public static final int FILE=3;

   /**
    * Foreground color of progress bar.
    */
   private Color PROGRESS_BAR_FG_COLOR    = new Color(220,220,220);

   /**
    * Color of progress bar stroke.
    */
   private Color PROGRESS_BAR_STROKE_COLOR    = new Color(128,128,128,80);

   /**
    * Foreground color of progress bar of selected list item.
    */
   private Color PROGRESS_BAR_SELECTED_FG_COLOR    = new Color(220,220,220);

   /**
    * Color of progress bar stroke of selected list item.
    */
   private Color PROGRESS_BAR_SELECTED_STROKE_COLOR = new Color(220,220,220,128);

   /**
    * Height of progress bar.
    */
   private double PROGRESS_BAR_HEIGHT = 0.005;

   /**
    * Bottom gap of progress bar 
    */
   private double PROGRESS_BAR_BOTTOM_GAP = 0.009;

   /**
    * OSDText object for drawing item name.
    */
   private OSDText osdName = null;

   /**
    * OSDImage object for drawing item icon.
    */
   private OSDImage osdIcon = null;

   /**
    * Gap in screen size between text and large rectangle.
    */
   private double nameTextGap = 0.01;
   
   /**
    * Margins in screen size (top, left, bottom, right) for icon to text gap.
    */
   private double[] iconMargins = new double[]{0.006, 0.006, 0.006, 0.006};

   /**
    * Item type (ITEM, FOLDER, FOLDER_BACK or FILE). If item type is FOLDER_BACK, the 
    * other values are ignored and can be null.
    */
   public int itemType=ITEM;
   
   /**
    * Icon of list item
    */
   public BufferedImage icon=null;

   /**
    * Icon alignment (OSDImage.HORIZONTAL_LEFT_ALIGNMENT, OSDImage.HORIZONTAL_CENTER_ALIGNMENT or OSDImage.HORIZONTAL_RIGHT_ALIGNMENT)
    */
   public int iconAlignment = OSDImage.HORIZONTAL_RIGHT_ALIGNMENT;
   
   /**
    * If true empty icon will be drawn when no icon is set.
    */
   public boolean drawEmptyIcon = false;
   
   /**
    * Name to display (usually file name)
    */
   public String name = null;
   
   /**
    * Value to display (optional - play time, file size...)
    */
   public String value = null;
   
   /**
    * Color of name and value.
    */
   public Color nameColor = null;

   /**
    * Name alignment (OSDText.LEFT_ALIGNMENT, OSDText.CENTER_ALIGNMENT or OSDText.RIGHT_ALIGNMENT)
    */
   public int nameAlignment = OSDText.LEFT_ALIGNMENT;
   
   /**
    * If suplied, the progress bar at item bottom will be drawn (progress>0.0 and progress<=0.95)
    */
   public float progress = 0.0f;
   
   /**
    * If true text scrolling will be enabled.
    */
   public boolean nameScrollable = false;
   
   /**
    * Milliseconds time interval for which start of text is displayed before scrolling left.
    */
   public int nameLeftTimeout = -1;
   
   /**
    * Milliseconds time interval for which text is scrolled to the end before scrolling right.
    */
   public int nameRightTimeout = -1;

   /**
    * If true name of currently selected item will be made scrollable.
    */
   private boolean autoScrollSelectedItem = true;
   
   /**
    * Rectangle object used for drawing.
    */
   private Rectangle2D.Double rect2d = new Rectangle2D.Double();
   
   /**
    * Empty constructor that can be used if screen values are already set.
    */
   public OSDListItem()
   {
      super();
   }
   
   /**
    * Constructor.
    * @param itemLeftPos Left border of item in float screen size [0f,1f].
    * @param itemTopPos Top border of item, related to 0f for first item in list.
    * @param itemWidth Width of item in float screen size [0f,1f].
    * @param itemHeight Height of item in float screen size [0f,1f].
    */
   public OSDListItem(double itemLeftPos, double itemTopPos,double itemWidth, double itemHeight)
   {
      super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
   }

   /**
    * Initializes item after creation, instantiating OSDText and OSDImage objects.
    * It should be called after setting name value, name color and icon.
    */
   @Override
   public void initItem() 
   {
      // Both name and colour are needed; without either one no text is drawn, and any earlier
      // OSDText is dropped.
      if (name == null || nameColor == null)
      {
         osdName = null;
      } 
      else
      {
         if (osdName == null)
            osdName = new OSDText();
         osdName.setText(name,nameColor);
         osdName.setAlignment(nameAlignment);
         osdName.setScrollable(nameScrollable,nameLeftTimeout,nameRightTimeout);
      }

      // A new OSDImage is built on every call. With drawEmptyIcon set it is built with no image,
      // so the text still keeps the icon's space.
      if (icon != null)
      {
         osdIcon = new OSDImage(true);
         osdIcon.setImageMargins(iconMargins);
         osdIcon.setHorizontalGapAlignment(iconAlignment);
         osdIcon.setImage(icon);
      } 
      else if (drawEmptyIcon)
      {
         osdIcon = new OSDImage(true);
      } else
      {
         osdIcon = null;
      }
   }

   /**
    * Change icon image.
    * @param icon New icon.
    */
   public void setIcon(BufferedImage icon)
   {
      this.icon=icon;
      // Before initItem the new icon is only stored and is applied when initItem runs. A null icon
      // keeps the image already shown.
      if (osdIcon == null)
         return;
      if (icon!=null)
         osdIcon.setImage(icon);
   }
   
   /**
    * Sets scrolling of item name.
    * @param scrollable Enable/disable scrolling.
    * @param leftTimeout Milliseconds time interval for which start of text is displayed before scrolling left.
    * @param rightTimeout Milliseconds time interval for which text is scrolled to the end before scrolling right.
    */
   public void setNameScrollable(boolean scrollable, int leftTimeout, int rightTimeout)
   {
      // The new values reach the text only when initItem runs again. Drawing then leaves the
      // scroll settings alone.
      nameScrollable = scrollable;
      nameLeftTimeout = leftTimeout;
      nameRightTimeout = rightTimeout;
      // If user calls this, item will not manage scrollable setting.
      autoScrollSelectedItem = false;
   } 
   
   /**
    * Change name alignment.
    * @param alignment New alignment (OSDText.LEFT_ALIGNMENT, OSDText.CENTER_ALIGNMENT or OSDText.RIGHT_ALIGNMENT)
    */
   public void setNameAlignment(int alignment)
   {
      // nameAlignment is kept too, so a later initItem applies the same alignment.
      nameAlignment = alignment;
      if (osdName != null)
         osdName.setAlignment(alignment);
   }
   
    /**
     * Draw list item.
     * @param viScreen The volatile graphics 2d object that should be drawn.
     * @param clipRect Clipping rectangle. If null, no clipping is applied.
     * @return Result of drawing the base item.
     */
    @Override
   public int drawItem(VolatileImage viScreen, Rectangle2D clipRect)
   {
      // Call super to draw background and marks.
      int res = super.drawItem(viScreen,clipRect);
      
      // All margins, the left and right ones too, are scaled by screen height and not width.
      // Horizontal gaps therefore keep their pixel size when the aspect ratio changes.
      double topGap = viScreen.getHeight()*itemMargins[0];
      double leftGap = viScreen.getHeight()*itemMargins[1];			
      double bottomGap = viScreen.getHeight()*itemMargins[2];
      double rightGap = viScreen.getHeight()*itemMargins[3];
      double textGap = viScreen.getHeight()*nameTextGap;
      double progressBottomGap = viScreen.getHeight() * PROGRESS_BAR_BOTTOM_GAP;
      
      int iconWidth = 0;
      if (osdIcon != null)
      {
         // The icon box is itemHeight wide and high, so the icon area is square, measured in item
         // height, at the item's left edge.
         osdIcon.setImageBounds(itemLeftPos,itemTopPos, itemHeight, itemHeight);
         osdIcon.setVerticalScrollOffset(verticalScrollOffset);
         // Measured in pixels before drawing, because both the text and the progress bar are
         // shifted right by this width.
         iconWidth = osdIcon.getImageScreenSize(viScreen)[0];
         osdIcon.setAlpha(alpha);
         osdIcon.drawImage(viScreen,clipRect);
      }

      if (osdName != null)
      {
         osdName.setTextBounds(itemLeftPos, itemTopPos - verticalScrollOffset,itemWidth, itemHeight);
         // osdText has base leftGap (textGap+leftGap), startY (textGap+topGap) and width and height (-textGap*2-rightGap)
         // but this must be adjusted for icon size if it is set.
         // Icon start is (textGap+leftGap) and icon adds iconWidth into this gap.
         // So final leftX is added iconWidth.
         // Icon width (fullWidth-textGap*2-rightGap=itemWidth*viewWidth) will be image part width, but this width is reduced by iconWidth.
         osdName.setTextScreenGaps(textGap+(osdIcon!=null ? 0 : leftGap)+iconWidth, textGap+topGap,-textGap*2-(osdIcon!=null ? rightGap : leftGap+rightGap)-iconWidth,-textGap*2-(topGap+bottomGap));
         osdName.setAlpha(alpha);
         // We use scroll automation for selected item if autoScrollSelectedItem is true.
         // This can be overriden by calling setNameScrollable method.
         if (autoScrollSelectedItem) 
         {
            if (itemSelected)
               osdName.setScrollable(true,4000,2000);
            else
               osdName.setScrollable(false,0,0);
         }
         osdName.drawText(viScreen,clipRect);
      }

      // Draw progress bar from bottom of item
      if (progress > 0.00f && progress <= 0.95f)
      {
         Graphics2D g = viScreen.createGraphics();
         if(OSDScreen.renderPriorityQuality)
         {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
         } else
         {
             g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
             g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
             g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
         }
         // The composite is set only when it is needed; at alpha 1.0 the default SRC_OVER already
         // applies.
         if (alpha != 1.0f)
         {
             AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
             g.setComposite(ac);
         }
         // The graphics object is new, so the clip has to be set here for the bar to stay inside
         // the list viewport.
         if (clipRect != null)
             g.setClip(clipRect);

         // The bar starts at the text's left edge and is progress times the text width wide, so
         // 0.5 on a 400 px text area gives a 200 px fill. It sits progressBottomGap plus bottomGap
         // above the item bottom.
         rect2d.setRect(viScreen.getWidth()*itemLeftPos+textGap+(osdIcon!=null ? 0 : leftGap)+iconWidth,viScreen.getHeight()*(itemTopPos+itemHeight-verticalScrollOffset)-progressBottomGap-bottomGap, progress*(viScreen.getWidth()*itemWidth-textGap*2-(osdIcon!=null ? rightGap : leftGap+rightGap)-iconWidth), viScreen.getHeight()*PROGRESS_BAR_HEIGHT);
         if (itemSelected)
            g.setColor(PROGRESS_BAR_SELECTED_FG_COLOR);
         else
            g.setColor(PROGRESS_BAR_FG_COLOR);
         g.fill(rect2d);
         // Same origin and height as the fill but the full text width, so the stroke outlines the
         // whole track over the fill.
         rect2d.setRect(viScreen.getWidth()*itemLeftPos+textGap+(osdIcon!=null ? 0 : leftGap)+iconWidth,viScreen.getHeight()*(itemTopPos+itemHeight-verticalScrollOffset)-progressBottomGap-bottomGap, viScreen.getWidth()*itemWidth-textGap*2-(osdIcon!=null ? rightGap : leftGap+rightGap)-iconWidth, viScreen.getHeight()*PROGRESS_BAR_HEIGHT);
         if (itemSelected)
            g.setColor(PROGRESS_BAR_SELECTED_STROKE_COLOR);
         else
            g.setColor(PROGRESS_BAR_STROKE_COLOR);
         g.draw(rect2d);
         // Each drawItem call creates its own Graphics2D, so it is disposed at the end of the
         // block.
         g.dispose();
      }
         
      return res;
   }
}
