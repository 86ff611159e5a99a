/*
 * A level property read from column; its fields are set only from attributes.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 成员属性定义，对应Property元素。dataType为空时按第一行的值推断。
 */
public class PropertyDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String column;
    public String dataType;
}
