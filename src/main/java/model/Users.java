/*
 * Copies one user record from a JSON object into public fields, reading text through JsonParser so
 * the text "null" becomes empty. ID, Type and Sex use the strict JSONObject getters, which throw
 * JSONException if the key is missing or can't be converted, while RoleID falls back to 0 for
 * empty text.
 */
package model;

import java.sql.Timestamp;

import net.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Users
{
  public String  Address;
  public String  City;
  public String  Country;
  public String  EMail;
  public String  EmployeeNo;
  public long    ID;
  public String  Mobile;
  public String  Password;
  public String  Province;
  public String  QQ;
  public String  RealName;
  public String  Remark;
  public int     RoleID;
  public boolean Sex;
  public int     Type;
  public Timestamp CreateTime;
  public Timestamp UpdateTime;
  public String  UserName;
  
  public void Parse(JSONObject resultJSON) throws JSONException{
    ID=resultJSON.getLong("ID");
    
    JsonParser parser=new JsonParser();
    
    UserName=parser.ParseString(resultJSON, "UserName");
    Password=parser.ParseString(resultJSON, "Password");
    Type=resultJSON.getInt("Type");
    RealName=parser.ParseString(resultJSON, "RealName");
    Sex=resultJSON.getBoolean("Sex");
    EmployeeNo=parser.ParseString(resultJSON, "EmployeeNo");
    RoleID=parser.ParseInt(resultJSON, "RoleID");
    EMail=parser.ParseString(resultJSON, "EMail");
    Mobile=parser.ParseString(resultJSON, "Mobile");
    QQ=parser.ParseString(resultJSON, "QQ");
    
    String CreateTime=resultJSON.getString("CreateTime");
    // Creation and update times arrive as /Date(...)/ text and are turned into Timestamps, with
    // any zone offset added in whole hours.
    this.CreateTime=parser.ParseJsonTimestamp(CreateTime);
    
    String UpdateTime=resultJSON.getString("UpdateTime");
    this.UpdateTime=parser.ParseJsonTimestamp(UpdateTime);
    
    Country=parser.ParseString(resultJSON, "Country");
    Province=parser.ParseString(resultJSON, "Province");
    City=parser.ParseString(resultJSON, "City");
    Address=parser.ParseString(resultJSON, "Address");
    Remark=parser.ParseString(resultJSON, "Remark");
  }
}
