/*
 * Builds once-only sequences so a single-pass source fails loudly on a second traversal instead of
 * quietly yielding nothing.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;

public class SequenceHelpers {
	   public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
	      Intrinsics.checkNotNullParameter(sequence, "<this>");
	      // An already constrained sequence is returned as-is, avoiding a second wrapper.
	      if (sequence instanceof ConstrainedOnceSequence) {
	         return (Sequence<T>) sequence;
	      }
	      return new ConstrainedOnceSequence(sequence);
	   }

	   public static final <T> Sequence<T> asSequence(Iterator< ? extends T> iterator) {
	      Intrinsics.checkNotNullParameter(iterator, "<this>");
	      // An Iterator can be walked only once, so every iterator() call returns the same object;
	      // constrainOnce makes a second call throw instead.
	      return constrainOnce(new Sequence() {
	    	  
	    	  public Iterator<T> iterator(){
	    		  return (Iterator<T>) iterator;
	    	  };

		
	      });
	   }

	   
	
}
