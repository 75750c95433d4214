/*
 * Text label that, when selected, shows the status detail of the StatusForm given at construction.
 */
package unnamed;

final class BackAction extends TextLabel {

    private StatusForm owner;

    BackAction(StatusForm statusForm, Component parent, String text) {
        super(parent, text);
        owner = statusForm;
    }

    protected final void onSelect() {
        StatusForm.showStatusDetail(owner);
    }
}
