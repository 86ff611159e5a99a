/*
 * Converts the parent value read from a row into a parent member key.
 */
package kd.epm.eb.algo.olap;

/**
 * 父子层次中，把行上的父值换成父成员键的规则。
 */
public interface ParentMemberRule {
    Object getParentValue(Object parentValue) throws OlapException;
}
