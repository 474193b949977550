/*
 * Stores a named string setting as a Sugar ORM row; nothing here stops two rows from holding the
 * same variable name.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Preference extends SugarRecord {

  public String variable;
  public String value;

  public long created;

  public Preference() {}

  public Preference(String variable, String value, long created) {
    this.variable = variable;
    this.value = value;
    this.created = created;
  }
}
