package lanbeto;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import xmltv.EPGChannelInfo;

public class LanbeTo {
    /**
     * settings.xml is read and written relative to this directory, which defaults to the working
     * directory.
     */
    public static String appDataDir = "." + File.separator;
    public JFrame         jfMainWin;
    public JTable         jtResultTable;
    public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();
    ArrayList<EPGChannelInfo>     alEPGChannelInfo = null;
    JTable                        jtProvidersURLs;
    ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();
    ArrayList<EPGURLData>   alEPGURLs   = new ArrayList<EPGURLData>();
    JTable                  jtEPGURLs;
    public Properties     props = new Properties();
    private int           guiMode = 1;
    private Settings      settings = null;
    private static ResourceBundle messages = null;

    private void addNewProviderURL() {
        ProviderURLDialog providerDialog = new ProviderURLDialog(jfMainWin);
        providerDialog.setEPGNames(alEPGURLs);
        providerDialog.setVisible(true);
        ProviderData p = providerDialog.getProviderData();
        if (p == null || p.url == null || p.url.length() == 0) return;
        for (int i = 0; i < alProviders.size(); i++) {
            // Provider names must be unique ignoring case. A clash shows a message and the entry
            // is dropped.
            if (alProviders.get(i).name.equalsIgnoreCase(p.name)) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.provNameMustBeUnique"), messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        alProviders.add(p);
        DefaultTableModel dtmProvURLs = (DefaultTableModel)jtProvidersURLs.getModel();
        // The EPG name column is filled only for providers with format 2. The last column starts
        // empty.
        Object data[] = {p.name, p.url, p.encoding, new Boolean(p.format == 2), (p.format == 2) ? p.epgName : "", ""};
        dtmProvURLs.addRow(data);
        dtmProvURLs.fireTableDataChanged();
    }

    private void removeProviderURL() {
        int selRow = jtProvidersURLs.getSelectedRow();
        if (selRow == -1) return;
        // alProviders and the table rows share the same order, so one index removes from both.
        alProviders.remove(selRow);
        DefaultTableModel dtmProvURLs = (DefaultTableModel)jtProvidersURLs.getModel();
        dtmProvURLs.removeRow(selRow);
        dtmProvURLs.fireTableDataChanged();
        //settings changed, reload everything
        reloadAllData();
    }

    private void addNewEPGURL() {
        EPGURLDialog epgDialog = new EPGURLDialog(jfMainWin);
        epgDialog.setVisible(true);
        EPGURLData e = epgDialog.getEPGURLData();
        if (e == null || e.url == null || e.url.length() == 0) return;
        // An EPG entry needs both a URL and a short name.
        if (e.shortName == null || e.shortName.length() == 0) return;
        for (int i = 0; i < alEPGURLs.size(); i++) {
            // EPG short names must be unique ignoring case, because providers refer to an EPG by
            // this name.
            if (alEPGURLs.get(i).shortName.equalsIgnoreCase(e.shortName)) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.epgNameMustBeUnique"), messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        alEPGURLs.add(e);
        DefaultTableModel dtmEPGURLs = (DefaultTableModel)jtEPGURLs.getModel();
        Object data[] = {e.shortName, e.url, new Boolean(e.jtv), e.fileEncoding, e.dataEncoding, ""};
        dtmEPGURLs.addRow(data);
        dtmEPGURLs.fireTableDataChanged();
    }

    private void removeEPGURL() {
        int selRow = jtEPGURLs.getSelectedRow();
        if (selRow == -1) return;
        // alEPGURLs and the table rows share the same order, so one index removes from both.
        alEPGURLs.remove(selRow);
        DefaultTableModel dtmEPGURLs = (DefaultTableModel)jtEPGURLs.getModel();
        dtmEPGURLs.removeRow(selRow);
        dtmEPGURLs.fireTableDataChanged();
        //settings changed, reload everything
        reloadAllData();
    }

    private void moveSelectedChannelsUp() {
        int selRow = jtResultTable.getSelectedRow();
        // getSelectedRow gives the lowest selected index, so the move is refused when any selected
        // channel is already at the top.
        if (selRow <= 0) return;
        int resultSelRows[] = jtResultTable.getSelectedRows();
        //remove rows from list
        ChannelInfo ci;
        // Walks the selection top-down, which shifts a contiguous block intact. For example, {2,3}
        // becomes 2→1, then 3→2. The indices are rewritten in place so the same channels can be
        // reselected afterwards.
        for (int i = 0; i < resultSelRows.length; i++) {
            selRow = resultSelRows[i];
            ci = alResultChannels.get(selRow);
            alResultChannels.remove(selRow);
            selRow--;
            //add new
            alResultChannels.add(selRow, ci);
            resultSelRows[i] = selRow;
        }
        settings.saveSettings("moved up selected channels");
        saveResultPlaylist(false);
        updateResultTable();
        jtResultTable.clearSelection();
        // Reselects the moved channels at their new indices once the table has been refreshed.
        for (int i = 0; i < resultSelRows.length; i++)
            jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
        jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[0], 0, true)));
    }

    private void moveSelectedChannelsDown() {
        int selRow = jtResultTable.getSelectedRow();
        if (selRow == -1) return;
        int resultSelRows[] = jtResultTable.getSelectedRows();
        // getSelectedRows is ascending, so its last entry is the lowest selected row. Nothing
        // moves if that row is already the table's last.
        if (resultSelRows[resultSelRows.length-1] == jtResultTable.getRowCount()-1) return;
        //remove rows from list
        ChannelInfo ci;
        // Walks the selection bottom-up so each row moves into a slot no other selected row still
        // needs. For example, {4,5} becomes 5→6, then 4→5.
        for (int i = (resultSelRows.length-1); i >= 0; i--) {
            selRow = resultSelRows[i];
            ci = alResultChannels.get(selRow);
            alResultChannels.remove(selRow);
            selRow++;
            //add new
            alResultChannels.add(selRow, ci);
            resultSelRows[i] = selRow;
        }
        settings.saveSettings("moved down selected channels");
        saveResultPlaylist(false);
        updateResultTable();
        jtResultTable.clearSelection();
        for (int i = 0; i < resultSelRows.length; i++)
            jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
        jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[resultSelRows.length-1], 0, true)));
    }

    private boolean checkOnlyOneRowSelectedInResultTable() {
        // Returns true for zero selected rows as well, so callers must still check for an empty
        // selection.
        if (jtResultTable.getSelectedRowCount() > 1) {
            JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.selectOnlyOneChannel"), messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    private void setResultTableTooltip(MouseEvent e) {
        // Assumes every row has the same height. For example, y = 47 with 16-pixel rows gives row
        // 2. Points below the last channel show no tooltip.
        int pntRow = e.getY() / jtResultTable.getRowHeight();
        if (pntRow > (alResultChannels.size()-1)) return;
        String tooltip = "<html><B>" + messages.getString("table.result.tooltip.channel") + ": </B>" + alResultChannels.get(pntRow).name;
        if (alResultChannels.get(pntRow).xbmcName != null)
            tooltip += "<P><B>" + messages.getString("table.result.tooltip.renamed") + ": </B>" + alResultChannels.get(pntRow).xbmcName;
        tooltip += "<P><B>URL: </B>" + alResultChannels.get(pntRow).line2;
        if (alResultChannels.get(pntRow).provider != null)
            tooltip += "<P><B>" + messages.getString("table.result.tooltip.provider") + ": </B>" + alResultChannels.get(pntRow).provider;
        if (alResultChannels.get(pntRow).addDate != null)
            tooltip += "<P><B>" + messages.getString("table.result.tooltip.addDate") + ": </B>" + alResultChannels.get(pntRow).addDate;
        String status = null;
        if (alResultChannels.get(pntRow).lost)
            status = messages.getString("table.result.tooltip.lost");
        if (alResultChannels.get(pntRow).hide) {
            if (status != null)
                status += ", " + messages.getString("table.result.tooltip.hidden");
            else
                status = messages.getString("table.result.tooltip.hidden");
        }
        if (alResultChannels.get(pntRow).noSignal) {
            if (status != null)
                status += ", " + messages.getString("table.result.tooltip.noSignal");
            else
                status = messages.getString("table.result.tooltip.noSignal");
        }
        if (status != null) {
            status = "<P><B>" + messages.getString("table.result.tooltip.status") + ": </B>" + status;
            tooltip += status;
        }
        tooltip += "</html>";
        jtResultTable.setToolTipText(tooltip);
    }

    private void backupSettings() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(messages.getString("messageDialog.selectBackupSettingsFile"));
        jfc.setApproveButtonText("Save");
        FileFilter xmlFilter = new FileNameExtensionFilter("XML", "xml");
        jfc.setFileFilter(xmlFilter);
        int returnVal = jfc.showOpenDialog(jfMainWin);
        if (returnVal == JFileChooser.APPROVE_OPTION) {  
            try {
                String filename = jfc.getSelectedFile().getPath();
                if (filename != null) {
                    // Appends ".xml" unless the name already ends in "xml", in any case. "b.XML":
                    // 5 - 2 = 3, kept. "b": 1 - (-1) = 2, appended. A name like "myxml" is also
                    // kept as is.
                    if ((filename.length() - filename.toUpperCase().lastIndexOf("XML")) != 3)
                        filename += ".xml";
                    Files.copy(Paths.get(appDataDir + "settings.xml"), Paths.get(filename), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.errorSavingSettingsFile"), messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void restoreSettings() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(messages.getString("messageDialog.selectBackupSettingsFile"));
        jfc.setApproveButtonText("Load");
        FileFilter xmlFilter = new FileNameExtensionFilter("XML", "xml");
        jfc.setFileFilter(xmlFilter);
        int returnVal = jfc.showOpenDialog(jfMainWin);
        if (returnVal == JFileChooser.APPROVE_OPTION) {  
            try {
                String filename = jfc.getSelectedFile().getPath();
                if (filename != null)
                    Files.copy(Paths.get(filename), Paths.get(appDataDir + "settings.xml"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.errorLoadingSettingsFile"), messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                return;
            }
        }
        // Also reached when the chooser is cancelled, so settings reload from the current file
        // either way. Only a failed copy skips the reload.
        props = new Properties();
        settings.loadSettings(false, "settings restored");
        // Resets guiMode to its initial value along with everything else reloaded.
        guiMode = 1;
        reloadAllData();
    }

    //checks that each channel's tvg-id and tvg-name still match the same EPG entry, correcting mismatches
    private boolean checkEPGCorrespondance() {
        // Returns false without checking when no EPG data has been loaded.
        if (alResultChannels == null || alEPGChannelInfo == null || alEPGChannelInfo.size() == 0) return false;
        String tvgId = null;
        String tvgName = null;
        boolean foundIdInEPG;
        boolean anyChanges = false;
        for (int i = 0; i < alResultChannels.size(); i++) {
            tvgId = alResultChannels.get(i).tvgId;
            tvgName = alResultChannels.get(i).tvgName;
            // Channels lacking either tvg-id or tvg-name are left untouched.
            if (tvgId == null || tvgName == null) continue;
            foundIdInEPG = false;
            for (int j = 0; j < alEPGChannelInfo.size(); j++) {
                if (tvgId.equals(alEPGChannelInfo.get(j).id)) {
                    foundIdInEPG = true;
                    if (!tvgName.equals(alEPGChannelInfo.get(j).name)) {
                        // Runs when the id exists but now carries another name, and also when the
                        // id vanished from the EPG.
                        findEPGBackCorrespondance(tvgId, tvgName, i);
                        anyChanges = true;
                    }
                    break;
                }
            }
            if (!foundIdInEPG) {
                findEPGBackCorrespondance(tvgId, tvgName, i);
                anyChanges = true;
            }
        }
        // Settings are saved only when at least one channel was corrected.
        if (anyChanges) {
            settings.saveSettings("EPG uncorrespondance eliminated");
        }
        return anyChanges;
    }

    private void findEPGBackCorrespondance(String tvgId, String tvgName, int resultRowNum) {
        System.out.println("Uncorrespondance found for channel: '" + alResultChannels.get(resultRowNum).name + "'");
        System.out.println("Previous tvg-id=\"" + tvgId + "\", tvg-name=\"" + tvgName + "\"");
        boolean foundBack = false;
        for (int k = 0; k < alEPGChannelInfo.size(); k++) {
            // Takes the first EPG entry with the same name. tvgName is kept and only tvgId is
            // replaced.
            if (tvgName.equals(alEPGChannelInfo.get(k).name)) {
                alResultChannels.get(resultRowNum).tvgId = alEPGChannelInfo.get(k).id;
                foundBack = true;
                break;
            }
        }
        // With no entry of that name, both fields are cleared, so later checks skip this channel.
        if (!foundBack) {
            alResultChannels.get(resultRowNum).tvgId = null;
            alResultChannels.get(resultRowNum).tvgName = null;
        }
        System.out.println("Corrected tvg-id=\"" + alResultChannels.get(resultRowNum).tvgId + "\", tvg-name=\"" + alResultChannels.get(resultRowNum).tvgName + "\"");
    }

}
