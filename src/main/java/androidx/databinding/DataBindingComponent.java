package androidx.databinding;

/** The binding component the data-binding classes are handed; this app has no binding adapters that need one. */
public interface DataBindingComponent {
}
