package oracle.lite.poljdbc;

/**
 * What a request and a reply share: the total length, which counts its own four bytes, and the
 * header.
 */
class LiteThinMessage
{
  protected int total_length = 0;
  protected Object msg_Hdr = null;

  public void reset()
  {
    total_length = 0;
  }
}
