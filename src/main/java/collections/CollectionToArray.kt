/*
 * Copies a collection into an array and copes with a size that changes during iteration. The array
 * starts at the reported size, is cut down when fewer elements arrive and grows by about half when
 * more do. The first overload returns a new Object array or the shared EMPTY. The second reuses
 * the caller's array when it is large enough and otherwise allocates one with the same component
 * type.
 */
@file:JvmName("CollectionToArray")

package collections

import java.util.Arrays

/** Shared empty result for collections without elements. */
@JvmField
val EMPTY = arrayOf<Any?>()

/** Copies the elements of [collection] into a new array sized to fit them. */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size=collection.size
    if(size==0) {
        // Every empty collection gets this same instance, which has no slots to modify.
        return EMPTY
    }
    var iterator=collection.iterator()
    if(iterator.hasNext()) {
        var i=0
        var objectArray=arrayOfNulls<Any>(size)
        while (true) {
            objectArray[i++]=iterator.next()
            if(i<objectArray.size) {
                if(!iterator.hasNext()){
                    // Fewer elements arrived than size reported, so the copy keeps only the i
                    // filled slots.
                    objectArray=Arrays.copyOf(objectArray,i)
                    return objectArray
                }
            }else{
                if(!iterator.hasNext())
                    return objectArray
                // With i = 4, (4*3+1) ushr 1 gives 6; if overflow leaves the result no larger than
                // i, it is capped at Int.MAX_VALUE - 2.
                var newCapacity=(i*3+1) ushr 1
                if(newCapacity<=i){
                    if(i>=Int.MAX_VALUE-2)
                        throw OutOfMemoryError()
                    newCapacity=Int.MAX_VALUE-2
                }
                objectArray = Arrays.copyOf(objectArray, newCapacity)
            }
        }
    }
    return EMPTY
}


/**
 * Copies the elements of [collection] into [objectArray] when they fit, else into a new array
 * of the same component type; a spare slot after the last element is set to null.
 */
fun toArray(
    collection: Collection<*>,
    objectArray: Array<Any?> )
: Array<Any?> {
    val size=collection.size
    if(size==0) {
        if(objectArray.isNotEmpty()) {
            objectArray[0] = null
        }
        return objectArray
    }
    var iterator=collection.iterator()
    if(iterator.hasNext()) {
        var i=0
        var result=if(size<=objectArray.size)
            objectArray
        else
            java.lang.reflect.Array.newInstance(objectArray.javaClass.componentType, size) as Array<Any?>
        while (true) {
            result[i++] = iterator.next()
            if(i<result.size) {
                if(!iterator.hasNext()) {
                    if (result === objectArray) {
                        // The null after the last element marks where the collection's elements
                        // end in the caller's array.
                        objectArray[i] = null
                        return objectArray
                    }
                    return Arrays.copyOf(result, i)
                }
            } else {
                if (!iterator.hasNext()) {
                    return result
                }
                var newCapacity = (i * 3 + 1) ushr 1
                if (newCapacity <= i) {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newCapacity = Int.MAX_VALUE - 2
                }
                result = Arrays.copyOf(result, newCapacity)
            }
        }
    }
    if(objectArray.isNotEmpty())
        objectArray[0]=null
    return objectArray
}
