/*
 * Type of a set, defined by its element type. Its hierarchy is the element type's, or null when no
 * element type is known.
 */
package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;

/**
 * 集合的类型，元素为成员或元组。
 */
public class SetType implements Type {
    private final Type elementType;

    public SetType(Type elementType) {
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }

    public Hierarchy getHierarchy() {
        return elementType == null ? null : elementType.getHierarchy();
    }
}
