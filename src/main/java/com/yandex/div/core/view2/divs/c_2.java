/*
 * Long-click listener that passes its captured expression, binding context, action binder, target
 * view and list, plus the view Android reports, to DivActionBinder.h.
 */
package com.yandex.div.core.view2.divs;

import android.view.View;

import com.yandex.div.core.view2.BindingContext;
import com.yandex.div.json.expressions.Expression;

import java.util.List;

public final class c_2 implements View.OnLongClickListener {
    public final View e;
    public final List f;
    public final Expression b;
    public final BindingContext c;
    public final DivActionBinder d;

    public c_2(View view, Expression expression, BindingContext bindingContext, DivActionBinder divActionBinder, List list) {
        this.b = expression;
        this.c = bindingContext;
        this.d = divActionBinder;
        this.e = view;
        this.f = list;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Android treats a true result as the long click being consumed, so the value returned
        // here decides whether other handling follows.
        return DivActionBinder.h(this.b, this.c, this.d, this.e, this.f, view);
    }
}
