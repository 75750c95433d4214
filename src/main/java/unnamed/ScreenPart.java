package unnamed;

/*
 * Places the items of an ItemListPanel.
 */
public abstract class ScreenPart {

    protected ItemListPanel screen;

    /**
     * This is the panel whose items this part places.
     */
    protected abstract void setScreen(ItemListPanel screen);

    // sizes the panel and its items
    public abstract void layout(int width, int height);

    // recomputes the height of the contents
    public abstract void update();

    // places the items top to bottom from (x, y)
    public abstract void placeItems(int x, int y);
}
