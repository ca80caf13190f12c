/*
 * Carries two strings and an opcode and, when run, passes them to the suggested-events click
 * listener for opcode 0, or to UserDataStore.b for any other opcode.
 */
package tasks;

import com.facebook.appevents.UserDataStore;
import com.facebook.appevents.suggestedevents.ViewOnClickListener;

public final class StringPairRunnable implements Runnable {
    public final String firstArg;
    public final String secondArg;
    public final int opcode;

    public StringPairRunnable(String firstArg, String secondArg, int opcode) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.opcode = opcode;
    }

    @Override
    public void run() {
        if (this.opcode == 0) {
            ViewOnClickListener.Companion.a(this.firstArg, this.secondArg);
        } else {
            UserDataStore.b(this.firstArg, this.secondArg);
        }
    }
}
