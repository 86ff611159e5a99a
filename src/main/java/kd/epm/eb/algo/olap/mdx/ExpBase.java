/*
 * Abstract base that makes expressions serializable and makes each subclass implement clone.
 */
package kd.epm.eb.algo.olap.mdx;

import java.io.Serializable;

/**
 * 表达式的基类。
 */
public abstract class ExpBase implements Exp, Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Object clone();
}
