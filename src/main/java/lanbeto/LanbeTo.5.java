package lanbeto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;

import player.Display;
import player.OSDScreen;

public class LanbeTo {

    public  JFrame jfMainWin;

	public  JTable jtResultTable;

	/**
	 * A table row index is used directly as an index into this list. Every handler below relies on
	 * table row order matching list order.
	 */
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<>();

	HashSet<String> hsGroupTitles = new HashSet<String>();


	private JPopupMenu jpmResultChannles;

	public Properties props = new Properties();

	Display display;

	private Settings settings = null;

	private static ResourceBundle messages = null;

	private void checkPopupMenu(MouseEvent e) {
		// Depending on the platform, isPopupTrigger is true on press or on release. The menu opens
		// only for the event the platform marks.
		if (e.isPopupTrigger()) {
			int selRow = jtResultTable.getSelectedRow();
			// A new popup is built on every trigger, so item labels, group lists and enabled
			// states match the current selection.
			jpmResultChannles = new JPopupMenu();
			// Channel-specific items appear only with a selection. The signal and sorting menus
			// below are always added.
			if (selRow != -1){

				// A sorted copy of the set gives the group items a stable alphabetical order.
				ArrayList<String> alGroupTypes = new ArrayList<String>(hsGroupTitles);
				Collections.sort(alGroupTypes);
				ActionListener al = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Indices are read before save and reload, so the same rows can be
						// reselected afterwards.
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).groupTitle = e.getActionCommand();
						}

						settings.saveSettings("add selected channels to " + e.getActionCommand() + " group");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}

					}
				};

				for (int i = 0; i < alGroupTypes.size(); i++){
					JMenuItem jmi = new JMenuItem(alGroupTypes.get(i));
					jmi.addActionListener(al);
					jpmResultChannles.add(jmi);
				}

				jpmResultChannles.add(new JSeparator());

				JMenuItem jmiAddToNewGroupTitle = new JMenuItem(messages.getString("menuItem.addChannelsToNewGroup"));
				jmiAddToNewGroupTitle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"));
						// Cancel returns null and an empty entry returns "". In both cases nothing
						// changes.
						if ( (gTitle == null) || (gTitle.length() == 0) ) return;

						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).groupTitle = gTitle;
						}
						settings.saveSettings("added selected channels to new group");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jpmResultChannles.add(jmiAddToNewGroupTitle);

				JMenuItem jmiRenameChannel = new JMenuItem(messages.getString("menuItem.renameChannel"));
				jmiRenameChannel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int selRow = jtResultTable.getSelectedRow();
						// The displayed name is xbmcName when set, otherwise name. With neither
						// set, the rename does nothing.
						String prevChName = alResultChannels.get(selRow).xbmcName != null ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;
						if (prevChName == null) return;
						String newChName = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewChannelName"), prevChName);
						if ( (newChName == null) || (newChName.length() == 0) ) return;

						// Entering the original name again clears the override rather than storing
						// a duplicate. xbmcName is non-null only while it differs from name.
						if (newChName.equals(alResultChannels.get(selRow).name)){
							alResultChannels.get(selRow).xbmcName = null;
						} else {
							alResultChannels.get(selRow).xbmcName = newChName;
						}
						settings.saveSettings("channel renamed");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);

					}
				});
				if (jtResultTable.getSelectedRowCount() > 1) {
					jmiRenameChannel.setEnabled(false);
				}
				jpmResultChannles.add(jmiRenameChannel);

				JMenuItem jmiReanameGroupTitle = new JMenuItem(messages.getString("menuItem.renameGroup"));
				jmiReanameGroupTitle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int selRow = jtResultTable.getSelectedRow();
						String prevGTitle = alResultChannels.get(selRow).groupTitle;
						if (prevGTitle == null) return;
						String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"), prevGTitle);
						// Cancel or empty input leaves every channel's group unchanged.
						if ( (gTitle == null) || (gTitle.length() == 0) ) return;

						// Renames the group on every channel that carries the old title, not just
						// the selected one.
						for (int i = 0; i < alResultChannels.size(); i++){
							if ( prevGTitle.equals(alResultChannels.get(i).groupTitle) ) {
								alResultChannels.get(i).groupTitle = gTitle;
							}
						}

						settings.saveSettings("group title renamed");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
					}
				});
				// Renaming a group needs exactly one selected row, and that channel must already
				// belong to a group.
				if ( (jtResultTable.getSelectedRowCount() > 1) || (alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle == null) )
				{
					jmiReanameGroupTitle.setEnabled(false);
				}
				jpmResultChannles.add(jmiReanameGroupTitle);

				JMenuItem jmiRemoveGroupTitle = new JMenuItem(messages.getString("menuItem.removeChannelsFromGroup"));
				jmiRemoveGroupTitle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).groupTitle = null;
						}
						settings.saveSettings("removed selected channels from group");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jpmResultChannles.add(jmiRemoveGroupTitle);


				//deint mode

				jpmResultChannles.add(new JSeparator());
				JMenu jmPlaybackOptions = new JMenu(messages.getString("menuItem.playbackOptions"));

				JMenu jmDeintMode = new JMenu(getMessage("osd.deintMode"));
				JMenuItem jmiDeintMode[] = new JMenuItem[4];

				jmiDeintMode[0] = new JMenuItem(getMessage("osd.deintMode.default"));
				jmiDeintMode[1] = new JMenuItem(getMessage("osd.deintMode.on"));
				jmiDeintMode[2] = new JMenuItem(getMessage("osd.deintMode.smooth"));
				jmiDeintMode[3] = new JMenuItem(getMessage("osd.deintMode.off"));

				for (int i = 0; i < jmiDeintMode.length; i++){
					jmDeintMode.add(jmiDeintMode[i]);
					// The final copy lets the listener capture this item's position.
					final int iFinal = i;
					jmiDeintMode[i].addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {


							display.closeOSD();

							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								// Menu position i maps onto OSDScreen.deintModes[i], so the four
								// items must stay in the same order as that array. Position 0
								// stores null, which means the channel uses the default.
								alResultChannels.get(resultSelRows[i]).deintMode = iFinal == 0 ? null : OSDScreen.deintModes[iFinal];
							}

							// For the default item this logs deintModes[0], while the channel
							// itself gets null.
							settings.saveSettings("set deinterlace mode of selected channels to: " + OSDScreen.deintModes[iFinal]);

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}

						}
					});
				}

				jmPlaybackOptions.add(jmDeintMode);

				//aspect ratio

				JMenu jmAspectRatio = new JMenu(getMessage("osd.aspectRatio"));
				// Sized from OSDScreen.aspectRatios so the two stay in step. Slot 0 gets the
				// localized "default" label instead of the array text, and selecting it stores
				// null.
				JMenuItem jmiAspectRatio[] = new JMenuItem[OSDScreen.aspectRatios.length];

			    jmiAspectRatio[0] = new JMenuItem(getMessage("osd.aspectRatio.default"));

				for (int i = 1; i < OSDScreen.aspectRatios.length; i++){
			    	jmiAspectRatio[i] = new JMenuItem(OSDScreen.aspectRatios[i]);
				}

				for (int i = 0; i < jmiAspectRatio.length; i++){
					jmAspectRatio.add(jmiAspectRatio[i]);
					final int iFinal = i;
					jmiAspectRatio[i].addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {


							display.closeOSD();


							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								// Position 0 means default and is stored as null. Other positions
								// store the matching OSDScreen.aspectRatios entry.
								alResultChannels.get(resultSelRows[i]).aspectRatio = iFinal == 0 ? null : OSDScreen.aspectRatios[iFinal];
							}

							settings.saveSettings("set aspect ratio of selected channels to: " + OSDScreen.aspectRatios[iFinal]);

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}




						}
					});
				}

				jmPlaybackOptions.add(jmAspectRatio);

				//zoom


				JMenu jmZoom = new JMenu(getMessage("osd.zoom"));
				// As with deinterlace, item i maps onto OSDScreen.zoomModes[i], and item 0 stores
				// null for default.
				JMenuItem jmiZoom[] = new JMenuItem[4];

				jmiZoom[0] = new JMenuItem(getMessage("osd.zoom.default"));
				jmiZoom[1] = new JMenuItem(getMessage("osd.zoom.normal"));
				jmiZoom[2] = new JMenuItem(getMessage("osd.zoom.zoom"));
				jmiZoom[3] = new JMenuItem(getMessage("osd.zoom.fitWidth"));

				for (int i = 0; i < jmiZoom.length; i++){
					jmZoom.add(jmiZoom[i]);
					final int iFinal = i;
					jmiZoom[i].addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {


							display.closeOSD();


							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								alResultChannels.get(resultSelRows[i]).zoom = iFinal == 0 ? null : OSDScreen.zoomModes[iFinal];
							}

							settings.saveSettings("set zoom mode of selected channels to: " + OSDScreen.zoomModes[iFinal]);

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}

						}
					});
				}

				jmPlaybackOptions.add(jmZoom);

				jpmResultChannles.add(jmPlaybackOptions);

				jpmResultChannles.add(new JSeparator());

				JMenuItem jmiShowChannel = new JMenuItem(messages.getString("menuItem.showSelectedChannels"));
				jmiShowChannel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).hide = false;
						}

						settings.saveSettings("selected channels marked as SHOW");

						// Show and hide go through saveResultTableVisualState and reloadAllData,
						// not the playlist save and reload used by the other edits.
						saveResultTableVisualState();
						reloadAllData();



					}
				});
				jpmResultChannles.add(jmiShowChannel);

				JMenuItem jmiHideChannel = new JMenuItem(messages.getString("menuItem.hideSelectedChannels"));
				jmiHideChannel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).hide = true;
						}


						settings.saveSettings("selected channels marked as HIDE");

						saveResultTableVisualState();
						reloadAllData();


					}
				});
				jpmResultChannles.add(jmiHideChannel);





				JMenuItem jmiHideLostInSelection = new JMenuItem(messages.getString("menuItem.hideLostInSelection"));
				jmiHideLostInSelection.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							if (alResultChannels.get(resultSelRows[i]).lost) {
								alResultChannels.get(resultSelRows[i]).hide = true;
							}
						}

						settings.saveSettings("lost channels in selectection hidden");

						saveResultTableVisualState();
						reloadAllData();


					}
				});
				jpmResultChannles.add(jmiHideLostInSelection);
				// Starts disabled and is enabled below only if the selection contains at least one
				// lost channel.
				jmiHideLostInSelection.setEnabled(false);



				JMenuItem jmiRemoveLostInSelection = new JMenuItem(messages.getString("menuItem.removeLostInSelection"));
				jmiRemoveLostInSelection.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						// getSelectedRows returns ascending indices. Going from the highest index
						// down means each remove cannot shift the indices still to be processed.
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							if (alResultChannels.get(resultSelRows[i]).lost) {
								alResultChannels.remove((int) resultSelRows[i]);
							}
						}

						settings.saveSettings("removed lost channels in selection");

						reloadAllData();



					}
				});
				jpmResultChannles.add(jmiRemoveLostInSelection);

				int[] resultSelRows = jtResultTable.getSelectedRows();
				// Stays disabled unless the loop below finds a lost channel. The first match
				// enables both lost-channel items and stops the scan.
				jmiRemoveLostInSelection.setEnabled(false);

				for (int i = 0; i < resultSelRows.length; i++){
					if ( alResultChannels.get(resultSelRows[i]).lost ) {
						jmiHideLostInSelection.setEnabled(true);
						jmiRemoveLostInSelection.setEnabled(true);
						break;
					}
				}


				JMenuItem jmiRemoveSelectedChannels = new JMenuItem(messages.getString("menuItem.removeSelectedChannels"));
				jmiRemoveSelectedChannels.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						// Removes from the highest selected index down, for the same reason.
						// Removing in ascending order would delete the wrong rows after the first
						// removal.
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							alResultChannels.remove((int) resultSelRows[i]);
						}

						// The change is recorded in two steps, before and after the playlist is
						// saved and reloaded, and then all data is reloaded.
						settings.saveSettings("removed selected channels 1/2");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						settings.saveSettings("removed selected channels 2/2");

						reloadAllData();


					}
				});
				jpmResultChannles.add(jmiRemoveSelectedChannels);

				selRow = jtResultTable.getSelectedRow();
				if (selRow >= 0) {
					jmiRemoveSelectedChannels.setEnabled(true);
				} else{
					jmiRemoveSelectedChannels.setEnabled(false);
				}


				jpmResultChannles.add(new JSeparator());

				JMenu jmEPGShift = new JMenu(messages.getString("menuItem.epgShift"));

				JMenu jmEPGShiftMinus = new JMenu(messages.getString("menuItem.epgShift-"));
				JMenu jmEPGShiftPlus = new JMenu(messages.getString("menuItem.epgShift+"));

				jmEPGShift.add(jmEPGShiftMinus);

				// Builds 49 items. Negative i is used as is, for -24 up to -1 in the minus
				// submenu. Zero is the "none" item. Positive i is mirrored to k = 25 - i, so i = 1
				// gives +24 and i = 24 gives +1, and the plus submenu lists +24 down to +1.
				for (int i = -24; i <= 24; i++){
					int k = i;
					if (i > 0) k = 25 - i;
					JMenuItem jmiEPGShift = new JMenuItem(k == 0 ? messages.getString("menuItem.epgShiftNone") : (k > 0 ? "+" : "") + k);
					jmiEPGShift.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								// The action command is the item's label. The "none" label is
								// matched against the localized string, and the other labels are
								// "+N" or "-N", which Integer.parseInt accepts. Anything
								// unparsable falls back to a shift of 0.
								if (messages.getString("menuItem.epgShiftNone").equals(arg0.getActionCommand())){
									alResultChannels.get(resultSelRows[i]).tvgShift = 0;
								} else {
									try{
										alResultChannels.get(resultSelRows[i]).tvgShift = Integer.parseInt(arg0.getActionCommand());
									} catch (NumberFormatException e) {
										alResultChannels.get(resultSelRows[i]).tvgShift = 0;
									}
								}
							}

							settings.saveSettings("EPG shift changed");

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}

						}
					});
					if (i < 0){
						jmEPGShiftMinus.add(jmiEPGShift);
					} else if (i == 0){
						jmEPGShift.add(jmiEPGShift);
					}else {
						jmEPGShiftPlus.add(jmiEPGShift);
					}
				}
				jmEPGShift.add(jmEPGShiftPlus);
				jpmResultChannles.add(jmEPGShift);

				jpmResultChannles.add(new JSeparator());


				JMenuItem jmiSetAsRadio = new JMenuItem(messages.getString("menuItem.setChannelsAsRadio"));
				jmiSetAsRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).radio = true;
						}

						settings.saveSettings("selected channels marked as radio");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}

					}
				});
				jpmResultChannles.add(jmiSetAsRadio);

				JMenuItem jmiUnsetAsRadio = new JMenuItem(messages.getString("menuItem.unsetChannelsAsRadio"));
				jmiUnsetAsRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).radio = false;
						}

						settings.saveSettings("selected channels marked as not radio");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jpmResultChannles.add(jmiUnsetAsRadio);



				jpmResultChannles.add(new JSeparator());
			}


			JMenu jmChannelsSignal = new JMenu(messages.getString("menuItem.channelsSignal"));

			// The label depends on props.checkOnlyUDPChannels; the action itself is the same call
			// either way.
			JMenuItem jmiScanSignalForNotHiddenChannels = new JMenuItem(props.checkOnlyUDPChannels ? messages.getString("menuItem.scanAllNotHiddenUDPChannels") : messages.getString("menuItem.scanAllNotHiddenChannels"));
			jmiScanSignalForNotHiddenChannels.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					checkChannelsSignal(false);
				}
			});

			jmChannelsSignal.add(jmiScanSignalForNotHiddenChannels);


			// display may be null here. While a stream-alive check is running, starting another
			// scan is disabled.
			if (display != null) {
				if (display.isCheckingStreamAlive()) jmiScanSignalForNotHiddenChannels.setEnabled(false);
			}


			if (selRow != -1){

				JMenuItem jmiScanSignalInSelection = new JMenuItem(messages.getString("menuItem.scanSelectedChannels"));
				jmiScanSignalInSelection.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						checkChannelsSignal(true);
					}
				});
				jmChannelsSignal.add(jmiScanSignalInSelection);


				if (display != null) {
					if (display.isCheckingStreamAlive()) jmiScanSignalInSelection.setEnabled(false);
				}


				JMenuItem jmiRemoveNoSignalFlag = new JMenuItem(messages.getString("menuItem.removeNoSignalFlagInSelection"));
				jmiRemoveNoSignalFlag.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {

						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							if (alResultChannels.get(resultSelRows[i]).noSignal) {
								alResultChannels.get(resultSelRows[i]).noSignal = false ;
							}
						}

						settings.saveSettings("removed no signal flag in selection");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jmChannelsSignal.add(jmiRemoveNoSignalFlag);

				int[] resultSelRows = jtResultTable.getSelectedRows();
				// Enabled only if at least one selected channel currently carries the no-signal
				// flag.
				jmiRemoveNoSignalFlag.setEnabled(false);

				for (int i = 0; i < resultSelRows.length; i++){
					if ( alResultChannels.get(resultSelRows[i]).noSignal ) {
						jmiRemoveNoSignalFlag.setEnabled(true);
						break;
					}
				}


			}

			jpmResultChannles.add(jmChannelsSignal);






			jpmResultChannles.add(new JSeparator());

			JMenu jmSorting = new JMenu(messages.getString("menuItem.sorting"));


			JMenuItem jmiSortAllChannels = new JMenuItem(messages.getString("menuItem.sorting.allChannels"));
			jmiSortAllChannels.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// Sorts by the displayed name, so an override in xbmcName decides the
					// position. The sort is stable, so equal names keep their order.
					Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {

						public int compare(ChannelInfo ch1, ChannelInfo ch2) {
							String name1 = ch1.xbmcName != null ? ch1.xbmcName : ch1.name;
							String name2 = ch2.xbmcName != null ? ch2.xbmcName : ch2.name;

							return name1.compareTo(name2);
						}
					});


					settings.saveSettings("sorted: all channels");

					saveResultPlaylist(true);
					reloadPlaylistData(false);




				}
			});
			jmSorting.add(jmiSortAllChannels);


			JMenuItem jmiSortGroups = new JMenuItem(messages.getString("menuItem.sorting.allGroups"));
			jmiSortGroups.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// Channels with no group sort after all grouped ones. Collections.sort is
					// stable, so channels within one group keep their current order.
					Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {

						public int compare(ChannelInfo ch1, ChannelInfo ch2) {

							if (ch1.groupTitle == null && ch2.groupTitle == null ) return 0;
							if (ch1.groupTitle == null && ch2.groupTitle != null ) return 1;
							if (ch1.groupTitle != null && ch2.groupTitle == null ) return -1;

							return ch1.groupTitle.compareTo(ch2.groupTitle);
						}
					});



					settings.saveSettings("sorted: all groups");

					saveResultPlaylist(true);
					reloadPlaylistData(false);


				}
			});
			jmSorting.add(jmiSortGroups);

			JMenuItem jmiSortInSelectedGroup = new JMenuItem(messages.getString("menuItem.sorting.allInSelectedGroup"));
			jmiSortInSelectedGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {


					// Reached only when exactly one row is selected and its group is non-null,
					// because the item is disabled otherwise below.
					String gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;


					ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();

					for (int i = 0; i < alResultChannels.size(); i++){
						if (gTitle.equals(alResultChannels.get(i).groupTitle)){
							alTmp.add(alResultChannels.get(i));
						}
					}

					Collections.sort(alTmp, new Comparator<ChannelInfo>() {

						public int compare(ChannelInfo ch1, ChannelInfo ch2) {
							String name1 = ch1.xbmcName != null ? ch1.xbmcName : ch1.name;
							String name2 = ch2.xbmcName != null ? ch2.xbmcName : ch2.name;

							return name1.compareTo(name2);
						}
					});

					// Writes the sorted channels back into only the slots the group already held,
					// so other channels keep their positions. Example: group G at slots 1, 4 and 6
					// holding C, A and B becomes A, B and C at slots 1, 4 and 6.
					int j = 0;
					for (int i = 0; i < alResultChannels.size(); i++){
						if (gTitle.equals(alResultChannels.get(i).groupTitle)){
							alResultChannels.set(i, alTmp.get(j));
							j++;
						}
					}




					settings.saveSettings("sorted: in selected group");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiSortInSelectedGroup);

			String gTitle = null;
			// gTitle is taken only for a single selection. With several rows selected it stays
			// null and the item is disabled.
			if ( (jtResultTable.getSelectedRow() != -1) && (jtResultTable.getSelectedRowCount() == 1) ) {
				gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;
			}

			if (jtResultTable.getSelectedRow() == -1 || jtResultTable.getSelectedRowCount() > 1 || gTitle == null) {
				jmiSortInSelectedGroup.setEnabled(false);
			}


			JMenuItem jmiMoveGroupedToTop = new JMenuItem(messages.getString("menuItem.sorting.moveGroupedToTop"));
			jmiMoveGroupedToTop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// This is a stable partition, and lastGrouped is the next slot for a grouped
					// channel. After remove(i) and add(lastGrouped), the skipped ungrouped entries
					// shift right by one. Slot i then holds an ungrouped channel, so the loop can
					// continue at i + 1.
					int lastGrouped = 0;
					for (int i = 0; i < alResultChannels.size(); i++) {

						if (alResultChannels.get(i).groupTitle != null){
							if (i == lastGrouped) {
								lastGrouped++;
							} else {
								ChannelInfo channelInfo = alResultChannels.get(i);
								alResultChannels.remove(i);
								alResultChannels.add(lastGrouped, channelInfo);
								lastGrouped++;
							}
						}
					}


					settings.saveSettings("sorted: moved grouped to top");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiMoveGroupedToTop);



			JMenuItem jmiMoveHiddenToBottom = new JMenuItem(messages.getString("menuItem.sorting.moveHiddenToBottom"));
			jmiMoveHiddenToBottom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {


					ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();

					int size = alResultChannels.size();

					// Scans from the end so that remove(i) never shifts entries not yet visited.
					// alTmp therefore holds the hidden channels in reverse order.
					for (int i = size - 1; i >= 0; i--) {
						if (alResultChannels.get(i).hide) {
							alTmp.add(alResultChannels.get(i));
							alResultChannels.remove(i);
						}
					}

					// Appends alTmp backwards to restore the original relative order of the hidden
					// channels. Example: hidden A, B and C are collected as C, B, A and appended
					// as A, B, C.
					for (int i = alTmp.size() - 1; i >=0 ;i--) {
						alResultChannels.add(alTmp.get(i));
					}



					settings.saveSettings("sorted: moved hidden to bottom");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiMoveHiddenToBottom);




			JMenuItem jmiProviderOrdering = new JMenuItem(messages.getString("menuItem.sorting.setProvOrdering"));
			jmiProviderOrdering.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// The reload with true runs before the settings record and save; the usual
					// reload with false follows.
					reloadPlaylistData(true);

					settings.saveSettings("sorted: providers ordering setted");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiProviderOrdering);



			jpmResultChannles.add(jmSorting);




			// Coordinates are relative to jtResultTable, so the menu opens at the mouse position.
			jpmResultChannles.show(jtResultTable, e.getX(), e.getY());
		}
	}

}
