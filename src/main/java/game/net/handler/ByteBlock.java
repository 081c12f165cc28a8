/*
 * Wraps one byte array; the constructor keeps the passed reference, uncopied.
 */
package game.net.handler;

public final class ByteBlock
{
  public byte[] data;
  
  public ByteBlock(byte[] dat)
  {
    data = dat;
  }
}
