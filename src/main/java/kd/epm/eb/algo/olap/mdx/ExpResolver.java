package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 绑定表达式中的名字与函数。
 */
public interface ExpResolver {
    /**
     * The expression of the object with this compound name; fails when nothing has that name.
     */
    Exp lookup(String[] names) throws OlapException;

    /**
     * The function definition for a call, or null when no function fits the arguments.
     */
    FunDefBase getFunDef(String name, Syntax syntax, Exp[] args) throws OlapException;
}
