/*
 * Used when building aggregation and scope expressions from existing elements.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.func.BuiltinFunTable;

/**
 * 只用内置函数、不查名字的解析器，给已经绑定了元素的表达式用。
 */
public class DelegatingExpResolver implements ExpResolver {
    /**
     * Any name that reaches here fails, so only expressions whose leaves are already bound
     * elements can be resolved with this resolver.
     */
    public Exp lookup(String[] names) throws OlapException {
        throw new OlapException("MDX object '" + Identifier.toString(names) + "' not found.");
    }

    public FunDefBase getFunDef(String name, Syntax syntax, Exp[] args) throws OlapException {
        return BuiltinFunTable.instance.getFunDef(name, syntax, args);
    }
}
