/*
 * Describes a document file as a Sugar ORM row: its documentId, file name and type, created and
 * updated values, and a checksum string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Documents extends SugarRecord {

  public long documentId;
  public String filename;
  public String filetype;
  public long created;
  public long updated;
  /**
   * Nothing here computes or verifies checksum; it holds whatever the caller passes.
   */
  public String checksum;

  public Documents() {}

  public Documents(
      long documentId, String filename, String filetype, long created, long updated, String checksum) {

    this.documentId = documentId;
    this.filename = filename;
    this.filetype = filetype;
    this.created = created;
    this.updated = updated;
    this.checksum = checksum;
  }
}
