/*
 * Keeps a Swing combo box model of unique, trimmed, non-empty strings and mirrors it to a text
 * file, one entry per line. Every add or insert goes through insertString, which drops blanks,
 * moves or keeps duplicates and enforces an optional size cap, so the list never holds the same
 * string twice. read replaces the contents from the file, and write overwrites the file with the
 * current list; the constructor can call read at once. The methods are synchronized on the model,
 * so these steps do not interleave with each other.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

public class DefaultComboBoxModelStringStore extends DefaultComboBoxModel
{
    /**
     * Zero or less means no limit, while a positive value caps the number of entries.
     */
    private int m_nMaxStrings = 0;
	private File m_File = null;

	public DefaultComboBoxModelStringStore(String strFilename, boolean bRead) throws ExceptionInvalidArgument, IOException
	{
		this(strFilename, bRead, 0);
	}

	public DefaultComboBoxModelStringStore(String strFilename, boolean bRead, int nMaxStrings) throws ExceptionInvalidArgument, IOException
	{
		if (strFilename == null)
		{
        throw new ExceptionInvalidArgument();
    }

		// The name is trimmed before the empty check, so a name made only of spaces is rejected
		// too.
		strFilename = strFilename.trim();

		if (strFilename.equals(""))
		{
        throw new ExceptionInvalidArgument();
		}

        m_nMaxStrings = nMaxStrings;
		m_File = new File(strFilename);

		if (bRead)
		{
        read();
    }
	}

	public synchronized int read() throws IOException
	{
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String str = "";

    // Clearing first makes read a full replacement, so a missing file leaves the model empty.
    removeAllElements();
    
		try
		{
		    fileReader = new FileReader(m_File);
			bufferedReader = new BufferedReader(fileReader);
      
      while((str = bufferedReader.readLine()) != null)
        {
				str = str.trim();

            if (!str.equals(""))
				{
                // Index -1 appends, and insertString drops duplicates as well as any lines past
                // the cap.
                insertString(str, -1);
            }
        }
    }
		catch(FileNotFoundException e)
		{
      // empty, a non-existing file will result the store to be kept empty
		}	
    catch(IOException e)
		{
      Trace.logError(STR[2], STR[0] + m_File.getName() + STR[1]);

			// The references are closed and set to null here so that the finally block, which
			// still runs after the rethrow, does not close them a second time.
			if (bufferedReader != null)
			{
        bufferedReader.close();
				bufferedReader = null;
			}
			
			if (fileReader != null)
			{
        fileReader.close();	
				fileReader = null;
			}

        throw e;    	
		}
		finally
		{
			if (bufferedReader != null)
			{
        bufferedReader.close();
				bufferedReader = null;
			}
			
			if (fileReader != null)
			{
        fileReader.close();	
				fileReader = null;
			}
		}

        // Returns the number of entries kept, which can be fewer than the number of non-blank
        // lines in the file.
        return getSize();
    }

	public synchronized void write() throws IOException
	{
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
    
    try
		{
      // FileWriter without append truncates the file, so afterwards it holds exactly the current
      // entries.
      fileWriter = new FileWriter(m_File);
			bufferedWriter = new BufferedWriter(fileWriter);

        for(int i = 0; i < getSize(); i++)
			    {
            bufferedWriter.write(getElementAt(i).toString());
			        bufferedWriter.newLine();
			    }
		}	
		catch(IOException e)
		{
      Trace.logError(STR[3], STR[4] + m_File.getName() + STR[1]);

			if (bufferedWriter != null)
			{
        bufferedWriter.close();
				bufferedWriter = null;
			}
			
			if (fileWriter != null)
			{
        fileWriter.close();	
				fileWriter = null;
			}

        throw e;    	
		}
		finally
		{
			if (bufferedWriter != null)
			{
        bufferedWriter.close();
				bufferedWriter = null;
			}
			
			if (fileWriter != null)
			{
        fileWriter.close();	
				fileWriter = null;
			}
		}
	}

	/**
	 * A null argument is ignored; otherwise its text form is appended through insertString, so
	 * adding cannot create duplicates or grow past the cap.
	 */
	public synchronized void addElement(Object obj)
	{
        if (obj == null)
	    {
            return;
        }
        
        insertString(obj.toString(), -1);
	}

	public synchronized void insertElementAt(Object obj, int index)
	{
        if (obj == null)
	    {
            return;
        }

        insertString(obj.toString(), index);
	}

	public synchronized void removeElement(Object obj)
	{
        if (obj == null)
	    {
            return;
        }

        // Matching uses the exact string form as stored after trimming, so an argument with outer
        // spaces will not match.
        int index = indexOfString(obj.toString());
        
        if (index >= 0)
        {
            removeElementAt(index);	
        }
    }
 
	private synchronized int indexOfString(String strItem)
	{
	    for(int i = 0; i < getSize(); i++)	
		{
            // Every element this class inserts is a String, so the cast holds for entries added
            // through these methods.
            if (strItem.equals((String)getElementAt(i)))
		    {
                return i;
            }
        }
	    	
        return -1;  
    }

	private synchronized boolean insertString(String strItem, int index)
    {
        if (strItem == null)
	    {
            return false;
        }
        
        strItem = strItem.trim();
        
        if (strItem.equals(""))
	    {
            return false;
        }

        int existingIndex = indexOfString(strItem);

	    // If a copy already exists, an append (index < 0) or a target after the copy leaves the
	    // list unchanged; otherwise the copy is removed first so it reappears at the target.
	    // Example: in [a, b, c], inserting c at 1 removes c to give [a, b] and then yields [a, c,
	    // b], while inserting a at 2 leaves a where it is.
	    if (existingIndex >= 0)
		{
            // we have this string already in the list
            if ((index < 0) || (existingIndex < index))
            {
                // the string is already in the list and there is no change in the position of this string
                return true;
            }
            
            // remove this string before re-inserting it in the store
            removeElementAt(existingIndex);
        }

        // When the list is full, an append is ignored, while a positional insert evicts the entry
        // at index max-1 and clamps the index to the new size. Example: with max 3 and [a, b, c],
        // inserting d at 0 removes c and yields [d, a, b].
        if ((m_nMaxStrings > 0) && (getSize() >= m_nMaxStrings))
        {
            if (index < 0)
				{
                return true;
            }

            removeElementAt(m_nMaxStrings - 1);
            index = Math.min(index, getSize());
        }
        
        if (index < 0)
        {
            super.addElement(strItem);
    }
    else
		{
            super.insertElementAt(strItem, index);
		}

                return true;
        }

	public synchronized String toString()
	{
		// The file name comes directly before the superclass text.
		return (m_File.getName() + "" + super.toString());
    }

    private static String[] STR = {
		decode(encode("")),
 		decode(encode("")),
		decode(encode("")),
		decode(encode("")),
		decode(encode(""))
 		};			
	
    private static char[] encode(String a) {char[] b = a.toCharArray();if(b.length == 1)b[0] = (char)(b[0] ^ '0');return b;}
    private static String decode(char[] c) {for(int i=0,l=c.length;i<l;i++){c[i] = (char)(c[i] ^ ((i%5==0) ? 23 : (i%5==1) ? 31 : (i%5==2) ? 9 : (i%5==3) ? 116 : '0'));}return (new String(c)).intern();}
}
