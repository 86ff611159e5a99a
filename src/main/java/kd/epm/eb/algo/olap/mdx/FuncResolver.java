package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 一个函数名（及写法）的解析器：按参数给出函数定义。
 */
public abstract class FuncResolver {
    private final String name;
    private final Syntax syntax;

    protected FuncResolver(String name, Syntax syntax) {
        this.name = name;
        this.syntax = syntax;
    }

    /**
     * This is also the name that FunDefBase.getName reports for any definition built with this
     * resolver.
     */
    public String getName() {
        return name;
    }

    public Syntax getSyntax() {
        return syntax;
    }

    /**
     * The definition for these resolved arguments, or null when they do not fit.
     */
    public abstract FunDefBase resolve(Exp[] args) throws OlapException;
}
