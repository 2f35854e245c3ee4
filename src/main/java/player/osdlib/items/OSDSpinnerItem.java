package player.osdlib.items;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.OSDScreen;
import player.osdlib.OSDItem;
import player.osdlib.OSDText;

/**
 * Class for displaying and selecting item values.
 */

public class OSDSpinnerItem extends OSDItem
{
   /**
    * OSDText object for drawing item name.
    */
   private OSDText osdName = null;

   /**
    * OSDText object for drawing item value.
    */
   private OSDText osdValue = null;

   /**
    * Gap in screen size between text and large rectangle.
    */
   private double TEXT_GAP = 0.01;

   /**
    * Gap in relative item height between start of separator line and top (and bottom) of spinner. 
    */
   private double SEPARATOR_GAP = 0.15;

   /**
    * Horizontal weight of item name.
    */
   private double nameHorizontalWeight = 0.5;

   /**
    * Line2D object for drawing border.
    */
   private Line2D.Double line2d = new Line2D.Double();

   /**
    * Milliseconds during which a newly selected value fades in.
    */
   private int VALUE_CHANGED_TIMEOUT = 400;

   /**
    * Timestamp when last value was changed.
    */
   private long lastValueChanged = 0;

   /**
    * Color of separator line between item name and value
    */
   public Color borderColor = new Color(128,128,128,60);

   /**
    * Name to display
    */
   public String name = null;
   
   /**
    * Color of name.
    */
   public Color nameColor = null;

   /**
    * Name alignment (OSDText.LEFT_ALIGNMENT, OSDText.CENTER_ALIGNMENT or OSDText.RIGHT_ALIGNMENT)
    */
   public int nameAlignment = OSDText.LEFT_ALIGNMENT;

   /**
    * Item values to display. Only one value will be displayed at a time.
    */
   public String[] values = null;

   /**
    * Value alignment (OSDText.LEFT_ALIGNMENT, OSDText.CENTER_ALIGNMENT or OSDText.RIGHT_ALIGNMENT)
    */
   public int valuesAlignment = OSDText.CENTER_ALIGNMENT;

   /**
    * Index of selected item value.
    */
   public int selectedValueIdx = 0;
   
   /**
    * Color of values.
    */
   public Color valuesColor = null;

   /**
    * If true value scrolling will be enabled.
    */
   private boolean valuesScrollable = false;
   
   /**
    * Milliseconds time interval for which start of text is displayed before scrolling left.
    */
   private int valuesLeftTimeout = -1;
   
   /**
    * Milliseconds time interval for which text is scrolled to the end before scrolling right.
    */
   private int valuesRightTimeout = -1;

   /**
    * Empty constructor that can be used if screen values are already set.
    */
   public OSDSpinnerItem()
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
   public OSDSpinnerItem(double itemLeftPos, double itemTopPos,double itemWidth, double itemHeight)
   {
      super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
   }

   /**
    * Initializes item after creation, instantiating OSDText objects.
    * It should be called after setting name and values.
    */
   @Override
   public void initItem() 
   {
      if (name == null || nameColor == null)
      {
         osdName = null;
      } else
      {
         if (osdName == null)
            osdName = new OSDText();
         osdName.setText(name,nameColor);
         osdName.setAlignment(nameAlignment);
      }
      
      createOSDValue();
   }
   
   /**
    * Sets scrolling of item value.
    * @param scrollable Enable/disable scrolling.
    * @param leftTimeout Milliseconds time interval for which start of text is displayed before scrolling left.
    * @param rightTimeout Milliseconds time interval for which text is scrolled to the end before scrolling right.
    */
   public void setValuesScrollable(boolean scrollable, int leftTimeout, int rightTimeout)
   {
      valuesScrollable = scrollable;
      valuesLeftTimeout = leftTimeout;
      valuesRightTimeout = rightTimeout;
   } 
   
   /**
    * Sets next item value as selected. If last value is currently selected, first value will be set.
    */
   public void selectNextValue()
   {
      if (values == null || values.length == 0)
         return;
      // Wraps around, so with 3 values index 2 goes to 0. lastValueChanged is set here and starts
      // the fade-in in drawItem.
      selectedValueIdx = (selectedValueIdx + 1) % values.length;
      lastValueChanged = Calendar.getInstance().getTimeInMillis();
      createOSDValue();
   }
   
