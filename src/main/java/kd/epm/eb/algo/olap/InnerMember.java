package kd.epm.eb.algo.olap;

/**
 * 一般成员。
 */
public interface InnerMember extends Member {}
