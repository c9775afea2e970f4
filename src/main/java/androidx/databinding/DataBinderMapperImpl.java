package androidx.databinding;

/**
 * The application's mapper that DataBindingUtil loads (generated style): the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.allevan.android.goevent.DataBinderMapperImpl());
  }
}
