/*
 * Holds query views in viewsByQuery and routes sync operations into them. applyOperationToView
 * runs the processor, stores the new view state, turns collected child changes into events and
 * reports added or removed child keys to serverCache. The lookup methods split views by
 * querySpec.b.h() and search their complete server snapshots. getOrCreateView builds a fresh view
 * from the write cache when none is registered.
 */
package app.database.sync;

import app.core.CommandCompleteListener;
import app.dispatch.ChildChangeAccumulator;
import base.OperationSource;
import com.google.firebase.database.core.Path;
import com.google.firebase.database.core.view.QueryParams;
import com.google.firebase.database.core.view.QuerySpec;
import com.google.firebase.database.snapshot.IndexedNode;
import com.google.firebase.database.snapshot.Node;
import enums.OperationTypeMapper;
import filter.ViewReducer;
import index.IndexComparator;
import operation.MergeOperation;
import operation.OperationSourceInfo;
import operation.OverwriteOperation;
import operation.UserWriteAckOperation;
import persistence.SyncPointListener;
import snapshot.ChildKey;
import snapshot.EmptyNode;
import snapshot.NamedNode;
import utilities.Assert;
import utilities.ChildrenMap;
import view.CacheNode;
import view.QueryView;
import view.ViewChange;
import view.ViewProcessor;
import view.WriteTreeCompleteChildSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ViewManager {
    /**
     * Keyed by the query-parameter object (query.b or an operation's queryParams); as a HashMap
     * its iteration order is unspecified.
     */
    public final HashMap viewsByQuery = new HashMap<>();
    public final SyncPointListener serverCache;

    public ViewManager(SyncPointListener serverCache) {
        this.serverCache = serverCache;
    }

    /**
     * A source with queryParams targets exactly one view and asserts that it exists. Without them
     * the operation runs on every view, and their event lists are concatenated in map order.
     */
    public final ArrayList applyOperation(OperationSource source, io.sentry.internal.debugmeta.c_2 writesCache, Node completeCache) {
        QueryParams queryParams = ((OperationSourceInfo) source.source).queryParams;
        HashMap views = this.viewsByQuery;
        if (queryParams != null) {
            QueryView qv = (QueryView) views.get(queryParams);
            Assert.assertTrue(qv != null);
            return applyOperationToView(qv, source, writesCache, completeCache);
        }

        ArrayList events = new ArrayList<>();

        for (Map.Entry entry : (Set<Map.Entry>) views.entrySet()) {
            events.addAll(applyOperationToView((QueryView) entry.getValue(), source, writesCache, completeCache));
        }
        return events;
    }

    /**
     * Returns the events for qv and replaces qv.state with the processed state. Child changes from
     * the processor collect in a fresh accumulator that feeds both event generation and
     * tracked-key updates.
     */
    public final ArrayList applyOperationToView(QueryView qv, OperationSource operation, io.sentry.internal.debugmeta.c_2 writesCache, Node completeCache) {
        int type = operation.type;
        // Type 2 is a merge, as the error message below shows; a merge tagged for a query needs
        // complete server and event snapshots first.
        if (type == 2 && ((OperationSourceInfo) operation.source).queryParams != null) {
            Assert.assertWithMessage("We should always have a full cache before handling merges", qv.state.getCompleteServerSnap() != null);
            Assert.assertWithMessage("Missing event cache, even though we have a server cache", qv.state.getCompleteEventSnap() != null);
        }
        CommandCompleteListener oldViewCache = qv.state;
        ViewProcessor processor = qv.processor;
        ChildChangeAccumulator accumulator = new ChildChangeAccumulator();
        accumulator.changes = new HashMap<>();

        CommandCompleteListener result;

        switch (OperationTypeMapper.toCategory(type)) {

            case 0: {
                OverwriteOperation overwrite = (OverwriteOperation) operation;
                OperationSourceInfo info = (OperationSourceInfo) overwrite.source;
                int sourceKind = info.kind;
                if (sourceKind == 1) {
                    result = processor.applyUserOverwrite(oldViewCache, (Path) overwrite.path, overwrite.snapshot, writesCache, completeCache, accumulator);
                } else {
                    Assert.assertTrue(sourceKind == 2);
                    // Counts as filtered when tagged, or when the server cache is filtered and the
                    // path is non-empty, so an untagged empty-path overwrite passes unfiltered.
                    boolean filtered = info.tagged || ((CacheNode) oldViewCache.serverCache).filtered && !((Path) overwrite.path).isEmpty();
                    result = processor.applyServerOverwrite(oldViewCache, (Path) overwrite.path, overwrite.snapshot, writesCache, completeCache, filtered, accumulator);
                }
                break;
            }

            case 1: {
                MergeOperation merge = (MergeOperation) operation;
                OperationSourceInfo info = (OperationSourceInfo) merge.source;
                int sourceKind = info.kind;
                if (sourceKind != 1) {
                    Assert.assertTrue(sourceKind == 2);
                    // Unlike overwrites, a server merge inherits the cache's filtered flag even at
                    // the empty path.
                    boolean filtered = info.tagged || ((CacheNode) oldViewCache.serverCache).filtered;
                    result = processor.applyServerMerge(oldViewCache, (Path) merge.path, merge.children, writesCache, completeCache, filtered, accumulator);
                } else {
                    CompoundWrite children = merge.children;
                    Assert.assertWithMessage("Can't have a merge that is an overwrite", (Node) children.writeTree.value == null);
                    ChildrenMap writeTree = children.writeTree;
                    Path mergePath = (Path) merge.path;
                    result = oldViewCache;
                    // Children already complete in the event cache are applied first, the rest afterwards
                    for (Map.Entry entry : (Iterable<Map.Entry>) writeTree) {
                        Path changePath = mergePath.b((Path) entry.getKey());
                        ChildKey front = changePath.h();
                        // Both passes test completeness against the old event cache, not result,
                        // so writes applied in the first pass never move a child into the second.
                        if (((CacheNode) oldViewCache.eventCache).isCompleteForChild(front)) {
                            result = processor.applyUserOverwrite(result, changePath, (Node) entry.getValue(), writesCache, completeCache, accumulator);
                        }
                    }
                    for (Map.Entry entry : (Iterable<Map.Entry>) writeTree) {
                        Path changePath = mergePath.b((Path) entry.getKey());
                        ChildKey front = changePath.h();
                        if (!((CacheNode) oldViewCache.eventCache).isCompleteForChild(front)) {
                            result = processor.applyUserOverwrite(result, changePath, (Node) entry.getValue(), writesCache, completeCache, accumulator);
                        }
                    }
                }
                break;
            }

            case 2: {
                UserWriteAckOperation ack = (UserWriteAckOperation) operation;
                boolean revert = ack.revert;
                Path ackPath = (Path) ack.path;
                // When writesCache.C0(ackPath) is non-null the view state is returned as is;
                // otherwise the event cache is rebuilt from the write cache and server cache.
                if (revert) {
                    if (writesCache.C0(ackPath) != null) {
                        result = oldViewCache;
                    } else {
                        WriteTreeCompleteChildSource childSource = new WriteTreeCompleteChildSource(writesCache, oldViewCache, completeCache);
                        CacheNode eventCache = (CacheNode) oldViewCache.eventCache;
                        boolean empty = ackPath.isEmpty();
                        ViewReducer filter = processor.filter;
                        CacheNode serverCache = (CacheNode) oldViewCache.serverCache;
                        WriteTree writeTree = (WriteTree) writesCache.d;
                        Path treePath = (Path) writesCache.c;
                        IndexedNode newEventCache = eventCache.node;
                        boolean serverComplete = serverCache.complete;
                        // A non-empty path whose first key is not PRIORITY recomputes only that
                        // one child; the empty path or a priority path recomputes the whole event
                        // node.
                        if (!empty && !ackPath.h().equals(ChildKey.PRIORITY)) {
                            ChildKey childKey = ackPath.h();
                            Node newChild = writesCache.z0(childKey, serverCache);
                            // If the write cache gives no child but the server cache is complete
                            // for it, the child already in the event node is reused.
                            if (newChild == null && serverCache.isCompleteForChild(childKey)) {
                                newChild = newEventCache.b.N(childKey);
                            }
                            if (newChild != null) {
                                newEventCache = filter.updateChild(newEventCache, childKey, newChild, ackPath.l(), childSource, accumulator);
                            } else if (newChild == null && ((CacheNode) oldViewCache.eventCache).node.b.j(childKey)) {
                                newEventCache = filter.updateChild(newEventCache, childKey, EmptyNode.EMPTY, ackPath.l(), childSource, accumulator);
                            }
                            // If the child update left the event node empty while the server cache
                            // is complete, the complete event cache is recomputed and used whole
                            // when e0() holds.
                            if (newEventCache.b.isEmpty() && serverComplete) {
                                Node complete = writeTree.calcCompleteEventCache(treePath, oldViewCache.getCompleteServerSnap(), Collections.EMPTY_LIST, false);
                                if (complete.e0()) {
                                    IndexComparator index = filter.getIndex();
                                    newEventCache = filter.updateFullNode(newEventCache, new IndexedNode(complete, index), accumulator);
                                }
                            }
                        } else {
                            Node newNode = serverComplete
                                    ? writeTree.calcCompleteEventCache(treePath, oldViewCache.getCompleteServerSnap(), Collections.EMPTY_LIST, false)
                                    : writesCache.A0(serverCache.node.b);
                            IndexComparator index = filter.getIndex();
                            newEventCache = filter.updateFullNode(newEventCache, new IndexedNode(newNode, index), accumulator);
                        }
                        // The event snap counts as complete if the server cache is, or if
                        // writesCache.C0 at Path.e is non-null.
                        result = oldViewCache.updateEventSnap(newEventCache, serverComplete || writesCache.C0(Path.e) != null, filter.filtersNodes());
                    }
                } else {
                    // A non-revert ack changes the view only when writesCache.C0(ackPath) is null;
                    // otherwise the state is returned unchanged.
                    if (writesCache.C0(ackPath) == null) {
                        CacheNode serverCache = (CacheNode) oldViewCache.serverCache;
                        ChildrenMap affectedTree = ack.affectedTree;
                        Object affectedValue = affectedTree.value;
                        boolean filtered = serverCache.filtered;
                        IndexedNode serverNode = serverCache.node;
                        if (affectedValue != null) {
                            // Read as (empty path and complete cache) or complete for ackPath:
                            // then the server value there is replayed as an overwrite. Otherwise a
                            // non-empty path keeps the state, and the empty path replays every
                            // server child as a merge.
                            if (ackPath.isEmpty() && serverCache.complete || serverCache.isCompleteForPath(ackPath)) {
                                result = processor.applyServerOverwrite(oldViewCache, ackPath, serverNode.b.m(ackPath), writesCache, completeCache, filtered, accumulator);
                            } else if (!ackPath.isEmpty()) {
                                result = oldViewCache;
                            } else {
                                CompoundWrite changedChildren = CompoundWrite.EMPTY;
                                for (NamedNode child : (Iterable<NamedNode>) serverNode.b) {
                                    ChildKey name = child.name;
                                    changedChildren = changedChildren.addWrite(new Path(name), child.node);
                                }
                                result = processor.applyServerMerge(oldViewCache, ackPath, changedChildren, writesCache, completeCache, filtered, accumulator);
                            }
                        } else {
                            // With no root value in affectedTree, only entries whose full path the
                            // server cache is complete for are replayed, keyed by their relative
                            // path; the merge may be empty.
                            CompoundWrite changedChildren = CompoundWrite.EMPTY;
                            for (Map.Entry entry : (Iterable<Map.Entry>) affectedTree) {
                                Path key = (Path) entry.getKey();
                                Path changePath = ackPath.b(key);
                                if (serverCache.isCompleteForPath(changePath)) {
                                    changedChildren = changedChildren.addWrite(key, serverNode.b.m(changePath));
                                }
                            }
                            result = processor.applyServerMerge(oldViewCache, ackPath, changedChildren, writesCache, completeCache, filtered, accumulator);
                        }
                    } else {
                        result = oldViewCache;
                    }
                }
                break;
            }

            case 3: {
                CacheNode serverCache = (CacheNode) oldViewCache.serverCache;
                boolean fullyInitialized = serverCache.complete;
                Path path = (Path) operation.path;
                // Marks the server cache complete when it already was or the path is empty; the
                // node and filtered flag carry over, and the event cache is reused.
                boolean complete = fullyInitialized || path.isEmpty();
                CacheNode newServerCache = new CacheNode(serverCache.node, complete, serverCache.filtered);
                CacheNode eventCache = (CacheNode) oldViewCache.eventCache;
                result = processor.applyListenComplete(new CommandCompleteListener(15, eventCache, newServerCache), path, writesCache, ViewProcessor.NO_COMPLETE_SOURCE, accumulator);
                break;
            }

            default:
                // Reached for any category besides 0 to 3; for example type 4 gives "Unknown
                // operation: ListenComplete", and any type outside 1 to 4 gives "null".
                throw new AssertionError("Unknown operation: "
                        .concat(type != 1
                        ? type != 2 ? type != 3 ? type != 4 ? "null" : "ListenComplete" : "AckUserWrite" : "Merge"
                        : "Overwrite"));
        }

        Collection collected = accumulator.changes.values();
        ArrayList accumulated = new ArrayList<>(collected);
        ArrayList changes = new ArrayList<>(accumulated);
        CacheNode newEventCache = (CacheNode) result.eventCache;
        if (newEventCache.complete) {
            IndexedNode eventNode = newEventCache.node;
            Node node = eventNode.b;
            boolean leafOrEmpty = node.e0() || node.isEmpty();
            // Grouped as A || B || (C && D) || E. A type 5 change with the whole event node is
            // added when there are child changes, when the old event cache was incomplete, when a
            // leaf or empty node differs from the old complete snap, or when the priority changed.
            if (!changes.isEmpty() || !((CacheNode) oldViewCache.eventCache).complete || leafOrEmpty && !node.equals(oldViewCache.getCompleteEventSnap())
                    || !node.getPriority().equals(oldViewCache.getCompleteEventSnap().getPriority())) {
                changes.add(new ViewChange(5, eventNode, null, null, null));
            }
        }
        // Checks that a complete server cache never becomes incomplete, then stores the result
        // before events are generated from it.
        Assert.assertWithMessage("Once a server snap is complete, it should never go back", ((CacheNode) result.serverCache).complete || !((CacheNode) oldViewCache.serverCache).complete);
        qv.state = result;
        ArrayList events = qv.generateEvents(changes, ((CacheNode) result.eventCache).node, null);
        QuerySpec querySpec = qv.querySpec;
        // Only views whose querySpec.b.h() is false report key changes: type 2 changes feed added,
        // type 1 changes feed removed, and other types are ignored. serverCache hears nothing when
        // both sets are empty.
        if (!querySpec.b.h()) {
            HashSet removed = new HashSet<>();
            HashSet added = new HashSet<>();
            for (ViewChange change : (ArrayList<ViewChange>) changes) {
                int eventType = change.eventType;
                ChildKey childKey = change.childKey;
                if (eventType == 2) {
                    added.add(childKey);
                    continue;
                }
                if (eventType == 1) {
                    removed.add(childKey);
                }
            }
            if (!added.isEmpty() || !removed.isEmpty()) {
                serverCache.updateTrackedKeys(querySpec, added, removed);
            }
        }
        return events;
    }

    /**
     * Returns the first non-null serverNode.m(path) from a view with a complete server snapshot
     * that satisfies querySpec.b.h() or, for a non-empty path, has a non-empty node at path.h().
     * Returns null if none qualifies; which view wins is unspecified.
     */
    public final Node findCompleteServerCache(Path path) {
        Iterator iterator = this.viewsByQuery.values().iterator();

        Node node;
        do {
            // Reset each round, so an exhausted iterator returns null and a null m(path) moves on
            // to the next view.
            node = null;
            if (!iterator.hasNext()) {
                return node;
            }

            QueryView qv = (QueryView) iterator.next();
            Node serverNode = qv.state.getCompleteServerSnap();
            if (serverNode != null && (qv.querySpec.b.h() || !path.isEmpty() && !serverNode.N(path.h()).isEmpty())) {
                node = serverNode.m(path);
            }
        } while (node == null);

        return node;
    }

    /**
     * Returns the first view whose querySpec.b.h() holds, or null; incompleteViews returns exactly
     * the others.
     */
    public final QueryView findCompleteView() {
        for (Map.Entry entry : (Set<Map.Entry>) this.viewsByQuery.entrySet()) {
            QueryView qv = (QueryView) entry.getValue();
            if (qv.querySpec.b.h()) {
                return qv;
            }
        }
        return null;
    }

    public final ArrayList incompleteViews() {
        ArrayList views = new ArrayList<>();

        for (Map.Entry entry : (Set<Map.Entry>) this.viewsByQuery.entrySet()) {
            QueryView qv = (QueryView) entry.getValue();
            if (!qv.querySpec.b.h()) {
                views.add(qv);
            }
        }

        return views;
    }

    /**
     * Returns the registered view for query.b, or else builds a new QueryView without adding it to
     * viewsByQuery. The passed server cache becomes the new view's server cache unchanged.
     */
    public final QueryView getOrCreateView(QuerySpec query, io.sentry.internal.debugmeta.c_2 writesCache, CacheNode optCompleteServerCache) {
        QueryView queryView = (QueryView) this.viewsByQuery.get(query.b);

        if (queryView == null) {
            boolean serverComplete = optCompleteServerCache.complete;
            IndexedNode indexed = optCompleteServerCache.node;
            Node completeServer = serverComplete ? indexed.b : null;
            List writeIdsToExclude = Collections.EMPTY_LIST;
            Path path = (Path) writesCache.c;
            Node eventNode = ((WriteTree) writesCache.d).calcCompleteEventCache(path, completeServer, writeIdsToExclude, false);
            boolean eventComplete;
            if (eventNode != null) {
                eventComplete = true;
            } else {
                Node serverNode = indexed.b;
                eventNode = writesCache.A0(serverNode == null ? EmptyNode.EMPTY : serverNode);
                eventComplete = false;
            }
            IndexComparator index = query.b.g;
            IndexedNode eventIndexed = new IndexedNode(eventNode, index);
            CommandCompleteListener viewCache = new CommandCompleteListener(15, new CacheNode(eventIndexed, eventComplete, false), optCompleteServerCache);
            return new QueryView(query, viewCache);
        }

        return queryView;
    }

    public final boolean hasCompleteView() {
        return findCompleteView() != null;
    }

    /**
     * A query satisfying query.b.h() gets whichever stored view satisfies it, found by scan,
     * rather than the one stored under query.b; otherwise a direct lookup that gives null when
     * absent.
     */
    public final QueryView viewForQuery(QuerySpec query) {
        if (query.b.h()) {
            return findCompleteView();
        }
        return (QueryView) this.viewsByQuery.get(query.b);
    }
}
