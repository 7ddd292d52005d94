package belsaro.utils;

public class ArrayUtils {

    /**
     * Adds up all values, e.g. the update counts that executeBatch returns.
     */
    public static int intArraySum(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }
}
