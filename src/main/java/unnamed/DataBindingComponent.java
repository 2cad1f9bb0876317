package unnamed;

/**
 * The app's data binding component: the binding adapters that generated bindings get (none here).
 */
public interface DataBindingComponent {
}
