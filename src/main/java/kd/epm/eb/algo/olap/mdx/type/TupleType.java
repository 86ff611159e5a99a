/*
 * Type of a tuple, kept as the array of its element types and exposed directly as a public field.
 */
package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;

/**
 * 元组的类型。
 */
public class TupleType implements Type {
    public final Type[] elementTypes;

    public TupleType(Type[] elementTypes) {
        this.elementTypes = elementTypes;
    }

    public Hierarchy getHierarchy() {
        return null;
    }
}
