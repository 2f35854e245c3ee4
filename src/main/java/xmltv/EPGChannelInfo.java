/*
 * Holds one guide channel's prefixed id, display name, source tag and programmes; channels count
 * as equal when their ids match.
 */
package xmltv;

import java.util.ArrayList;

public class EPGChannelInfo {
	public String id = null;

	public String name = null;

	public String source = null;

	public ArrayList<EPGProgramme> alProgrammes = new ArrayList<EPGProgramme>();

	public boolean equals(EPGChannelInfo epgChannelInfo) {
		return id == null ? epgChannelInfo.id == null : id.equals(epgChannelInfo.id);
	}
}
