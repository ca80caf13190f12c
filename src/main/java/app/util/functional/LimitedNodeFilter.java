/*
 * Serves two roles, chosen by the constructor. Built from QueryParams, it is a limiting child
 * filter for indexed snapshots: it keeps at most limit children that start at the lower bound and
 * pass the end bound held in limitState, or works from the opposite end with the bounds swapped
 * when reverse is set, and it passes its results to the inner filter stored in limitState. Built
 * with a target, a flag and a matcher, it only stores splitting settings that SplitterIterable and
 * SplitterIterator read back. The filter methods cast the fields as in the first form.
 */
package app.util.functional;

import C2.x_2;
import app.io.K_2;
import com.google.android.gms.common.internal.Objects;
import com.google.firebase.database.core.Path;
import com.google.firebase.database.core.view.QueryParams;
import com.google.firebase.database.snapshot.IndexedNode;
import com.google.firebase.database.snapshot.Node;

import java.util.Iterator;

public final class LimitedNodeFilter implements l3.b_2 {
    /**
     * Query form: the object built from QueryParams; its d and e fields are the window's bounds,
     * its i method is the range test and its b field is the inner filter. Splitter form: the
     * trimming matcher.
     */
    public final Object limitState;
    /**
     * Maximum number of children kept; it is Integer.MAX_VALUE in the splitter form, where
     * SplitterIterator counts down its own copy.
     */
    public final int limit;
    /**
     * Query form: the comparator from params.g that orders children. Splitter form: the split
     * target whose c field supplies the separator.
     */
    public final Object indexedFilter;
    /**
     * Query form: true when params.g() is false, which makes j and o work from the other end.
     * Splitter form: the flag that SplitterIterator uses to skip empty pieces.
     */
    public final boolean reverse;

    public LimitedNodeFilter(QueryParams params) {
        this.limitState = new R0.i_2(params);
        this.indexedFilter = params.g;
        // Only params whose d() is true are accepted, because the filter cannot work without a
        // count.
        if (params.d()) {
            this.limit = params.a;
            this.reverse = !params.g();
        } else {
            throw new IllegalArgumentException("Cannot get limit if limit has not been set");
        }
    }

    // Splitter configuration: split target, omit-empty flag and trimming matcher, without a limit.
    public LimitedNodeFilter(final I0.m target, final boolean omitEmpty, final NoneCharMatcher trimmer) {
        this.indexedFilter = target;
        this.reverse = omitEmpty;
        this.limitState = trimmer;
        this.limit = Integer.MAX_VALUE;
    }

    @Override
    public com.google.firebase.crashlytics.internal.common.k_2 e() {
        // Valid only in the query form.
        return (com.google.firebase.crashlytics.internal.common.k_2) ((R0.i_2) this.limitState).b;
    }

    @Override
    public IndexedNode f(final IndexedNode indexedNode, final Node node) {
        // Ignores node and returns the snapshot unchanged.
        return indexedNode;
    }

