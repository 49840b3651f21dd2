/*
 * Holds the child items of a OneDrive folder and converts them to and from a JsonBundle. The
 * PACKER writes each child into a JsonArray under the key "data". When reading, it turns every
 * array element back into a FileInfoResponse through JsonMapper with the tag "FileInfoResponse".
 * OneDriveApi.getChildren gets an instance by passing the reply JSON to JsonMapper with this
 * class's tag.
 */
package com.weltaza.astrq.module.one_drive.api;

import com.weltaza.astrq.json.JsonArray;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonException;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

import java.util.ArrayList;
import java.util.List;

public class ChildInfoResponse implements Packable {
  public static final Packer<ChildInfoResponse> PACKER =
      new Packer() {

        @Override
        public JsonBundle pack(Packable packable) {
          return write((ChildInfoResponse) packable);
        }

        @Override
        public Packable unpack(JsonBundle bundle) throws JsonException {
          return read(bundle);
        }

        public JsonBundle write(ChildInfoResponse p) {
          JsonBundle b = new JsonBundle();
          JsonArray array = new JsonArray();
          for (FileInfoResponse fileInfoResponse : p.children) {
            array.add(fileInfoResponse);
          }
          b.putArray("data", array);
          return b;
        }

        public ChildInfoResponse read(JsonBundle bundle) throws JsonException {
          ChildInfoResponse p = new ChildInfoResponse();
          // A reply without "data" falls back to an empty array, so the result has no children
          // rather than failing.
          JsonArray data = bundle.getArray("data", new JsonArray());
          for (int i = 0; i < data.size(); i++) {
            JsonBundle fileInfoBundle = data.getBundle(i, null);
            p.children.add(
                (FileInfoResponse) JsonMapper.fromBundle(fileInfoBundle, "FileInfoResponse"));
          }
          return p;
        }
      };
  /**
   * The field is final but the list is mutable: read fills it in place, and write walks it in list
   * order.
   */
  public final List<FileInfoResponse> children = new ArrayList<FileInfoResponse>();

  @Override
  public String getTag() {
    return "ChildInfoResponse";
  }
}
