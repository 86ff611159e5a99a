/*
 * A read-only view of one cube: its schema, its dimensions including the measure and time
 * dimensions, its measures, calculated members and member expressions, and the definition it was
 * built from. Dimensions can be looked up by name or resolved to their ordinal.
 */
package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.def.CubeDef;

/**
 * 方聚合体。由成员维度和衡量维构成。
 */
public interface Cube extends OlapElement {
    /**
     * 获取这个方聚合体所属的方案。
     */
    Schema getSchema();

    /**
     * 获取这个方体的所有成员维对象。
     */
    Dimension[] getDimensions();
    
    Dimension[] getDimensions(boolean inclMeasures);
    /**
     * 获取这个方体的维对象。
     */
    Dimension getDimension(String name) throws OlapException;
    
    /**
     * 获取这个方体的衡量维度对象。
     */
    Dimension getMeasureDimension();
    
    Dimension getTimeDimension();

    /**
     * 获取这个方体的所有衡量成员对象。
     */
    Member[] getMeasures();

    /**
     * 根据成员维名获取位置。
     */
    int getDimensionOrdinal(String dimName) throws OlapException;
    /**
     * 获取这个方体的所有计算成员对象。
     * @return 计算成员的数组对象
     * @throws OlapException
     */
    CalculatedMember[] getCalculatedMembers() throws OlapException;
    
    MemberExpression[] getMemberExpressions();
    
    CubeDef getDef();
}
