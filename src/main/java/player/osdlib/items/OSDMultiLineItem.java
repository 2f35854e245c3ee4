package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;

/**
 * Multi-line item with one text that can be word-wrapped.
 * For normal behaviour, text line height must be correctly set before adding item in menu list.
 */

public class OSDMultiLineItem extends OSDItem
{
   /**
    * OSDText object for drawing item name.
    */
   private OSDText osdText = null;

   /**
    * Gap in screen size between text and large rectangle.
    */
   private double textGap = 0.01;
   
   /**
    * Text to display
    */
   public String text = null;
   
   /**
    * Color of text.
    */
   public Color textColor = null;

   /**
    * Line height in float screen size [0f,1f].
    */
    public double lineHeight = 0.04;

   /**
    * Enables text scrolling. With scrollable text it will probably be best to set large timeouts or
    * this will result in a lot of CPU load. In case of word-wrapped text, timeout for every line 
    * will be used.
    * @param scrollable Enable/disable scrolling.
    * @param leftTimeout Milliseconds time interval for which start of text is displayed before scrolling left.
    * @param rightTimeout Milliseconds time interval for which text is scrolled to the end before scrolling right.
    */
   public void setTextScrollable(boolean scrollable, int leftTimeout, int rightTimeout)
   {
      // This has no effect before initItem has created the text, or when text or textColor is
      // null.
      if (osdText != null)
         osdText.setScrollable(scrollable,leftTimeout, rightTimeout);
   } 

   /**
    * Initializes item after creation, instantiating OSDText objects.
    * It should be called after setting text, text color and line height values.
    */
   @Override
   public void initItem() 
   {
      // Without text or colour the item draws only its base; the OSDText object is dropped.
      if (text == null || textColor == null)
      {
         osdText = null;
         return;
      } 
      
      // The text type and the default scrolling (4000 ms start, 3000 ms end) are set only when the
      // object is first created. A scroll setting made earlier through setTextScrollable is
      // therefore kept when initItem runs again.
      if (osdText == null)
      {
         osdText = new OSDText();
         // Word-wrapped text type
         osdText.setTextType(OSDText.MULTILINE_TEXT);
         osdText.setScrollable(true, 4000, 3000);
      }
      // The line height must be set before setText, which uses it to wrap and size the lines.
      osdText.setLineHeight(lineHeight);
      osdText.setText(text,textColor);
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
      
      double topGap = viScreen.getHeight()*itemMargins[0];
      double leftGap = viScreen.getHeight()*itemMargins[1];			
      double bottomGap = viScreen.getHeight()*itemMargins[2];
      double rightGap = viScreen.getHeight()*itemMargins[3];
      double gap = viScreen.getHeight()*textGap;
      
      if (osdText != null)
      {
         osdText.setTextBounds(itemLeftPos, itemTopPos - verticalScrollOffset,itemWidth, itemHeight);
         // Unlike the list item, there is no icon: both side margins and the text gap on each side
         // are taken from the width.
         osdText.setTextScreenGaps(gap+leftGap,gap+topGap,-gap*2-(leftGap+rightGap),-gap*2-(topGap+bottomGap));
         osdText.setAlpha(alpha);
         osdText.drawText(viScreen,clipRect);
      }
      
      return res;
   }
}
