package unnamed;

import javax.microedition.lcdui.Image;

/*
 * An inline image of a RichTextBox.
 */
final class ImageSlot {

    /**
     * This image is drawn inline, at frameWidth along its line and with its top at frameHeight.
     */
    Image icon;
    // offset in the line
    int frameWidth;
    // top of the line
    int frameHeight;

    ImageSlot(RichTextBox editor) {
    }
}
