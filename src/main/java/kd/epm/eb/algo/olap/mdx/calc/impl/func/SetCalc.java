/*
 * Builds the set written in braces. The constructor compiles each argument expression in order
 * with the given compiler and stores them as child calcs. Evaluation runs each child against the
 * same evaluator and appends its result, keeping argument order.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl.func;

import java.util.List;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;

/**
 * {a, b, ...}：把成员、元组和集合按顺序连成一个集合。
 */
public class SetCalc extends AbstractListCalc {
    public SetCalc(Exp exp, Exp[] args, ExpCompiler compiler) throws OlapException {
        super(exp, compileArgs(args, compiler));
    }

    private static Calc[] compileArgs(Exp[] args, ExpCompiler compiler) throws OlapException {
        Calc[] calcs = new Calc[args.length];
        for (int i = 0; i < args.length; i++) {
            calcs[i] = compiler.compile(args[i]);
        }
        return calcs;
    }

    public IList evaluateList(Evaluator evaluator) throws OlapException {
        IList list = DefaultListFactory.instance.createArrayList();
        for (Calc calc : getCalcs()) {
            Object o = calc.evaluate(evaluator);
            // A result that is a java.util.List is spliced in element by element, so a List [B, C]
            // adds B and C separately. Any other non-null value, such as a member or a tuple
            // array, is added as one element, and null is skipped.
            if (o instanceof List) {
                list.addAll((List) o);
            } else if (o != null) {
                list.add(o);
            }
        }
        return list;
    }
}
