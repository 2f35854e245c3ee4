// Stand-in for a third-party plugin: browses a local folder tree. Folders are folder items, media
// files video items, a page holds PAGE_SIZE items, the description is the size and date, the
// thumbnail is an image file of the same base name next to the item. The root folder is given by
// the system property lanbeto.plugin.root (default: the user's home). It is found through
// META-INF/services/player.plugin.Plugin.
package folderplugin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import player.plugin.DataObtainedListener;
import player.plugin.Plugin;

/**
 * Folder tree browser plugin
 */
public class FolderPlugin implements Plugin {

	private static final String ROOT_PROPERTY = "lanbeto.plugin.root";
	
	private static final int PAGE_SIZE = 20;
	
	private static final String[] mediaExts = new String[] {
				"3gp", "avi", "flv", "m2ts", "m4v", "mkv", "mov", "mp3", "mp4",
				"mpeg", "mpg", "mts", "ogg", "ts", "vob", "webm", "wmv"
			};
	
	private static final String[] imageExts = new String[] {"jpg", "jpeg", "png", "gif", "bmp"};
	
	private HashSet<String> hsMediaExts = new HashSet<String>(Arrays.asList(mediaExts));
	
	private File rootFolder = null;
	private File currFolder = null;
	
	// All items of the current folder (".." first below the root), and the shown page
	private ArrayList<File> alItems = new ArrayList<File>();
	private ArrayList<Boolean> alTypes = new ArrayList<Boolean>();
	private ArrayList<String> alNames = new ArrayList<String>();
	private int page = 0;
	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	// Thumbnails are read on one background thread; only the latest request is delivered
	private ExecutorService thumbLoader = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "FolderPlugin thumbnails");
		t.setDaemon(true);
		return t;
	});
	private AtomicInteger thumbRequest = new AtomicInteger();
	
	public FolderPlugin() {
		rootFolder = new File(System.getProperty(ROOT_PROPERTY, System.getProperty("user.home"))).getAbsoluteFile();
		currFolder = rootFolder;
	}
	
	@Override
	public String getPluginName() {
		return "Folders";
	}
	
	@Override
	public boolean isProvideExtraData() {
		return true;
	}
	
	/**
	 * Reads the current folder again, keeping the page when it still exists
	 */
	@Override
	public void refresh() {
		alItems.clear();
		alTypes.clear();
		alNames.clear();
		if (!currFolder.equals(rootFolder)) {
			alItems.add(currFolder.getParentFile());
			alTypes.add(true);
			alNames.add("..");
		}
		File[] files = currFolder.listFiles();
		if (files != null) {
			// Folders first, then by name
			Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase()));
			for (File f : files) {
				if (f.isHidden() || f.getName().startsWith(".")) {
					continue;
				}
				if (f.isDirectory()) {
					alItems.add(f);
					alTypes.add(true);
					alNames.add(f.getName());
				} else if (hsMediaExts.contains(getExtension(f.getName()))) {
					alItems.add(f);
					alTypes.add(false);
					alNames.add(f.getName());
				}
			}
		}
		int lastPage = Math.max(0, (alItems.size() - 1) / PAGE_SIZE);
		if (page > lastPage) {
			page = lastPage;
		}
	}
	
	@Override
	public String[] getNames() {
		int from = page * PAGE_SIZE;
		int to = Math.min(alItems.size(), from + PAGE_SIZE);
		return alNames.subList(from, to).toArray(new String[0]);
	}
	
	@Override
	public String[] getURLs() {
		int from = page * PAGE_SIZE;
		int to = Math.min(alItems.size(), from + PAGE_SIZE);
		String[] urls = new String[to - from];
		for (int i = from; i < to; i++) {
			urls[i - from] = alItems.get(i).getAbsolutePath();
		}
		return urls;
	}
	
	@Override
	public boolean[] getTypes() {
		int from = page * PAGE_SIZE;
		int to = Math.min(alItems.size(), from + PAGE_SIZE);
		boolean[] types = new boolean[to - from];
		for (int i = from; i < to; i++) {
			types[i - from] = alTypes.get(i);
		}
		return types;
	}
	
	/**
	 * Opens the folder item (or ".." to the parent) and shows its first page
	 */
	@Override
	public boolean selectItem(int index) {
		File f = getItem(index);
		if (f == null || !f.isDirectory()) {
			return false;
		}
		currFolder = f;
		page = 0;
		refresh();
		return true;
	}
	
	/**
	 * Size (files only) and modification date of the item
	 */
	@Override
	public String getDescription(int index) {
		File f = getItem(index);
		if (f == null) {
			return null;
		}
		String date = "Date: " + dateFormatter.format(new Date(f.lastModified()));
		if (f.isDirectory()) {
			return date;
		}
		return "Size: " + formatSize(f.length()) + "\n" + date;
	}
	
	/**
	 * Reads the image file with the item's base name on the background thread and passes it to
	 * the listener, unless another thumbnail was requested meanwhile
	 */
	@Override
	public void requestThumb(int index, final DataObtainedListener listener) {
		final int request = thumbRequest.incrementAndGet();
		final File f = getItem(index);
		// ".." has no thumbnail
		if (f == null || page * PAGE_SIZE + index == 0 && !currFolder.equals(rootFolder)) {
			return;
		}
		thumbLoader.execute(() -> {
			File thumbFile = findThumbFile(f);
			if (thumbFile == null) {
				return;
			}
			BufferedImage thumb = null;
			try {
				thumb = ImageIO.read(thumbFile);
			} catch (IOException e) {
				System.err.println("Can't read thumbnail " + thumbFile + ": " + e);
			}
			if (thumb != null && request == thumbRequest.get()) {
				listener.thumbObtained(thumb);
			}
		});
	}
	
	@Override
	public boolean nextPage() {
		if ((page + 1) * PAGE_SIZE >= alItems.size()) {
			return false;
		}
		page++;
		return true;
	}
	
	@Override
	public boolean previousPage() {
		if (page == 0) {
			return false;
		}
		page--;
		return true;
	}
	
	/**
	 * @param index item index of the current page
	 * @return item file or null for a wrong index
	 */
	private File getItem(int index) {
		int i = page * PAGE_SIZE + index;
		if (index < 0 || index >= PAGE_SIZE || i >= alItems.size()) {
			return null;
		}
		return alItems.get(i);
	}
	
	private File findThumbFile(File f) {
		String name = f.getName();
		String baseName = f.isDirectory() || name.lastIndexOf('.') <= 0 ? name : name.substring(0, name.lastIndexOf('.'));
		File[] files = f.getParentFile().listFiles();
		if (files == null) {
			return null;
		}
		for (File imageFile : files) {
			String imageName = imageFile.getName();
			int pos = imageName.lastIndexOf('.');
			if (pos > 0 && imageFile.isFile() && imageName.substring(0, pos).equals(baseName) && Arrays.asList(imageExts).contains(getExtension(imageName))) {
				return imageFile;
			}
		}
		return null;
	}
	
	private static String getExtension(String name) {
		int pos = name.lastIndexOf('.');
		return pos == -1 ? "" : name.substring(pos + 1).toLowerCase();
	}
	
	private static String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		if (size < 1024 * 1024) {
			return String.format("%.1f KB", size / 1024d);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format("%.1f MB", size / (1024d * 1024));
		}
		return String.format("%.2f GB", size / (1024d * 1024 * 1024));
	}
	
}
