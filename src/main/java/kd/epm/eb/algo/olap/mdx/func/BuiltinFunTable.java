/*
 * Registers the built-in MDX functions, all from the private constructor behind the single shared
 * instance. Most entries go through define. It wraps a lambda in a FuncResolver that accepts a
 * call when the argument categories fit the declared parameter types, and then yields a FunDefBase
 * whose compileCall hands the call and compiler to the lambda. CrossJoin, infix * on sets and
 * Intersect register their own resolvers, which build dedicated function definitions. Each lambda
 * compiles its argument expressions once and returns a Calc that re-evaluates them on every
 * evaluation.
 */
package kd.epm.eb.algo.olap.mdx.func;

import java.util.Iterator;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.impl.DimensionImpl;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.FuncResolver;
import kd.epm.eb.algo.olap.mdx.Literal;
import kd.epm.eb.algo.olap.mdx.Syntax;
import kd.epm.eb.algo.olap.mdx.UserDefineFunTable;
import kd.epm.eb.algo.olap.mdx.calc.BigDecimalCalc;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.func.SetCalc;

/**
 * 内置函数表。
 */
public class BuiltinFunTable extends UserDefineFunTable {
    /**
     * The constructor is private, so all registration happens once, when this class initializes
     * this instance.
     */
    public static final BuiltinFunTable instance = new BuiltinFunTable();

    /**
     * A null parameter list tells define to accept any number and kind of arguments, as braces and
     * parentheses need.
     */
    private static final int[] ANY = null;

    /**
     * Turns a resolved call into its Calc, given the compiler to use for the call's arguments;
     * define wraps each one in a function definition.
     */
    private interface CallCompiler {
        Calc compile(FunCall call, ExpCompiler compiler) throws OlapException;
    }

