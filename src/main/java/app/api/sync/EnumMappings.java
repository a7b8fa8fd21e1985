/*
 * Two parallel int tables map each DeepLinkHandler.DeepLinkType constant's ordinal to a fixed
 * branch number from 1 to 5, and both are filled once when the class initializes.
 */
package app.api.sync;

/**
 * Lookup tables from DeepLinkHandler.DeepLinkType ordinals to switch branches.
 */
public final class EnumMappings
{
    /**
     * Sized from values() so every constant has a slot; any constant not assigned below keeps the
     * default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[DeepLinkHandler.DeepLinkType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static
    {
        $EnumSwitchMapping$0[DeepLinkHandler.DeepLinkType.PASSWORD_RESET.ordinal()] = 1;
        $EnumSwitchMapping$0[DeepLinkHandler.DeepLinkType.TASK.ordinal()] = 2;
        $EnumSwitchMapping$0[DeepLinkHandler.DeepLinkType.POST.ordinal()] = 3;
        $EnumSwitchMapping$0[DeepLinkHandler.DeepLinkType.RUMOR.ordinal()] = 4;
        $EnumSwitchMapping$0[DeepLinkHandler.DeepLinkType.ONBOARD.ordinal()] = 5;
        // The second table is allocated inside the static block and gets the same five numbers as
        // the first, e.g. TASK maps to 2 in both tables.
        $EnumSwitchMapping$1 = new int[DeepLinkHandler.DeepLinkType.values().length];
        $EnumSwitchMapping$1[DeepLinkHandler.DeepLinkType.PASSWORD_RESET.ordinal()] = 1;
        $EnumSwitchMapping$1[DeepLinkHandler.DeepLinkType.TASK.ordinal()] = 2;
        $EnumSwitchMapping$1[DeepLinkHandler.DeepLinkType.POST.ordinal()] = 3;
        $EnumSwitchMapping$1[DeepLinkHandler.DeepLinkType.RUMOR.ordinal()] = 4;
        $EnumSwitchMapping$1[DeepLinkHandler.DeepLinkType.ONBOARD.ordinal()] = 5;
    }
}
