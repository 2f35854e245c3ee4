package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

public class OSDWindow {
	
	public static final int VERTICAL_WINDOW = 1;
	public static final int HORIZONTAL_WINDOW = 2;
	private static final int SCROLL_TIMEOUT = 400;
	
	private int windowType = VERTICAL_WINDOW;
	
	// position and size of window in screen units (screen width are units 
	// of 1, screen height are units of 1, mean: 1280x1024 screen : 1280 
	// vertical units = 1024 horizontal units)
	protected double windowLeftPos;
	protected double windowTopPos;
	protected double windowWidth;
	protected double windowHeight;
	
	// background color of window
	private Color windowBgColor = null;
	
	// title of menu
	protected OSDItem osdTitle = null;
	
	// height of title of menu, in screen units
	protected double titleHeight = 0.0;
	
	// items size and margins 
	protected double itemWidth = 1.0/16.0;
	protected double itemHeight = 1.0/16.0;
	protected double [] titleMargins = {0.003, 0.006, 0.003, 0.006};
	protected double [] itemsMargins = {0.003, 0.006, 0.003, 0.006};
	public static final double ITEM_WIDTH_REDUCE_WITH_SCROLL_BAR = 0.013;
	
	// background colors of items in different states
	private Color itemBgColor = null;
	private Color selectedItemBgColor = null;
	private Color mouseRolloverItemBgColor = null;
	private Color mousePressedItemBgColor = null;
	
	//items of this menu
	protected OSDItem [] osdItems = null;
	
	// offset in screen units of items of menu - used when too many items
	// to show all of them, so menu with scroll bar automatically appearing.
	// when scrollOffset == 0, items are shown from first to last. 
	// When scroll offset is greatest value, last item will be last on screen.
	// If scrollBar is drawn, scroll offset is changed automatically in that
	// way, that selected item become visible.
	private double scrollOffset = 0.0;
	
	// Number of currently selected item. Value -1 mean that there are no
	// currently selectable items in menu.
	private int selectedItemNum = -1;
	
	// compute rectangle - we need to create object only once per window
	protected Rectangle2D.Double rect2d = new Rectangle2D.Double();
	
	private boolean widthRelativeToHeight = false;
	private boolean leftPosRelativeToHeight = false;
	
	// scroll bar
	private OSDScrollBar osdVerticalScrollBar = null;
	
	// flag to indicate that selected item need become visible (it's needed
	// for per frame scroll checks)
	private boolean needMakeSelectedItemFullyVisible = true;
	
	// if true, vertical scroll bar will be present at window
	private boolean showVerticalScrollBar = false;
	
	// if true, background will smoothly change (grow and shrink) when new item become selected
	private boolean smoothSelectionChange = false;
	
	// when it was called setShow with its last timeout (needed for automatic appearing
	// and disappearing of this window)
	private long lastSetTimeout = 0;
	
	// timeout for calculate auto appearing/disappearing of this window 
	private int timeout = 0;
	
	// time when last item was selected (for items scroll logic)
	private long lastItemSelected = 0;
	
	// all osd menus have reference to this class to calculate all drawing parameters
	protected OSDScreen osdScreen = null;
	
	// flag if shadow behind window needed
	private boolean shadowEnabled = false;
	
	// object which actually draw shadow, pre-computed and updated
	// when size of window is changed
	private OSDShadow osdShadow = null;
	
	// if true, void window draw method should not fill it's background. This can
	// be needed for some derived menus (images window implementation uses this)
	private boolean fillBackground = true;
	
	// this value is used for computing window transparency (for smooth 
	// appearing - disappearing)
	protected float alpha = 1.0f;	
	
	// time in milliseconds when last time was called setShow with needed for showing timeout >=0
	private long lastSetShowWhenHidden = 0;
	
	// time in milliseconds which is needed to compute transparency 
	// (if window smoothly appear or disappear)
	public static final int APPEARING_TIMEOUT = 250;

	// if true, window is appearing - disappearing with transparency
	private boolean appearingEnabled = false;
	
	// if true, window scroll offset are automatically configured to show selected item
	private boolean autoScrollEnabled = true;
	
	// if true, bounds of items are automatically computed for every draw of window
	private boolean autoItemsBoundsCalculate = true;
	
	
	public OSDWindow(OSDScreen osdScreen, double windowLeftPos, 
			double windowTopPos, double windowWidth, double windowHeight,
			Color windowBgColor, Color selectedItemBgColor, 
			Color mouseRolloverItemBgColor)
	{
		initWindow(osdScreen, VERTICAL_WINDOW, windowLeftPos, windowTopPos, 
				windowWidth, windowHeight, windowBgColor, 
				selectedItemBgColor, mouseRolloverItemBgColor);
	}	
	
