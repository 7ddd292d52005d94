/*
 * Holds an int that must lie within an inclusive range fixed at construction. The constructor
 * rejects values outside that range. Equality and hashing both use the value and both limits, so
 * objects that are equal always hash alike.
 */
package belsaro.database.data.util;

public abstract class LimitedInteger {
    private int value;
    private int lowerLimit;
    private int upperLimit;

    public LimitedInteger(int lowerLimit, int upperLimit, int value) throws IllegalArgumentException {
        // Both limits are inclusive: with limits 1 and 5, the values 1 and 5 pass and 6 throws.
        if (value < lowerLimit || value > upperLimit) {
            StringBuilder msg = new StringBuilder(128)
                    .append("Value ")
                    .append(value)
                    .append(" is out of allowed range [")
                    .append(lowerLimit)
                    .append(",")
                    .append(upperLimit)
                    .append("]");

            throw new IllegalArgumentException(msg.toString());
        }

        this.value = value;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the base type is checked, so instances of two different subclasses compare equal
        // when their value and limits match.
        if (obj == null || !(obj instanceof LimitedInteger)) {
            return false;
        }

        LimitedInteger o = (LimitedInteger)obj;
        boolean equalValue = value == o.value;
        boolean equalLimits = upperLimit == o.upperLimit && lowerLimit == o.lowerLimit;

        return equalValue && equalLimits;
    }

    @Override
    public int hashCode() {
        int result = 1;

        result = 31 * result + value;
        result = 31 * result + lowerLimit;
        result = 31 * result + upperLimit;

        return result;
    }
}
