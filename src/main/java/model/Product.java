/*
 * Fills a product record from one JSON object and formats its service and discount periods for
 * display. The getters and timeout checks read the counts and presence flags that Parse sets.
 * Left-time fields arrive as text with a trailing suffix character, which Parse strips before
 * parsing and the two left-time getters add back.
 */
package model;

import net.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
    int     DiscountInDays;
    private int     DiscountLeftTime;
    public boolean HasDiscountLeftTimeValue;
    public boolean HasServiceLeftTimeValue;
    public String  InvoiceBuyTime;
    public String  Manufacturer;
    public String  ProductCategoryName;
    public int     ProductID;
    public String  ProductModel;
    public String  Remark;
    private String  SerialNumber;
    int     ServiceLeftTime;
    public String  ServiceTel;
    int     ServiceTimeInDays;
    
  public void Parse(JSONObject resultJSON) throws JSONException{
    JsonParser parser=new JsonParser();
    
    // ProductID is parsed straight from the text, so unlike ParseInt an empty value makes
    // Integer.parseInt throw NumberFormatException.
    ProductID=Integer.parseInt(parser.ParseString(resultJSON, "ProductID"));
    Manufacturer=parser.ParseString(resultJSON, "Manufacturer");
    SerialNumber=parser.ParseString(resultJSON, "SerialNumber");
    ProductCategoryName=parser.ParseString(resultJSON, "ProductCategoryName");
    ProductModel=parser.ParseString(resultJSON, "ProductModel");
    ServiceTel=parser.ParseString(resultJSON, "ServiceTel");
    InvoiceBuyTime=parser.ParseString(resultJSON, "InvoiceBuyTime");
    
    ServiceTimeInDays=parser.ParseInt(resultJSON, "ServiceTimeInDays");
    // The suffix is removed before parsing, so text such as "15天" becomes 15, and empty text
    // stores 0.
    String value=resultJSON.getString("ServiceLeftTime").replace("天", "");
    if (value=="null" || value.equals(""))
      ServiceLeftTime=0;
    else
      ServiceLeftTime=Integer.parseInt(value);
    // The flag records whether any text was sent, which keeps a missing left time apart from a
    // stored 0.
    HasServiceLeftTimeValue=!parser.ParseString(resultJSON, "ServiceLeftTime").equals("");
    
    DiscountInDays=parser.ParseInt(resultJSON, "DiscountInDays");
    value=resultJSON.getString("DiscountLeftTime").replace("天", "");
    if (value=="null" || value.equals(""))
      DiscountLeftTime=0;
    else
      DiscountLeftTime=Integer.parseInt(value);
    HasDiscountLeftTimeValue=!parser.ParseString(resultJSON, "DiscountLeftTime").equals("");
    
    Remark=parser.ParseString(resultJSON, "Remark");
  }
  
  public boolean IsEnableServiceTimeInDays()
  {
    return ServiceTimeInDays>0;
  }
  
  /**
   * With no value it returns empty text; 30 returns "30天"; zero or a negative count returns the
   * expired text.
   */
  public String getServiceLeftTime()
  {
    if (!HasServiceLeftTimeValue)
      return "";
    if (ServiceLeftTime>0)
      return String.valueOf(ServiceLeftTime)+"天";
    
    return "保修期过期";
  }
  
  /**
   * A missing value is stored as 0, so it also counts as timed out.
   */
  public boolean IsServiceTimeout()
  {
    return ServiceLeftTime<=0;
  }
  
  public boolean IsEnableDiscountInDays()
  {
    return DiscountInDays>0;
  }
  
  public String getDiscountLeftTime()
  {
    if (!HasDiscountLeftTimeValue)
      return "";
    if (DiscountLeftTime>0)
      return String.valueOf(DiscountLeftTime)+"天";
    
    return "优惠期过期";
  }
  
  public boolean IsDiscountTimeout()
  {
    return DiscountLeftTime<=0;
  }

  /**
   * Caps the shown serial at 13 characters: a 20-character serial returns its first 13, and a
   * 9-character one is returned whole.
   */
  public String getSerialNumber()
  {
    int maxDisp = SerialNumber.length();
    if (maxDisp>13)
      maxDisp = 13;
    return SerialNumber.substring(0, maxDisp);
  }

  public void setSerialNumber(String serialNumber)
  {
    this.SerialNumber = serialNumber;
  }
  
}
