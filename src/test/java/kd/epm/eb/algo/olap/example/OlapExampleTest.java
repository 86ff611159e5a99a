/*
 * Runs the example program with a query string and checks that its printed grid shows each
 * country's Amount total, capturing standard output into a buffer for the call.
 */
package kd.epm.eb.algo.olap.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OlapExampleTest {

    @Test
    public void printsTheGridOfTheQuery() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            OlapExample.main(new String[] {"SELECT {[Measures].[Amount]} ON COLUMNS, [Region].[Country].Members ON ROWS FROM [Sales]"});
        } finally {
            // Restored in finally so that a failing run cannot leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        String text = bytes.toString();
        // China: 100 + 150 + 80 + 120, USA: 200 + 50
        assertTrue(text, text.matches("(?s).*China\\s+450\\.0\\R.*") && text.matches("(?s).*USA\\s+250\\.0\\R.*"));
    }
}
