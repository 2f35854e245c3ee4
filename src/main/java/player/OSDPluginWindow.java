/*
 * Lists the current plugin's entries as folders or video files. Each entry is built from three
 * parallel arrays for names, URLs and types. Choosing a folder asks the plugin to enter it and
 * rebuilds the list, while a file is returned to the caller. A stack of URLs records the current
 * entry on entering a folder or moving to the next page, so that previous-page can reselect it.
 * Every change of selection refreshes the companion OSDPluginExtraInfoWindow with a description
 * and a requested thumbnail, which comes back through thumbObtained. drawWindow paints a shared
 * background, which is widened to the screen's right edge while info is shown. It then draws the
 * list and the info panel, and turns the base class's mouse result into selections and screen
 * callbacks.
 */
package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDListItem;
import player.plugin.DataObtainedListener;
import player.plugin.Plugin;

/**
 * 
 * Окно плагина с возможностью просмотра дополнительной информации в отдельном окне
 *
 */
public class OSDPluginWindow extends OSDWindow implements DataObtainedListener {

	private static Color PLUGIN_WINDOW_TITLE_COLOR = Color.white;
	private static Color PLUGIN_WINDOW_TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	private static Color PLUGIN_WINDOW_ITEM_COLOR = Color.white;
	private static Color PLUGIN_WINDOW_BG_COLOR = null;
	private static Color PLUGIN_WINDOW_SELECTED_LINK_BG_COLOR = new Color(0, 200, 220, 200);
	private static Color PLUGIN_WINDOW_MOUSE_ROLLOVER_LINK_BG_COLOR = new Color(0, 200, 220, 50);

	
	/**
	 * A reused buffer that is cleared on every refreshList.
	 */
	private ArrayList<OSDListItem> alItems = new ArrayList<OSDListItem>();
	
	private OSDPluginExtraInfoWindow osdPluginExtraInfoWindow = null;
	
	/**
	 * Loaded once in the constructor; they stay null if reading fails.
	 */
	private BufferedImage biFolder = null;			// Файл-папка
	private BufferedImage biCinemaFrame = null;		// Файл с видео
	private BufferedImage biWatchedCinemaFrame = null;		// Просмотренный файл с видео
	
	private Plugin plugin = null;
	private OSDButtonedListItem pluginTitle = null;
	
	/**
	 * Mirrors the title's info-button state and decides whether the info panel is drawn and the
	 * background widened.
	 */
	private boolean infoSelected = false;
	
