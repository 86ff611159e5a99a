/*
 * The root of the parsed definition tree; cube takes the nested Cube element.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 方案定义，对应XML中的Schema元素。每个方案含一个方体。
 */
public class SchemaDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public CubeDef cube;
}
