package com.tencent.funcam.module.camera;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c;

import com.tencent.huquw.R;

/**
 * Binds mRecyclerView to R.id.recyclerView and mEmptyView to R.id.empty_view. Clicks on R.id.home
 * are routed to onCloseBtnClick.
 */
public class MaterialsMgrFragment$$ViewBinder<T extends com.tencent.funcam.module.camera.MaterialsMgrFragment> implements c<T> {
  @Override public Unbinder a(b_2 finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends com.tencent.funcam.module.camera.MaterialsMgrFragment> implements Unbinder {
    protected T target;

    private View homeButton;

    protected Binding(final T target, b_2 finder, Object source) {
      this.target = target;

      target.mRecyclerView = finder.a(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
      target.mEmptyView = finder.a(source, R.id.empty_view, "field 'mEmptyView'");
      homeButton = finder.a(source, R.id.home, "method 'onCloseBtnClick'");
      homeButton.setOnClickListener(new butterknife.a.a_2() {
        public void a(View view) {
          target.onCloseBtnClick();
        }
      });
    }
  }
}
