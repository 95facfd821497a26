/*
 * Holds one named configuration value with a position; clone builds a new entry with the same name
 * and value object and copies the position.
 */
package BeldeNo;

public class ConfigEntry extends EntryBase
{
   public String name = "";
   public ConfigValue value = null;
   public int position = 0;

   public ConfigEntry(String name, ConfigValue value)
   {
      this.name = name;
      this.value = value;
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      ConfigEntry copy = new ConfigEntry(name, value);
      copy.position = position;
      return copy;
   }
}
