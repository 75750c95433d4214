package unnamed;

public final class DefaultPanel extends DualSlot {
}
