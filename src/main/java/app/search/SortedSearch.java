/*
 * Binary searches over the first size elements of an ascending int or long array. Each returns the
 * index of a matching element, or the bitwise complement of the insertion point when there is no
 * match. The class also holds shared empty-array constants.
 */
package app.search;

import kotlin.jvm.internal.Intrinsics;

public abstract class SortedSearch {
    /**
     * When equal values repeat, any one of their indices may be returned. When size is 0,
     * upperIndex starts at -1, the loop is skipped and the result is ~0, which is -1.
     */
    public static final int binarySearchInts(
            int size,
            int target,
            int[] array
    ) {
        Intrinsics.checkNotNullParameter(array, "array");
        int lowerIndex = 0;
        int upperIndex = size - 1;
        while (lowerIndex <= upperIndex) {
            // The unsigned shift halves the sum correctly even when lowerIndex plus upperIndex
            // overflows past Integer.MAX_VALUE.
            int middleIndex = (lowerIndex + upperIndex) >>> 1;

            int middleValue = array[middleIndex];
            if (middleValue < target) {
                lowerIndex = middleIndex + 1;
            } else if (middleValue > target) {
                upperIndex = middleIndex - 1;
            } else {
                return middleIndex;
            }
        }
        // A miss gives a negative result whose complement is the insertion point. For example,
        // searching 5 in {1,3,7} moves lowerIndex to 2, so the method returns -3.
        return ~lowerIndex;
    }

    /**
     * Same algorithm on long values, but the parameters come in a different order: array, size,
     * target.
     */
    public static final int binarySearchLongs(long[] array, int size, long target) {
        Intrinsics.checkNotNullParameter(array, "array");
        int lowerIndex = 0;
        int upperIndex = size - 1;
        while (lowerIndex <= upperIndex) {
            int middleIndex = (lowerIndex + upperIndex) >>> 1;

            long middleValue = array[middleIndex];
            if (middleValue < target) {
                lowerIndex = middleIndex + 1;
            } else if (middleValue > target) {
                upperIndex = middleIndex - 1;
            } else {
                return middleIndex;
            }
        }
        return ~lowerIndex;
    }

    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final int[] EMPTY_INTS = new int[0];
}
