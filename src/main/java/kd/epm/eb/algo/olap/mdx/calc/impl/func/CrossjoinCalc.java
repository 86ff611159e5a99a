/*
 * Computes the cross product of two sets. Both child sets are evaluated once against the same
 * evaluator. Then every left element is paired with every right element in left-major order, and
 * each pair is flattened into one new Member array in a fresh list.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl.func;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;

/**
 * 两个集合的笛卡尔积；结果的每个元组是两边元素首尾相接。
 */
public class CrossjoinCalc extends AbstractListCalc {
    private final ListCalc listCalc0;
    private final ListCalc listCalc1;

    public CrossjoinCalc(FunCall call, ListCalc listCalc0, ListCalc listCalc1) {
        super(call, new Calc[] {listCalc0, listCalc1});
        this.listCalc0 = listCalc0;
        this.listCalc1 = listCalc1;
    }

    /**
     * With 2 left and 3 right elements the result has 6 tuples, ordered a1b1, a1b2, a1b3, a2b1 and
     * so on. An empty side on either end gives an empty result.
     */
    public IList evaluateList(Evaluator evaluator) throws OlapException {
        IList list0 = listCalc0.evaluateList(evaluator);
        IList list1 = listCalc1.evaluateList(evaluator);
        IList result = DefaultListFactory.instance.createArrayList();
        for (Object o0 : list0) {
            Member[] a = toArray(o0);
            for (Object o1 : list1) {
                Member[] b = toArray(o1);
                Member[] tuple = new Member[a.length + b.length];
                System.arraycopy(a, 0, tuple, 0, a.length);
                System.arraycopy(b, 0, tuple, a.length, b.length);
                result.add(tuple);
            }
        }
        return result;
    }

    /**
     * Lets members and tuples be joined alike: a lone member becomes a one-element array, and
     * anything else is cast to a Member array, so tuple (M1, M2) joined with M3 gives [M1, M2,
     * M3].
     */
    static Member[] toArray(Object o) {
        return o instanceof Member ? new Member[] {(Member) o} : (Member[]) o;
    }
}