    private BuiltinFunTable() {
        // Hierarchy.Levels(n) picks index n of the hierarchy's level array, so 0 is the first
        // entry. Any Number works and is truncated by intValue, so 1.7 selects index 1.
        define("Levels", Syntax.Method, FunDefBase.LEVEL, new int[] {FunDefBase.HIERARCHY, FunDefBase.SCALAR}, (call, compiler) -> {
            final Calc hierarchy = compiler.compile(call.getArg(0));
            final Calc ordinal = compiler.compile(call.getArg(1));
            return new AbstractCalc(call) {
                public Object evaluate(Evaluator evaluator) {
                    Level[] levels = ((Hierarchy) hierarchy.evaluate(evaluator)).getLevels();
                    int n = ((Number) ordinal.evaluate(evaluator)).intValue();
                    // A negative index, or one at or past the level count, raises an OlapException
                    // naming the index and the hierarchy expression; with 3 levels, 3 fails.
                    if (n < 0 || n >= levels.length) {
                        throw new OlapException("Level " + n + " not found in " + call.getArg(0) + ".");
                    }
                    return levels[n];
                }
            };
        });
        // Level.Members returns whatever list getMemberList gives, without building a new one.
        define("Members", Syntax.Property, FunDefBase.SET, new int[] {FunDefBase.LEVEL}, (call, compiler) -> {
            final Calc level = compiler.compile(call.getArg(0));
            return new AbstractListCalc(call, new Calc[] {level}) {
                public IList evaluateList(Evaluator evaluator) {
                    return ((Level) level.evaluate(evaluator)).getMemberList();
                }
            };
        });
        // Hierarchy.Members walks every member of the hierarchy's dimension, not of the hierarchy
        // alone, into a fresh list. The dimension must be a DimensionImpl for the iterator cast to
        // succeed.
        define("Members", Syntax.Property, FunDefBase.SET, new int[] {FunDefBase.HIERARCHY}, (call, compiler) -> {
            final Calc hierarchy = compiler.compile(call.getArg(0));
            return new AbstractListCalc(call, new Calc[] {hierarchy}) {
                public IList evaluateList(Evaluator evaluator) {
                    IList list = DefaultListFactory.instance.createArrayList();
                    Dimension dim = ((Hierarchy) hierarchy.evaluate(evaluator)).getDimension();
                    for (Iterator<Member> it = ((DimensionImpl) dim).memberIterator(); it.hasNext();) {
                        list.add(it.next());
                    }
                    return list;
                }
            };
        });
        // The braces form takes any argument list; SetCalc compiles the arguments itself and
        // concatenates their values.
        define("{}", Syntax.Braces, FunDefBase.SET, ANY, (call, compiler) -> new SetCalc(call, call.getArgs(), compiler));
        // The parentheses form builds a tuple by evaluating each argument in order and casting the
        // result to Member, so every argument must yield a single member. getCalcs is overridden
        // to expose the arguments as children.
        define("()", Syntax.Parentheses, FunDefBase.TUPLE, ANY, (call, compiler) -> {
            final Calc[] calcs = compileAll(call.getArgs(), compiler);
            return new AbstractCalc(call) {
                public Object evaluate(Evaluator evaluator) {
                    Member[] tuple = new Member[calcs.length];
                    for (int i = 0; i < calcs.length; i++) {
                        tuple[i] = (Member) calcs[i].evaluate(evaluator);
                    }
                    return tuple;
                }

                public Calc[] getCalcs() {
                    return calcs;
                }
            };
        });
        // Aggregate(set) compiles the set once and, on each evaluation, rolls its elements up with
        // the current measure's aggregator through FuncUtil2.
        define("Aggregate", Syntax.Function, FunDefBase.SCALAR, new int[] {FunDefBase.SET}, (call, compiler) -> {
            final ListCalc list = compiler.compileList(call.getArg(0));
            return new AbstractCalc(call) {
                public Object evaluate(Evaluator evaluator) {
                    return FuncUtil2.aggregate(evaluator, list.evaluateList(evaluator));
                }
            };
        });
        // Shared by the CrossJoin, * and Intersect resolvers. Through fits, members and tuples
        // also count as sets here.
        final int[] twoSets = {FunDefBase.SET, FunDefBase.SET};
        register(new FuncResolver("CrossJoin", Syntax.Function) {
            public FunDefBase resolve(Exp[] args) {
                return fits(args, twoSets) ? new CrossJoinFunDef(this, FunDefBase.SET, twoSets) : null;
            }
        });
        register(new FuncResolver("*", Syntax.Infix) {
            public FunDefBase resolve(Exp[] args) {
                // Infix * becomes a cross join only when at least one side really has SET
                // category. Two members or tuples return null here, and the scalar * defined below
                // accepts them through fits.
                boolean set = args[0].getCategory() == FunDefBase.SET || args[1].getCategory() == FunDefBase.SET;
                return set && fits(args, twoSets) ? new CrossJoinFunDef(this, FunDefBase.SET, twoSets) : null;
            }
        });
        // Intersect with a third, symbol argument, which can switch on keeping duplicates.
        final int[] intersectAll = {FunDefBase.SET, FunDefBase.SET, FunDefBase.SYMBOL};
        register(new FuncResolver("Intersect", Syntax.Function) {
            public FunDefBase resolve(Exp[] args) {
                if (fits(args, twoSets)) {
                    return new IntersectFunDef(this, FunDefBase.SET, twoSets, false);
                }
                // Once the third argument fits SYMBOL it is cast to Literal, and the text of its
                // value is compared to ALL ignoring case, so all and All both match. Any other
                // symbol resolves to nothing.
                if (fits(args, intersectAll) && "ALL".equalsIgnoreCase(String.valueOf(((Literal) args[2]).getValue()))) {
                    return new IntersectFunDef(this, FunDefBase.SET, intersectAll, true);
                }
                return null;
            }
        });
        // NPV(set, rate) compiles the set as a list and the rate as a scalar, and hands both to
        // NpvCalc.
        define("NPV", Syntax.Function, FunDefBase.SCALAR, new int[] {FunDefBase.SET, FunDefBase.SCALAR},
                (call, compiler) -> new NpvCalc(call, compiler.compileList(call.getArg(0)), compiler.compileScalar(call.getArg(1))));
        // One compiler serves both IRR forms. With one argument the guess calc is null; with two,
        // the guess is compiled as a scalar and wrapped so its value arrives as a BigDecimal.
        CallCompiler irr = (call, compiler) -> new IrrCalc(call, compiler.compileList(call.getArg(0)),
                call.getArgs().length < 2 ? null : new BigDecimalValueCalc(call.getArg(1), compiler.compileScalar(call.getArg(1))));
        // Registered twice because fits requires an exact argument count: once without a guess and
        // once with one.
        define("IRR", Syntax.Function, FunDefBase.SCALAR, new int[] {FunDefBase.SET}, irr);
        define("IRR", Syntax.Function, FunDefBase.SCALAR, new int[] {FunDefBase.SET, FunDefBase.SCALAR}, irr);
        // The four binary operators share one body keyed by the captured op. Each call compiles
        // both operands as scalars and leaves empty operands and division by zero to
        // FuncUtil2.arithmetic, so 5 - empty gives 5 and 5 / 0 gives empty.
        for (final String op : new String[] {"+", "-", "*", "/"}) {
            define(op, Syntax.Infix, FunDefBase.SCALAR, new int[] {FunDefBase.SCALAR, FunDefBase.SCALAR}, (call, compiler) -> {
                final Calc a = compiler.compileScalar(call.getArg(0));
                final Calc b = compiler.compileScalar(call.getArg(1));
                return new AbstractCalc(call) {
                    public Object evaluate(Evaluator evaluator) {
                        return FuncUtil2.arithmetic(op, a.evaluate(evaluator), b.evaluate(evaluator));
                    }

                    public Calc[] getCalcs() {
                        return new Calc[] {a, b};
                    }
                };
            });
        }
        define("-", Syntax.Prefix, FunDefBase.SCALAR, new int[] {FunDefBase.SCALAR}, (call, compiler) -> {
            final Calc a = compiler.compileScalar(call.getArg(0));
            return new AbstractCalc(call) {
                public Object evaluate(Evaluator evaluator) {
                    // The null left operand counts as empty and so as 0, making -x compute as 0 -
                    // x: -5 for 5, and empty when x itself is empty.
                    return FuncUtil2.arithmetic("-", null, a.evaluate(evaluator));
                }
            };
        });
    }

