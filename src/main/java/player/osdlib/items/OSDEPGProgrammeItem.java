/*
 * Draws one channel's programmes as blocks on a two-hour timeline that starts 30 minutes before
 * the current time plus nowShift. initItem turns epgChannelInfo's list into one OSDListItem per
 * programme. Each drawItem places the visible blocks by their start and stop times. When the row
 * is selected it highlights the block under the now line and keeps it for getSelectedEPGProgramme.
 * A task set with setNowShiftTask, or a hit on a block, moves nowShift to a programme's start,
 * which takes effect on the following draw.
 */
package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Calendar;

import player.OSDEPGWindow;
import player.osdlib.OSDItem;
import player.osdlib.OSDText;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

public class OSDEPGProgrammeItem extends OSDItem {

    private static Color EPG_PROGRAMME_BG_COLOR = new Color(192, 192, 192,
            80);

    private static Color EPG_PROGRAMME_SELECTED_BG_COLOR = new Color(0,
            200, 220, 200);

    private static Color EPG_PROGRAMME_SHIFTED_SELECTED_BG_COLOR = new Color(0,
            220, 200, 200);

    /**
     * Shares its index with alProgrammes; null when there is nothing to draw.
     */
    private OSDListItem[] osdProgrammes = null;

    private ArrayList<EPGProgramme> alProgrammes = null;

    /**
     * The item rectangle in screen fractions and the same rectangle in pixels, reused for each
     * programme.
     */
    private Rectangle2D.Double rect2dItem = new Rectangle2D.Double();
    private Rectangle2D.Double rect2dItemScreen = new Rectangle2D.Double();

    /**
     * Milliseconds added to the current time, moving the timeline and its now line.
     */
    private int nowShift = 0;

    // 1: no pending shift, 2: jump to the next programme, 3: jump to the previous programme
    private int nowShiftTask = OSDEPGWindow.TASK_CURR_ITEM;

    public Color nameColor = null;

    public EPGChannelInfo epgChannelInfo = null;

    /**
     * Hours added to every start and stop time.
     */
    public int tvgShift = 0;

    private EPGProgramme selectedEPGProgramme = null;

    public OSDEPGProgrammeItem() {
    }

    public OSDEPGProgrammeItem(final double itemLeftPos,
            final double itemTopPos, final double itemWidth,
            final double itemHeight) {
        super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
    }

    /**
     * Needs epgChannelInfo to be set first; a missing or empty list leaves nothing to draw, and a
     * null title shows as an empty name.
     */
    public void initItem() {
        if (epgChannelInfo == null || epgChannelInfo.alProgrammes == null
                || epgChannelInfo.alProgrammes.size() == 0) {
            osdProgrammes = null;
            return;
        }
        alProgrammes = epgChannelInfo.alProgrammes;
        osdProgrammes = new OSDListItem[alProgrammes.size()];

        for (int i = 0; i < alProgrammes.size(); i++) {
            osdProgrammes[i] = new OSDListItem();
            osdProgrammes[i].name = alProgrammes.get(i).title == null ? ""
                    : alProgrammes.get(i).title;
            osdProgrammes[i].nameColor = nameColor;
            osdProgrammes[i].nameAlignment = OSDText.CENTER_ALIGNMENT;
            osdProgrammes[i].bgColor = EPG_PROGRAMME_BG_COLOR;
            osdProgrammes[i].initItem();
        }
    }

    public void setNowShiftTask(final int nowShiftTask) {
        this.nowShiftTask = nowShiftTask;
    }

    public void setNowShift(final int nowShift) {
        this.nowShift = nowShift;
    }

    public int getNowShift() {
        return nowShift;
    }

    public EPGProgramme getSelectedEPGProgramme() {
        return selectedEPGProgramme;
    }

