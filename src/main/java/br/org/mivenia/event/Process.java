/*
 * Runs an external command and reports its lifecycle as events through an EventCaller bound to an
 * EventLoop. The command is held as an argument array, either split from one string or supplied as
 * separate elements. start launches it with stderr merged into stdout, then notifies EVT_START,
 * EVT_OUTPUT for each line read and EVT_STOP with the exit code. The live java.lang.Process sits
 * in coreProcess, which the monitor runnable, stop and the cleanup all guard by locking on
 * cmdArray. With wait set, monitoring runs on the caller's thread; otherwise it runs on a new
 * thread named "process-monitor".
 */
package br.org.mivenia.event;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Process extends EventCaller<ProcessListener>
{
    /**
     * Each event object forwards to the ProcessListener callbacks and to the Process's own
     * protected hook; args[0] must be the Process.
     */
    public static final Event EVT_START = new Event()
    {
        @Override
        public void notifyListener(Listener listener, Object... args)
        {
            ((ProcessListener) listener).onStart((Process) args[0]);
        }

        @Override
        public void onEvent(Object... args)
        {
            ((Process) args[0]).onStart();
        }
    };

    /**
     * args[1] is the output line, already stripped of its line terminator by readLine.
     */
    public static final Event EVT_OUTPUT = new Event()
    {
        @Override
        public void notifyListener(Listener listener, Object... args)
        {
            ((ProcessListener) listener).onOutput((Process) args[0], (String) args[1]);
        }

        @Override
        public void onEvent(Object... args)
        {
            ((Process) args[0]).onOutput((String) args[1]);
        }
    };

    public static final Event EVT_STOP = new Event()
    {
        @Override
        public void notifyListener(Listener listener, Object... args)
        {
            ((ProcessListener) listener).onStop((Process) args[0], (Integer) args[1]);
        }

        @Override
        public void onEvent(Object... args)
        {
            ((Process) args[0]).onStop((Integer) args[1]);
        }
    };

    /**
     * Joins the base command and arguments with single spaces into one string, which the String
     * constructor then splits again. An argument such as "a b" therefore becomes two elements
     * unless the caller wraps it in quotes.
     */
    @Deprecated
    public static class ProcessBuilder
    {
        private final StringBuilder cmdBuilder;
        private final String baseCommand;

        public ProcessBuilder(String baseCommand)
        {
            if (baseCommand == null || baseCommand.trim().isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty base command");
            }

            this.baseCommand = baseCommand;
            cmdBuilder = new StringBuilder(baseCommand);
        }

        public String getBaseCommand()
        {
            return baseCommand;
        }

        public ProcessBuilder addArg(String arg)
        {
            if (arg == null || arg.isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty arg");
            }

            cmdBuilder.append(" ").append(arg);

            return this;
        }

        public Process build(EventLoop eventLoop)
        {
            return new Process(eventLoop, cmdBuilder.toString());
        }
    }

    /**
     * Keeps each argument as its own element, so spaces inside an argument survive to launch;
     * element 0 is always the base command.
     */
    public static class CommandArgBuilder
    {
        public final List<String> cmdArgList = new LinkedList<>();

        public CommandArgBuilder(String baseCommand)
        {
            if (baseCommand == null || baseCommand.trim().isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty base command");
            }

            cmdArgList.add(baseCommand);
        }

        public String getBaseCommand()
        {
            return cmdArgList.get(0);
        }

        public CommandArgBuilder addArg(String arg)
        {
            if (arg == null || arg.isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty arg");
            }

            cmdArgList.add(arg);

            return this;
        }

        public Process build(EventLoop eventLoop)
        {
            // addArg rejects only null or empty, so a whitespace-only argument such as " " is
            // accepted here but makes the array constructor throw at build.
            return new Process(eventLoop, cmdArgList.toArray(new String[cmdArgList.size()]));
        }
    }

    private final String[] cmdArray;

    private java.lang.Process coreProcess;

    /**
     * Shell-like split into unquoted runs, double-quoted spans (group 1) and single-quoted spans
     * (group 2), with the quotes removed. For example, echo "a b" 'c' gives [echo, a b, c], and
     * ab"cd" gives [ab, cd]. A stray unmatched quote matches no alternative and is dropped, while
     * "" yields an empty element.
     */
    private static String[] getCommandArray(String singleElement)
    {
        List<String> matchList = new LinkedList<>();
        Pattern regex = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'");
        Matcher regexMatcher = regex.matcher(singleElement);

        while (regexMatcher.find())
        {
            if (regexMatcher.group(1) != null)
            {
                // Add double-quoted string without the quotes
                matchList.add(regexMatcher.group(1));
            }
            else if (regexMatcher.group(2) != null)
            {
                // Add single-quoted string without the quotes
                matchList.add(regexMatcher.group(2));
            }
            else
            {
                // Add unquoted word
                matchList.add(regexMatcher.group());
            }
        }

        return matchList.toArray(new String[matchList.size()]);
    }

    public Process(EventLoop eventLoop, String command)
    {
        super(eventLoop);

        // Only the whole string is checked here; tokens are not validated, so a command made only
        // of quotes can produce empty elements.
        if (command == null || command.trim().isEmpty())
        {
            throw new IllegalArgumentException("Null/Empty command");
        }

        cmdArray = getCommandArray(command);
    }

    /**
     * An empty array passes these checks. The copy keeps later changes to the caller's array from
     * altering the command.
     */
    public Process(EventLoop eventLoop, String[] cmdArray)
    {
        super(eventLoop);

        if (cmdArray == null)
        {
            throw new IllegalArgumentException("Null cmd array");
        }

        for (int i = 0; i < cmdArray.length; i++)
        {
            if (cmdArray[i] == null || cmdArray[i].trim().isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty element at index " + i);
            }
        }

        this.cmdArray = Arrays.copyOf(cmdArray, cmdArray.length);
    }

    /**
     * False before start and after the monitor has cleared coreProcess.
     */
    public boolean isRunning()
    {
        return coreProcess != null && coreProcess.isAlive();
    }

    @Deprecated
    public String getCommand()
    {
        return getLaunchCommand();
    }

    /**
     * Display form only; launch uses cmdArray directly. An element containing a space is wrapped
     * in double quotes unless it already starts or ends with one, so [echo, a b] becomes echo "a
     * b". Tabs are not checked.
     */
    public String getLaunchCommand()
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cmdArray.length; i++)
        {
            if (i > 0) sb.append(" ");

            String arg = cmdArray[i];

            if (arg.contains(" ") && !arg.startsWith("\"") && !arg.endsWith("\"")) arg = String.format("\"%s\"", arg);

            sb.append(arg);
        }

        return sb.toString();
    }

    public final String[] getCommandArray()
    {
        return Arrays.copyOf(cmdArray, cmdArray.length);
    }

    /**
     * cmdArray is final and never reassigned, which lets it serve as the lock for every read and
     * write of coreProcess.
     */
    public void start(File cwd, boolean wait)
    {
        final File mCwd = cwd;

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    synchronized(cmdArray)
                    {
                        // A null directory makes the child inherit the current working directory.
                        // Merging stderr means all output arrives through the input stream.
                        coreProcess = new java.lang.ProcessBuilder(cmdArray).directory(mCwd)
                            .redirectErrorStream(true).start();
                    }

                    // Fired after launch, so listeners already see isRunning as true.
                    notifyEvent(EVT_START, Process.this);

                    InputStream is = coreProcess.getInputStream();
                    InputStream es = coreProcess.getErrorStream();

                    try (BufferedReader ibr = new BufferedReader(new InputStreamReader(is));
                        BufferedReader ebr = new BufferedReader(new InputStreamReader(es)))
                    {
                        String line = null;

                        // stderr is merged into stdout at launch, so both are drained together
                        // and arrive as EVT_OUTPUT with nothing to tell them apart. The stderr
                        // loop below then meets end of file at once.
                        while ((line = ibr.readLine()) != null)
                        {
                            notifyEvent(EVT_OUTPUT, Process.this, line);
                        }

                        while ((line = ebr.readLine()) != null)
                        {
                            notifyEvent(EVT_OUTPUT, Process.this, line);
                        }

                        // Waiting only after the output has been drained means exitValue below
                        // cannot throw for a process that is still alive.
                        coreProcess.waitFor();
                        notifyEvent(EVT_STOP, Process.this, coreProcess.exitValue());

                        synchronized(cmdArray)
                        {
                            // Clearing coreProcess here stops the finally block from destroying a
                            // finished process and makes isRunning report false.
                            coreProcess = null;
                        }
                    }
                }
                catch (IOException ex)
                {
                    // In wait mode the wrapped exception reaches the caller of start; otherwise it
                    // ends the monitor thread.
                    throw new RuntimeException(ex);
                }
                catch (InterruptedException ex)
                {
                    throw new RuntimeException(ex);
                }
                finally
                {
                    // Reached with coreProcess still set only when an exception skipped the normal
                    // clearing, so the child is destroyed rather than left running.
                    synchronized(cmdArray)
                    {
                        if (coreProcess != null)
                        {
                            coreProcess.destroy();
                            coreProcess = null;
                        }
                    }
                }
            }
        };

        // Blocks until the process exits, with all events notified from the calling thread.
        if (wait)
        {
            // Run the thread as regular now
            runnable.run();
        }
        else
        {
            Thread t = new Thread(runnable);

            t.setName("process-monitor");

            // Run a separate thread and monitor the process
            t.start();
        }
    }

    public void start()
    {
        start(null, false);
    }

    public void start(File cwd)
    {
        start(cwd, false);
    }

    public void startAndWait()
    {
        start(null, true);
    }

    public void startAndWait(File cwd)
    {
        start(cwd, true);
    }

    /**
     * Throws if nothing is launched or the monitor has already cleared coreProcess. destroy only
     * asks the child to end; the monitor's readers then reach end of output and it goes on to
     * waitFor and EVT_STOP.
     */
    public void stop()
    {
        synchronized(cmdArray)
        {
            if (coreProcess == null)
            {
                throw new IllegalStateException("Process is not running");
            }

            coreProcess.destroy();
        }
    }

    /**
     * Empty hooks for subclasses, reached through the onEvent side of the EVT_ objects.
     */
    protected void onStart()
    {

    }

    protected void onOutput(String read)
    {

    }

    protected void onStop(int exitVal)
    {

    }

    @Override
    public String toString()
    {
        return getLaunchCommand();
    }
}
