/*
 * Lazy iterable over the pieces of one string. Each call to iterator starts a new SplitterIterator
 * from the stored settings, so the string is split again on every pass. toString walks a fresh
 * iterator and joins the pieces with a comma and space inside brackets.
 */
package app.util.functional;

import java.util.Iterator;

public final class SplitterIterable implements Iterable {
   public final LimitedNodeFilter splitter;
   public final String toSplit;

   public SplitterIterable(LimitedNodeFilter splitter, String toSplit) {
      this.splitter = splitter;
      this.toSplit = toSplit;
   }

   public Iterator iterator() {
      LimitedNodeFilter config = this.splitter;
      String text = this.toSplit;
      I0.m target = (I0.m) config.indexedFilter;
      return new SplitterIterator(target, config, text);
   }

   public String toString() {
      ListJoiner joiner = new ListJoiner(", ", 0, false);
      StringBuilder builder = new StringBuilder();
      builder.append('[');
      joiner.appendTo(builder, this.iterator());
      builder.append(']');
      String result = builder.toString();
      return result;
   }
}
