/*
 * Connects MaterialsMgrFragment to its layout. bind returns a Binding that looks up the recycler
 * view and empty view by id into the fragment's fields, and sets a debounced click listener on the
 * home view that calls onCloseBtnClick. unbind reverses each step, clearing the fields and the
 * listener.
 */
package com.tencent.funcam.module.camera;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.tencent.huquw.R;

public class MaterialsMgrFragment$$ViewBinder<T extends com.tencent.funcam.module.camera.MaterialsMgrFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends com.tencent.funcam.module.camera.MaterialsMgrFragment> implements Unbinder {
    protected T target;

    private View homeButton;

    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
      target.mEmptyView = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
      homeButton = finder.findRequiredView(source, R.id.home, "method 'onCloseBtnClick'");
      homeButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        public void doClick(View view) {
          target.onCloseBtnClick();
        }
      });
    }

    @Override public void unbind() {
      // A null target means unbind already ran, so a second call does nothing.
      if (target == null) {
        return;
      }
      target.mRecyclerView = null;
      target.mEmptyView = null;
      homeButton.setOnClickListener(null);
      homeButton = null;
      target = null;
    }
  }
}
