package sequences;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Receives values in a suspending way, one at a time or all values of an iterator.
 */
public abstract class IteratorCollector {

   /**
    * Takes all values of the given [iterator].
    */
   public abstract  Object collectIterator(Iterator iterator, Continuation continuation);

   /**
    * Takes all values of the given sequence. Returns the suspension marker when
    * suspended, otherwise Unit.
    */
   public final Object collect(Sequence sequence, Continuation continuation) {
      // Any non-suspended result is reported as Unit, so callers only need to tell the suspension
      // marker apart from completion.
      Object result = this.collectIterator(sequence.iterator(), continuation);
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }

   /**
    * Takes a single value.
    */
   public abstract  Object yieldValue(Object itsValue, Continuation continuation);
}
