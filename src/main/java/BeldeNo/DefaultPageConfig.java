/*
 * Sets up a QueryBase with init(3, 6, false) and kind 3.
 */
package BeldeNo;

class DefaultPageConfig extends QueryBase
{
   public DefaultPageConfig()
   {
      init( 3, 6, false );
      kind = 3;
   }
}
