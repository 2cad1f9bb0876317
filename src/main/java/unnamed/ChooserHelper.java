package unnamed;

/** The marker type of the constructor that MultiImageChooserActivity's ImageGridAdapter opens to it; callers pass null. */
public final class ChooserHelper {
    private ChooserHelper() {
    }
}