    @Override
    public IndexedNode j(final IndexedNode oldSnapshot, final IndexedNode newSnapshot, final A2.g_2 accumulator) {
        final boolean leaf = newSnapshot.b.e0();
        final x_2 indexComparator = (x_2) this.indexedFilter;
        final R0.i_2 rangedFilter = (R0.i_2) this.limitState;
        IndexedNode filtered;
        // When e0() is true or the new snapshot has no children, the result is an empty node with
        // the same comparator.
        if (!leaf && !newSnapshot.b.isEmpty()) {
            final n3.k_2 emptyNode = n3.k_2.f;
            // Copies the new snapshot with its node passed through o(emptyNode), keeping the same
            // index data and comparator; the loop then sets to empty each child outside the
            // window.
            filtered = new IndexedNode(newSnapshot.b.o(emptyNode), newSnapshot.d, newSnapshot.c);
            Iterator iterator;
            n3.o_2 startPost;
            n3.o_2 endPost;
            int sign;
            // In reverse the start and end bounds swap and sign becomes -1, so each comparison
            // flips: a child counts once it sorts at or below the upper bound.
            if (this.reverse) {
                newSnapshot.a();
                if (Objects.equal(newSnapshot.c, IndexedNode.e)) {
                    iterator = newSnapshot.b.k0();
                } else {
                    c3.d_2 indexed = newSnapshot.c;
                    iterator = new K_2(indexed.b.k0(), 1);
                }
                startPost = (n3.o_2) rangedFilter.e;
                endPost = (n3.o_2) rangedFilter.d;
                sign = -1;
            } else {
                iterator = newSnapshot.iterator();
                startPost = (n3.o_2) rangedFilter.d;
                endPost = (n3.o_2) rangedFilter.e;
                sign = 1;
            }
            // foundStart stays true once set; children arrive in index order, so every later child
            // is also past the start.
            boolean foundStart = false;
            int count = 0;
            while (iterator.hasNext()) {
                final n3.o_2 namedNode = (n3.o_2) iterator.next();
                // Forward, with limit 2, bounds B..D and children A B C D E: A lies before the
                // start and is cleared, B and C are counted, and D and E are cleared because count
                // already equals 2.
                if (!foundStart && indexComparator.compare(startPost, namedNode) * sign <= 0) {
                    foundStart = true;
                }
                if (foundStart && count < this.limit && indexComparator.compare(namedNode, endPost) * sign <= 0) {
                    ++count;
                    continue;
                }
                filtered = filtered.d(namedNode.a, n3.k_2.f);
            }
        } else {
            filtered = new IndexedNode(n3.k_2.f, indexComparator);
        }
        ((com.google.firebase.crashlytics.internal.common.k_2) rangedFilter.b).j(oldSnapshot, filtered, accumulator);
        // Returns the filtered copy itself; the inner filter's j call above only receives it, and
        // its return value is not used.
        return filtered;
    }

    @Override
    public x_2 l() {
        // Valid only in the query form.
        return (x_2) this.indexedFilter;
    }

