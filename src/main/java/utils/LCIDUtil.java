/*
 * Turns a numeric locale identifier into a language tag by looking it up in one fixed table. The
 * table is filled once when the class loads and is only read after that, and an identifier the
 * table lacks gives null.
 */
package utils;

import java.util.HashMap;

/**
 * Windows locale identifiers (LCID) of audio tracks to language tags
 */
public class LCIDUtil {

	/**
	 * Keys are Integer objects, and the int passed to getTagByLCID is autoboxed, so
	 * getTagByLCID(0x0409) finds the entry put as 0x0409 and returns "en-US".
	 */
	private static HashMap<Integer, String> hmTags = new HashMap<Integer, String>();
	
	static {
		hmTags.put(0x0401, "ar-SA");
		hmTags.put(0x0402, "bg-BG");
		hmTags.put(0x0403, "ca-ES");
		hmTags.put(0x0404, "zh-TW");
		hmTags.put(0x0405, "cs-CZ");
		hmTags.put(0x0406, "da-DK");
		hmTags.put(0x0407, "de-DE");
		hmTags.put(0x0408, "el-GR");
		hmTags.put(0x0409, "en-US");
		hmTags.put(0x040B, "fi-FI");
		hmTags.put(0x040C, "fr-FR");
		hmTags.put(0x040D, "he-IL");
		hmTags.put(0x040E, "hu-HU");
		hmTags.put(0x0410, "it-IT");
		hmTags.put(0x0411, "ja-JP");
		hmTags.put(0x0412, "ko-KR");
		hmTags.put(0x0413, "nl-NL");
		hmTags.put(0x0414, "nb-NO");
		hmTags.put(0x0415, "pl-PL");
		hmTags.put(0x0416, "pt-BR");
		hmTags.put(0x0418, "ro-RO");
		hmTags.put(0x0419, "ru-RU");
		hmTags.put(0x041A, "hr-HR");
		hmTags.put(0x041B, "sk-SK");
		hmTags.put(0x041D, "sv-SE");
		hmTags.put(0x041E, "th-TH");
		hmTags.put(0x041F, "tr-TR");
		hmTags.put(0x0422, "uk-UA");
		hmTags.put(0x0423, "be-BY");
		hmTags.put(0x0424, "sl-SI");
		hmTags.put(0x0425, "et-EE");
		hmTags.put(0x0426, "lv-LV");
		hmTags.put(0x0427, "lt-LT");
		hmTags.put(0x0429, "fa-IR");
		hmTags.put(0x042A, "vi-VN");
		hmTags.put(0x042B, "hy-AM");
		hmTags.put(0x042C, "az-Latn-AZ");
		hmTags.put(0x0437, "ka-GE");
		hmTags.put(0x043F, "kk-KZ");
		hmTags.put(0x0443, "uz-Latn-UZ");
		hmTags.put(0x0804, "zh-CN");
		hmTags.put(0x0807, "de-CH");
		hmTags.put(0x0809, "en-GB");
		hmTags.put(0x080A, "es-MX");
		hmTags.put(0x0816, "pt-PT");
		hmTags.put(0x0C0A, "es-ES");
		// The two Serbian entries differ only in script, so their tags keep the script subtag to
		// tell them apart.
		hmTags.put(0x0C1A, "sr-Cyrl-CS");
		hmTags.put(0x081A, "sr-Latn-CS");
	}
	
	/**
	 * Returns the language tag for a Windows LCID
	 * @param lcid locale identifier
	 * @return language tag (e.g. "en-US") or null when unknown
	 */
	public static String getTagByLCID(int lcid) {
		// Any identifier not put in the static block, such as 0 or a negative value, yields null,
		// and callers must handle that case.
		return hmTags.get(lcid);
	}
	
}
