/*
 * A fixed-length text field carried as size bytes of GB2312 text. write encodes the string and
 * sends exactly size bytes, cutting longer text. read takes exactly size bytes and keeps the text
 * up to the first zero byte.
 */
package net;

import java.io.EOFException;
import java.io.IOException;

public class TString
{
  protected byte[] data;
  protected int size;
  protected String str=new String();

  public TString(int newSize)
  {
    size=newSize;
    this.data=new byte[this.size];
  }

  public int getSize()
  {
    return size;
  }
  
  protected int min(int a, int b)
  {
    return a<=b?a:b; 
  }

  public void write(SockByteArrayOutputStream out)
    throws IOException
  {
    byte[] temp=str.getBytes("GB2312");
    System.arraycopy(temp,0,data,0,min(temp.length,size));
    out.write(data);
  }

  public void read(SockByteArrayInputStream in)
    throws IOException
  {
    // If the stream ends early this throws EOFException; size 8 holding "AB" and then zeros reads
    // as "AB".
    if (!in.read(data,size))
      throw new EOFException();
    int len=0;
    for (int i=0;i<size;i++)
    {
      if (data[i]==0)
        break;
      len++;
    }
    str=new String(data,0,len,"GB2312");
  }

  @Override
  public String toString()
  {
    return str;
  }

  public void set(String s)
  {
    str=s;
  }
}
