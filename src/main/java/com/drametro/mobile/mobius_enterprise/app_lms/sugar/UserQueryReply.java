/*
 * Keeps a user's query with its subject, reply text and resolve status as a Sugar ORM row,
 * together with the user's id and first, middle and last name.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserQueryReply extends SugarRecord {

  /**
   * queryId and queryIdServer are two separate long ids; only queryId has a getter.
   */
  public long queryId;
  public String querySubject;
  public String query;
  public long queryIdServer;
  public String queryReply;

  public long userId;
  public String userFirstName;
  public String userMiddleName;
  public String userLastName;

  /**
   * resolveStatus is an int code that getResolveStatus returns unchanged.
   */
  public int resolveStatus;
  public long created;
  public long updated;

  public UserQueryReply() {

  }

  public UserQueryReply(long queryId, String querySubject, String query, long queryIdServer, String queryReply, long userId, String userFirstName, String userMiddleName, String userLastName, int resolveStatus, long created, long updated) {
    this.queryId = queryId;
    this.querySubject = querySubject;
    this.query = query;
    this.queryIdServer = queryIdServer;
    this.queryReply = queryReply;
    this.userId = userId;
    this.userFirstName = userFirstName;
    this.userMiddleName = userMiddleName;
    this.userLastName = userLastName;
    this.resolveStatus = resolveStatus;
    this.created = created;
    this.updated = updated;
  }

  /**
   * The eight getters return fields that are already public, so callers can also read or write
   * those fields directly; userId, created and updated have no getter.
   */
  public long getQueryId() {
    return this.queryId;
  }

  public String getQuerySubject() {
    return this.querySubject;
  }

  public int getResolveStatus() {
    return this.resolveStatus;
  }

  public String getQuery() { return this.query; }

  public String getQueryReply() { return this.queryReply; }

  public String getUserFirstName() { return this.userFirstName; }

  public String getUserMiddleName() { return this.userMiddleName; }

  public String getUserLastName() { return this.userLastName; }
}
