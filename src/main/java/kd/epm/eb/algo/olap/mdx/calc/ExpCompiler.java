package kd.epm.eb.algo.olap.mdx.calc;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.func.SetCalc;

/**
 * 把已resolve的表达式编译成计算。
 */
public interface ExpCompiler {
    /**
     * A compiler with no overrides; every method uses the interface defaults.
     */
    ExpCompiler INSTANCE = new ExpCompiler() {
    };

    default Calc compile(Exp exp) throws OlapException {
        return exp.compile(this);
    }

    /**
     * A set expression as a list calc; a member or tuple becomes a one-element set.
     */
    default ListCalc compileList(Exp exp) throws OlapException {
        Calc calc = compile(exp);
        if (calc instanceof ListCalc) {
            return (ListCalc) calc;
        }
        // Wraps the expression as the only element of a braces set, so a member gives a
        // one-element list. SetCalc compiles exp a second time.
        return new SetCalc(exp, new Exp[] {exp}, this);
    }

    /**
     * An expression used as a value: a member or tuple gives the value of the current cell moved to
     * it.
     */
    default Calc compileScalar(Exp exp) throws OlapException {
        final Calc calc = compile(exp);
        // Other categories already evaluate to values and are returned unchanged.
        if (exp.getCategory() != FunDefBase.MEMBER && exp.getCategory() != FunDefBase.TUPLE) {
            return calc;
        }
        return new AbstractCalc(exp) {
            public Object evaluate(Evaluator evaluator) {
                Object o = calc.evaluate(evaluator);
                // Pushing first keeps the caller's context unchanged while the member or tuple is
                // applied.
                Evaluator e = evaluator.push();
                if (o instanceof Member) {
                    e.setContext((Member) o);
                } else {
                    // Anything that is not a Member must be a Member[] tuple, or the cast fails.
                    e.setContext((Member[]) o);
                }
                return e.evaluateCurrent();
            }

            public Calc[] getCalcs() {
                return new Calc[] {calc};
            }
        };
    }
}
