/*
 * Intersects two sets by comparing MemberDistinctHelper wrappers held in hash sets. The right set
 * is evaluated first and loaded entirely into a lookup set. The left set is then scanned in order,
 * and each element found on the right is kept, optionally only once.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl.func;

import java.util.HashSet;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.epm.eb.algo.olap.mdx.func.MemberDistinctHelper;

/**
 * 第一个集合中也在第二个集合里的元素，保持第一个集合的顺序。all为false时重复的元素只留第一个。
 */
public class IntersectCalc extends AbstractListCalc {
    private final ListCalc listCalc0;
    private final ListCalc listCalc1;
    private final boolean all;

    public IntersectCalc(FunCall call, ListCalc listCalc0, ListCalc listCalc1, boolean all) {
        super(call, new Calc[] {listCalc0, listCalc1});
        this.listCalc0 = listCalc0;
        this.listCalc1 = listCalc1;
        this.all = all;
    }

    public IList evaluateList(Evaluator evaluator) throws OlapException {
        HashSet<MemberDistinctHelper> right = new HashSet<MemberDistinctHelper>();
        for (Object o : listCalc1.evaluateList(evaluator)) {
            right.add(new MemberDistinctHelper(o));
        }
        HashSet<MemberDistinctHelper> seen = new HashSet<MemberDistinctHelper>();
        IList result = DefaultListFactory.instance.createArrayList();
        for (Object o : listCalc0.evaluateList(evaluator)) {
            MemberDistinctHelper h = new MemberDistinctHelper(o);
            // The short-circuit matters: seen.add runs only when all is false, so with all true
            // every repeat passes. Example: with left {A, B, A} and right {A}, the result is {A}
            // when all is false and {A, A} when all is true.
            if (right.contains(h) && (all || seen.add(h))) {
                result.add(o);
            }
        }
        return result;
    }
}
