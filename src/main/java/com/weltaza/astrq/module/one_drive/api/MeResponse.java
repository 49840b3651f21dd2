/*
 * Holds the profile of the signed-in account, as returned for the "me" path, and maps it to and
 * from a JsonBundle. The PACKER writes and reads each of the eight string fields under a key that
 * matches the field name exactly, so a round trip keeps every value. OneDriveApi.getMe builds an
 * instance from the reply JSON through JsonMapper with the tag "MeResponse".
 */
package com.weltaza.astrq.module.one_drive.api;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

public class MeResponse implements Packable {
  public String id;
  public String name;
  public String first_name;
  public String last_name;
  public String link;
  public String gender;
  public String locale;
  public String updated_time;

  public static final Packer<MeResponse> PACKER =
      new Packer() {

        @Override
        public JsonBundle pack(Packable packable) {
          return write((MeResponse) packable);
        }

        @Override
        public Packable unpack(JsonBundle bundle) {
          return read(bundle);
        }

        public JsonBundle write(MeResponse p) {
          JsonBundle b = new JsonBundle();
          b.putString("id", p.id);
          b.putString("name", p.name);
          b.putString("first_name", p.first_name);
          b.putString("last_name", p.last_name);
          b.putString("link", p.link);
          b.putString("gender", p.gender);
          b.putString("locale", p.locale);
          b.putString("updated_time", p.updated_time);
          return b;
        }

        public MeResponse read(JsonBundle bundle) {
          MeResponse p = new MeResponse();
          // The defaults are the new object's own field values, which are null, so keys absent
          // from the reply leave those fields null.
          p.id = bundle.getString("id", p.id);
          p.name = bundle.getString("name", p.name);
          p.first_name = bundle.getString("first_name", p.first_name);
          p.last_name = bundle.getString("last_name", p.last_name);
          p.link = bundle.getString("link", p.link);
          p.gender = bundle.getString("gender", p.gender);
          p.locale = bundle.getString("locale", p.locale);
          p.updated_time = bundle.getString("updated_time", p.updated_time);

          return p;
        }
      };

  @Override
  public String getTag() {
    return "MeResponse";
  }
}