	public OSDWindow(OSDScreen osdScreen, int windowType, double windowLeftPos, 
			double windowTopPos, double windowWidth, double windowHeight,
			Color windowBgColor, Color selectedItemBgColor, 
			Color mouseRolloverItemBgColor)
	{
			initWindow(osdScreen, windowType, windowLeftPos, windowTopPos, 
					windowWidth, windowHeight, windowBgColor, 
					selectedItemBgColor, mouseRolloverItemBgColor);
	}
	
	private void initWindow(OSDScreen osdScreen, int windowType, 
			double windowLeftPos, double windowTopPos, 
			double windowWidth, double windowHeight,
			Color windowBgColor, Color selectedItemBgColor, 
			Color mouseRolloverItemBgColor)
	{
		this.osdScreen = osdScreen;
		this.windowType = windowType;
		this.windowLeftPos = windowLeftPos; 
		this.windowTopPos = windowTopPos;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		
		this.windowBgColor = windowBgColor;
		this.selectedItemBgColor = selectedItemBgColor;
		this.mouseRolloverItemBgColor = mouseRolloverItemBgColor;
	}	
	
	/**
	 * Returns false and skips the shadow re-init if nothing changed. On any change, the selected
	 * item is made visible again and, when automatic bounds are off, resetItemsBounds is called.
	 */
	public boolean setBounds(double leftPos, double topPos, double width, double height) {
		if (windowLeftPos == leftPos && windowWidth == width &&
				windowTopPos == topPos && windowHeight == height)
				return false; // if nothing not changed
			
		windowLeftPos = leftPos;
		windowWidth = width;
		windowTopPos = topPos;
		windowHeight = height;
		
		if (shadowEnabled) {
			osdShadow = new OSDShadow(windowLeftPos, windowTopPos, windowWidth, windowHeight);
			osdShadow.reinit(); // window size changed - re-init shadow
		}
		
		needMakeSelectedItemFullyVisible = true;
	
		if (!autoItemsBoundsCalculate)
			resetItemsBounds();
		
		return true;
	}
	
	public void setAutoScrollEnabled(boolean autoScrollEnabled) {
		this.autoScrollEnabled = autoScrollEnabled;
	}
	
	public void setAutoItemsBoundsCalculate(boolean autoItemsBoundsCalculate) {
		this.autoItemsBoundsCalculate = autoItemsBoundsCalculate;
	}
	
	public void setFillBackground(boolean fillBackground) {
		this.fillBackground = fillBackground;
	}
	
	public void setMousePressedBgColor(Color mousePressedItemBgColor) {
		this.mousePressedItemBgColor = mousePressedItemBgColor;
	}

	public void setShowVerticalScrollBar(boolean showVerticalScrollBar) {
		this.showVerticalScrollBar = showVerticalScrollBar;
		if (showVerticalScrollBar && osdVerticalScrollBar == null)
			osdVerticalScrollBar = new OSDScrollBar(OSDScrollBar.VERTICAL_SCROLL_BAR, 
					windowLeftPos, windowTopPos, windowWidth, windowHeight);
	}
	
	public void setSmoothSelectionChange(boolean smoothSelectionChange) {
		this.smoothSelectionChange = smoothSelectionChange;
	}

	
	public void setTitle(OSDItem osdTitle) {
		this.osdTitle = osdTitle;
		if (osdTitle == null) {
			titleHeight = 0;
		} else {
			// The title always takes 1/16 of the screen height. It gets the current window
			// position, so a title set before setBounds keeps its old bounds.
			titleHeight = 1.0/16.0;	
			osdTitle.setItemBounds(windowLeftPos, windowTopPos, windowWidth, 
					titleHeight);
			osdTitle.setItemMargins(titleMargins);
			osdTitle.initItem();
		}
	}
	
	public void setShadowEnabled(boolean shadowEnabled) {
		this.shadowEnabled = shadowEnabled;
		if (shadowEnabled && osdShadow == null)
			osdShadow = new OSDShadow(windowLeftPos, windowTopPos, 
					windowWidth, windowHeight);
		if (shadowEnabled)
			osdShadow.reinit();
	}
	
	public void setTitleMargins(double[] titleMargins) {
		this.titleMargins = titleMargins;
	}	
	
