package app.api.sync;

/**
 * Lookup tables from DeepLinkHandler.LinkType ordinals to switch branches.
 */
public final class EnumMappings
{
    /**
     * Each table maps a LinkType ordinal to a 1-based branch number, and unlisted ordinals stay 0.
     * Tables are sized by values().length, so a new constant fits without an index error.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[DeepLinkHandler.LinkType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static
    {
        $EnumSwitchMapping$0[DeepLinkHandler.LinkType.PASSWORD_RESET.ordinal()] = 1;
        $EnumSwitchMapping$0[DeepLinkHandler.LinkType.TASK.ordinal()] = 2;
        $EnumSwitchMapping$0[DeepLinkHandler.LinkType.POST.ordinal()] = 3;
        $EnumSwitchMapping$0[DeepLinkHandler.LinkType.RUMOR.ordinal()] = 4;
        $EnumSwitchMapping$0[DeepLinkHandler.LinkType.ONBOARD.ordinal()] = 5;
        // This is a second, identical table built after the first.
        $EnumSwitchMapping$1 = new int[DeepLinkHandler.LinkType.values().length];
        $EnumSwitchMapping$1[DeepLinkHandler.LinkType.PASSWORD_RESET.ordinal()] = 1;
        $EnumSwitchMapping$1[DeepLinkHandler.LinkType.TASK.ordinal()] = 2;
        $EnumSwitchMapping$1[DeepLinkHandler.LinkType.POST.ordinal()] = 3;
        $EnumSwitchMapping$1[DeepLinkHandler.LinkType.RUMOR.ordinal()] = 4;
        $EnumSwitchMapping$1[DeepLinkHandler.LinkType.ONBOARD.ordinal()] = 5;
    }
}
