package BeldeNo;

class DefaultCipherParams extends QueryBase
{
  public DefaultCipherParams()
  {
    // Sets the defaults and then mode 3.
    configure(32, 4, false);
    mode = 3;
  }
}
