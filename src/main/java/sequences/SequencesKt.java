/*
 * Static entry points that forward each call unchanged to SequenceBuilder, IteratorSequence or
 * SequencesBase, adding no logic of their own.
 */
package sequences;

import java.util.Iterator;
import java.util.List;

import functions.CoroutineBlock;
import functions.ValueCallback;

public abstract class SequencesKt extends SequencesBase {

  /**
   * The block is rerun from the start each time the returned sequence is iterated.
   */
  public static Sequence sequence(CoroutineBlock block) {
    return SequenceBuilder.buildSequence(block);
  }


  /**
   * The result wraps one iterator, so it is iterated only once.
   */
  public static Sequence asSequence(final Iterator<? extends Object> block) {
    return IteratorSequence.asSequence(block);
  }
  
  public static Iterable asIterable(Sequence sequence) {
    return SequencesBase.asIterable(sequence);
 }
  
  public static Sequence drop(Sequence sequence, int count) {
    return SequencesBase.drop(sequence, count);
 }

  /**
   * Every argument, including mask and marker, is passed through unchanged.
   */
  public static  String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, final ValueCallback transform, int mask, Object marker) {
    return SequencesBase.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
  }
  public static Sequence map(Sequence sequence, final ValueCallback transform) {
    return SequencesBase.map(sequence, transform);
 }

 public static List toList(Sequence sequence) {
    return SequencesBase.toList(sequence);
 }

}
