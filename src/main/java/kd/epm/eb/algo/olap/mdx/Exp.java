/*
 * Defines what every MDX expression node offers, from category and type queries to resolving and
 * compiling.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * MDX表达式。解析得到的表达式先resolve（绑定名字和函数），再compile成Calc求值。
 */
public interface Exp {
    /** 类别代码，见 {@link FunDefBase} 中的常量。 */
    int getCategory();

    Type getType();

    Exp resolve(ExpResolver resolver) throws OlapException;

    Calc compile(ExpCompiler compiler) throws OlapException;

    /**
     * Returned as Object, so each node decides how deep its copy goes.
     */
    Object clone();
}