    /**
     * Registers a resolver for one overload, where a null parameterTypes lets any arguments fit.
     * Every successful resolve creates a new FunDefBase whose compileCall only delegates to the
     * given CallCompiler.
     */
    private void define(String name, Syntax syntax, final int returnType, final int[] parameterTypes, final CallCompiler compiler) {
        register(new FuncResolver(name, syntax) {
            public FunDefBase resolve(Exp[] args) {
                if (parameterTypes != null && !fits(args, parameterTypes)) {
                    return null;
                }
                return new FunDefBase(this, returnType, parameterTypes) {
                    public Calc compileCall(FunCall call, ExpCompiler c) throws OlapException {
                        return compiler.compile(call, c);
                    }
                };
            }
        });
    }

    /**
     * Whether each argument can be passed as the category expected: a member or tuple stands for a
     * one-element set or for its cell's value, and a dimension for its default hierarchy.
     */
    static boolean fits(Exp[] args, int[] types) {
        // A count mismatch never fits, so each overload fixes its arity.
        if (args.length != types.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            int c = args[i].getCategory();
            // Example: the categories MEMBER and SET checked against {SET, SET} both fit, while a
            // LEVEL where SET is wanted makes the whole call fail.
            boolean ok = c == types[i]
                    || ((types[i] == FunDefBase.SET || types[i] == FunDefBase.SCALAR) && (c == FunDefBase.MEMBER || c == FunDefBase.TUPLE))
                    || (types[i] == FunDefBase.HIERARCHY && c == FunDefBase.DIMENSION);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compiles each argument in order with the general compile, so each keeps whatever kind of
     * Calc its expression produces.
     */
    private static Calc[] compileAll(Exp[] args, ExpCompiler compiler) throws OlapException {
        Calc[] calcs = new Calc[args.length];
        for (int i = 0; i < args.length; i++) {
            calcs[i] = compiler.compile(args[i]);
        }
        return calcs;
    }

    /**
     * Wraps a scalar calc so its result reaches callers as a BigDecimal. A null result stays null,
     * and a non-number raises an OlapException from toBigDecimal.
     */
    private static class BigDecimalValueCalc extends AbstractCalc implements BigDecimalCalc {
        private final Calc calc;

        BigDecimalValueCalc(Exp exp, Calc calc) {
            super(exp);
            this.calc = calc;
        }

        public Object evaluate(Evaluator evaluator) {
            Object o = calc.evaluate(evaluator);
            // Conversion goes through toString for numbers that are not already BigDecimal, so a
            // Double 0.1 becomes exactly 0.1, not its binary expansion.
            return o == null ? null : FuncUtil2.toBigDecimal(o);
        }

        public Calc[] getCalcs() {
            return new Calc[] {calc};
        }
    }
}
