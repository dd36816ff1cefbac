/*
 * Makes sequences whose values come from a coroutine block. Each call to iterator creates a new
 * SequenceBuilderIterator and a new coroutine for the block. The iterator acts as both the
 * receiver and the completion. The coroutine is created without being started and is stored as the
 * iterator's next step.
 */
package sequences;

import java.util.Iterator;

import functions.CoroutineBlock;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds iterators and sequences whose values are produced by a coroutine block.
 */
abstract class SequenceBuilder {

  public static final Iterator buildIterator(final CoroutineBlock block) {
    Intrinsics.checkNotNullParameter(block, "block");
    SequenceBuilderIterator iterator = new SequenceBuilderIterator();
    iterator.setNextStep(IntrinsicsKt.createCoroutineUnintercepted(block, iterator, iterator));
    return iterator;
  }

  public static Sequence buildSequence(final CoroutineBlock block) {
    Intrinsics.checkNotNullParameter(block, "block");
    return new Sequence() {
      @Override
      public Iterator iterator() {
        // A new coroutine per call means the block runs again from the start for each iteration.
        return SequenceBuilder.buildIterator(block);
      }

    };
  }
}
