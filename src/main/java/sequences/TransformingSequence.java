/*
 * Lazily applies transformer to each element of another sequence as next is called. Nothing is
 * cached, so the transformer runs again on each iteration and for each element read. hasNext only
 * asks the source iterator.
 */
package sequences;

import java.util.Iterator;

import functions.ValueCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * A sequence which returns the results of applying the given [transformer] function
 * to the values in the underlying [sequence]
 */
public final class TransformingSequence implements Sequence {
   private final Sequence sequence;
   private final ValueCallback transformer;

   /**
    * Null arguments are rejected here rather than on first iteration.
    */
   public TransformingSequence(Sequence sequence, ValueCallback transformer) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      Intrinsics.checkNotNullParameter(transformer, "transformer");
      this.sequence = sequence;
      this.transformer = transformer;
   }

   public static final Sequence getSequence(TransformingSequence transformingSequence) {
      return transformingSequence.sequence;
   }

   public static final ValueCallback getTransformer(TransformingSequence transformingSequence) {
      return transformingSequence.transformer;
   }

   @Override
   public Iterator iterator() {
      return new Iterator() {
         private final Iterator iterator;

         {
            // Runs once per iterator call, so each iterator walks its own fresh source iterator.
            this.iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
         }

         @Override
         public boolean hasNext() {
            return this.iterator.hasNext();
         }

         @Override
         public Object next() {
            // Reads exactly one source element per call. Exceptions from the source or the
            // transformer reach the caller.
            return TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.iterator.next());
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      };
   }
}
