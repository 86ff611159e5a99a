/*
 * Represents a function call node. resolve returns a new call with resolved arguments and a bound
 * definition and type, and leaves this one unbound. compile then hands the call to that
 * definition.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 函数调用表达式。resolve后绑定函数定义和结果类型。
 */
public class FunCall extends ExpBase implements Exp {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Exp[] args;
    private final Syntax syntax;
    private FunDefBase funDef;
    private Type type;

    public FunCall(String name, Exp[] args, Syntax syntax) {
        this.name = name;
        this.args = args;
        this.syntax = syntax;
    }

    public String getFunName() {
        return name;
    }

    public Exp[] getArgs() {
        return args;
    }

    public Exp getArg(int index) {
        return args[index];
    }

    public Syntax getSyntax() {
        return syntax;
    }

    public FunDefBase getFunDef() {
        return funDef;
    }

    public int getCategory() {
        // Valid only on a resolved call; an unresolved call has no definition and fails here.
        return funDef.getReturnCategory();
    }

    public Type getType() {
        return type;
    }

    /**
     * Resolves the arguments first, so the function is chosen by their categories.
     */
    public Exp resolve(ExpResolver resolver) throws OlapException {
        Exp[] resolved = new Exp[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i].resolve(resolver);
        }
        // A null here means no signature fits, and it becomes an error that names the call with
        // its resolved arguments.
        FunDefBase def = resolver.getFunDef(name, syntax, resolved);
        if (def == null) {
            throw new OlapException("No function matches signature '" + syntax.toString(name, resolved) + "'.");
        }
        // A new node is built, so the parsed tree stays unresolved and can be resolved again.
        FunCall call = new FunCall(name, resolved, syntax);
        call.funDef = def;
        call.type = def.getResultType(resolver, resolved);
        return call;
    }

    public Calc compile(ExpCompiler compiler) throws OlapException {
        return funDef.compileCall(this, compiler);
    }

    public Object clone() {
        // Copies the argument array but shares the argument nodes and the bound definition.
        FunCall call = new FunCall(name, args.clone(), syntax);
        call.funDef = funDef;
        call.type = type;
        return call;
    }

    public String toString() {
        return syntax.toString(name, args);
    }
}
