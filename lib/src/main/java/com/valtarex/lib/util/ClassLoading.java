/*
 * Resolves a class by name in two steps. It first tries Class.forName with the caller's own
 * loader, and only if that throws does it retry with the current thread's context class loader.
 * Each failure is logged at info level.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

public class ClassLoading
{
	private static String[] STR =
	{
        decode(encode("")),
        decode(encode("")),
        decode(encode(""))
	};

	public static Class forName(String className) throws java.lang.ClassNotFoundException
	{
		Class cls = null;
		
		try
		{
			cls = Class.forName(className);
		}
		catch (Exception e)
		{
			Trace.logInfo(STR[2], STR[1] + className + STR[0]);
		}

		if (cls == null)
		{
			// in the absence of other class loaders try loading the class with the thread's context classloader.
			try
			{
				ClassLoader clsLdr = Thread.currentThread().getContextClassLoader();
				cls = Class.forName(className, true, clsLdr);
			}
			catch (Exception e)
			{
				Trace.logInfo(STR[2], STR[1] + className);
				// Only the second failure reaches the caller, as a ClassNotFoundException that
				// carries just the name; Errors such as linkage errors are not Exceptions and pass
				// through both catches.
				throw new ClassNotFoundException(className);
			}
		}
		
		return cls;
	}

    private static char[] encode(String a) {char[] b = a.toCharArray();if(b.length == 1)b[0] = (char)(((int)b[0]) ^ 'z');return b;}
    private static String decode(char[] c) {for(int i=0,l=c.length;i<l;i++){c[i] = (char)(((int)c[i]) ^ ((i%5==0) ? 102 : (i%5==1) ? 30 : (i%5==2) ? 77 : (i%5==3) ? 22 : 'z'));}return (new String(c)).intern();}
}