   /**
    * Instantiates OSDText object for new value to display.
    */
   private void createOSDValue()
   {
      // The values are needed for the text; without them or a colour the value is hidden.
      if (values == null || valuesColor == null)
      {
         osdValue = null;
      } else
      {
         if (osdValue == null)
            osdValue = new OSDText();
         int selValue = selectedValueIdx;
         if (values == null || values.length == 0)
            osdValue.setText(" ",valuesColor);
         else
         {
            // An index past the end, for example after values was replaced by a shorter array,
            // falls back to the first value. selectedValueIdx itself is not changed.
            if (selValue >= values.length)
               selValue = 0;
            osdValue.setText(values[selValue],valuesColor);
         }
         osdValue.setAlignment(valuesAlignment);
         // The scroll settings from setValuesScrollable take effect only here, on the next
         // initItem or selectNextValue.
         osdValue.setScrollable(valuesScrollable,valuesLeftTimeout,valuesRightTimeout);
      }
   }

   /**
    * Sets horizontal weight of item name as value in [0f,1f].
    * Horizontal weight means name will use that part of item width.
    */
   public void setNameHorizontalWeight(double nameHorizontalWeight)
   {
      this.nameHorizontalWeight = nameHorizontalWeight;
   }

    /**
     * Draw spinner item.
     * @param viScreen The volatile graphics 2d object that should be drawn.
     * @param clipRect Clipping rectangle. If null, no clipping is applied.
     * @return Result of drawing the base item.
     */
    @Override
   public int drawItem(VolatileImage viScreen, Rectangle2D clipRect)
   {
      // Call super to draw background and marks.
      int res = super.drawItem(viScreen,clipRect);
      
      double topGap = viScreen.getHeight()*itemMargins[0];
      double leftGap = viScreen.getHeight()*itemMargins[1];			
      double bottomGap = viScreen.getHeight()*itemMargins[2];
      double rightGap = viScreen.getHeight()*itemMargins[3];
      double textGap = viScreen.getHeight()*TEXT_GAP;
      // Taken from the item's own pixel height, so with 0.15 the separator ends 15% of the item
      // height short of the top and the bottom.
      double separatorGap = viScreen.getHeight()*itemHeight*SEPARATOR_GAP;
      
      if (borderColor != null)
      {
         Graphics2D g = viScreen.createGraphics();
         if (OSDScreen.renderPriorityQuality)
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
         // Only alpha below 1 gets a composite here; values of 1 or more draw opaque.
         if (alpha < 1.0f)
         {
             AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
             g.setComposite(ac);
         }
         if (clipRect != null)
             g.setClip(clipRect);
         
         g.setColor(borderColor);
         // A vertical line at the split between name and value, nameHorizontalWeight of the way
         // across the item (0.5 is the middle).
         line2d.setLine(
            viScreen.getWidth()*(itemLeftPos+itemWidth*nameHorizontalWeight),
            viScreen.getHeight()*(itemTopPos-verticalScrollOffset)+topGap+separatorGap,
            viScreen.getWidth()*(itemLeftPos+itemWidth*nameHorizontalWeight),
            viScreen.getHeight()*(itemTopPos-verticalScrollOffset)-bottomGap+viScreen.getHeight()*itemHeight-separatorGap);
         g.draw(line2d);
         g.dispose();
      }

      if (osdName != null)
      {
         // The name box covers only the weighted left part, so long names wrap or scroll inside it
         // and do not run under the value.
         osdName.setTextBounds(itemLeftPos, itemTopPos - verticalScrollOffset,itemWidth*nameHorizontalWeight, itemHeight);
         osdName.setTextScreenGaps(textGap+leftGap,textGap+topGap,-textGap*2-leftGap,-textGap*2-(topGap+bottomGap));
         osdName.setAlpha(alpha);
         osdName.drawText(viScreen,clipRect);
      }

      float alphaValue = alpha;
      if (osdValue != null)
      {
         if (lastValueChanged != 0)
         {
            long now = Calendar.getInstance().getTimeInMillis();
            // The value fades in linearly over VALUE_CHANGED_TIMEOUT. At 400 ms, 100 ms after the
            // change gives 0.25 times the item alpha. Once the fade is done the timestamp is reset
            // to 0, so later draws skip this.
            alphaValue = (float)(now-lastValueChanged)/VALUE_CHANGED_TIMEOUT;
            if (alphaValue >= 1.0f)
            {
               lastValueChanged = 0;
               alphaValue = 1.0f;
            }
            alphaValue *= alpha;
         }
         osdValue.setTextBounds(itemLeftPos+itemWidth*nameHorizontalWeight, itemTopPos - verticalScrollOffset,itemWidth-itemWidth*nameHorizontalWeight, itemHeight);
         // The left gap is only textGap, without the item left margin, because the value begins at
         // the separator and not at the item edge.
         osdValue.setTextScreenGaps(textGap,textGap+topGap,-textGap*2-rightGap,-textGap*2-(topGap+bottomGap));
         osdValue.setAlpha(alphaValue);
         osdValue.drawText(viScreen,clipRect);
      }

      return res;
   }
}
