/*
 * Wraps a sequence so that only one iterator() call ever succeeds. getAndSet swaps the reference
 * to null atomically, so among concurrent callers exactly one gets the iterator and the rest get
 * IllegalStateException.
 */
package sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;

public final class ConstrainedOnceSequence<T> implements Sequence<T> {
   public final AtomicReference<Sequence<T>> sequenceRef;

   @Override
   public Iterator<T> iterator() {
      Sequence sequence = (Sequence)this.sequenceRef.getAndSet((Sequence)null);
      if (sequence != null) {
         return sequence.iterator();
      } else {
         throw new IllegalStateException("This sequence can be consumed only once.");
      }
   }

   public ConstrainedOnceSequence(Sequence<? extends T> sequence) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      this.sequenceRef = new AtomicReference(sequence);
   }
}
