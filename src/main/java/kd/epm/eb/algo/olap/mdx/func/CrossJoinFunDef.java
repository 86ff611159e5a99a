/*
 * Defines CrossJoin of two sets. getResultType walks every argument's type and flattens nested
 * tuple types into one flat list of element types, giving a set of tuples. compileCall compiles
 * the first two arguments into list calcs, turning a lone member or tuple into a one-element set,
 * and hands both to CrossjoinCalc. Non-set arguments pass type checking only when the function is
 * registered under the name "*".
 */
package kd.epm.eb.algo.olap.mdx.func;

import java.util.ArrayList;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.FuncResolver;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.DummyExp;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.func.CrossjoinCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.func.SetCalc;
import kd.epm.eb.algo.olap.mdx.type.SetType;
import kd.epm.eb.algo.olap.mdx.type.TupleType;
import kd.epm.eb.algo.olap.mdx.type.Type;

import org.apache.log4j.Logger;

/**
 * CrossJoin(&lt;Set&gt;, &lt;Set&gt;)
 * 笛卡尔函数。
 *
 */
public class CrossJoinFunDef extends FunDefBase {
    private static Logger logger = Logger.getLogger(CrossJoinFunDef.class);

    public CrossJoinFunDef(FuncResolver resolver, int returnType, int[] parameterTypes) {
        super(resolver, returnType, parameterTypes);
    }

    /**
     * Example: args of type Set<Tuple(A,B)> and Set<C> add A, B, then C in argument order, so the
     * result is Set<Tuple(A,B,C)>. A plain member argument under "*" contributes its own type.
     */
    public Type getResultType(ExpResolver resolver, Exp[] args) throws OlapException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            Exp arg = args[i];
            Type type = arg.getType();
            if (type instanceof SetType) {
                SetType setType = (SetType) type;
                addTypes(setType.getElementType(), list);
            } else if (getName().equals("*")) {
                addTypes(type, list);
            } else {
                // Reached only when an argument is neither a set nor part of a call named "*".
                throw new OlapException("arg to " + "crossjoin" +
                                                    " must be a set");
            }
        }
        Type[] types = (Type[]) list.toArray(new Type[list.size()]);
        TupleType tupleType = new TupleType(types);
        return new SetType(tupleType);
    }


    /**
     * Recurses depth-first, so Tuple(A, Tuple(B,C)) contributes A, B, C in that order; any
     * non-tuple type is appended as is.
     */
    private static void addTypes(Type type, ArrayList list) {
        if (type instanceof TupleType) {
            TupleType tupleType = (TupleType) type;
            for (int i = 0; i < tupleType.elementTypes.length; i++) {
                addTypes(tupleType.elementTypes[i], list);
            }
        } else {
            list.add(type);
        }
    }
    /**
     * Only arguments 0 and 1 are read, even though getResultType accepts any number of arguments.
     */
    public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
        final ListCalc listCalc0 = toListCalc(compiler, call.getArg(0));
        final ListCalc listCalc1 = toListCalc(compiler, call.getArg(1));
        return new CrossjoinCalc(call, listCalc0, listCalc1);
    }

    private ListCalc toListCalc(ExpCompiler compiler, Exp exp)
            throws OlapException
    {
        final Type type = exp.getType();
        if (type instanceof SetType) {
            return compiler.compileList(exp);
        } else {
            // Member or Tuple. Treat as singleton set.
            return new SetCalc(
                    new DummyExp(new SetType(type)),
                    new Exp[]{exp},
                    compiler);
        }
    }
}
