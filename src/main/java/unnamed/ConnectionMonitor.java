/*
 * Runs a background thread that steps the queued LinkItem objects once per second: items in state
 * 1 scroll forward, items in state -1 scroll backward, and items in any other state are left
 * alone. enqueue adds an item and wakes the thread, which waits on its own monitor while the list
 * is empty. dequeue removes an item.
 */
package unnamed;

import java.util.Vector;

final class ConnectionMonitor extends Thread
{
    private Vector pending = new Vector();

    final synchronized void enqueue(LinkItem link)
    {
        pending.addElement(link);
        synchronized(this)
        {
            // Wakes run() if it is blocked in wait() because the list was empty.
            notify();
        }
    }

    final synchronized void dequeue(LinkItem link)
    {
        pending.removeElement(link);
    }

    public void run()
    {
        while(true)
        {
            if(pending.size() == 0)
            {
                try
                {
                    synchronized(this)
                    {
                        wait();
                    }
                }
                catch(Exception e)
                {
                }
            }
            try
            {
                // Even just after waking, one second passes before the first step is taken.
                Thread.sleep(1000);
            }
            catch(Exception e)
            {}
            // each item moves one step per second and reverses its direction when a step fails
            for(int i = 0; i < pending.size(); i++)
            {
                LinkItem link = ((LinkItem)pending.elementAt(i));
                if(link.state == 1)
                {
                    if(!link.scrollForward())
                        link.state = -link.state;
                }
                else if(link.state == -1)
                {
                    if(!link.scrollBackward())
                        link.state = -link.state;
                }
            }
        }
    }
}
