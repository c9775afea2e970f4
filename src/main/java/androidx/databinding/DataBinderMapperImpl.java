package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads: it merges the app's mapper, as the data binding compiler
 * would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.allevan.android.goevent.DataBinderMapperImpl());
  }
}
