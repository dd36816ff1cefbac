/*
 * Turns an iterator into a Sequence that returns that same iterator. constrainOnce wraps a
 * sequence in ConstrainedSequence unless it already is one, so it is never wrapped twice.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

abstract class IteratorSequence extends SequenceBase {

  public static Sequence asSequence(final Iterator iterator) {
    Intrinsics.checkNotNullParameter(iterator, "<this>");
    return constrainOnce(new Sequence() {
      @Override
      public Iterator iterator() {
        // This returns the same, already advancing iterator on every call, which is why the result
        // is constrained.
        return iterator;
      }
    });
  }

  public static final Sequence constrainOnce(Sequence sequence) {
    Intrinsics.checkNotNullParameter(sequence, "<this>");
    return sequence instanceof ConstrainedSequence
        ? sequence
        : new ConstrainedSequence(sequence);
  }

}
