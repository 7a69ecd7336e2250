/*
 * Serializable pair of a contact's type and value, set by the constructor.
 */
package com.TelreDor;

import java.io.Serializable;

public class ContactObject implements Serializable
{
  public ContactObject(String _type, String _value)
  {
    type = _type;
    value = _value;
  }

  public String type;
  public String value;
}
