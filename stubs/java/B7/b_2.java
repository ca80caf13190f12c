package B7;

import java.util.Iterator;

/** Stand-in for a hidden iterator wrapper, which IterableAdapter returns: it reads through the one it is given. */
public final class b_2 implements Iterator {
   private final Iterator iterator;

   public b_2(Iterator iterator) {
      this.iterator = iterator;
   }

   @Override
   public boolean hasNext() {
      return iterator.hasNext();
   }

   @Override
   public Object next() {
      return iterator.next();
   }
}