	public void setItemsBounds(double itemWidth, double itemHeight, 
			double [] itemsMargins) {
		this.itemWidth = itemWidth; 
		this.itemHeight = itemHeight;
		this.itemsMargins = itemsMargins;
	}	
	
	public void setItemsMargins(double[] itemsMargins) {
		this.itemsMargins = itemsMargins;
	}	

	public void setWidthRelativeToHeight(boolean widthRelativeToHeight) {
		this.widthRelativeToHeight = widthRelativeToHeight;
	}
	
	public void setLeftPosRelativeToHeight(boolean leftPosRelativeToHeight) {
		this.leftPosRelativeToHeight = leftPosRelativeToHeight;
	}
	
	/**
	 * The scroll offset is reset and item 0 is selected. With null or no items, the selection
	 * becomes -1. Each item needs to be non-null.
	 */
	public void setItems(OSDItem [] osdItems) {
		resetScrollOffset();
		this.osdItems = osdItems;
		if (osdItems == null || osdItems.length == 0) {
			setSelectedItemNum(-1);
			return;
		}
		setSelectedItemNum(0);
		// Items are set up with the margins and colors current at this call. Setters called later
		// reach only items passed in afterward.
		for (int i = 0; i < osdItems.length; i++) {
			osdItems[i].setItemMargins(itemsMargins);
			osdItems[i].setWidthRelativeToHeight(widthRelativeToHeight);
			osdItems[i].setLeftPosRelativeToHeight(leftPosRelativeToHeight);
			
			// mouse rollover color belong to all items
			osdItems[i].setMouseRolloverBgColor(mouseRolloverItemBgColor);
			osdItems[i].setMousePressedBgColor(mousePressedItemBgColor);
			
			// every item property can be configurable
			osdItems[i].setSmoothBgChange(smoothSelectionChange);
			
			osdItems[i].initItem();
		}
		
		if (!autoItemsBoundsCalculate)
			resetItemsBounds();
	}
	
	public void resetItemsBounds() {
		// default empty implementing of this method - needed to be implemented by derived classes
	}
	
	public void updateItems() {
		if (osdItems == null) {
			return;
		}
		for (int i = 0; i < osdItems.length; i++) {
			osdItems[i].initItem();
		}
	}
	
	/**
	 * The index is stored without a range check. getSelectedItem returns null for any value out of
	 * range.
	 */
	public void setSelectedItemNum(int selectedItem) {
		lastItemSelected = Calendar.getInstance().getTimeInMillis();
		this.selectedItemNum = selectedItem;
		needMakeSelectedItemFullyVisible = true;
	}	
	
	public void selectNextItem() {
		lastItemSelected = Calendar.getInstance().getTimeInMillis();
		needMakeSelectedItemFullyVisible = true;
		if (osdItems == null || osdItems.length == 0) {
			selectedItemNum = -1;
			return;
		}
		selectedItemNum++;
		// Selection wraps around at both ends of the list.
		if (selectedItemNum >= osdItems.length) {
			selectedItemNum = 0;
		}
	}
	
	public void selectPreviousItem() {
		lastItemSelected = Calendar.getInstance().getTimeInMillis();
		needMakeSelectedItemFullyVisible = true;
		if (osdItems == null || osdItems.length == 0) {
			selectedItemNum = -1;
			return;
		}
		selectedItemNum--;
		if (selectedItemNum < 0) {
			selectedItemNum = osdItems.length - 1;
		}
	}
	
	public OSDItem getSelectedItem() {
		if (osdItems != null && selectedItemNum >= 0 && 
				selectedItemNum < osdItems.length) 
			return osdItems[selectedItemNum];
		return null;
	}
	
	public int getSelectedItemNum() {
		return selectedItemNum;
	}	
	
	private void resetScrollOffset() {
		scrollOffset = 0;
		needMakeSelectedItemFullyVisible = true;
	}
	
	public boolean isNeedToShow() { 
		long time = Calendar.getInstance().getTimeInMillis();
		// timeout 0 means shown with no time limit, -1 means hidden, and a positive value hides
		// the window once that many milliseconds have passed since the last setShowWindow call.
		if (timeout != 0 && (timeout == -1 || time - lastSetTimeout > timeout))
			return false;
		return true;
	}
	
