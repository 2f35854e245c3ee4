/*
 * Both bundles are read directly from the classpath and must have the same keys. The provider
 * table headers of a first start must equal the English texts. The user then saves Russian in
 * Properties, the window is disposed, and a second start on the same folder must show the Russian
 * headers and Russian option pane buttons.
 */
package lanbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window takes its texts from the resources/Messages bundle, and after the user saves the
 * language "Русский" in Properties, the next start shows the Russian texts.
 */
class ResourcesTest {

	/**
	 * The keys in the order of the provider table's columns, so the headers must match both the
	 * texts and their order.
	 */
	private static final String[] HEADER_KEYS = { "table.providersURLs.name", "table.providersURLs.url",
			"table.providersURLs.encoding", "table.providersURLs.xspf", "table.providersURLs.epgName",
			"table.providersURLs.status" };

	/**
	 * Not static, so each test gets a fresh folder and the first start finds no saved language.
	 */
	@TempDir
	File dir;

	@Test
	void windowShowsBundleTextsAndRussianAfterSavingTheLanguage() throws Exception {
		// Sets English as the default so the expected first-start texts do not depend on the
		// locale of the machine running the test.
		Locale.setDefault(Locale.ENGLISH);
		ResourceBundle en = bundle("Messages.properties");
		ResourceBundle ru = bundle("Messages_ru.properties");
		// Equal key sets mean every English text has a Russian one.
		assertEquals(en.keySet(), ru.keySet());

		LanbeTo app = TestApp.start(dir);
		assertEquals(texts(en), headers(app));

		// The user opens Properties, picks Russian and presses OK; the program saves the settings.
		SettingsKit.answer(w -> w instanceof PropertiesDialog, w -> {
			// The language combo box is found as the one whose model contains "Русский", not by a
			// field name.
			SettingsKit.find(w, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf("Русский") >= 0)
					.setSelectedItem("Русский");
			SettingsKit.press(w, "OK");
		});
		SettingsKit.click(app, "button.properties");
		// Closes the first window; the second start reads only the settings.xml saved by OK.
		TestApp.run(() -> app.jfMainWin.dispose());

		LanbeTo next = TestApp.start(dir);
		assertEquals(texts(ru), headers(next));
		// The Russian bundle also has to reach UIManager, which supplies the option pane button
		// texts.
		assertEquals(ru.getString("text.yes"), UIManager.get("OptionPane.yesButtonText"));
	}

	private static ResourceBundle bundle(String name) throws Exception {
		// The bundles are read as UTF-8 through a Reader, so Cyrillic texts come out right.
		return new PropertyResourceBundle(new InputStreamReader(
				LanbeTo.class.getResourceAsStream("/resources/" + name), StandardCharsets.UTF_8));
	}

	private static List<String> texts(ResourceBundle b) {
		List<String> l = new ArrayList<>();
		for (String k : HEADER_KEYS) l.add(b.getString(k));
		return l;
	}

	private static List<String> headers(LanbeTo app) throws Exception {
		return TestApp.onEDT(() -> {
			List<String> l = new ArrayList<>();
			for (int i = 0; i < app.jtProvidersURLs.getColumnCount(); i++) l.add(app.jtProvidersURLs.getColumnName(i));
			return l;
		});
	}
}
