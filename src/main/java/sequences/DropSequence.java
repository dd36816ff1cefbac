/*
 * Lazily skips the first count elements of another sequence. drop merges counts into a single
 * wrapper. Each iterator skips on its first hasNext or next, then passes elements straight
 * through.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * A sequence that returns the values from the underlying [sequence], skipping the
 * first [count] values.
 */
public final class DropSequence implements Sequence, DropableSequence {
   private final Sequence sequence;
   private final int count;

   public DropSequence(Sequence sequence, int count) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      this.sequence = sequence;
      this.count = count;
      // Fields are set before the check, but a negative count still throws, so no instance
      // escapes.
      if (count < 0) {
         String message = "count must be non-negative, but was " + count + '.';
         throw new IllegalArgumentException(message.toString());
      }
   }

   public static final int getCount(DropSequence dropSequence) {
      return dropSequence.count;
   }

   public static final Sequence getSequence(DropSequence dropSequence) {
      return dropSequence.sequence;
   }

   @Override
   public Sequence drop(int n) {
      // This adds the counts so a single wrapper results. If the sum overflows, for example count
      // = Integer.MAX_VALUE and n = 1 giving a negative total, the result nests a new DropSequence
      // around this one instead.
      int total = this.count + n;
      return total < 0 ? new DropSequence(this, n) : new DropSequence(this.sequence, total);
   }

   @Override
   public Iterator iterator() {
      return new Iterator() {
         private final Iterator iterator = DropSequence.getSequence(DropSequence.this).iterator();
         private int remaining;

         {
            // Each iterator gets its own remaining counter, so iterating the sequence twice skips
            // twice.
            this.remaining = DropSequence.getCount(DropSequence.this);
         }

         // Consumes up to remaining elements and stops early if the source runs out, so hasNext
         // then returns false.
         private final void drop() {
            while(this.remaining > 0 && this.iterator.hasNext()) {
               this.iterator.next();
               --this.remaining;
            }

         }

         @Override
         public boolean hasNext() {
            this.drop();
            return this.iterator.hasNext();
         }

         @Override
         public Object next() {
            this.drop();
            return this.iterator.next();
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      };
   }
}
