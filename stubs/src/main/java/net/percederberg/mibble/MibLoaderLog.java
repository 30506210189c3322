/*
 * Stand-in for the loader log of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls. It collects the problems jsmiparser reports while parsing.
 */
package net.percederberg.mibble;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jsmiparser.util.problem.AbstractProblemEventHandler;
import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;

public class MibLoaderLog extends AbstractProblemEventHandler {

    private final List<String> lines = new ArrayList<String>();

    MibLoaderLog() {
    }

    @Override
    public void handle(ProblemEvent event) {
        super.handle(event);
        lines.add(event.getSeverity() + ": " + event.getLocalizedMessage());
    }

    void add(String line) {
        lines.add(line);
    }

    int getErrorCount() {
        return getSeverityCount(ProblemSeverity.ERROR) + getSeverityCount(ProblemSeverity.FATAL);
    }

    /**
     * Prints every problem, one a line.
     * @param out where to print
     */
    public void printTo(PrintWriter out) {
        for (String line : lines) {
            out.println(line);
        }
    }
}