	public void setAppearingEnabled(boolean appearingEnabled) {
		this.appearingEnabled = appearingEnabled;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Does nothing unless appearing is enabled, so alpha keeps whatever value setAlpha gave it.
	 */
	private void computeAlpha() {
		if (!appearingEnabled)
			return;
		
		alpha = 1;
		long time = Calendar.getInstance().getTimeInMillis();
		// Fade-in runs from the moment a hidden window was asked to show. 125 ms later alpha is
		// 125/250 = 0.5, and it stays clamped to 1 after 250 ms.
		if (lastSetShowWhenHidden != 0) {
			alpha = (float)(time - lastSetShowWhenHidden)/
			(float)APPEARING_TIMEOUT;
			if (alpha < 0)
				alpha = 0;
			else if (alpha > 1)
				alpha = 1;
		} else {
			alpha = 1;
		}
		// Fade-out starts APPEARING_TIMEOUT ms before the timeout ends. With timeout 2000, at 1850
		// ms since the last setShowWindow alpha is -(1850-2000)/250 = 0.6, reaching 0 at 2000 ms.
		if (alpha == 1 && timeout > 0 && lastSetTimeout != 0 &&
				time - lastSetTimeout > timeout - APPEARING_TIMEOUT) {
			alpha = -(float)(time - lastSetTimeout - timeout)/
			(float)APPEARING_TIMEOUT;
			if (alpha < 0)
				alpha = 0;
			else if (alpha > 1)
				alpha = 1;
		}
	}
	
	public int [] drawWindow(VolatileImage viScreen)
	{
		
		// check if window need to be drawn (hidden, or already timed out)
		if (!isNeedToShow())
			return null;
		
		// compute alpha if needed
		computeAlpha();
		
		// osdShadow exists whenever shadowEnabled is true, because setShadowEnabled creates it
		// first.
		if (shadowEnabled && windowBgColor != null) {
			osdShadow.setAlpha(alpha);
			osdShadow.drawShadow(viScreen);
		}
		
        // The left position and width use the screen height instead of the width when their
        // relative flags are set. The top and height always use the screen height.
        rect2d.setRect(
        		// if leftPos relative to height of screen, make its coordinate ...
        		(leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth())*windowLeftPos, 
        		// can use height of screen here, because width of horizontal rectangle 
        		// is width of screen, because in these rectangle left pos will be = 0
        		viScreen.getHeight()*windowTopPos, 
        		// if width relative to height of screen
        		(widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth())*windowWidth, 
        		// can use height of screen here, because width of horizontal rectangle
        		// is width of screen, because in these rectangle left pos will be = 0
        		viScreen.getHeight()*windowHeight
        );
        
        boolean mouseWindowGot = rect2d.contains(MouseState.x, MouseState.y);
        
        // fill window background if defined
        if (windowBgColor != null && fillBackground) {
	        Graphics2D g = viScreen.createGraphics();
	        if (OSDScreen.renderPriorityQuality) {
	            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                    RenderingHints.VALUE_ANTIALIAS_ON);
	            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
	                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	            g.setRenderingHint(RenderingHints.KEY_RENDERING, 
	            		RenderingHints.VALUE_RENDER_QUALITY);
	        } else {
	            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
	            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
	                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	            g.setRenderingHint(RenderingHints.KEY_RENDERING, 
            		RenderingHints.VALUE_RENDER_SPEED);
	        }
	        if (alpha < 1) {
		        AlphaComposite ac =
		        	AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
		        	alpha);
		        g.setComposite(ac);	
	        }
	        g.setColor(windowBgColor);
	        g.fill(rect2d);
	        g.dispose();
        }
        
        // draw title (if defined)
        int titleRes = 0;
        if (osdTitle != null) {
        	osdTitle.setAlpha(alpha);
        	titleRes = osdTitle.drawItem(viScreen, null);
        }
        
        // if scroll bar is wanted and needed
        boolean hasVerticalScrollBar = false;
        // showVerticalScrollBar may only be true after setShowVerticalScrollBar created the bar,
        // so the bar is not null here.
        if (windowType == VERTICAL_WINDOW && showVerticalScrollBar) {
        	osdVerticalScrollBar.setBounds(windowLeftPos, windowTopPos, windowWidth, windowHeight);
        	osdVerticalScrollBar.setAlpha(alpha);
        	hasVerticalScrollBar = osdVerticalScrollBar.drawScrollBar(this, 
        			viScreen, osdItems, titleHeight, itemHeight);
        }
        
