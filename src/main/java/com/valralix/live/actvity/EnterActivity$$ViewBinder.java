/*
 * Wires EnterActivity's URL edit box and enter button to its fields. bind finds each view as
 * required in the source, casts it onto the target, and gives the button a click listener that
 * calls target.onClick(). unbind clears both fields so the activity no longer holds the views.
 */
package com.valralix.live.actvity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valralix.live.R;

public class EnterActivity$$ViewBinder<T extends com.valralix.live.actvity.EnterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_url_edit, "field 'liveUrlEdit'");
    target.liveUrlEdit = finder.castView(view, R.id.live_url_edit, "field 'liveUrlEdit'");
    view = finder.findRequiredView(source, R.id.enter_live_btn, "field 'enterLiveBtn' and method 'onClick'");
    target.enterLiveBtn = finder.castView(view, R.id.enter_live_btn, "field 'enterLiveBtn'");
    // DebouncingOnClickListener drops a click that comes too soon after the one before, so a quick
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.liveUrlEdit = null;
    target.enterLiveBtn = null;
  }
}
