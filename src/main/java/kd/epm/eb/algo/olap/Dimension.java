/*
 * Contract for one dimension of a cube: its hierarchies, its type code, its weighting and
 * aggregation flags, and the ordinal it takes in a given cube.
 */
package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.impl.BBFilterIndexes;
import kd.epm.eb.algo.olap.mdx.Evaluator;

/**
 * 维度。维是一组相关成员的集合，允许对件多个层次的层次结构。这些层次结构是按成员的类型分类的。
 */
public interface Dimension extends OlapElement {
    byte STANDARD = 0;
    byte TIME = 1;
    byte MEASURE = -1;
    /**
     * Name used for the measure dimension.
     */
    String MEASURE_DIMENSIOIN_NAME = "Measures";

    /**
     * 获取这个维度的全部层次对象。
     */
    Hierarchy[] getHierarchies();

    /** 获取名字为指定的层次对象。 */
    Hierarchy getHierarchy(String name);

    /**
     * 获取默认的层次对象（排序位第一的层次）。
     */
    Hierarchy getDefaultHierarchy();

    /**
     * 维度的类型 标准:STANDARD(0), 时间:TIME(1),衡量:MEASURE(-1)
     */
    byte getDimensionType();

    /**
     * 是否为衡量维度。
     */
    boolean isMeasureDimension();

    /**
     * 是否为时间维度。
     */
    boolean isTimeDimension();

    /**
     * 是否为树形维数据，true:是，一个维度中只对应一个层 false:不是
     */
    boolean isParentChildrenDimension();

    /**
     * 获取这个维度在指定的Cube中的序号（位置）。
     * @param cube 方体对象。
     * @return 序号。
     */
    int getOrdinal(Cube cube) throws OlapException;

    Dimension getDependOnDimension();

    boolean hasWeight();

    /**
     * 设置该维度是否加权
     * @param hasWeight
     */
    public void setHasWeight(boolean hasWeight);

    boolean hasDisableAgg();

    /**
     * 设置该维度是否禁止聚合
     * @param disableAgg
     */
    public void setHasDisableAgg(boolean disableAgg);

    /**
     * Database calls this on the first dimension that has calculated members, passing an evaluator
     * created from its evaluation context.
     */
    BBFilterIndexes buildScopeIndexes(Evaluator evaluator);
}
