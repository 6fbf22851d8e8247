/*
 * A DataInputStream that reads unsigned shorts and ints in little-endian order by default, or
 * big-endian when BigEndian is set, and can fill a buffer completely.
 */
package net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SockByteArrayInputStream extends DataInputStream
{
  public boolean BigEndian;

  public SockByteArrayInputStream(InputStream in)
  {
    super(in);
    BigEndian=false;
  }

  public boolean read(byte[] buf, int size) throws IOException
  {
    boolean success;
    // Loops because one read may return fewer bytes; if the stream ends first it returns false
    // with buf partly filled.
    for (int left=size;left>0;)
    {
      int readbytes=read(buf, size-left, left);
      if (readbytes<0)
      {
        success=false;
        return success;
      }
      left=left-readbytes;
    }
    success=true;
    return success;
  }
  
  public short readUShort() throws IOException
  {
    short readShort;
    if (BigEndian)
    {
      readShort=readShort();
    }
    else
    {
      int b1=readUnsignedByte();
      int b2=readUnsignedByte();
      // Bytes 0x34 then 0x12 give 0x1234.
      readShort=(short)((b2<<8)+b1);
    }
    return readShort;
  }
  
  public int readUInt() throws IOException  
  {
    int readInt;
    if (BigEndian)
    {
      readInt=readInt();
    }
    else
    {
      // low half must not be sign-extended
      int h1=readUShort() & 0xFFFF;
      int h2=readUShort();
      // h2 needs no mask because shifting by 16 drops its sign bits: h1 0x0001 and h2 0x8000 give
      // 0x80000001.
      readInt=(h2<<16)+h1;
    }
    return readInt;
  }
}
