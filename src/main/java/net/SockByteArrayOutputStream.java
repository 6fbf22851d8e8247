/*
 * A DataOutputStream whose write overloads emit a byte, short, int or long in little-endian order
 * by default, or big-endian when BigEndian is set.
 */
package net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SockByteArrayOutputStream extends DataOutputStream
{
  public boolean BigEndian;
  private static final int SSIZE=2;
  private static final int ISIZE=4;
  private static final int LSIZE=8;

  public SockByteArrayOutputStream(OutputStream out)
  {
    super(out);
    BigEndian=false;
  }

  public void write(byte val)
    throws IOException
  {
    writeByte(val);
  }
  
  public void write(short val)
    throws IOException
  {
    writeIntBytes(val, SSIZE);
  }

  /**
   * Overrides the single-byte write(int) of DataOutputStream, so an int argument writes four
   * bytes; pass a byte to get one.
   */
  @Override
  public final void write(int val)
    throws IOException
  {
    writeIntBytes(val, ISIZE);
  }

  public void write(long val)
    throws IOException
  {
    writeIntBytes(val, LSIZE);
  }

  protected void writeIntBytes(long val, int size)
    throws IOException
  {
    if (BigEndian)
    {
      // Example: 0x1234 with size 2 writes 0x12, 0x34 here, and 0x34, 0x12 in the little-endian
      // loop.
      for (int i=0;i<size;i++)
        writeByte((byte)(val>>(8*(size-i-1))));
    }
    else
    {
      for (int i=0;i<size;i++)
        writeByte((byte)(val>>(8*i)));
    }
  }
}
