package BeldeNo;

class DefaultCipherParams extends QueryBase
{
  public DefaultCipherParams()
  {
    // Sets the defaults and then kind 3.
    init(32, 4, false);
    kind = 3;
  }
}
