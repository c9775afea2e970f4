package com.allevan.android.goevent;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.databinding.QrDisplayLayoutBindingImpl;
import com.allevan.android.goevent.databinding.TicketsViewpagerBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * The app's binding classes by layout id, as the data binding compiler would list them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.tickets_viewpager) {
      return new TicketsViewpagerBindingImpl(component, view);
    }
    if (layoutId == R.layout.qr_display_layout) {
      return new QrDisplayLayoutBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
