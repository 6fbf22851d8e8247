/*
 * Converts JSON field text into Java values. The instance methods read a key with getString, turn
 * the text "null" into an empty, zero or null result, and parse the rest. The static helpers parse
 * plain date strings with SimpleDateFormat. Model classes create one JsonParser per Parse call,
 * and it keeps no state.
 */
package net;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *类说明：解析JSON数据中的字段值
 */
public class JsonParser {
    /**默认时间格式，例如：2013-09-09 13:42:31.333*/
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 将字符串转为指定格式的时间
     * @param str 格式：2013-9-9 13:42:31.333
     * @param format 格式：'yyyy-MM-dd HH:mm:ss.SSS'
     * @return Date
     */
    public static Date str2Date(String str,String format){
        // Null or empty text, or text that doesn't match the format, yields null; an empty format
        // falls back to DEFAULT_FORMAT.
        if(str!=null && !"".equals(str)){
            if(format==null || "".equals(format)){
                format = DEFAULT_FORMAT;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                return sdf.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将字符串转为指定格式的时间
     * @param str 格式：2013-9-9 13:42:31.333
     * @return Timestamp
     */
    public static Timestamp str2Timestamp(String str){
        Date date = str2Date(str,DEFAULT_FORMAT);
        return (new Timestamp(date.getTime()));
    }

    /**
     * @param json 格式："/Date(1393929600000+0800)/" 或 "/Date(1393929600000)/"
     **/
    public Timestamp ParseJsonTimestamp(String json){
      
      Timestamp rt;
      if (json=="null")
        rt=null;
      else
      {
        // The offset sign is looked for as '+' first, then '-', and counts as an offset only after
        // index 0.
        int p=json.lastIndexOf('+');
        if (p<=0)
          p=json.lastIndexOf('-');
        if (p>0)
        {
          String strTime=json.substring(json.indexOf('(')+1, p);
          Timestamp time=new Timestamp(Long.parseLong(strTime));
          String strZoneHour=json.substring(p, json.lastIndexOf(')'));
          // Example: "/Date(1393929600000+0800)/" takes 1393929600000 as millis and "+0800" as
          // 800, which /100 turns into 8 hours, adding 28800000 ms.
          int zoneHour=Integer.parseInt(strZoneHour)/100;
          rt=new Timestamp(time.getTime()+zoneHour*60*60*1000);
        }
        else
        {
          // Without an offset the digits run from after '(' to before ')', which sits just ahead
          // of the last '/'.
          String strTime=json.substring(json.indexOf('(')+1, json.lastIndexOf('/')-1);
          rt=new Timestamp(Long.parseLong(strTime));
        }
      }
      return rt;
    }
    
  public String ParseString(JSONObject json, String key)
      throws JSONException{
    String value=json.getString(key);
    if (value=="null")
      value="";
    return value;
  }

  public int ParseInt(JSONObject json, String key)
      throws JSONException{
    String value=json.getString(key);
    if (value=="null" || value.equals(""))
      return 0;
    // Any other non-numeric text makes Integer.parseInt throw NumberFormatException; ParseFloat
    // and ParseDouble behave the same way.
    return Integer.parseInt(value);
  }
  
  public float ParseFloat(JSONObject json, String key)
      throws JSONException{
    String value=json.getString(key);
    if (value=="null" || value.equals(""))
      return 0.0f;
    return Float.parseFloat(value);
  }
  
  public double ParseDouble(JSONObject json, String key)
      throws JSONException{
    String value=json.getString(key);
    if (value=="null" || value.equals(""))
      return 0.0;
    return Double.parseDouble(value);
  }
  
  public Timestamp ParseDateTime(JSONObject json, String key)
      throws JSONException{
    String value=json.getString(key);
    Timestamp rt;
    if (value=="null")
      rt=null;
    else
      rt=ParseJsonTimestamp(value);
    return rt;
  }  
}
