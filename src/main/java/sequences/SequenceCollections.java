/*
 * Copies a Kotlin sequence into Java collections or exposes it as an Iterable, pulling every
 * element through one iterator() call.
 */
package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.jvm.internal.Intrinsics;

public class SequenceCollections {

	   public static final <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
	      Intrinsics.checkNotNullParameter(sequence, "<this>");
	      // Each iterator() call asks the sequence again, so the Iterable can be reused only as
	      // often as the sequence allows; a once-only sequence throws on the second loop.
	      return new Iterable() {
	         public Iterator<T> iterator() {
	            return (Iterator<T>) sequence.iterator();
	         }
	      };
	   }

	   /**
	    * Drains the sequence into the given collection and returns that same instance. Whatever
	    * its add rejects, such as a duplicate in a Set, is silently dropped.
	    */
	   public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
	      Intrinsics.checkNotNullParameter(sequence, "<this>");
	      Intrinsics.checkNotNullParameter(destination, "destination");
	      Iterator it = sequence.iterator();
	      while (it.hasNext()) {
	         Object item = it.next();
	         destination.add((T) item);
	      }
	      return destination;
	   }

	   public static final <T> List<T> toList(Sequence<? extends T> sequence) {
	      Intrinsics.checkNotNullParameter(sequence, "<this>");
	      // optimizeReadOnlyList turns an empty list into emptyList and a one-item list into a
	      // singleton list, and returns larger lists unchanged.
	      return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
	   }

	   public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
	      Intrinsics.checkNotNullParameter(sequence, "<this>");
	      return (List) toCollection(sequence, new ArrayList<T>());
	   }
}
