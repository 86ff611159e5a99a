/*
 * Names the forms a function call can take, and prints a call back in its form given the name and
 * arguments.
 */
package kd.epm.eb.algo.olap.mdx;

/**
 * 函数调用的写法。
 */
public enum Syntax {
    /** f(a, b) */
    Function,
    /** a.f(b) */
    Method,
    /** a.f */
    Property,
    /** a + b */
    Infix,
    /** -a */
    Prefix,
    /** {a, b} */
    Braces,
    /** (a, b) */
    Parentheses;

    public String toString(String name, Exp[] args) {
        StringBuilder sb = new StringBuilder();
        switch (this) {
        case Infix:
            // Infix wraps the pair in parentheses, so a + b * c prints as (a + (b * c)), which
            // keeps the precedence visible.
            return "(" + args[0] + " " + name + " " + args[1] + ")";
        case Prefix:
            return name + args[0];
        case Method:
        case Property:
            sb.append(args[0]).append('.').append(name);
            if (this == Property) {
                return sb.toString();
            }
            sb.append('(');
            break;
        case Braces:
            sb.append('{');
            break;
        case Parentheses:
            sb.append('(');
            break;
        default:
            sb.append(name).append('(');
        }
        // For methods args[0] is the target, already printed before the dot, so the list starts at
        // index 1: args {X, a, b} print as X.f(a, b).
        for (int i = this == Method ? 1 : 0; i < args.length; i++) {
            sb.append(i > (this == Method ? 1 : 0) ? ", " : "").append(args[i]);
        }
        return sb.append(this == Braces ? '}' : ')').toString();
    }
}
