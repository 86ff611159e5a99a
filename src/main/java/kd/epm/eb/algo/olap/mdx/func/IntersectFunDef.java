/*
 * Defines Intersect of two sets. Each call compiles both arguments as lists and builds an
 * IntersectCalc over them. The all flag set in the constructor is passed on unchanged, so one
 * definition instance always yields calcs with the same flag.
 */
package kd.epm.eb.algo.olap.mdx.func;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.FuncResolver;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.func.IntersectCalc;

/**
 * Calculation for <code>Intersect(&lt;Set1&gt;, &lt;Set2&gt;)</code>
 * 集合交差机制函数定义。
 *
 */
class IntersectFunDef extends FunDefBase {

    /**
     * Chosen per registration; it is not read from the call's arguments.
     */
    private final boolean all;


    public IntersectFunDef(FuncResolver resolver, int returnType, int[] parameterTypes, boolean all) {
        super(resolver, returnType, parameterTypes);
        this.all = all;

    }

    /**
     * Both arguments must compile as lists; unlike CrossJoin, no singleton wrapping is done here.
     */
    public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
        ListCalc listCalc0 = compiler.compileList(call.getArg(0));
        ListCalc listCalc1 = compiler.compileList(call.getArg(1));
        return new IntersectCalc(
                call,
                listCalc0,
                listCalc1, all);
    }

}
