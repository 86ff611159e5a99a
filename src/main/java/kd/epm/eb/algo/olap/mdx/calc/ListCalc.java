/*
 * Declares calculations whose result is a set, that is, a list of members or tuples, obtained
 * through evaluateList.
 */
package kd.epm.eb.algo.olap.mdx.calc;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;

/**
 * 求值为集合（成员或元组的列表）的计算。
 */
public interface ListCalc extends Calc {
    IList evaluateList(Evaluator evaluator) throws OlapException;
}
