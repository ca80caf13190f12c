/*
 * Defers a server update for one tagged query until call(): classId 0 applies a merge, and every
 * other id applies an overwrite. Both branches first resolve queryTag through specsByKey, write
 * the data into serverCache, and then push the same change through SyncTree.applyOperationToQuery
 * for that spec only. An unknown tag yields an empty list and no cache write.
 */
package app.database.sync;

import com.google.firebase.database.core.Path;
import com.google.firebase.database.core.view.QuerySpec;
import com.google.firebase.database.snapshot.Node;
import operation.MergeOperation;
import operation.OperationSourceInfo;
import operation.OverwriteOperation;
import persistence.SyncPointListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class DeferredQueryOperation implements Callable {
    public final int classId;
    public final SyncTree syncTree;
    public final QueryKey queryTag;
    public final Path path;
    /**
     * Holds a HashMap of changes for classId 0 and a Node snapshot otherwise; a mismatched type
     * fails the cast in call().
     */
    public final Object data;

    public DeferredQueryOperation(SyncTree syncTree, QueryKey key, Path path, Object data, int i) {
        this.classId = i;
        this.syncTree = syncTree;
        this.queryTag = key;
        this.path = path;
        this.data = data;
    }

    @Override
    public final Object call() {
        switch (this.classId) {
            case 0: {
                List list;
                SyncTree this_ = this.syncTree;
                QueryKey key = this.queryTag;
                QuerySpec spec = (QuerySpec) this_.specsByKey.get(key);
                if (spec != null) {
                    Path other = this.path;
                    Path affectedPath = Path.k(spec.a, other);
                    CompoundWrite merge = CompoundWrite.fromMap((HashMap) this.data);
                    // The server cache is merged at this.path, while the view operation uses the
                    // Path.k result of the query path and this.path.
                    this_.serverCache.mergeServerCache(other, merge);
                    list = SyncTree.applyOperationToQuery(this_, spec, new MergeOperation(new OperationSourceInfo(2, spec.b, true), affectedPath, merge));
                } else {
                    list = Collections.EMPTY_LIST;
                }
                return list;
            }
            default: {
                List list;
                SyncTree this_ = this.syncTree;
                QuerySpec spec = (QuerySpec) this_.specsByKey.get(this.queryTag);
                if (spec != null) {
                    Path queryPath = spec.a;
                    Path other = this.path;
                    Path affectedPath = Path.k(queryPath, other);
                    // When affectedPath is empty the spec itself is overwritten; otherwise the
                    // snapshot is stored under QuerySpec.a of this.path.
                    QuerySpec target = affectedPath.isEmpty() ? spec : QuerySpec.a(other);
                    SyncPointListener listener = this_.serverCache;
                    Node snapshot = (Node) this.data;
                    listener.overwriteServerCache(target, snapshot);
                    list = SyncTree.applyOperationToQuery(this_, spec, new OverwriteOperation(new OperationSourceInfo(2, spec.b, true), affectedPath, snapshot));
                } else {
                    list = Collections.EMPTY_LIST;
                }
                return list;
            }
        }
    }
}
