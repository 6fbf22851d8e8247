/*
 * Holds a version number as a main part and a sub part.
 */
package model;

public class Version
{
  public int  MainVersion;
  public int  SubVersion;
}
