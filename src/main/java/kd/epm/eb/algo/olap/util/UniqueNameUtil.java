/*
 * Appends a bracketed name to the parent's unique name, doubling each ], so parent P and name a]b
 * give P.[a]]b].
 */
package kd.epm.eb.algo.olap.util;

import kd.epm.eb.algo.olap.OlapElement;

/**
 * 唯一名的拼法：父元素的唯一名加 .[名字]。
 */
public class UniqueNameUtil {
    public static String makeUniqueName(OlapElement parent, String name) {
        return parent.getUniqueName() + ".[" + name.replace("]", "]]") + "]";
    }
}
