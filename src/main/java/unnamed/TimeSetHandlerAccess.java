package unnamed;

/**
 * The marker type of the constructors that DatePickerPlugin's pieces (TimeSetHandler, DateSetListener) open to it;
 * callers pass null.
 */
public final class TimeSetHandlerAccess {
    private TimeSetHandlerAccess() {
    }
}
