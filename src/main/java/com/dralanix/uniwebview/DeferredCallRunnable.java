/*
 * Wraps a script string and a completion callback so a static call can run later as a Runnable:
 * kind 0 goes to EvalHelper.evaluate, and any other kind passes both fields to ImageLoader.a.
 */
package com.dralanix.uniwebview;

import com.vungle.ads.internal.util.ImageLoader;

import kotlin.jvm.functions.Function1;

public final class DeferredCallRunnable implements Runnable {
    public final String $js;
    public final Function1 $completionHandler;
    public final int kind;

    public DeferredCallRunnable(String str, int i, Function1 function1) {
        kind = i;
        this.$js = str;
        this.$completionHandler = function1;
    }

    @Override 
    public final void run() {
        // Kind is fixed at construction, so each instance always takes the same branch.
        switch (this.kind) {
            case 0:
                EvalHelper.evaluate(this.$js, this.$completionHandler);
                return;
            default:
                ImageLoader.a(this.$js, this.$completionHandler);
                return;
        }
    }
}
