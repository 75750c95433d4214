/*
 * Message panel that also paints the contact's larger picture in its top right corner, once the
 * chat screen has avatars switched on and holds an image. paintBackground draws it beneath the
 * items while the input field is inactive. paint draws it over them when the input field is active
 * or this panel is not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class AvatarOverlay extends ItemListPanel {
	private ChatScreen chat;

	AvatarOverlay(ChatScreen screen, Component parent, ScreenPart placement) {
		super(parent, placement);
		chat = screen;
	}

	protected final void paintBackground(Graphics g) {
		super.paintBackground(g);
		if (ChatScreen.isAvatarVisible(chat) && chat.incomingImage != null && !ChatScreen.getInputField(chat).isActive()) {
			drawAvatar(g);
		}
	}

	protected final void paint(Graphics g, boolean parentFocused) {
		super.paint(g, parentFocused);
		if (ChatScreen.isAvatarVisible(chat) && chat.incomingImage != null && (ChatScreen.getInputField(chat).isActive() || !isActive())) {
			drawAvatar(g);
		}
	}

	// draws the contact's avatar framed in the top right corner
	private void drawAvatar(Graphics g) {
		int imageHeight = chat.incomingImage.getHeight();
		int imageWidth = chat.incomingImage.getWidth();
		// The frame is 8 pixels wider and taller than the image, and the image is inset 4 pixels.
		// For a 64-pixel image in a panel at x 0 and 240 wide, the frame starts at 168 and the
		// image at 172.
		Screen.drawFrame(g, x + width - imageWidth - 8, y, imageWidth + 8, imageHeight + 8);
		g.drawImage(chat.incomingImage, x + width - imageWidth - 4, y + 4, Graphics.TOP | Graphics.LEFT);
	}
}
