/*
 * Holds a table, filled once in the static block, that maps the ordinal of each listed a_2.c_2
 * constant to a case number from 1 to 5.
 */
package kotlinx.coroutines.m1;

public final class b_2 {
    /**
     * Sized by values().length, so any constant not set below keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[a_2.c_2.values().length];

    static {
        $EnumSwitchMapping$0[a_2.c_2.PARKING.ordinal()] = 1;
        $EnumSwitchMapping$0[a_2.c_2.BLOCKING.ordinal()] = 2;
        $EnumSwitchMapping$0[a_2.c_2.CPU_ACQUIRED.ordinal()] = 3;
        $EnumSwitchMapping$0[a_2.c_2.DORMANT.ordinal()] = 4;
        $EnumSwitchMapping$0[a_2.c_2.TERMINATED.ordinal()] = 5;
    }
}
