/*
 * Click listener that forwards the same five captured values and the clicked view to
 * DivActionBinder.c.
 */
package com.yandex.div.core.view2.divs;

import android.view.View;

import com.yandex.div.core.view2.BindingContext;
import com.yandex.div.json.expressions.Expression;

import java.util.List;

public final class e_2 implements View.OnClickListener {
    public final View e;
    public final List f;
    public final Expression b;
    public final BindingContext c;
    public final DivActionBinder d;

    public e_2(View view, Expression expression, BindingContext bindingContext, DivActionBinder divActionBinder, List list) {
        this.b = expression;
        this.c = bindingContext;
        this.d = divActionBinder;
        this.e = view;
        this.f = list;
    }

    @Override
    public final void onClick(View view) {
        // Two views reach the call, the one captured at construction and the one Android passes to
        // onClick, and they need not be the same object.
        DivActionBinder.c(this.b, this.c, this.d, this.e, this.f, view);
    }
}
