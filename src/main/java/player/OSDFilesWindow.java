package player;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import lanbeto.LanbeTo;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDListItem;

/**
 * Extended OSD window for files/folders representing.
 *
 */
public class OSDFilesWindow extends OSDWindow {

	private String initFolderStr = null;
	private ArrayList<OSDListItem> alItems = new ArrayList<OSDListItem>();
	
	// Files window colors
	private static Color FILES_WINDOW_TITLE_COLOR = Color.white;
	private static Color FILES_WINDOW_TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	private static Color FILES_WINDOW_FILE_COLOR = Color.white;
	private static Color FILES_WINDOW_BG_COLOR = new Color(32, 32, 32, 160);
	private static Color FILES_WINDOW_SELECTED_FILE_BG_COLOR = new Color(0, 200, 220, 200);
	private static Color FILES_WINDOW_MOUSE_ROLLOVER_FILE_BG_COLOR = new Color(0, 200, 220, 50);
	
	// Files icons
	private BufferedImage biBack = null;
	private BufferedImage biFolder = null;
	private BufferedImage biCinemaFrame = null;
	private BufferedImage biWatchedCinemaFrame = null;
	
	// Supported media extensions set
	private HashSet<String> hsMediaExts = new HashSet<String>();
	/**
	 * Lower case only. File names are lowercased before lookup, and only the text after the last
	 * dot counts, so "a.tar.MKV" matches "mkv".
	 */
	private static final String[] mediaExts = new String[] {
				"3gp", "avi", "dat", "flv", "m2ts", "m4v",
				"mkv", "mov", "mp4", "mpeg", "mpg", "mts",
				"qt", "rm", "ts", "wmv"
			};
	
	// Currently shown folder
	private File currFolder = null;
	
	// Folder history implementation
	private ArrayList<String> alFoldersHistory = new ArrayList<String>();
	/**
	 * Index of the shown folder in alFoldersHistory. -1 means the history is empty.
	 */
	private int historyPointer = -1;
	
	/**
	 * Creates and initializes custom OSDFilesWindow.
	 * @param osdScreen			father canvas
	 * @param windowLeftPos		window left position
	 * @param windowTopPos		window top position
	 * @param windowWidth		window width in percents relative to father image width
	 * @param windowHeight		window height in percents relative to father image height
	 */
	public OSDFilesWindow(OSDScreen osdScreen,
			double windowLeftPos, double windowTopPos,
			double windowWidth, double windowHeight) {
		
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight,
				FILES_WINDOW_BG_COLOR, FILES_WINDOW_SELECTED_FILE_BG_COLOR, FILES_WINDOW_MOUSE_ROLLOVER_FILE_BG_COLOR);
		
		try {
			// If one image fails to load, the ones after it are not read and stay null.
			biBack = ImageIO.read(getClass().getResource("/images/back.png"));
			biFolder = ImageIO.read(getClass().getResource("/images/folder.png"));
			biCinemaFrame = ImageIO.read(getClass().getResource("/images/cinemaFrame.png"));
			biWatchedCinemaFrame = ImageIO.read(getClass().getResource("/images/watchedCinemaFrame.png"));
		} catch (IOException e) {
			System.err.println("Can't load files window images");
		}

		OSDButtonedListItem filesTitle = new OSDButtonedListItem();
		filesTitle.name = LanbeTo.getMessage("osd.filesWindow.files");
		filesTitle.nameColor = FILES_WINDOW_TITLE_COLOR;
		filesTitle.bgColor = FILES_WINDOW_TITLE_BG_COLOR;
		filesTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		
		setTitle(filesTitle);
		
