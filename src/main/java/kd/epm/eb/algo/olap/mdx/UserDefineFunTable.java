/*
 * Keeps function resolvers grouped by upper-cased name plus syntax; a lookup asks each resolver
 * under that key in registration order and returns the first definition given.
 */
package kd.epm.eb.algo.olap.mdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 函数表。调用方把自定义函数的解析器注册到这里，MDX中就能按名字调用；名字不分大小写。
 */
public class UserDefineFunTable {
    private final Map<String, List<FuncResolver>> resolvers = new HashMap<String, List<FuncResolver>>();

    public void register(FuncResolver resolver) {
        // Registering twice under one key keeps both, and the earlier one wins when both accept
        // the arguments.
        resolvers.computeIfAbsent(key(resolver.getName(), resolver.getSyntax()), k -> new ArrayList<FuncResolver>()).add(resolver);
    }

    /**
     * The first registered resolver of that name and syntax that accepts the arguments, or null.
     */
    public FunDefBase getFunDef(String name, Syntax syntax, Exp[] args) throws OlapException {
        List<FuncResolver> list = resolvers.get(key(name, syntax));
        if (list != null) {
            for (FuncResolver r : list) {
                FunDefBase def = r.resolve(args);
                if (def != null) {
                    return def;
                }
            }
        }
        return null;
    }

    public boolean hasFunction(String name, Syntax syntax) {
        return resolvers.containsKey(key(name, syntax));
    }

    private static String key(String name, Syntax syntax) {
        // For example, the name sum with Syntax.Function gives the key SUM/Function.
        return name.toUpperCase() + "/" + syntax;
    }
}