    @Override
    public IndexedNode o(final IndexedNode indexedNode, final n3.c_2 childKey, final Node node, final Path path, final l3.a_2 source, final A2.g_2 accumulator) {
        // Single-child update. A child outside the range becomes empty, and an unchanged child
        // leaves the snapshot as it is. If K() is below limit, the inner filter takes the change;
        // otherwise children are swapped in or out at the window boundary.
        final n3.o_2 namedNode = new n3.o_2(childKey, node);
        final R0.i_2 rangedFilter = (R0.i_2) this.limitState;
        Node newChild;
        if (!rangedFilter.i(namedNode)) {
            newChild = n3.k_2.f;
        } else {
            newChild = node;
        }
        // Nothing changes and nothing is reported when the stored child already equals the new
        // value.
        if (indexedNode.b.N(childKey).equals(newChild)) {
            return indexedNode;
        }
        final Node oldNode = indexedNode.b;
        // When there is room, the inner filter's o applies the change directly, with no eviction.
        if (oldNode.K() < this.limit) {
            return ((com.google.firebase.crashlytics.internal.common.k_2) rangedFilter.b).o(indexedNode, childKey, newChild, path, source, accumulator);
        }
        i3.k_2.c(oldNode.K() == this.limit);
        final n3.o_2 newChildNamed = new n3.o_2(childKey, newChild);
        // The child at the far edge of the window, found in the child map or through the index in
        // c depending on whether c equals IndexedNode.e; it stays null when oldNode is not an
        // n3.f_2.
        n3.o_2 windowBoundary = null;
        final boolean reverse = this.reverse;
        if (reverse) {
            if (oldNode instanceof n3.f_2) {
                indexedNode.a();
                if (Objects.equal(indexedNode.c, IndexedNode.e)) {
                    final n3.c_2 boundaryKey = (n3.c_2) ((n3.f_2) oldNode).b.f();
                    windowBoundary = new n3.o_2(boundaryKey, oldNode.N(boundaryKey));
                } else {
                    windowBoundary = (n3.o_2) indexedNode.c.b.f();
                }
            }
        } else if (oldNode instanceof n3.f_2) {
            indexedNode.a();
            if (Objects.equal(indexedNode.c, IndexedNode.e)) {
                final n3.c_2 boundaryKey = (n3.c_2) ((n3.f_2) oldNode).b.e();
                windowBoundary = new n3.o_2(boundaryKey, oldNode.N(boundaryKey));
            } else {
                windowBoundary = (n3.o_2) indexedNode.c.b.e();
            }
        }
        final boolean inRange = rangedFilter.i(newChildNamed);
        final boolean hasChild = oldNode.j(childKey);
        final x_2 indexComparator = (x_2) this.indexedFilter;
        // An existing child either keeps its slot with the new value, or it leaves and the next
        // child from source beyond the boundary may take its place.
        if (hasChild) {
            final Node oldChild = oldNode.N(childKey);
            n3.o_2 nextChild;
            // Finds the next child after the window boundary that is not already in the window.
            for (nextChild = source.a(indexComparator, windowBoundary, reverse); nextChild != null; nextChild = source.a(indexComparator, nextChild, reverse)) {
                final n3.c_2 nextKey = nextChild.a;
                if (!nextKey.equals(childKey) && !oldNode.j(nextKey)) {
                    break;
                }
            }
            // Forward window B,C with limit 2: if C changes so that it sorts after the next
            // candidate D, then compare(D, C) is negative, so C is removed and D joins if it is in
            // range.
            int compare;
            if (nextChild != null) {
                if (reverse) {
                    compare = indexComparator.compare(newChildNamed, nextChild);
                } else {
                    compare = indexComparator.compare(nextChild, newChildNamed);
                }
            } else {
                // With no candidate, compare is 1, so an updated child that is non-empty and in
                // range stays.
                compare = 1;
            }
            // Events go to the accumulator only when one is given; the returned snapshot is the
            // same either way.
            if (inRange && !newChild.isEmpty() && compare >= 0) {
                if (accumulator != null) {
                    final IndexedNode newIndexed = IndexedNode.b(newChild);
                    final IndexedNode oldIndexed = IndexedNode.b(oldChild);
                    accumulator.c(new k3.c_2(4, newIndexed, childKey, null, oldIndexed));
                }
                return indexedNode.d(childKey, newChild);
            }
            if (accumulator != null) {
                accumulator.c(new k3.c_2(1, IndexedNode.b(oldChild), childKey, null, null));
            }
            // The leaving child is set to empty, and the candidate is added only if it passes the
            // range test; otherwise the window holds one child fewer.
            IndexedNode result = indexedNode.d(childKey, n3.k_2.f);
            if (nextChild != null && rangedFilter.i(nextChild)) {
                final Node nextNode = nextChild.b;
                final n3.c_2 nextKey = nextChild.a;
                if (accumulator != null) {
                    accumulator.c(new k3.c_2(2, IndexedNode.b(nextNode), nextKey, null, null));
                }
                result = result.d(nextKey, nextNode);
            }
            return result;
        }
        // A new child enters only if it is non-empty, in range and sorts no later than the
        // boundary in window order. For example, forward window B,C with A added: compare(C, A) is
        // at least 0, so A goes in and C is set to empty.
        if (!newChild.isEmpty() && inRange && (reverse ? indexComparator.compare(newChildNamed, windowBoundary) : indexComparator.compare(windowBoundary, newChildNamed)) >= 0) {
            if (accumulator != null) {
                final n3.c_2 boundaryKey = windowBoundary.a;
                final IndexedNode removed = IndexedNode.b(windowBoundary.b);
                accumulator.c(new k3.c_2(1, removed, boundaryKey, null, null));
                final IndexedNode added = IndexedNode.b(newChild);
                accumulator.c(new k3.c_2(2, added, childKey, null, null));
            }
            return indexedNode.d(childKey, newChild).d(windowBoundary.a, n3.k_2.f);
        }
        // Otherwise the new child falls outside the full window and is ignored.
        return indexedNode;
    }

    @Override
    public boolean u() {
        return true;
    }
}
