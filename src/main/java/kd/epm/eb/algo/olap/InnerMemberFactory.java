package kd.epm.eb.algo.olap;

/**
 * 内部成员（V$ALL、V$ALL_WITH_OTHER、V$NULL、V$OTHER、V$COUNTMEASURE）的名字与别名。
 */
public class InnerMemberFactory {
    /**
     * Each name is also a key in the engine's caption resources, as Config_EN shows.
     */
    private static final String[] NAMES = {"V$ALL", "V$ALL_WITH_OTHER", "V$NULL", "V$OTHER", "V$COUNTMEASURE"};

    /**
     * Case-insensitive, as the factory's own key matching is.
     */
    public static boolean exists(String name) {
        // A null name matches nothing, since equalsIgnoreCase returns false for null.
        for (String n : NAMES) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caption from the engine resources of the default locale, or the name itself when none is
     * set.
     */
    public static String getCaption(String name) {
        String caption = Engine.getResource(name);
        return caption == null ? name : caption;
    }
}
