package com.valtarex.lib.util;

/**
 * This class identifies the operating system environment. Right now this class
 * identifies Windows, Solaris, Linux and Macintosh.
 */
public class OS
{
   public static final String MACINTOSH = decodeString(xorChars(""));
   public static final String LINUX = decodeString(xorChars(""));
   public static final String SOLARIS = decodeString(xorChars(""));
   public static final String UNKNOWN = decodeString(xorChars(""));
   public static final String WINDOWS = decodeString(xorChars(""));
   protected static String m_szOsName = null;

   private static String[] osKeywords = {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };

   /**
    * @return Returns a string representing the operating system.
    * @see OS#WINDOWS
    * @see OS#SOLARIS
    */
   public static Object getOsId()
   {
      if (m_szOsName == null)
      {
         String s = System.getProperty(osKeywords[3]).toLowerCase();

         if (s.indexOf(osKeywords[2]) != -1)
            m_szOsName = WINDOWS;
         else if (s.indexOf(osKeywords[1]) != -1)
            m_szOsName = LINUX;
         else if (s.indexOf(osKeywords[0]) != -1)
            m_szOsName = SOLARIS;
         else if (s.indexOf(osKeywords[5]) != -1)
            m_szOsName = SOLARIS;
         else if (s.indexOf(osKeywords[4]) != -1)
            m_szOsName = MACINTOSH;
      }
      return m_szOsName;
   }

   /**
    * @return Returns a string representing the operating system.
    * @see OS#WINDOWS
    * @see OS#SOLARIS
    */
   public static Object getOsName()
   {
      if (m_szOsName == null)
      {
         String s = System.getProperty(osKeywords[3]).toLowerCase();

         if (s.indexOf(osKeywords[2]) != -1)
         {
            m_szOsName = WINDOWS;
            return m_szOsName;
         }
         if (s.indexOf(osKeywords[1]) != -1)
         {
            m_szOsName = LINUX;
            return m_szOsName;
         }
         if (s.indexOf(osKeywords[0]) != -1)
         {
            m_szOsName = SOLARIS;
         }
      }
      return m_szOsName;
   }

   /**
    * Checks if this is the Windows operating system.
    *
    * @return true if the OS is Windows; false otherwise.
    */
   public static boolean isWindows()
   {
      try
      {
         return (getOsId().equals(OS.WINDOWS));
      }
      catch (NullPointerException Xnpe)
      {
         return false;
      }

   }

   /**
    * Checks if this is the Solaris operating system.
    *
    * @return true if the OS is Solaris; false otherwise.
    */
   public static boolean isSolaris()
   {
      try
      {
         return (getOsId().equals(OS.SOLARIS));
      }
      catch (NullPointerException Xnpe)
      {
         return false;
      }
   }

   /**
    * Checks if this is the Linux operating system.
    *
    * @return true if the OS is Linux; false otherwise.
    */
   public static boolean isLinux()
   {
      try
      {
         return (getOsId().equals(OS.LINUX));
      }
      catch (NullPointerException Xnpe)
      {
         return false;
      }
   }

   /**
    * Checks if this is the MacIntosh operating system.
    *
    * @return true if the OS is MacIntosh; false otherwise.
    */
   public static boolean isMacIntosh()
   {
      try
      {
         return (getOsId().equals(OS.MACINTOSH));
      }
      catch (NullPointerException Xnpe)
      {
         return false;
      }
   }
   private static char[] xorChars(String s)
   {
      char ac[] = s.toCharArray();
      if (ac.length == 1)
      {
         ac[0] = (char)(ac[0] ^ 0x75);
      }
      return ac;
   }

   private static String decodeString(char ac[])
   {
      char ac1[] = ac;
      int k = 0;
      char ac2[] = ac1;
      for (k = 0; k < ac2.length; k++)
         switch (k % 5)
         {
         case 0:
            ac1[k] = (char)(ac2[k] ^ 0x5f);
            break;

         case 1:
            ac1[k] = (char)(ac2[k] ^ 0x3f);
            break;

         case 2:
            ac1[k] = (char)(ac2[k] ^ 0x58);
            break;

         case 3:
            ac1[k] = (char)(ac2[k] ^ 0x69);
            break;

         default:
            ac1[k] = (char)(ac2[k] ^ 0x75);
            break;
         }

      return (new String(ac1)).intern();
   }
}
