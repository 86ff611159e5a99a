/*
 * Wraps a named set as a set-valued MDX expression. Its type is taken from the set's getExpType
 * and its display text from the set's unique name. Compiling compiles the set's underlying
 * expression into a list calc and wraps it so the whole call reports this expression as its
 * source. Resolving returns this unchanged, and clones share the same set.
 */
package kd.epm.eb.algo.olap.mdx.elementexp;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpBase;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.Set;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * An <code>NamedSetExpr</code> is an MDX expression representing an olap named set.
 * 命名集表达式。
 *
 */
public class NamedSetExpr extends ExpBase
        implements Exp
{

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = -3262548439806883586L;

    private final Set namedSet;
    /**
     * Creates an expression which returns a set expression.
     *
     * @param ns a NamedSet object.
     */
    public NamedSetExpr(Set ns)
    {
        namedSet = ns;
    }

    /**
     * 获取命名集
     * @return named set
     */
    public Set getNamedSet()
    {
        return namedSet;
    }

    public String toString() {
        return namedSet.getUniqueName();
    }

    public Object clone() {
        return new NamedSetExpr(namedSet);
    }

    public int getCategory() {
        return FunDefBase.SET;
    }

    /**
     * The set's expression is compiled again on each compile call, so the calc reflects the
     * expression at that moment. The inner calc is registered as the only child of the returned
     * list calc.
     */
    public Calc compile(ExpCompiler compiler) throws OlapException {
        final ListCalc calc = compiler.compileList(namedSet.getExp());
        return new AbstractListCalc(this, new Calc[]{ calc }) {

            @Override
            public IList evaluateList(Evaluator evaluator) throws OlapException {
                // The inner result must be an IList; any other value raises ClassCastException
                // here.
                return (IList) calc.evaluate(evaluator);
            }

        };
    }

    /**
     * The type comes from the named set itself and is not recomputed from its expression.
     */
    public Type getType() {
        return namedSet.getExpType();
    }

    public Exp resolve(ExpResolver resolver) throws OlapException {
        return this;
    }
}
