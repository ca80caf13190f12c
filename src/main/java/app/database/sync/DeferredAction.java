/*
 * Defers one of three sync-tree actions until call(), chosen by classId: stop listening on a
 * QuerySpec; start listening on a path and apply a server acknowledgement through
 * SyncTree.applyOperation; or look up a QueryKey's spec, start listening on it and apply an
 * acknowledgement to that query alone. The type of argument must match the chosen action, or the
 * cast fails.
 */
package app.database.sync;

import com.google.firebase.database.core.Path;
import com.google.firebase.database.core.view.QuerySpec;
import operation.AckOperation;
import operation.OperationSourceInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DeferredAction implements Callable {
    public final int classId;
    public final SyncTree syncTree;
    public final Object argument;

    public DeferredAction(SyncTree syncTree, Object argument, int i) {
        this.classId = i;
        this.syncTree = syncTree;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        List list;
        switch (this.classId) {
            case 0:
                this.syncTree.serverCache.stopListening((QuerySpec) this.argument);
                return null;
            case 1: {
                SyncTree this_2 = this.syncTree;
                Path path = (Path) this.argument;
                this_2.serverCache.startListening(QuerySpec.a(path));
                return SyncTree.applyOperation(this_2, new AckOperation(OperationSourceInfo.SERVER, path));
            }
            default: {
                SyncTree this_3 = this.syncTree;
                // An unknown key returns an empty list without listening, so nothing reaches the
                // server cache or the views.
                QuerySpec spec = (QuerySpec) this_3.specsByKey.get((QueryKey) this.argument);
                if (spec != null) {
                    this_3.serverCache.startListening(spec);
                    list = SyncTree.applyOperationToQuery(this_3, spec, new AckOperation(new OperationSourceInfo(2, spec.b, true), Path.e));
                } else {
                    list = Collections.EMPTY_LIST;
                }
                return list;
            }
        }
    }
}
