package com.valtarex.lib.util;

import java.util.Vector;

/**
 * This class manages a list of registered objects based on a common identifier.
 *
 */
public class ObjectManager
{
   private Vector objects;

   /**
    * Creates an empty list of registered objects.
    *
    */
   public ObjectManager()
   {
      objects = new Vector();
   }

   /**
    * Registers an object
    *
    * @param id   Object identifier
    * @param type Type of object
    * @param flags Object flags
    * @param obj  Reference of the object
    *
    * @see ObjectDefinition
    */
   public void registerObject(String id, int type, int flags, Object obj)
   {
      ObjectDefinition od = new ObjectDefinition(id, type, flags, obj);

      objects.addElement(od);
   }

   /**
    * Removes an object from the list of registered objects.
    *
    * @param obj Reference of object to remove
    *
    * @see ObjectDefinition
    */
   public void unRegisterObject(Object obj)
   {
      synchronized (objects)
      {
         for (int i = 0; i < objects.size(); i++)
         {
            ObjectDefinition od = (ObjectDefinition) objects.elementAt(i);

            if (od.getObject() == obj)
            {
               objects.removeElementAt(i);
               i--;
            }
         }
      }
   }

   /**
    * Returns a list of all registered objects.
    *
    * @return ObjectDefinition[]
    *
    * @see ObjectDefinition
    */
   public ObjectDefinition[] getRegisteredObjects()
   {
      ObjectDefinition[] list = null;

      synchronized (objects)
      {
         list = new ObjectDefinition[objects.size()];

         objects.copyInto(list);
      }
      return list;
   }

   /**
    * Returns a list of all registered objects whose ids and types match the
    * ones that are passed.
    *
    * @param id String
    * @param type Type of object
    * @return ObjectDefinition[]
    *
    * @see ObjectDefinition
    */
   public ObjectDefinition[] findObjectsByIdAndType(String id, int type)
   {
      Vector v             = new Vector();
      ObjectDefinition[] a = null;

      synchronized (objects)
      {
         for (int i = 0; i < objects.size(); i++)
         {
            ObjectDefinition od = (ObjectDefinition) objects.elementAt(i);

            if ((od.getType() == type)
            && (     ((id == null) && (od.getIdentifier() == null))
               || ((od.getIdentifier() != null)
                  && (od.getIdentifier().equals(id)))))
            {
               v.addElement(od);
            }
         }
      }
      a = new ObjectDefinition[v.size()];
      v.copyInto(a);

      return a;
   }
}