	private Rectangle2D.Double rect2dWindow = new Rectangle2D.Double();
	
	
	/**
	 * Used as a stack; the last element is the URL to reselect on the next successful
	 * previousPage.
	 */
	private ArrayList<String> alHistoryURLs = new ArrayList<String>();
	
	
	public OSDPluginWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, PLUGIN_WINDOW_BG_COLOR, PLUGIN_WINDOW_SELECTED_LINK_BG_COLOR, PLUGIN_WINDOW_MOUSE_ROLLOVER_LINK_BG_COLOR);
		// The extra info window starts at this window's right edge and takes 1 - windowLeftPos -
		// windowWidth of the screen width. With left 0 and width 0.4 it spans 0.4 to 1.0.
		osdPluginExtraInfoWindow = new OSDPluginExtraInfoWindow(osdScreen, windowLeftPos + windowWidth, windowTopPos, 1d - windowLeftPos - windowWidth, windowHeight);
		// A read failure is only logged, and items are then built with null icons.
		try {
			biFolder = ImageIO.read(getClass().getResource("/images/folder.png"));
			biCinemaFrame = ImageIO.read(getClass().getResource("/images/cinemaFrame.png"));
			biWatchedCinemaFrame = ImageIO.read(getClass().getResource("/images/watchedCinemaFrame.png"));
		} catch (IOException e) {
			System.err.println("Can't load files window images");
		}
	}
	
	@Override
	public boolean setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		boolean setted = super.setBounds(windowLeftPos, windowTopPos, windowWidth, windowHeight);
		// Keeps the info panel attached to this window's right edge after every bounds change.
		osdPluginExtraInfoWindow.setBounds(windowLeftPos + windowWidth, windowTopPos, 1d - windowLeftPos - windowWidth, windowHeight);
		return setted;
	}
	
	/**
	 * Задание плагина
	 * @param plugin плагин
	 */
	public void setPlugin(Plugin plugin) {
		this.plugin = plugin;
		// Stored URLs belong to the previous plugin's pages, so the stack is emptied.
		alHistoryURLs.clear();
		if (pluginTitle == null) {
			pluginTitle = new OSDButtonedListItem();
			pluginTitle.nameColor = PLUGIN_WINDOW_TITLE_COLOR;
			pluginTitle.bgColor = PLUGIN_WINDOW_TITLE_BG_COLOR;
			pluginTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		}
		if (plugin != null) {
			pluginTitle.name = plugin.getPluginName();
		} else {
			pluginTitle.name = null;
		}
		// The info button is offered only when the plugin supplies extra data.
		pluginTitle.setAdditionalButtonMode(plugin != null && plugin.isProvideExtraData() ? OSDButtonedListItem.INFO_ADDITIONAL_BUTTON : OSDButtonedListItem.NO_ADDITIONAL_BUTTON);
		setTitle(pluginTitle);
		// Read back from the title just set, so the flag matches the button's state.
		infoSelected = ((OSDButtonedListItem)osdTitle).isAdditionalSelected();
		if (plugin != null) {
			// The plugin is refreshed before the list is rebuilt from its arrays.
			plugin.refresh();
		}
		refreshList();
	}
	
	/**
	 * Обновление списка
	 */
	public void refreshList() {
		if (plugin == null) {
			return;
		}
		alItems.clear();
		String[] names = plugin.getNames();
		String[] urls = plugin.getURLs();
		boolean[] types = plugin.getTypes();
		// Any missing array empties the list; otherwise urls and types must be at least as long as
		// names, since the loop indexes all three by the names index.
		if (names == null || urls == null || types == null) {
			setItems(null);
			return;
		}
		for (int i=0; i<names.length; i++) {
			OSDListItem item = new OSDListItem();
			item.name = names[i];
			item.nameColor = PLUGIN_WINDOW_ITEM_COLOR;
			item.nameAlignment = OSDText.LEFT_ALIGNMENT;
			item.value = urls[i];
			// true marks a folder and false a video file.
			item.itemType = types[i] ? OSDListItem.FOLDER : OSDListItem.FILE;	// папка или видеофайл
			item.icon = types[i] ? biFolder : biCinemaFrame;
			alItems.add(item);
		}
		setItems(alItems.toArray(new OSDItem[0]));
		
		// Progress and watched icons can only be applied once the new items are set.
		refreshPlayedURLsProgress();
	}
	
	/**
	 * Возвращает выбранный итем в списке
	 * Для папки выполняет переход в неё и возвращает null
	 */
	@Override
	public OSDItem getSelectedItem() {
		// The base class's item is used here; the override below only differs for folders.
		OSDItem selItem = super.getSelectedItem();
		if (selItem == null) {
			return null;
		}
		if (((OSDListItem)selItem).itemType == OSDListItem.FILE) {
			return selItem;
		}
		// The folder's URL is pushed only when the plugin accepts the selection, but the list is
		// rebuilt in either case and null returned.
		if (plugin.selectItem(getSelectedItemNum())) {
			alHistoryURLs.add(((OSDListItem)selItem).value);
		}
		refreshList();
		return null;
	}
	
	public void setShowTitleButtonsTimeout(int timeout) {
		// Only a buttoned title has a timeout to set; otherwise the call does nothing.
		if (osdTitle == null || !(osdTitle instanceof OSDButtonedListItem)) {
			return;
		}
		((OSDButtonedListItem)osdTitle).setShowButtonsTimeout(timeout);
	}
	
	@Override
	public void thumbObtained(BufferedImage thumb) {
		// Callback for plugin.requestThumb; the info window's synchronized setter takes care of
		// the handoff.
		osdPluginExtraInfoWindow.setThumb(thumb);
	}
	
	/**
	 * Обновляет дополнительную информацию для текущего пункта
	 */
	private void updateExtraInfo() {
		// The old picture is cleared first so the previous entry's thumbnail is not shown while
		// the new one is requested.
		osdPluginExtraInfoWindow.setThumb(null);
		int selNum = getSelectedItemNum();
		if (plugin != null && plugin.isProvideExtraData() && selNum >= 0) {
			// The names array is fetched again from the plugin, so the selected index must still
			// be valid in it.
			osdPluginExtraInfoWindow.setExtraInfo(plugin.getNames()[getSelectedItemNum()], plugin.getDescription(getSelectedItemNum()));
			plugin.requestThumb(getSelectedItemNum(), this);
		}
	}
	
	/**
	 * Переопределено, что при сменах текущего пункта надо также обновлять дополнительную информацию
	 * @param selectedItem номер пункта
	 */
	@Override
	public void setSelectedItemNum(int selectedItem) {
		super.setSelectedItemNum(selectedItem);
		updateExtraInfo();
	}
	
	/**
	 * Переопределено, что при переходе на следующий пункт надо также обновлять дополнительную информацию
	 * 
	 */
	@Override
	public void selectNextItem() {
		super.selectNextItem();
		updateExtraInfo();
	}

	/**
	 * Переопределено, что при переходе на предыдущий пункт надо также обновлять дополнительную информацию
	 * 
	 */
	@Override
	public void selectPreviousItem() {
		super.selectPreviousItem();
		updateExtraInfo();
	}
	
	/**
	 * Переход на следующую страницу списка
	 */
	public void setNextPage() {
		if (plugin != null) {
			// super.getSelectedItem is used so that reading the current entry does not enter a
			// folder. Its URL is pushed before paging and popped again if the plugin has no next
			// page.
			alHistoryURLs.add(((OSDListItem)super.getSelectedItem()).value);	// запоминаем текущий пункт, чтобы потом в него вернуться
			if (plugin.nextPage()) {
				refreshList();
			} else {
				alHistoryURLs.remove(alHistoryURLs.size() - 1);
			}
		}
	}
	
	/**
	 * Переход на предыдущую страницу списка
	 */
	public void setPreviousPage() {
		if (plugin != null) {
			// Example: on page 1 with URL "a" selected, nextPage pushes "a". A later previousPage
			// rebuilds page 1, finds "a" at, say, index 3 and selects it. The top URL is popped
			// whether or not a match was found; entering a folder pushes onto the same stack.
			if (plugin.previousPage()) {
				refreshList();
				if (alHistoryURLs.size() > 0) {
					String prevURL = alHistoryURLs.get(alHistoryURLs.size() - 1);
					if (prevURL != null && osdItems != null) {
						for (int i=0; i<osdItems.length; i++) {
							if (prevURL.equals(((OSDListItem)osdItems[i]).value)) {
								setSelectedItemNum(i);
								break;
							}
						}
					}
					alHistoryURLs.remove(alHistoryURLs.size() - 1);
				}
			}
		}
	}
	
	/**
	 * Текущий плагин предоставляет дополнительные данные
	 * @return true - предоставляет данные, false - не предоставляет
	 */
	public boolean isProvideExtraData() {
		if (plugin != null && plugin.isProvideExtraData()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Переключает показ дополнительной информации
	 */
	public void cycleInfoSelected() {
		if (osdTitle == null) {
			return;
		}
		// The local flag and the title button are flipped together so they stay in step.
		infoSelected = !infoSelected;
		((OSDButtonedListItem)osdTitle).setAdditionalSelected(infoSelected);
	}
	
	public void setInfoSelected(boolean infoSelected) {
		if (osdTitle == null) {
			return;
		}
		this.infoSelected = infoSelected;
		((OSDButtonedListItem)osdTitle).setAdditionalSelected(infoSelected);
	}
	
	public BufferedImage getThumb() {
		return osdPluginExtraInfoWindow.getThumb();
	}
	
	/**
	 * Обновляет текущий уровень прогресса просмотра для пунктов списка
	 */
	public void refreshPlayedURLsProgress() {
		if (osdItems == null) {
			return;
		}
		for (OSDItem osdItem : osdItems) {
			boolean watched = false;
			// The lookup key is the decimal string of the name's hash, e.g. a hash of 12345 gives
			// "12345"; element 1 of the stored array holds the progress.
			String id = ((OSDListItem)osdItem).name.hashCode() + "";
			if (osdScreen.hmPlayedURLs.containsKey(id)) {
				try {
					float progress = Float.parseFloat(osdScreen.hmPlayedURLs.get(id)[1]);
					((OSDListItem)osdItem).progress = progress;
					// Progress above 0.95 counts as watched; if parsing fails, progress keeps its
					// old value and the entry counts as unwatched.
					if (progress > 0.95) {
						watched = true;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				((OSDListItem)osdItem).progress = 0f;
			}
			// Only file entries switch icons; folders keep the folder icon.
			if (((OSDListItem)osdItem).itemType == OSDListItem.FILE) {
				if (watched) {
					((OSDListItem)osdItem).setIcon(biWatchedCinemaFrame);
				} else {
					((OSDListItem)osdItem).setIcon(biCinemaFrame);
				}
			}
		}
	}
	
	/**
	 * Отрисовка окна вместе с окном дополнительной информации и обработка выбора пунктов и кнопок заголовка
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		// The background is painted before the base draw so the list is drawn over it.
		if (isNeedToShow()) {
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

			if (alpha < 1.0f) {
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
				g.setComposite(ac);
			}
			
			// Example on a 1920-wide screen with left 0.05 and width 0.4: 768 px normally, or (1 -
			// 0.05) x 1920 = 1824 px with info shown, covering the info panel up to the right
			// edge.
			if (!infoSelected) {
				rect2dWindow.setRect(windowLeftPos * viScreen.getWidth(), windowTopPos * viScreen.getHeight(), windowWidth * viScreen.getWidth(), windowHeight * viScreen.getHeight());
			} else {
				rect2dWindow.setRect(windowLeftPos * viScreen.getWidth(), windowTopPos * viScreen.getHeight(), (1d - windowLeftPos) * viScreen.getWidth(), windowHeight * viScreen.getHeight());
			}
			
			g.setColor(OSDScreen.WINDOW_BG_COLOR);
			g.fill(rect2dWindow);
			g.dispose();
		}
		
		int[] res = super.drawWindow(viScreen);
		// The info panel is drawn after the list, so its thumbnail lands on top.
		if (infoSelected && isNeedToShow()) {
			osdPluginExtraInfoWindow.drawWindow(viScreen);
		}
		if (res != null) {
			if (res[0] >= 0) {
				setSelectedItemNum(res[0]);	// Пункт меню для подсветки
			}
			if (res[1] >= 0) {
				// A clicked entry is selected first, which also refreshes the extra info, and then
				// reported to the screen.
				setSelectedItemNum(res[1]);	// Выбранный пункт меню
				osdScreen.itemSelected();
			}
			// res[2] is read by range: above 300 re-reads the info button state from the title,
			// 201 to 300 reports right, and 101 to 200 reports left, e.g. 250 calls rightSelected.
			if (res[2] > 300) {
				infoSelected = ((OSDButtonedListItem)osdTitle).isAdditionalSelected();
			} else if (res[2] > 200) {
				osdScreen.rightSelected();
			} else if (res[2] > 100) {
				osdScreen.leftSelected();
			}
		}
		return res;
	}
	
}
