/*
 * Describes a course package as a Sugar ORM row: its sizes as strings, links to its content and
 * cover image by id, and flags for its download state that take effect in the table only once the
 * record is saved.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Course extends SugarRecord {

  public String name;
  public String description;
  /**
   * size and uncompressedSize are strings, not numbers, so any arithmetic on them needs parsing
   * first.
   */
  public String size;
  public String contentExtension;
  public String uncompressedSize;
  public int active;
  public int type;
  public long contentId;
  public long coverImageId;
  public long created;
  public long updated;
  public boolean isDownloaded;
  public boolean downloadUnderProgress;

  public int digitalLibrary;

  public Course() {}

  /**
   * Argument order differs from field order: uncompressedSize comes before type and
   * contentExtension after it, so positional calls must follow this list, not the field list.
   */
  public Course(
      String name,
      String description,
      String size,
      String uncompressedSize,
      int type,
      String contentExtension,
      int active,
      long contentId,
      long coverImageId,
      long created,
      long updated,
      boolean isDownloaded,
      boolean downloadUnderProgress,
      int digitalLibrary) {

    this.name = name;
    this.description = description;
    this.contentExtension = contentExtension;
    this.size = size;
    this.uncompressedSize = uncompressedSize;
    this.active = active;
    this.type = type;
    this.contentId = contentId;
    this.coverImageId = coverImageId;
    this.created = created;
    this.updated = updated;
    this.isDownloaded = isDownloaded;
    this.downloadUnderProgress = downloadUnderProgress;

    this.digitalLibrary = digitalLibrary;
  }

  public long getCoverImageId() {
    return coverImageId;
  }
}
