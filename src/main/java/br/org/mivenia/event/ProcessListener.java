/*
 * Callbacks that Process's EVT_START, EVT_OUTPUT and EVT_STOP deliver. ProcessAdapter supplies
 * empty bodies so a listener overrides only the ones it needs.
 */
package br.org.mivenia.event;

public interface ProcessListener extends Listener
{
    void onStart(Process process);

    void onOutput(Process process, String line);

    void onStop(Process process, int exitVal);

    public class ProcessAdapter implements ProcessListener
    {
        @Override
        public void onStart(Process process)
        {

        }

        @Override
        public void onOutput(Process process, String line)
        {

        }

        @Override
        public void onStop(Process process, int exitVal)
        {

        }
    }
}
