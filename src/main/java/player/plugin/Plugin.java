package player.plugin;

/**
 * Plugin that provides a list of items (folders and videos) for the OSD plugin window.
 * Plugins are found with java.util.ServiceLoader, so an implementation is registered in
 * META-INF/services/player.plugin.Plugin.
 * The lists returned by getNames, getURLs and getTypes describe the current page and are
 * equally long.
 */
public interface Plugin {

	/**
	 * @return plugin name shown as the window title
	 */
	public String getPluginName();
	
	/**
	 * @return true if the plugin provides descriptions and thumbnails of its items
	 */
	public boolean isProvideExtraData();
	
	/**
	 * Reloads the current list; called when the plugin is shown
	 */
	public void refresh();
	
	/**
	 * @return names of the items of the current page
	 */
	public String[] getNames();
	
	/**
	 * @return URLs of the items of the current page
	 */
	public String[] getURLs();
	
	/**
	 * @return types of the items of the current page: true - folder, false - video
	 */
	public boolean[] getTypes();
	
	/**
	 * Opens the folder item with the given index of the current page
	 * @param index item index
	 * @return true if the folder was opened
	 */
	public boolean selectItem(int index);
	
	/**
	 * @param index item index of the current page
	 * @return description of the item
	 */
	public String getDescription(int index);
	
	/**
	 * Requests the thumbnail of an item; it is delivered to listener.thumbObtained, possibly
	 * from another thread
	 * @param index item index of the current page
	 * @param listener receiver of the thumbnail
	 */
	public void requestThumb(int index, DataObtainedListener listener);
	
	/**
	 * Goes to the next page of the list
	 * @return true if there is a next page and it became current
	 */
	public boolean nextPage();
	
	/**
	 * Goes to the previous page of the list
	 * @return true if there is a previous page and it became current
	 */
	public boolean previousPage();
	
}