		// Fill mediaExts hash set 
		for (int i = 0; i < mediaExts.length; i++) {
			hsMediaExts.add(mediaExts[i]);
		}
	}

	/**
	 * Sets files/folders window folder. Can be null to clear window.
	 * @param folder		folder absolute path to represent content
	 */
	public void setFolder(String folder) {
		// Only the items are cleared. initFolderStr and the history are kept, so a later call with
		// the same folder does not reload it.
		if (folder == null) {
			setItems(null);
			return;
		}
		
		// Don't update init folder all the time
		if (initFolderStr == null || !initFolderStr.equals(folder)) {
			// Reset folder history
			alFoldersHistory.clear();
			historyPointer = -1;
			initFolderStr = folder;
			
			// initFolderStr keeps the empty string, not the home path it stands for.
			if (folder.length() == 0) {	// Empty folder means user home
				folder = System.getProperty("user.home");
			}
			
			changeFolder(folder, false, true);
		}
	}
	
	/**
	 * Returns current folder content absolute path.
	 */
	public String getFolder() {
		if (currFolder == null) {
			return null;
		}
		// The trailing separator lets refreshPlayedURLsProgress append item names directly. This
		// returns null while the disk roots are shown.
		return currFolder.getPath() + File.separator;
	}
	
	/**
	 * Changes current folder to set path newFolderStr, or to the disk roots list if it's null.<br>
	 * If the path is not a directory resets current folder to the user home folder.
	 */
	private void changeFolder(String newFolderStr, boolean back, boolean addToHistory) {
		File[] files = null;
		File newFolder = null;
		
		if (newFolderStr != null) {
			newFolder = new File(newFolderStr);
			
			try {
				// Canonical form resolves ".." and links. If it fails, the path is kept as given.
				newFolder = new File(newFolder.getCanonicalPath());
			} catch (IOException e) {}
			
			// Fall back to the user home folder
			if (!newFolder.isDirectory()) {
				// Recursion ends: if the home path is not a directory either, the second setFolder
				// sees initFolderStr equal to it and returns.
				setFolder(System.getProperty("user.home"));
				return;
			}
			else {
				files = newFolder.listFiles();
			}
		}
		else {
			// Read all available disk root folders
			files = File.listRoots();
			// A null folder means the disk roots list. It becomes currFolder, and only this
			// listing has currFolder null.
			newFolder = null;
		}
		
		// Folder content can't be read
		if (files == null) {
			// Returning here leaves history, items and currFolder untouched, so the previous
			// folder stays on screen.
			return;
		}
		
		// Add folder to history list, in place of the folders after the current one
		if (addToHistory) {
			historyPointer++;
			alFoldersHistory.subList(historyPointer, alFoldersHistory.size()).clear();
			// A null entry stands for the disk roots list.
			alFoldersHistory.add(historyPointer, newFolder != null ? newFolder.getAbsolutePath() : null);
		}

		Arrays.sort(files);
		alItems.clear();
		
		OSDListItem iBack = new OSDListItem();
		iBack.name = "..";
		iBack.nameColor = FILES_WINDOW_FILE_COLOR;
		iBack.nameAlignment = OSDText.LEFT_ALIGNMENT;
		// itemType 2 is "..", 1 a folder and 3 a media file. getSelectedItem and
		// refreshPlayedURLsProgress branch on these values.
		iBack.itemType = OSDListItem.FOLDER_BACK;
		iBack.icon = biBack;
		alItems.add(iBack);
		
		// Select previous folder
		int selItem = 0;
		int fNum = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				fNum++;
				OSDListItem item = new OSDListItem();
				// Roots are named by absolute path because a root's getName is empty.
				item.name = newFolder == null ? files[i].getAbsolutePath() : files[i].getName();
				// The folder just left gets selected. fNum is its index in alItems because ".."
				// takes index 0. back is only true when currFolder is non-null.
				if (back && currFolder.getName().equals(item.name)) {
					selItem = fNum;
				}
				item.itemType = OSDListItem.FOLDER;
				item.icon = biFolder;
				item.nameColor = FILES_WINDOW_FILE_COLOR;
				item.nameAlignment = OSDText.LEFT_ALIGNMENT;
				alItems.add(item);
			}
		}
		
		// List media files only when not showing disk roots
		if (newFolder != null) {
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					String filename = files[i].getName().toLowerCase();
					int pos = filename.lastIndexOf('.');
					// Needs a dot that is not the last character. A name like "movie." is skipped.
					if (pos >= 0 && pos < filename.length() - 1 && hsMediaExts.contains(filename.substring(pos + 1))) {
						OSDListItem item = new OSDListItem();
						item.name = files[i].getName();
						item.itemType = OSDListItem.FILE;
						item.icon = biCinemaFrame;
						item.nameColor = FILES_WINDOW_FILE_COLOR;
						item.nameAlignment = OSDText.LEFT_ALIGNMENT;
						alItems.add(item);
					}
				}
			}
		}
		
		setItems(alItems.toArray(new OSDListItem[0]));
		setSelectedItemNum(selItem);
		currFolder = newFolder;
		
		refreshPlayedURLsProgress();
	}

	/**
	 * @return	OSDListItem of the selected media file, or null if none is selected or a folder was opened
	 */
	@Override
	public OSDItem getSelectedItem() {
		OSDItem selItem = super.getSelectedItem();
		
		if (selItem == null) {
			return null;
		}
		
		// Change folder
		if (((OSDListItem) selItem).itemType == OSDListItem.FOLDER) {
			// While roots are shown, the folder name is already an absolute path, so no prefix is
			// added.
			changeFolder((currFolder == null ? "" : currFolder.getPath() + File.separator)+ ((OSDListItem) selItem).name, false, true);
			return null;
		}
		else if (((OSDListItem) selItem).itemType == OSDListItem.FOLDER_BACK) {
			if (currFolder == null) {
				return null;
			}
			// At a disk root getParent is null, which leads to the roots list.
			changeFolder(currFolder.getParent(), true, true);
			return null;
		}
		else {
			if (currFolder == null) {
				return null;
			}
		}
		
		// Only media files reach here. Folder and ".." selections navigate and return null.
		return selItem;
	}
	
	/**
	 * Sets previous folder from visited folders history list.
	 */
	public void setPreviousFolder() {
		
		if (alFoldersHistory.size() == 0 || historyPointer <= 0) {
			return;
		}
		
		historyPointer--;
		String folder = alFoldersHistory.get(historyPointer);
		changeFolder(folder, false, false);
	}
	
	/**
	 * Sets next folder from visited folders history list.
	 */
	public void setNextFolder() {
		
		if (alFoldersHistory.size() == 0 || historyPointer >= alFoldersHistory.size() - 1) {
			return;
		}
		
		historyPointer++;
		String folder = alFoldersHistory.get(historyPointer);
		changeFolder(folder, false, false);
	}
	
	/**
	 * Invoke this method to set time in milliseconds during which files/folder title buttons should be drawen until hidden again.
	 * @param timeout	timeout of showing files/folder title buttons in milliseconds
	 */
	public void setShowTitleButtonsTimeout(int timeout) {
		if (osdTitle != null && osdTitle instanceof OSDButtonedListItem) {
			((OSDButtonedListItem) osdTitle).setShowButtonsTimeout(timeout);
		}
	}

	/**
	 * Refreshes items progress using the osdScreen.hmPlayedURLs map.<br>
	 * Also sets watched mark icons for media files played over 95%.<br>
	 * Key is the hash code string of the item full path, value[1] is the watching progress - numeric string.
	 */
	public void refreshPlayedURLsProgress() {
		
		// Get current folder as prefix
		String currFolder = getFolder();
		
		if (osdItems == null || currFolder == null) {
			return;
		}
		
		for (OSDItem osdItem : osdItems) {
			// First mark item as unwatched
			boolean watched = false;
			
			// Items IDs should be equals with played movie IDs to recognize if the movie was played
			String id = "" + (currFolder + ((OSDListItem) osdItem).name).hashCode();
			
			// Recognize the id of played movies and update their progress
			if (osdScreen.hmPlayedURLs.containsKey(id)) {
				try {
					// value[1] is a fraction, where 0.95 means 95 %. A parse failure leaves the
					// item's previous progress unchanged.
					float progress = Float.parseFloat(osdScreen.hmPlayedURLs.get(id)[1]);
					((OSDListItem) osdItem).progress = progress;
					// Sets true if 95% of the media file was watched
					if (progress > 0.95) {
						watched = true;
					}
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			else {
				((OSDListItem) osdItem).progress = 0;
			}
			
			// Only media files get the watched or unwatched icon. Folders keep their own icon.
			if (((OSDListItem) osdItem).itemType == OSDListItem.FILE) {
				if (watched) {
					((OSDListItem) osdItem).setIcon(biWatchedCinemaFrame);
				}
				else {
					((OSDListItem) osdItem).setIcon(biCinemaFrame);
				}
			}
			
		}
	}
	
	/**
	 * Draws the files window on the screen.
	 * @param viScreen		the VolatileImage, where should be files window drawed.
	 * @return				the result of the super drawWindow call
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		
		if (res != null) {
			// Select item
			if (res[0] >= 0) {
				setSelectedItemNum(res[0]);
			}
			// Select and activate item
			if (res[1] >= 0) {
				// res[1] both selects and activates, so it is applied after res[0] and wins if
				// both are set.
				setSelectedItemNum(res[1]);
				osdScreen.itemSelected();
			}
			// Pass right/left requests to the screen
			if (res[2] > 200) {
				// Values above 200 mean right and values 101 to 200 mean left. The order of these
				// checks matters.
				osdScreen.rightSelected();
			}
			else if (res[2] > 100) {
				osdScreen.leftSelected();
			}
		}
		
		return res;
	}
}
