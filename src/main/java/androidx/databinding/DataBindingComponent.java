package androidx.databinding;

/**
 * The app's binding component (generated style): it has no instance binding adapters, so no getters.
 */
public interface DataBindingComponent {
}
