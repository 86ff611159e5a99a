/*
 * Sets and reads the current member tuple and computes the value of the cell it points to.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.impl.CubeEvaluateContext;

/**
 * 求值器：持有当前上下文（每个维度一个成员，衡量在最后），求当前格子的值。
 */
public interface Evaluator {
    /** 把成员放进它所在维度的位置；null不改变上下文。 */
    void setContext(Member member);

    void setContext(Member[] members);

    Member[] getCurrentMembers();

    Member getCurrentMeasure();

    Object evaluateCurrent();

    /** 复制出一个子求值器，对它的修改不影响本求值器。 */
    Evaluator push();

    void setNonEmpty(boolean nonEmpty);

    boolean isNonEmpty();

    void setNonFactEmpty(boolean nonFactEmpty);

    CubeEvaluateContext getContext();
}
