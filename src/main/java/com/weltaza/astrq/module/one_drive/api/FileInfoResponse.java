/*
 * Describes one OneDrive item (its ids, name, size, links, type and times) and maps it to and from
 * a JsonBundle. The PACKER copies each public field under a key of the same name. The exception is
 * updated_time, which is stored under "client_updated_time" in both directions. OneDriveApi and
 * ChildInfoResponse create instances through JsonMapper with the tag "FileInfoResponse".
 */
package com.weltaza.astrq.module.one_drive.api;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

import unnamed.Logger;

public class FileInfoResponse implements Packable {

  public String id;
  public String name;
  public String description;
  public String parent_id;
  public long size;
  public String upload_location;
  public String link;
  public String type;
  /**
   * Read from and written to the "client_updated_time" key, not "updated_time".
   */
  public String updated_time;
  public String created_time;

  public static final Packer<FileInfoResponse> PACKER =
      new Packer() {

        @Override
        public JsonBundle pack(Packable packable) {
          return write((FileInfoResponse) packable);
        }

        @Override
        public Packable unpack(JsonBundle bundle) {
          return read(bundle);
        }

        public JsonBundle write(FileInfoResponse p) {
          JsonBundle b = new JsonBundle();
          b.putString("id", p.id);
          b.putString("name", p.name);
          b.putString("description", p.description);
          b.putString("parent_id", p.parent_id);
          b.putLong("size", p.size);
          b.putString("upload_location", p.upload_location);
          b.putString("link", p.link);
          b.putString("type", p.type);
          b.putString("client_updated_time", p.updated_time);
          b.putString("created_time", p.created_time);

          return b;
        }

        public FileInfoResponse read(JsonBundle bundle) {
          FileInfoResponse p = new FileInfoResponse();
          // Logs the whole incoming bundle at info level before any field is read.
          Logger.info(this, "unpack:", bundle.toString());
          // Each getter is given the field's current value as its default. On a fresh object that
          // is null, or 0 for size, so missing keys leave those fields null or 0.
          p.id = bundle.getString("id", p.id);
          p.name = bundle.getString("name", p.name);
          p.description = bundle.getString("description", p.description);
          p.parent_id = bundle.getString("parent_id", p.parent_id);
          p.size = bundle.getLong("size", p.size);
          p.upload_location = bundle.getString("upload_location", p.upload_location);
          p.link = bundle.getString("link", p.link);
          p.type = bundle.getString("type", p.type);
          p.updated_time = bundle.getString("client_updated_time", p.updated_time);
          p.created_time = bundle.getString("created_time", p.created_time);
          return p;
        }
      };

  @Override
  public String getTag() {
    return "FileInfoResponse";
  }
}
