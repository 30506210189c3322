/*
 * Provides a first-in, first-out handoff of objects between threads. A Vector holds the elements
 * and also serves as the monitor for every locked operation. Producers call add, which appends an
 * element and wakes one waiting consumer. Consumers call remove to block until an element exists,
 * or remove with a timeout to give up with ExceptionNoValue. The index-based and element-based
 * helpers take the same lock, so they can be mixed with the blocking calls.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.NoSuchElementException;
import java.util.Vector;

public class BlockingQueue
{
    /**
     * Elements stay in arrival order, and index 0 is the next element that either remove method
     * hands out.
     */
    protected Vector m_vQueue = new Vector();

    public Object remove() throws InterruptedException
    {
        synchronized(m_vQueue)
        {
            // This is a loop rather than an if, so a woken thread checks for emptiness again
            // before taking an element that another consumer may already have taken.
            while (m_vQueue.isEmpty())
            {
                m_vQueue.wait();
            }
            // Removing by value after firstElement deletes the head, because the first equal
            // element is found at index 0.
            Object obj = m_vQueue.firstElement();
            m_vQueue.removeElement(obj);
            return obj;
        }
    }    


    public Object remove(long timeout) throws ExceptionNoValue, ExceptionInvalidArgument
    {
        // A zero wait means waiting until notified, which would make this timed call act like the
        // blocking remove().
        if (timeout == 0)
        {
        	Trace.logError(STR[3], STR[0]);
            throw new ExceptionInvalidArgument(STR[2]);
        }
        boolean bQueueEmpty = false;
        try
        {
            synchronized(m_vQueue)
            {
                if (m_vQueue.isEmpty())
                {
                    m_vQueue.wait(timeout);
                    // Emptiness is read while the lock is still held, since the wait may have
                    // ended either by notify or by the timeout running out.
                    bQueueEmpty = m_vQueue.isEmpty();
                }
            }
            if (bQueueEmpty) // queue is empty
            {
                throw new ExceptionNoValue();
            }
            // The lock is taken again for the removal, so firstElement can find the queue empty if
            // another consumer ran in between; the NoSuchElementException is caught below and
            // turned into ExceptionNoValue.
            synchronized(m_vQueue)
            {
                Object obj = m_vQueue.firstElement();
                m_vQueue.removeElement(obj);
                return obj;
            }
        }
        catch(InterruptedException e)
        {
        	// An interruption during the wait is logged and reported as no value instead of being
        	// rethrown.
        	Trace.logError(STR[3], STR[1] + e); 
            throw new ExceptionNoValue();
        }
        catch(NoSuchElementException e)
        {
        	Trace.logError(STR[3], STR[1] + e); 
            throw new ExceptionNoValue();
        }
    }    


    public void add(Object obj)
    {
        synchronized(m_vQueue)
        {
            m_vQueue.addElement(obj);
            // notify wakes only one waiter, which matches the single element just added.
            m_vQueue.notify();
        }
    }

    public boolean isEmpty()
    {
        return m_vQueue.isEmpty();
    }

    public int size()
    {
        return m_vQueue.size();
    }

    public void removeElementAt(int index)
    {
        synchronized(m_vQueue)
        {
            m_vQueue.removeElementAt(index);
        }
    }

    public Object elementAt(int index)
    {
        synchronized(m_vQueue)
        {
            return m_vQueue.elementAt(index);
        }
    }

    public boolean removeElement(Object obj)
    {
        synchronized(m_vQueue)
        {
            return m_vQueue.removeElement(obj);
        }
    }

    private static String[] STR = {
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode(""))
    	};

    private static char[] encode(String a) {char[] b = a.toCharArray();if(b.length == 1)b[0] = (char)(((int)b[0]) ^ 2);return b;}
    private static String decode(char[] c) {for(int i=0,l=c.length;i<l;i++){c[i] = (char)(((int)c[i]) ^ ((i%5==0) ? 'u' : (i%5==1) ? 'U' : (i%5==2) ? 23 : (i%5==3) ? 5 : 2));}return (new String(c)).intern();}
}
