/*
 * Fetches content over HTTP in two ways: download reads the response as text and returns it, and
 * downFile streams the raw bytes into a file under external storage through FileUtils. Each call
 * opens its own HttpURLConnection with default settings. Failures are printed and shown through
 * the return value instead of being thrown.
 */
package net;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadHelper {

	/**
	 * Set by each download call to the last URL it opened; downFile and getInputStreamFromUrl
	 * don't use it.
	 */
	private URL url = null;
	
	 /**
     * 根据URL下载文件，前提是这个文件当中的内容是文本，函数的返回值就是文本当中的内容
     * 1.创建一个URL对象
     * 2.通过URL对象，创建一个HttpURLConnection对象
     * 3.得到InputStram
     * 4.从InputStream当中读取数据
     * @param newUrl
     * @return
     */
    public String download(String newUrl)
    {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try
        {
            // 创建一个URL对象
        	url = new URL(newUrl);
            // 创建一个Http连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // 使用IO流读取数据
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // readLine drops line breaks, so the lines are joined with no separator between them.
            while ((line = buffer.readLine()) != null)
            {
                sb.append(line);
                System.out.println(sb.toString());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try{
                buffer.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After an error it returns whatever text was read before the error, possibly empty.
        return sb.toString();
    }

	/* 
	 *	根据URL下载文件，前提是这个文件当中的内容是二进制的字节码，将文件写入到SD卡当中
	 * 	 1.创建一个URL对象
	 * 	 2.通过URL对象，创建一个HttpURLConnection对象
	 *	 3.得到InputStream
	 *	 4.从InputStream当中读取数据
	 *	 5.将读取出来的数据写入到SD卡当中
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @return -1：文件下载出错   0：文件下载成功
	 */
	public  int downFile(String urlStr, String path, String fileName)
	{
		int rncd=-1;
		try {
			FileUtils fileUtils = new FileUtils();
			InputStream is = getInputStreamFromUrl(urlStr);
			File resultFile = fileUtils.write2SDCARDFromInputStream(path, fileName, is);
			// Any exception, including one caused by a null stream from getInputStreamFromUrl,
			// leaves rncd at -1.
			if (resultFile != null)
				rncd=0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rncd;
	}

	/**
	 * 根据URL得到输入流
	 * @param newUrl
	 * @return
	 */
	public InputStream getInputStreamFromUrl(String newUrl)
	{
		InputStream is = null;
		try
		{
			URL url = new URL(newUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
			is = httpURLConnection.getInputStream();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Returns null if the URL is malformed or the connection can't be read.
		return is;
	}
}
