package androidx.databinding;

/**
 * The bindings' component, as the data binding compiler would generate it: the app's binding
 * adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
