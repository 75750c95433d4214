/*
 * Builds a settings form from the values in Main.settings, lets the user edit them, and writes
 * them back when the save command is chosen. The constructor loads stored values into the controls
 * and snapshots the connection type, language and avatar choice. apply compares against these
 * snapshots to decide whether to disconnect, download a language pack or update avatars. show
 * remembers the screen that was open so both commands can return to it.
 */
package unnamed;

import shm.mobile.shMessenger.Main;

public final class SettingsScreen extends ItemListPanel implements CommandListener2, IndexListener {

	private final MenuItem saveCommand = new MenuItem(this, LabelStore.get("settingsSet"));

	private final MenuItem cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));

	/**
	 * Values as last saved, used by apply to detect changes.
	 */
	private int connType;

	private int language;

	private boolean avatarsEnabled;

	private DropDownList connTypeChoice;

	private DropDownList languageChoice;

	private Checkbox vibrationItem;

	private Checkbox soundItem;

	private Checkbox backlightItem;

	private Checkbox imAvatarsItem;

	private TextField proxyHostField;

	private TextField proxyPortField;

	private TextLabel themeItem;

	private ScreenItem previousScreen;

	public SettingsScreen(Screen owner) {
		super(owner, new ListLayout());

		setTitle(LabelStore.get("settingsTitle"));
		setCommandListener(this);
		addCommand(saveCommand);
		setDefaultCommand(cancelCommand);

		vibrationItem = new Checkbox(this, LabelStore.get("settingsVibration"));
		soundItem = new Checkbox(this, LabelStore.get("settingsSound"));
		backlightItem = new Checkbox(this, LabelStore.get("settingsBacklight"));
		imAvatarsItem = new Checkbox(this, LabelStore.get("settingsImAvatars"));

		// The theme action exists only when file connections are supported, and is added to the
		// form under the same check.
		if (Main.fileConnectionSupported) {
			themeItem = new ConfirmAction(this, this, LabelStore.get("settingsSetTheme"));
		}
		connTypeChoice = new DropDownList(this, LabelStore.get("settingsConnType"));
		connTypeChoice.append(LabelStore.get("settingsConnDirect"));
		connTypeChoice.append(LabelStore.get("settingsConnHTTP"));
		connTypeChoice.append(LabelStore.get("settingsConnHTTPS"));
		connTypeChoice.setListener(this);
		// The proxy fields are created here but added to the form only while the third connection
		// option is chosen.
		proxyHostField = new TextField(this, LabelStore.get("settingsProxyHost"));
		proxyPortField = new TextField(this, LabelStore.get("settingsProxyPort"));

		languageChoice = new DropDownList(this, LabelStore.get("settingsLanguage"));
		languageChoice.append(LabelStore.get("settingsLangEN"));
		languageChoice.append(LabelStore.get("settingsLangRO"));
		addItem(languageChoice);

		addItem(soundItem);
		addItem(vibrationItem);
		addItem(backlightItem);
		addItem(imAvatarsItem);
		if (Main.fileConnectionSupported) {
			addItem(themeItem);
		}
		addItem(connTypeChoice);

		// When no avatar setting is stored, avatars default to on for screens wider than 175 px.
		if (Main.settings.get("imAvatars") == null) {
			Main.settings.put("imAvatars", Screen.getInstance()
					.getScreenWidth() > 175 ? "true" : "false");
		}

		// These keys must already be present in Main.settings, or equals is called on null.
		vibrationItem.setChecked(Main.settings.get("vibration").equals("true"));
		soundItem.setChecked(Main.settings.get("sound").equals("true"));
		backlightItem.setChecked(Main.settings.get("backlight").equals("true"));
		imAvatarsItem.setChecked(Main.settings.get("imAvatars").equals("true"));

		if (Main.settings.get("connType") != null) {
			int index = Integer.parseInt(Main.settings.get("connType").toString());
			connTypeChoice.setSelectedIndex(index);
			updateProxyFields(index);
		}

		String lang;
		if ((lang = (String) Main.settings.get("lang")) != null) {
			// The language is stored as a digit string, so its first character minus '0' is the
			// index: "1" selects the second entry.
			languageChoice.setSelectedIndex(lang.charAt(0) - '0');
		}

		if (Main.settings.containsKey("proxyHost")) {
			proxyHostField.replaceText(Main.settings.get("proxyHost").toString());
		}
		if (Main.settings.containsKey("proxyPort")) {
			proxyPortField.replaceText(Main.settings.get("proxyPort").toString());
		}

		// Snapshots are taken after the stored values are applied, so untouched controls count as
		// unchanged in apply.
		connType = connTypeChoice.getSelectedIndex();
		language = languageChoice.getSelectedIndex();
		avatarsEnabled = imAvatarsItem.isChecked();
	}

	private boolean apply() {
		// Checkbox values are stored as "true" or "false" strings and stay saved even when apply
		// later returns false.
		Main.settings.put("vibration", vibrationItem.isChecked() + "");
		Main.settings.put("sound", soundItem.isChecked() + "");
		Main.settings.put("backlight", backlightItem.isChecked() + "");
		Main.settings.put("imAvatars", imAvatarsItem.isChecked() + "");

		// Changing the connection type while connected needs confirmation: answer 0 disconnects,
		// any other answer restores the old type and keeps the screen open.
		if (Main.isConnected() && connTypeChoice.getSelectedIndex() != connType) {
			if (MainController.ask(LabelStore.get("settingsMsgConnTypeConfirm")) == 0) {
				Main.instance.disconnect();
			} else {
				connTypeChoice.setSelectedIndex(connType);
				updateProxyFields(connType);
				return false;
			}
		}
		if (language != languageChoice.getSelectedIndex()) {
			Screen.logMessage(LabelStore.get("settingsMsgGetLang"));
			int index = languageChoice.getSelectedIndex();
			try {
				// On a download failure the old language is selected again and an error is shown;
				// either way the snapshot is then taken from the control.
				Main.downloadLanguagePack(index);
				language = languageChoice.getSelectedIndex();
				Main.settings.put("lang", language + "");
				Screen.clearLog();
				MainController.openInfo(LabelStore.get("settingsMsgApplyLang"));
			} catch (Exception e) {
				languageChoice.setSelectedIndex(language);
				Screen.clearLog();
				MainController.showError(LabelStore.get("settingsErrLang"));
			}
			language = languageChoice.getSelectedIndex();
		}

		connType = connTypeChoice.getSelectedIndex();
		Main.instance.setConnectionType(connType);
		Main.settings.put("proxyHost", proxyHostField.getText() + "");
		Main.settings.put("proxyPort", proxyPortField.getText() + "");

		// Avatars are updated live only when connected and the setting changed.
		if (Main.isConnected() && imAvatarsItem.isChecked() != avatarsEnabled) {
			MainController.updateAvatars(imAvatarsItem.isChecked());
		}
		avatarsEnabled = imAvatarsItem.isChecked();
		return true;
	}

	public final void onCommand(MenuItem item) {
		if (item.equals(cancelCommand)) {
			ScreenItem.display.showScreen(previousScreen);
		} else if (item.equals(saveCommand)) {
			// The screen stays open when apply returns false.
			if (apply()) {
				ScreenItem.display.showScreen(previousScreen);
			}
		}
	}

	private void updateProxyFields(int index) {
		// Index 2 shows both proxy fields; the visibility checks keep them from being added or
		// removed twice.
		if (index == 2) {
			if (!proxyHostField.isVisible()) {
				addItem(proxyHostField);
			}
			if (!proxyPortField.isVisible()) {
				addItem(proxyPortField);
			}
		} else {
			if (proxyPortField.isVisible()) {
				removeItem(proxyPortField);
			}
			if (proxyHostField.isVisible()) {
				removeItem(proxyHostField);
			}
		}
	}
	
	public final void show() {
		// Remembers the screen to return to on cancel or save.
		previousScreen = ScreenItem.display.getCurrentScreen();
		ScreenItem.display.showScreen(this);
	}

	public final void onIndexChosen(int index) {
		// Called through the listener hook set on connTypeChoice, to show or hide the proxy
		// fields.
		updateProxyFields(index);
	}

}
