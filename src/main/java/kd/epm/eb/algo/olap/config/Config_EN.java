/*
 * English caption texts keyed by inner member name, plus the prefix used for all-member captions.
 * As a Properties object, a missing key gives null from getProperty.
 */
package kd.epm.eb.algo.olap.config;

import java.util.Properties;

/**
 * 英文资源：全部成员别名的前缀，以及各内部成员的别名。
 */
public class Config_EN extends Properties {
    private static final long serialVersionUID = 1L;

    public Config_EN() {
        setProperty("allMemberCaptionPrefix", "All ");
        setProperty("V$ALL", "All");
        setProperty("V$ALL_WITH_OTHER", "All (with other)");
        setProperty("V$NULL", "Null");
        setProperty("V$OTHER", "Other");
        setProperty("V$COUNTMEASURE", "Count");
    }
}
