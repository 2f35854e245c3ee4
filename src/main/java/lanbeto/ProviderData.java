/*
 * Plain holder for one playlist provider's name, URL, encoding, format code and EPG name.
 */
package lanbeto;

public class ProviderData {
	
	public static final int TYPE_M3U = 1;
	public static final int TYPE_XSPF = 2;
	
	String name = null;
	String url = null;
	String encoding = null;
	int format = TYPE_M3U;
	String epgName = null;
	
	public ProviderData(){
	}
}
