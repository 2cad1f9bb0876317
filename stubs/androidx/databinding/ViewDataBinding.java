// Stand-in for the data binding runtime's androidx.databinding.ViewDataBinding (not served): the base of
// generated bindings (the app has none).
package androidx.databinding;

public abstract class ViewDataBinding {
}
