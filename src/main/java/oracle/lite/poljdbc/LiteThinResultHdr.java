package oracle.lite.poljdbc;

/**
 * The header of a reply: its length, then the status short that LiteThinResult reads.
 */
class LiteThinResultHdr
{
  private int headerLength = 0;

  void setHeaderLength(int len)
  {
    headerLength = len;
  }
}
