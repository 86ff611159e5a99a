/*
 * A measure read from one fact column; aggregator stays "sum" when the attribute is absent.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 衡量定义，对应Measure元素。
 */
public class MeasureDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String column;
    public String aggregator = "sum";
    public String formatString;
}
