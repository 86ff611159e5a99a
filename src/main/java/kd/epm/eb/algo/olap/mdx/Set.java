/*
 * Describes a named set by its name, unique name, expression and type.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 命名集。
 */
public interface Set {
    String getName();

    String getUniqueName();

    Exp getExp();

    Type getExpType();
}
