/*
 * Listens for layout changes on a view and forwards every change to DivBaseBinder.a. Along with
 * the change it passes seven values captured at bind time: the view, binder, Div2View, id, layout
 * variables holder, binding context and old id.
 */
package com.yandex.div.core.view2.divs;

import android.view.View;

import com.yandex.div.core.view2.BindingContext;
import com.yandex.div.core.view2.Div2View;

public final class h_2 implements View.OnLayoutChangeListener {
    public final Div2View d;
    public final String e;
    public final DivLayoutProviderVariablesHolder f;
    public final BindingContext g;
    public final String h;
    public final DivBaseBinder c;
    public final View b;

    public h_2(View view, DivBaseBinder divBaseBinder, Div2View div2View, String id, DivLayoutProviderVariablesHolder layoutVariablesHolder, BindingContext bindingContext, String oldId) {
        this.c = divBaseBinder;
        this.d = div2View;
        this.e = id;
        this.f = layoutVariablesHolder;
        this.g = bindingContext;
        this.h = oldId;
        this.b = view;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        View view2 = view;
        // The eight ints are Android's new left, top, right and bottom, followed by the old ones,
        // in that order; a view widening from 100 to 120 with left at 0 arrives with right 120 and
        // old right 100.
        DivBaseBinder.a(this.b, this.c, this.d, this.e, this.f, this.g, this.h, view2, i, i2, i3, i4, i5, i6, i7, i8);
    }
}
