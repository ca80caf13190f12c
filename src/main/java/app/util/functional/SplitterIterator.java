/*
 * Splits a string lazily at each occurrence of the separator held in the split target's c field,
 * producing one piece per hasNext and next pair. state 2 means a new piece is needed, 1 means
 * nextValue holds a ready piece, 3 means the input is used up, and 4 is set while a piece is being
 * computed. searchPosition is where the next scan starts, or -1 once the end has been passed.
 */
package app.util.functional;

import java.util.Iterator;
import java.util.NoSuchElementException;

import s6.I_2;

public final class SplitterIterator implements Iterator {
   public int limit;
   public String nextValue;
   public int searchPosition;
   public int state;
   public final NoneCharMatcher strategy;
   public final boolean trimResults;
   public final String toSplit;
   public final I0.m splitter;

   public SplitterIterator(final I0.m splitter, final LimitedNodeFilter config, final String toSplit) {
      this.splitter = splitter;
      this.state = 2;
      this.searchPosition = 0;
      this.strategy = (NoneCharMatcher) config.limitState;
      this.trimResults = config.reverse;
      // A copy of the limit, counted down per piece; when it reaches 1, the last piece takes the
      // rest of the text.
      this.limit = config.limit;
      this.toSplit = toSplit;
   }

   @Override
   public boolean hasNext() {
      int currentState = this.state;
      // State 4 means a scan is running or stopped partway, so a call made then is refused.
      if(currentState == 4) {
         throw new IllegalStateException();
      }
      int ordinal = X.h_2.c(currentState);
      if(ordinal != 0) {
         if(ordinal != 2) {
            this.state = 4;
            int start = this.searchPosition;
            String next;
            while(true) {
               int end = this.searchPosition;
               // A searchPosition of -1 means the last piece has already been produced.
               if(end == -1) {
                  this.state = 3;
                  next = null;
                  break;
               }

               SingleCharMatcher separator = (SingleCharMatcher) this.splitter.c;
               String text = this.toSplit;
               int length = text.length();
               I_2.l0(end, length);
               while(true) {
                  if(end >= length) {
                     end = -1;
                     break;
                  }
                  if(text.charAt(end) == separator.character) {
                     break;
                  }
                  end++;
               }

               // With no further separator, the piece runs to the end of the text, and -1 marks
               // the input as used up.
               if(end == -1) {
                  end = text.length();
                  this.searchPosition = -1;
               } else {
                  this.searchPosition = end + 1;
               }

               int position = this.searchPosition;
               if(position == start) {
                  position++;
                  this.searchPosition = position;
                  if(position > text.length()) {
                     this.searchPosition = -1;
                  }
                  continue;
               }

               // The trimming matcher never matches, so these checks trim nothing.
               NoneCharMatcher trimmer = this.strategy;
               if(start < end) {
                  text.charAt(start);
                  trimmer.getClass();
               }

               if(end > start) {
                  text.charAt(end - 1);
                  trimmer.getClass();
               }

               // With trimResults set, empty pieces are dropped: the scan restarts at the new
               // searchPosition and the limit is not counted down.
               if(this.trimResults && start == end) {
                  start = this.searchPosition;
                  continue;
               }

               int remaining = this.limit;
               // Limit 2 on a,b,c: the first piece a lowers the count to 1, so the second piece
               // runs to the end and is b,c.
               if(remaining == 1) {
                  end = text.length();
                  this.searchPosition = -1;
                  if(end > start) {
                     text.charAt(end - 1);
                     trimmer.getClass();
                  }
               } else {
                  this.limit = remaining - 1;
               }

               // Splitting a,,b at commas gives a, an empty string, then b; with trimResults set,
               // the empty string is skipped.
               next = text.subSequence(start, end).toString();
               break;
            }

            this.nextValue = next;
            // State 3 was set above only when no piece was found, and then nextValue is null.
            if(this.state != 3) {
               this.state = 1;
               return true;
            }
            return false;
         }
         return false;
      }
      return true;
   }

   @Override
   public Object next() {
      // hasNext returns a ready piece without rescanning; setting state to 2 afterwards makes the
      // following hasNext scan again, and nextValue is cleared so the piece is not held.
      if(this.hasNext()) {
         this.state = 2;
         String value = this.nextValue;
         this.nextValue = null;
         return value;
      } else {
         throw new NoSuchElementException();
      }
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException();
   }
}
