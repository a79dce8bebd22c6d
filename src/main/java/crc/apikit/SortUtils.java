/*
 * Comparison helpers that put null before any non-null value, then compare route identifiers by
 * their digits and linear references as doubles. Both public methods call nullComparison first and
 * compare the values themselves only when it returns zero and the first argument is non-null,
 * which means both are non-null.
 */
package crc.apikit;

import org.jetbrains.annotations.Nullable;

public class SortUtils {

    public static int routeDesignatorComparison(@Nullable final String routeId1, @Nullable final String routeId2)
    {
        int resultId = nullComparison(routeId1, routeId2);

        // both null compare as equal
        if (resultId == 0 && routeId1 != null) {
            assert routeId1 != null;
            assert routeId2 != null;
            // Every non-digit is stripped, so "10A" and "B10" both become "10" and compare equal,
            // and "12" against "9" gives 3.
            String val1 = routeId1.replaceAll("[\\D]", "");
            String val2 = routeId2.replaceAll("[\\D]", "");
            int numericValue1, numericValue2;
            try {
                numericValue1 = Integer.parseInt(val1);
            } catch (NumberFormatException e) {
                // -1 marks a digit string that cannot be parsed, such as an empty one or one too
                // large for int; a real parse result is never negative.
                numericValue1 = -1;
            }
            try {
                numericValue2 = Integer.parseInt(val2);
            } catch (NumberFormatException e) {
                numericValue2 = -1;
            }
            if (numericValue1 != -1 && numericValue2 != -1) {
                // Both values are non-negative, so this subtraction cannot overflow.
                resultId = (numericValue1 - numericValue2);
            } else if (numericValue1 != -1 && numericValue2 == -1) {
                // Ids with digits sort after ids without, so "5" against "X" gives 1.
                resultId = 1;
            } else if (numericValue1 == -1 && numericValue2 != -1) {
                resultId = -1;
            } else {
                // When neither parses, the digit strings are compared as text; two ids with no
                // digits both become empty and compare equal.
                resultId = val1.compareTo(val2);
            }
        }

        return resultId;
    }

    public static int linearReferenceComparator(@Nullable final Double ref1, @Nullable final Double ref2)
    {
        int resultId = nullComparison(ref1, ref2);

        if (resultId == 0 && ref1 != null) {
            assert ref1 != null;
            assert ref2 != null;
            resultId = Double.compare(ref1, ref2);
        }

        return resultId;
    }

    private static int nullComparison(@Nullable final Object obj1, @Nullable final Object obj2)
    {
        int resultId = 0;

        if (obj1 == null && obj2 != null) {
            resultId = -1;
        } else if (obj1 != null && obj2 == null) {
            resultId = 1;
        }

        return resultId;
    }

}
