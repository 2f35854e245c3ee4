package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import lanbeto.LanbeTo;

/**
 * Background thread that downloads the queued files (channel logos) to their target paths.
 * When it is done it clears lanbeTo.filesDownloader on the EDT, because a finished thread
 * cannot be started again by the next reload, and refreshes the logos data if anything was
 * downloaded.
 */
public class FilesDownloader extends Thread {

	/**
	 * Used only from the EDT task in run(), which clears its filesDownloader field and refreshes
	 * its logos data.
	 */
	private LanbeTo lanbeTo = null;
	
	// Each entry is {fileName, absoluteTargetPath, url}
	private ArrayList<String[]> alDownloads = new ArrayList<String[]>();
	
	private boolean downloaded = false;
	private boolean finished = false;
	
	public FilesDownloader(LanbeTo lanbeTo) {
		this.lanbeTo = lanbeTo;
	}
	
	/**
	 * Queues a file for download
	 * @param d {file name, absolute target path, URL}
	 */
	public void addDownload(String[] d) {
		alDownloads.add(d);
	}
	
	/**
	 * @return true if at least one file is queued and the downloader is not started yet, so that
	 * a reload running while it downloads does not start it again
	 */
	public boolean isHasDownloads() {
		return alDownloads.size() > 0 && getState() == State.NEW;
	}
	
	@Override
	public void run() {
		for (String[] d : alDownloads) {
			// d[1] is the absolute target path and d[2] the URL; d[0] is used only in the log
			// line.
			File targetFile = new File(d[1]);
			// A file may have been queued twice or saved meanwhile.
			if (targetFile.exists()) {
				continue;
			}
			try {
				saveURL(targetFile, d[2]);
				// Set only after a successful save, so a run where every download failed clears
				// the field without a logo refresh.
				downloaded = true;
				System.out.println("File downloaded: " + d[0]);
			} catch (IOException e) {
				System.err.println("Can't download file " + d[2] + ": " + e);
			}
		}
		
		// invokeAndWait: the thread is still alive while the EDT clears the field, so no reload
		// can add downloads to this finished instance in between. With new files, this waits
		// until a reload running meanwhile is over, since refreshLogosDataIfNotBusy does nothing
		// while the program is busy.
		while (!finished) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						// Returning without setting finished makes the loop sleep and ask again,
						// so the field stays set while the program is busy.
						if (downloaded && lanbeTo.isBusy()) {
							return;
						}
						lanbeTo.filesDownloader = null;
						if (downloaded) {
							lanbeTo.refreshLogosDataIfNotBusy();
						}
						finished = true;
					}
				});
				if (!finished) {
					// Polls the EDT every 200 ms until the program is no longer busy.
					Thread.sleep(200);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Downloads the URL into the file. A partly written file is removed on failure, so that no
	 * broken logo is left in the logos folder.
	 */
	private void saveURL(File targetFile, String url) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openStream();
			// Created only after the URL opened, so when the URL cannot be opened no file is
			// created and the later delete finds nothing.
			out = new FileOutputStream(targetFile);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// Closed before the delete, since some systems cannot delete an open file; nulled so
			// that finally does not close it a second time.
			if (out != null) {
				out.close();
				out = null;
			}
			targetFile.delete();
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
}
