/*
 * Immutable pair of quota and available values, with a PACKER that maps them to the JSON keys
 * "quota" and "available".
 */
package com.weltaza.astrq.module.one_drive.api;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

public class QuotaResponse implements Packable {

  public final long quota;
  public final long available;

  /**
   * The fields are final, so read must gather both values before it constructs the object.
   */
  public QuotaResponse(long quota, long available) {
    this.quota = quota;
    this.available = available;
  }

  public static final Packer<QuotaResponse> PACKER =
      new Packer() {

        @Override
        public JsonBundle pack(Packable packable) {
          return write((QuotaResponse) packable);
        }

        @Override
        public Packable unpack(JsonBundle bundle) {
          return read(bundle);
        }

        // Both values are written as longs under keys that match the field names, so read can
        // restore them.
        public JsonBundle write(QuotaResponse p) {
          JsonBundle b = new JsonBundle();
          b.putLong("quota", p.quota);
          b.putLong("available", p.available);
          return b;
        }

        public QuotaResponse read(JsonBundle bundle) {
          // Missing keys fall back to fixed defaults: an empty bundle yields quota 0 and available
          // 1.
          long quota = bundle.getLong("quota", 0L);
          long available = bundle.getLong("available", 1L);

          QuotaResponse p = new QuotaResponse(quota, available);

          return p;
        }
      };

  @Override
  public String getTag() {
    return "QuotaResponse";
  }
}
