/*
 * Fields are filled by SchemaParser2 from XML attributes of the same name; solveOrder is parsed as
 * an int and stays 0 when absent.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 计算成员定义，对应CalculatedMember元素。dimension为成员所在的维度名。
 */
public class CalculatedMemberDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String dimension;
    public String formula;
    public int solveOrder;
    public String formatString;
}
