/*
 * Binds RegistActivity's six EditText fields to their views by id, and clears them again. bind
 * asks the finder for each required view in source, passing a field description for its error,
 * then casts the view to the field's type. unbind sets the same six fields to null so the activity
 * no longer holds those views.
 */
package com.valralix.live.actvity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.valralix.live.R;

public class RegistActivity$$ViewBinder<T extends com.valralix.live.actvity.RegistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.mima, "field 'mima'");
    target.mima = finder.castView(view, R.id.mima, "field 'mima'");
    view = finder.findRequiredView(source, R.id.mima1, "field 'mima1'");
    target.mima1 = finder.castView(view, R.id.mima1, "field 'mima1'");
    view = finder.findRequiredView(source, R.id.jianjie, "field 'jianjie'");
    target.jianjie = finder.castView(view, R.id.jianjie, "field 'jianjie'");
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    view = finder.findRequiredView(source, R.id.sex, "field 'sex'");
    target.sex = finder.castView(view, R.id.sex, "field 'sex'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.mima = null;
    target.mima1 = null;
    target.jianjie = null;
    target.age = null;
    target.sex = null;
  }
}