        // draw items (if defined)
        int mouseChosenItemNum = -1;
        int mouseSelectedItemNum = -1;
        if (osdItems != null) {
        	if (windowType == VERTICAL_WINDOW)
        		makeSelectedItemFullyVisible();
        	
        	// The clip covers the window below the title, so scrolled items cannot draw over the
        	// title or outside the window.
        	Rectangle2D clipRect = new Rectangle2D.Double(
	        		// if leftPos relative to height of screen, make its coordinate ...
	        		(leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth())*windowLeftPos, 
	        		viScreen.getHeight()*windowTopPos + viScreen.getHeight()*titleHeight, 
	        		// if width relative to height of screen
	        		(widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth())*windowWidth, 
	        		viScreen.getHeight()*windowHeight - viScreen.getHeight()*titleHeight
	        );
        	
	        for (int i = 0; i < osdItems.length; i++) {
	        	// Selection state and background are set again on every frame, so a change to
	        	// selectedItemNum shows up on the next draw.
	        	if (i == selectedItemNum) {
	        		osdItems[i].setItemSelected(true);
	        		osdItems[i].setBackgroundColor(selectedItemBgColor);
	        	} else {
	        		osdItems[i].setItemSelected(false);
	        		osdItems[i].setBackgroundColor(itemBgColor);
	        	}
	        	osdItems[i].setVerticalScrollOffset(scrollOffset);
	        	
	        	// change bounds if needed
	        	if (windowType == VERTICAL_WINDOW && autoItemsBoundsCalculate) {
		        	// With a scroll bar, items are made narrower by
		        	// ITEM_WIDTH_REDUCE_WITH_SCROLL_BAR so they do not cover the bar. Rows are
		        	// stacked one item height apart from the bottom of the title.
		        	if (!hasVerticalScrollBar)
		        		osdItems[i].setItemBounds(windowLeftPos, windowTopPos + titleHeight + 
		        				i*itemHeight, windowWidth, itemHeight);
		        	else
		        		osdItems[i].setItemBounds(windowLeftPos, windowTopPos + titleHeight + 
		        				i*itemHeight, windowWidth - ITEM_WIDTH_REDUCE_WITH_SCROLL_BAR, 
		        				itemHeight);
	        	}
	        		
	        	osdItems[i].setAlpha(alpha);
	        	int res = osdItems[i].drawItem(viScreen, clipRect);
	        	
	        	if (res == 1)
	        		mouseChosenItemNum = i;
	        	if (res >= 2)
	        		mouseSelectedItemNum = i;
	        }
        }
        	
        // if mouse hover window, with vertical scroll bar, and need change scroll
        // offset - change it
        if (hasVerticalScrollBar && MouseState.wheelRotation != 0 && mouseWindowGot) {
        	// The wheel rotation is set back to 0 so other windows drawn in the same frame do not
        	// scroll again.
        	changeScrollOffset(MouseState.wheelRotation);
        	MouseState.wheelRotation = 0;
        }
        
        // The result holds the item index for res==1 from drawItem (the mouse-chosen item), the
        // item index for res>=2, the title's drawItem result, and the left-click count if the
        // click lands inside the window, else -1.
        int [] res = new int[4];
        res[0] = mouseChosenItemNum;
        res[1] = mouseSelectedItemNum;
        res[2] = titleRes;
        // if this is interaction to area of menu
        res[3] = (mouseWindowGot && MouseState.leftClicked >= 1) ? MouseState.leftClicked : -1; 
        
        // click handled
        if (mouseWindowGot && MouseState.leftClicked >= 2)
        	MouseState.leftClicked = 0;
        
