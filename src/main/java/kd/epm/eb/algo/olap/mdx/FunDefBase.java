/*
 * Base for function definitions that carry their resolver, return category and parameter
 * categories. It derives a call's result type from the return category and the arguments;
 * subclasses build the Calc.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.type.LevelType;
import kd.epm.eb.algo.olap.mdx.type.MemberType;
import kd.epm.eb.algo.olap.mdx.type.ScalarType;
import kd.epm.eb.algo.olap.mdx.type.SetType;
import kd.epm.eb.algo.olap.mdx.type.TupleType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 函数定义的基类。返回类型与参数类型都用类别代码表示。
 */
public abstract class FunDefBase {
    /**
     * Category codes shared with Exp.getCategory.
     */
    public static final int DIMENSION = 2;
    public static final int HIERARCHY = 3;
    public static final int LEVEL = 4;
    public static final int MEMBER = 6;
    public static final int SCALAR = 7;
    public static final int SET = 8;
    public static final int TUPLE = 10;
    /** 关键字，如 Intersect 的 ALL */
    public static final int SYMBOL = 11;

    /**
     * Supplies the name through getName.
     */
    protected final FuncResolver resolver;
    protected final int returnType;
    protected final int[] parameterTypes;

    protected FunDefBase(FuncResolver resolver, int returnType, int[] parameterTypes) {
        this.resolver = resolver;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return resolver.getName();
    }

    public int getReturnCategory() {
        return returnType;
    }

    /**
     * Derived from the return category and the first argument: a set keeps the element type of a
     * set argument, or holds the members of the first argument's hierarchy.
     */
    public Type getResultType(ExpResolver resolver, Exp[] args) throws OlapException {
        // LEVEL and MEMBER read the first argument's hierarchy, so they need at least one
        // argument.
        Type first = args.length > 0 ? args[0].getType() : null;
        switch (returnType) {
        case LEVEL:
            return new LevelType(first.getHierarchy(), null);
        case MEMBER:
            return new MemberType(first.getHierarchy());
        case TUPLE:
            Type[] types = new Type[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].getType();
            }
            // One entry per argument, in order.
            return new TupleType(types);
        case SET:
            if (first instanceof SetType) {
                return first;
            }
            // A member argument of hierarchy H gives a set of H members, and a tuple argument
            // gives a set of that tuple type. With no arguments, the result is a set of members
            // with no hierarchy.
            return new SetType(first instanceof TupleType ? first : new MemberType(first == null ? null : first.getHierarchy()));
        default:
            // Every other category, SCALAR included, yields the scalar type.
            return ScalarType.instance;
        }
    }

    public abstract Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException;
}
