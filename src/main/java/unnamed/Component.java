/*
 * Base for containers: paints a themed background and gives empty layout, paint and child-paint
 * hooks that subclasses override as needed. Its own state is an image slot and a scroll-bar flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Component extends ScreenItem {

    protected Image image = null;
    protected boolean scrollBarVisible = true;

    Component() {
    }

    protected Component(Component parent) {
        super(parent);
    }

    protected void paintBackground(Graphics g) {
        // When the theme has a panel image it is centred on the component; without one, a flat
        // fill in the shadow colour covers the bounds.
        if (Theme.imgPanelBackground != null) {
            g.drawImage(Theme.imgPanelBackground, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(Theme.colorShadow);
            g.fillRect(x, y, width, height);
        }
    }

    protected void onLayout() {
    }

    protected void paint(Graphics g, boolean clear) {
    }

    protected void layout(int width, int height) {
    }

    protected void paintChild(final Graphics g, ScreenItem item) {
    }

    public final void setEnabled(boolean enabled, boolean active) {
        scrollBarVisible = enabled;
    }
}