		return res;
	}
	
	private void makeSelectedItemFullyVisible() {
		// limit scroll offset in allowed range
		double maxScrollOffset = itemHeight*osdItems.length - 
			(windowHeight - titleHeight);
    	if (maxScrollOffset < 0)
    		maxScrollOffset = 0;
    	if (scrollOffset > maxScrollOffset)	
    		scrollOffset = maxScrollOffset;
    	if (scrollOffset < 0)
    		scrollOffset = 0;
		
		// check if selected item is only partially visible. In this 
		// case scroll list so, that selected element become fully
		// visible.
		if (autoScrollEnabled && needMakeSelectedItemFullyVisible && selectedItemNum >= 0) {
			double y1Sel = windowTopPos + titleHeight + 
			(itemHeight*selectedItemNum);
			double y2Sel = windowTopPos + titleHeight + 
			(itemHeight*(selectedItemNum + 1));
			y1Sel -= scrollOffset;
			y2Sel -= scrollOffset;
			long time = Calendar.getInstance().getTimeInMillis();
			// next code exists only for smooth scroll
			if (lastItemSelected == 0)
				lastItemSelected = time;
			// scrollVal grows from 0 to 1 over SCROLL_TIMEOUT ms after the last selection change.
			// Each frame moves the offset by that fraction of the remaining distance, so the
			// scroll eases in. At 200 ms the step is half the gap.
			double scrollVal = (double)(time - lastItemSelected) / 
			(double)SCROLL_TIMEOUT;
			if (scrollVal > 1)
				scrollVal = 1;
			
			// if item is partially visible on top
			if (y1Sel < windowTopPos + titleHeight) {
				scrollOffset -= (windowTopPos + titleHeight - y1Sel)*scrollVal;
			}
			// if item is partially visible on bottom
			if (y2Sel > windowTopPos + windowHeight) {
				scrollOffset += (y2Sel - (windowTopPos + windowHeight))*scrollVal;
			}
			// The flag clears only once the item is fully inside the items area. Until then every
			// drawn frame keeps moving the offset toward it.
			if (y1Sel >= windowTopPos + titleHeight && 
				y2Sel <= windowTopPos + windowHeight) {
				needMakeSelectedItemFullyVisible = false;
			}
		}		
	}
	
	public double getScrollOffset() {
		return scrollOffset;
	}
	
	public void setScrollOffset(double scrollOffset) {
		this.scrollOffset = scrollOffset;
	}
	
	/**
	 * Each wheel step scrolls by one item height, then the offset is clamped to the same range
	 * used when drawing.
	 */
	void changeScrollOffset(int val) {
		changeScrollOffset((double)val*itemHeight);
	}
	
	/**
	 * osdItems must not be null here, because its length is read to find the limit.
	 */
	void changeScrollOffset(double val) {
		scrollOffset += val;
		// limit scroll offset in allowed range
		double maxScrollOffset = itemHeight*osdItems.length - 
			(windowHeight - titleHeight);
    	if (maxScrollOffset < 0)
    		maxScrollOffset = 0;
    	if (scrollOffset > maxScrollOffset)	
    		scrollOffset = maxScrollOffset;
    	if (scrollOffset < 0)
    		scrollOffset = 0;		
	}
	
	public void selectItemOnNextPage() {
		// if window display items with scroll bar active and it have more than one item -
		// simulate next page key push - move selection item number on height of page
		if (osdItems == null || osdItems.length == 0 || getSelectedItemNum() < 0)
			return;
		needMakeSelectedItemFullyVisible = true;
		// Items that fit in the items area, plus one for a partly visible row. Moving by
		// pageItemsNum - 1 keeps the old selection's page edge in view. With area 0.4375 and item
		// height 1/16, the page is 8 items, so the jump is 7.
		int pageItemsNum = (int)((windowHeight - titleHeight) / itemHeight) + 1;
		int selItemNum = getSelectedItemNum();
		selItemNum += (pageItemsNum - 1);
		if (selItemNum < 0)
			selItemNum = 0;
		if (selItemNum > osdItems.length - 1)
			selItemNum = osdItems.length - 1;
		setSelectedItemNum(selItemNum);
	}
	
	public void selectItemOnPreviousPage() {
		// if window display items with scroll bar active and it have more than one item -
		// simulate previous page key push - move selection item number on height of page
		if (osdItems == null || osdItems.length == 0 || getSelectedItemNum() < 0)
			return;
		needMakeSelectedItemFullyVisible = true;
		int pageItemsNum = (int)((windowHeight - titleHeight) / itemHeight) + 1;
		int selItemNum = getSelectedItemNum();
		selItemNum -= (pageItemsNum - 1);
		if (selItemNum < 0)
			selItemNum = 0;
		setSelectedItemNum(selItemNum);
	}	
	
	/**
	 * If the window is shown it is shown again with hideTimeout, which hides it when hideTimeout
	 * is -1. If it is hidden it is shown with no time limit.
	 */
	public void cycleShowHideWindow(int hideTimeout) {
		if (isNeedToShow())
			setShowWindow(hideTimeout);
		else
			setShowWindow(0);
	}
	
	public void setShowWindow(int timeout) {
		long time = Calendar.getInstance().getTimeInMillis();
		
		// check if we NEED TO SHOW window, but it actually HIDDEN
		// if so, set time when we move from hidden to visible
		if (!isNeedToShow() && timeout >= 0)
			lastSetShowWhenHidden = time;
		else if (timeout == -1)
			lastSetShowWhenHidden = 0;
		
		this.timeout = timeout;
		lastSetTimeout = time;
		needMakeSelectedItemFullyVisible = true;
	}	
	
}
