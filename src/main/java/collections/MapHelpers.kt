/*
 * Builds read-only maps from pair arrays, pair iterables or other maps, choosing a result by entry
 * count: the shared EmptyMap for zero, a one-entry form for one, and an insertion-ordered
 * LinkedHashMap otherwise. Pairs reach the destination map through toMapTo or arrayToMapTo, which
 * call putAllPairs or putAllPairsArray.
 */
package collections

/**
 * The same EmptyMap object is returned for every K and V through an unchecked cast.
 */
fun <K, V> emptyMapValue(): Map<K, V> = EmptyMap as Map<K, V>
fun <K, V> mapOfPairs(vararg pairs: Pair<K, V>): Map<K, V> = if (pairs.size > 0) pairs.arrayToMapTo(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMapValue<K, V>()
fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> {
    return when (size) {
        0 -> emptyMapValue<K, V>()
        1 -> toSingletonMap()
        else -> this
    }
}
fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Iterable<Pair<K, V>>) {
    // Later pairs overwrite earlier ones with the same key, so ("a",1),("a",2) gives a→2.
    return pairs.forEach { (name, value) -> put(name, value) }
}
fun <K, V> MutableMap<in K, in V>.putAllPairsArray(pairs: Array<out Pair<K, V>>) {
    for (pair in pairs) {
        this.put(pair.first, pair.second)
    }
}
fun <K, V> Iterable<Pair<K, V>>.toMapFromPairs(): Map<K, V> {
    if (this is Collection<Pair<K, V>>) {
        return when (size) {
            0 -> emptyMapValue()
            1 -> singletonMap(if (this is List) this[0] else this.iterator().next())
            else -> toMapTo(LinkedHashMap<K, V>(mapCapacity(this.size)))
        }
    }
    // A plain Iterable has no known size, so pairs go into a default-sized map first and the count
    // is checked afterwards.
    return toMapTo(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}
fun <K, V, M: MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(destination: M): M = destination.apply { putAllPairs(this@toMapTo) }
fun <K, V> Map<K, V>.toMapFromMap(): Map<K, V> = when (size) {
    0 -> emptyMapValue()
    1 -> toSingletonMap()
    else -> copyToLinkedMap()
}
fun <K, V, M: MutableMap<in K, in V>> Array<out Pair<K, V>>.arrayToMapTo(destination: M): M = destination.apply { putAllPairsArray(this@arrayToMapTo) }
fun <K, V> Map<K, V>.copyToLinkedMap(): Map<K, V> = LinkedHashMap(this)
