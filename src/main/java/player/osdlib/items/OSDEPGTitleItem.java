/*
 * Draws the EPG header row: six HH:mm labels at 30-minute marks on the same two-hour window as
 * OSDEPGProgrammeItem, with the arrow buttons on top. It repeats that class's time and position
 * arithmetic, so the labels line up with the programme blocks when both share the same bounds and
 * nowShift.
 */
package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import player.osdlib.OSDText;

public class OSDEPGTitleItem extends OSDButtonedListItem {
    
    private static Color EPG_TITLE_COLOR = Color.white;
    private double TEXT_GAP = 0.015;
    private static double TIMES_WIDTH = 0.12;
    
    private OSDText[] osdTimes = new OSDText[6];
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    
    private int nowShift = 0;
    
    public OSDEPGTitleItem() {
        init();
    }
    
    public OSDEPGTitleItem(final double itemLeftPos, final double itemTopPos,
            final double itemWidth, final double itemHeight) {
        super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
        init();
    }
    
    private void init() {
        for (int i = 0; i < osdTimes.length; i++) {
            osdTimes[i] = new OSDText();
        }
    }
    
    public void setNowShift(final int nowShift) {
        this.nowShift = nowShift;
    }
    
    public int drawItem(final VolatileImage viScreen, final Rectangle2D clipRect) {
        // The row is drawn without buttons so that they can be drawn last, over the labels; the
        // returned result comes only from the buttons.
        int res = super.drawItem(viScreen, clipRect, false);
        final double textGap = TEXT_GAP * viScreen.getHeight();
        
        long now = Calendar.getInstance().getTimeInMillis();
        now += nowShift;
        final long leftTime = now - 30 * 60 * 1000;
        // Rounded down to a multiple of 30 minutes since the epoch, so a left time 17 minutes past
        // a mark falls back to that mark; the six marks then cover more than the window, and the
        // row shape cuts off the extras.
        long time = leftTime - (leftTime % (30 * 60 * 1000));
        
        final Date date = new Date();
        final double xShiftS = 0.003 * viScreen.getHeight();
        
        for (int i = 0; i < osdTimes.length; i++) {
            date.setTime(time);
            osdTimes[i].setText(timeFormatter.format(date), EPG_TITLE_COLOR);
            osdTimes[i].setAlignment(OSDText.CENTER_ALIGNMENT);
            // Each label is centred on its mark by subtracting half of TIMES_WIDTH.
            osdTimes[i].setTextBounds((itemLeftPos + (time - leftTime)
                    * itemWidth / (4 * 30 * 60 * 1000.0))
                    - TIMES_WIDTH / 2.0, itemTopPos, TIMES_WIDTH, itemHeight);
            osdTimes[i].setTextScreenGaps(textGap - xShiftS, textGap, -textGap * 2,
                    -textGap * 2);
            osdTimes[i].drawText(viScreen, getItemShape());
            time += 30 * 60 * 1000;
        }
        
        res = super.drawButtons(viScreen, clipRect);
        return res;
    }
}