    /**
     * Relies on the programme list keeping the size and order it had at initItem, since both
     * arrays share an index.
     */
    public int drawItem(final VolatileImage viScreen, final Rectangle2D clipRect) {
        selectedEPGProgramme = null;

        if (osdProgrammes == null) {
            return 0;
        }

        int res = 0;
        int resTmp = 0;

        long now = Calendar.getInstance().getTimeInMillis();
        now += nowShift;
        // The window spans 120 minutes (4 x 30), starting 30 minutes before now.
        final long leftTime = now - 30 * 60 * 1000;
        final long rightTime = leftTime + 4 * 30 * 60 * 1000;
        // The now line sits a quarter of the way across: with itemLeftPos 0.1 and itemWidth 0.8 it
        // is at 0.1 + 0.25 x 0.8 = 0.3.
        final double nowX = itemLeftPos + (now - leftTime) * itemWidth
                / (4 * 30 * 60 * 1000.0);

        long prevStartTime = 0;
        long prevNow = 0;
        boolean findNextItem = false;
        int mouseNowShift = 0;

        for (int i = 0; i < osdProgrammes.length; i++) {
            if (alProgrammes.get(i).start == null
                    || alProgrammes.get(i).stop == null)
                continue;
            final long startTime = alProgrammes.get(i).start
                    .getTimeInMillis()
                    + tvgShift * 60 * 60 * 1000;
            // Completes a jump forward: the first timed programme after the selected one moves now
            // to its start, so with now at 20:10 and the next start at 20:30 the shift grows by 20
            // minutes. This runs before the window checks, so a programme outside the window still
            // counts.
            if (findNextItem && prevNow > 0) {
                nowShift += startTime - prevNow;
                findNextItem = false;
            }
            final long stopTime = alProgrammes.get(i).stop.getTimeInMillis()
                    + tvgShift * 60 * 60 * 1000;

            // Programmes ending before the window are not drawn but are remembered as the previous
            // start, so a jump back can reach them.
            if (startTime < leftTime && stopTime < leftTime) {
                prevStartTime = startTime;
                continue;
            }
            if (startTime > rightTime && stopTime > rightTime) {
                continue;
            }
            // Position and width scale time by itemWidth over two hours; the vertical scroll
            // offset moves the row up.
            rect2dItem.setRect(itemLeftPos + (startTime - leftTime)
                    * itemWidth / (4 * 30 * 60 * 1000.0), itemTopPos
                    - verticalScrollOffset, (stopTime - startTime)
                    * itemWidth / (4 * 30 * 60 * 1000.0), itemHeight);

            rect2dItemScreen.setRect(rect2dItem.x
                    * viScreen.getWidth(), rect2dItem.y
                    * viScreen.getHeight(), rect2dItem.width
                    * viScreen.getWidth(), rect2dItem.height
                    * viScreen.getHeight());

            if (clipRect.intersects(rect2dItemScreen)) {
                osdProgrammes[i].setItemMargins(getItemMargins());
                osdProgrammes[i].setItemBounds(rect2dItem.x,
                        rect2dItem.y, rect2dItem.width,
                        rect2dItem.height);
                // Only a selected row highlights a block, and only the block spanning the now
                // line; a shifted time uses a different colour.
                if (itemSelected && rect2dItem.x <= nowX
                        && rect2dItem.x + rect2dItem.width >= nowX) {
                    osdProgrammes[i].setItemSelected(true);
                    osdProgrammes[i]
                            .setBackgroundColor(nowShift == 0 ? EPG_PROGRAMME_SELECTED_BG_COLOR
                                    : EPG_PROGRAMME_SHIFTED_SELECTED_BG_COLOR);
                    selectedEPGProgramme = alProgrammes.get(i);
                    // A jump back moves now to the previous block's start, if one was seen.
                    if (nowShiftTask == OSDEPGWindow.TASK_PREV_ITEM
                            && prevStartTime > 0) {
                        nowShift += prevStartTime - now;
                        nowShiftTask = OSDEPGWindow.TASK_CURR_ITEM;
                    } else if (nowShiftTask == OSDEPGWindow.TASK_NEXT_ITEM) {
                        findNextItem = true;
                        nowShiftTask = OSDEPGWindow.TASK_CURR_ITEM;
                        prevNow = now;
                    }
                } else {
                    osdProgrammes[i].setItemSelected(false);
                    osdProgrammes[i].setBackgroundColor(EPG_PROGRAMME_BG_COLOR);
                }

                // Blocks cut by the clip are clamped to the item. One cut on the left starts at
                // itemLeftPos with the cut width removed, one cut on the right ends at the item's
                // right edge, and one cut on both sides takes the full item width. This keeps the
                // centred name in the visible part.
                if (rect2dItemScreen.x < clipRect.getX()
                        && rect2dItemScreen.x + rect2dItemScreen.width < clipRect
                                .getX()
                                + clipRect.getWidth()) {
                    osdProgrammes[i].setItemBounds(itemLeftPos,
                            rect2dItem.y, rect2dItem.width
                                    - (itemLeftPos - rect2dItem.x),
                            rect2dItem.height);
                } else if (rect2dItemScreen.x + rect2dItemScreen.width > clipRect
                        .getX()
                        + clipRect.getWidth()
                        && rect2dItemScreen.x > clipRect.getX()) {
                    osdProgrammes[i].setItemBounds(rect2dItem.x,
                            rect2dItem.y, itemLeftPos + itemWidth
                                    - rect2dItem.x, rect2dItem.height);
                } else if (rect2dItemScreen.x < clipRect.getX()
                        && rect2dItemScreen.x + rect2dItemScreen.width > clipRect
                                .getX()
                                + clipRect.getWidth()) {
                    osdProgrammes[i].setItemBounds(itemLeftPos,
                            rect2dItem.y, itemWidth,
                            rect2dItem.height);
                }
                resTmp = osdProgrammes[i].drawItem(viScreen, clipRect);
                if (resTmp > 0) {
                    res = resTmp;
                    // A hit sets the shift to this block's start relative to the real time, so a
                    // block starting 30 minutes ahead gives 1,800,000 ms.
                    mouseNowShift = -(int) (Calendar.getInstance()
                            .getTimeInMillis() - startTime);
                }
                prevStartTime = startTime;
            }
        }

        // A requested jump is tried on one draw only.
        nowShiftTask = OSDEPGWindow.TASK_CURR_ITEM;

        if (mouseNowShift != 0) {
            nowShift = mouseNowShift;
        }

        return res;
    }

}
