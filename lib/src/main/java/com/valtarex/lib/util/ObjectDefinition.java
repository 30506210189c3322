package com.valtarex.lib.util;

/**
 * An object registered in an {@link ObjectManager}, with its identifier, type
 * and flags.
 */
public class ObjectDefinition
{
   private final String identifier;
   private final int type;
   private final int flags;
   private final Object object;

   public ObjectDefinition(String id, int type, int flags, Object obj)
   {
      this.identifier = id;
      this.type = type;
      this.flags = flags;
      this.object = obj;
   }

   public String getIdentifier()
   {
      return identifier;
   }

   public int getType()
   {
      return type;
   }

   public Object getObject()
   {
      return object;
   }
}
